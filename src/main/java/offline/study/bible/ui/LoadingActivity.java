package offline.study.bible.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import app.base.BaseActivity;
import app.base.IdIds;
import app.base.LayoutIds;
import app.base.StringIds;

import app.background.Analytics;
import app.background.AppUtils;
import app.background.BibleRepository;

import app.loading.LoadCallback;

import offline.study.bible.BibleApplication;

/**
 * Displays a progress indicator while data is loaded in the background.
 * Updates the progress bar, status message, and percentage text on the
 * main thread via Handler.
 */
public class LoadingActivity extends BaseActivity implements LoadCallback {

    private LinearProgressIndicator progressBar;
    private TextView messageView, percentView;
    public final Analytics analytics = Analytics.INSTANCE;
    private final android.os.Handler uiHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    // Runs the loading on a background thread; progress is reported via the LoadCallback
    // interface and posted back to the main thread using the Handler.
    private void beginLoading() {
        // This method is invoked on a worker thread from onCreate, so startLoading must not touch
        // views; UI work is done only through the callbacks.
        BibleRepository.INSTANCE.startLoading(this);
    }

    // Updates the linear progress indicator, percentage label, and status message on the main thread.
    private void updateProgress(int percent, String msg) {
        // Callbacks can arrive after the screen closes, so every view update checks the lifecycle
        // first.
        if (!isFinishing() && !isDestroyed()) {
            progressBar.setProgress(percent);
            percentView.setText(percent + "%");
            messageView.setText(msg);
        }
    }

    // Shows a prefixed status message.
    private void showStatus(String msg) {
        if (!isFinishing() && !isDestroyed()) {String statusText = getResources().getString(StringIds.statusPrefix) + " " + msg;
            messageView.setText(statusText);
        }
    }

    // Called when loading is complete; updates the flags and closes the screen.
    private void showFinished() {
        // The flags are set even when the activity is already gone, so the loaded state is
        // recorded regardless.
        BibleApplication.searchActive = false;
        BibleApplication.fontsLoaded = true;

        if (!isFinishing() && !isDestroyed()) {
            String finishText = getString(StringIds.finishedTitle) + "\n\n" + getString(StringIds.finishedMessage);
            messageView.setText(finishText);
            AppUtils.INSTANCE.finishSafely(this);
        }
    }
    @Override
    public void onStatus(final String msg) {
        // Callbacks may come from the worker thread, so each one is posted to the main looper
        // before touching views.
        uiHandler.post(() -> showStatus(msg));
    }
    @Override
    public void onProgress(final int pct, final String msg) {
        uiHandler.post(() -> updateProgress(pct, msg));
    }
    @Override
    public void onFinished() {
        uiHandler.post(this::showFinished);
    }

    // Inflates the loading layout, looks up the views, and starts loading on a background thread.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.loadingScreen);

        progressBar = findViewById(IdIds.progressBar);
        messageView = findViewById(IdIds.messageText);
        percentView = findViewById(IdIds.percentText);
        if(analytics != null) {
            analytics.logScreen(this, "Search");
        }
        new Thread(this::beginLoading).start();
    }
    @Override
    protected void onDestroy() {
        // Remove all callbacks from the UI handler to prevent
        // the runnable from keeping this Activity alive after destruction.
        if (uiHandler != null) {
            // A null token removes every pending post. This is done before super so that no queued
            // update runs against the destroyed views.
            uiHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
