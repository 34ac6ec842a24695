/*
 * Unpacks a downloaded book archive and shows its progress. startImport stores the book name and
 * the activity, then an UnpackTask runs unpackBook on a background worker. unpackBook extracts
 * <package>.<bookName>.zip with zip4j, copies the monitor's percentage into
 * BibleApplication.unpackProgress every 100 ms, and sends a package-local broadcast when it starts
 * and on success. showProgressDialog builds the dialog from the book's .txt info file and starts a
 * one-second ticker that reads the same static percentage on the main thread. After the worker,
 * UnpackTask.onResult removes the archive if the unpack succeeded, renames the realm files into
 * place and saves the selection.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.background.AppUtils;
import app.background.BackgroundWorker;

import app.base.ArrayIds;
import app.base.IdIds;
import app.base.LayoutIds;
import app.base.StringIds;
import app.base.StyleIds;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.progress.ProgressMonitor;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import offline.study.bible.BibleApplication;
import offline.study.bible.data.RealmManager;

/**
 Enum singleton that shows the unpack progress dialog with
 {@link #showProgressDialog(Context)} and unpacks a book in the background with
 {@link #startImport(AppCompatActivity, String)}.*/
public enum BookImporter {
    /**
     * The only instance; UnpackTask reaches its fields through a weak reference.
     */
    INSTANCE;

    /**
     * Weak, so a finished activity can still be collected; dismissProgress treats a cleared
     * reference as nothing to close.
     */
    private WeakReference activityRef;
    private final ProgressHandler handler = new ProgressHandler();
    private Runnable progressTicker;
    /**
     * Ticks left before the timeout text appears, one per second, so 60 gives about a minute;
     * showProgressDialog resets it.
     */
    private int countdown = 60;
    /**
     * Set by startImport and read by showProgressDialog, unpackBook and UnpackTask.onResult; it
     * must be set before the dialog can find the book's title.
     */
    private String bookName;
    /** Whether the last unpack wrote every entry; only then is the archive removed. */
    private boolean unpacked;
    /** The unpack dialog last shown, closed by dismissProgress(null). */
    private Dialog shownDialog;

    /**
     Shows the unpack progress dialog with the book's title and language.*/
    public void showProgressDialog(final Context context) {
        // Reset before the null check, so even a call with a null context restarts the countdown.
        countdown = 60;
        if (context == null) {return;}
        AppUtils appUtils = AppUtils.INSTANCE;
        // Unwraps ContextWrapper layers until an AppCompatActivity is reached; without one, no
        // dialog or ticker is started.
        Context unwrapped = context;
        while ((unwrapped instanceof ContextWrapper) &&
                (!(unwrapped instanceof AppCompatActivity))) {
            unwrapped = ((ContextWrapper) unwrapped).getBaseContext();
        }
        if (unwrapped instanceof AppCompatActivity) {
            final AppCompatActivity activity = (AppCompatActivity) unwrapped;
            // The screen that shows the dialog is the one that closes it, also after a recreate.
            activityRef = new WeakReference<>(activity);
            final Dialog dialog = new Dialog
                    (context, StyleIds.dialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            // Kept so that dismissProgress(null) can close this dialog later.
            shownDialog = dialog;
            LayoutInflater inflater = LayoutInflater.from(context);
            final LinearLayout dialogView =
                    (LinearLayout) inflater.inflate
                            (LayoutIds.dialogImport, null);
            ProgressBar progressBar = dialogView.findViewById(IdIds.progressBar);
            // BibleApplication.unpackProgress is read as the unpack percentage, written by unpackBook on the
            // worker thread.
            progressBar.setProgress(BibleApplication.unpackProgress);
            final TextView progressMsg =
                    dialogView.findViewById(IdIds.progressText);
            ImageView closeButton = dialogView.findViewById(IdIds.closeButton);
            TextView bookTitle = dialogView.findViewById(IdIds.bookTitle);
            Locale bookLocale = null;
            TextView languageText = dialogView.findViewById(IdIds.languageText);
            // Example: a file p.abc.txt containing "Title | EN" splits into [p, abc, txt], matches
            // book abc, and gives the title "abc - Title" and a locale for "en". If several files
            // match, the last one in the list wins.
            List<File> txtFiles = appUtils.listTxtFiles(BibleApplication.getFilesPath());
            Locale uiLocale = new Locale(context.getResources()
                    .getConfiguration().locale.getLanguage());
            for (File file : txtFiles) {
                String[] nameParts = file.getName().split("\\.");
                if (nameParts.length > 1) {
                    String name = nameParts[nameParts.length-2];
                    if (name.equals(bookName)) {
                        String fileContent = appUtils.readFileText(file);
                        String[] infoArr = fileContent.split("\\|");
                        if (infoArr.length > 1) {
                            String text =
                                    infoArr[1].trim().toLowerCase();
                            bookLocale = new Locale(text);
                            text = name + " - " + infoArr[0].trim();
                            bookTitle.setText(text);
                        }
                    }
                }
            }
            // The first entry of the language names array is the fallback when no info file
            // matched or its code has no display name.
            String defaultLanguage =
                    context.getResources().getStringArray
                            (ArrayIds.languageNames)[0];
            // A blank language code has no display name; the default name is shown instead.
            if (bookLocale != null && bookLocale.getDisplayLanguage(uiLocale).isEmpty()) bookLocale = null;
            // The display name is shown with its first letter in upper case.
            languageText.setText(bookLocale == null ? defaultLanguage :
                    bookLocale.getDisplayLanguage
                            (uiLocale).substring(0,1).toUpperCase() +
                            bookLocale.getDisplayLanguage(uiLocale).substring(1));
            // The dialog is not cancelable, so this icon is the only way for the user to close it.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissProgress(dialog);
                }
            });
            dialog.setContentView(dialogView);
            if (!(activity.isFinishing())) {
                dialog.show();
            }
            // The ticker starts even if the dialog was not shown because the activity was
            // finishing; each tick shows the dialog again once the activity can host it.
            startProgressTicker(context, progressMsg, progressBar, dialog, activity);
        }
    }


    /**
     Dismisses the dialog and cancels the progress ticks.*/
    public void dismissProgress(final Dialog dialog) {
        // Without a live activity that is not destroyed, the call does nothing, not even removing
        // the ticker.
        Activity activity = null;
        if (activityRef != null) {
            activity =
                    (AppCompatActivity) activityRef.get();
        }
        if (activity == null) { return;}
        if (activity.isDestroyed()) {return;}
        if (progressTicker != null) {handler.removeCallbacks(progressTicker);}
        // Without a dialog (the receiver at 100 %), the dialog shown last is closed.
        if (dialog == null && shownDialog != null && shownDialog.isShowing()) shownDialog.dismiss();
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }


    /**
     Remembers the book and activity, then unpacks the book in the background.*/
    public void startImport(final AppCompatActivity activity, final String name) {
        // A null activity means no unpack starts and no state changes.
        if (activity == null) {return;}
        bookName = name;
        activityRef =
                new WeakReference<>(activity);
        // The task reads bookName and unpacked back from this instance, so they must not change
        // while it runs.
        UnpackTask task = new UnpackTask(this);
        task.execute();
    }

    /**Shows the unpack percentage once per second while the countdown lasts,
     re-showing the dialog if needed; shows the timeout text once it has run out.*/
    private void startProgressTicker(final Context context,
                                     final TextView progressMsg,
                                     final ProgressBar progressBar,
                                     final Dialog dialog,
                                     final AppCompatActivity activity) {
        if (context == null) {return;}

        // Example: with countdown 60 and progress stuck below 100, 60 ticks pass; the last one's
        // recursive call finds 0 and shows the timeout text.
        if (countdown > 0) {
            progressTicker = new Runnable() {
                @Override
                public void run() {
                    // Shows the dialog again if it is hidden or was never shown, but only on an
                    // activity that is neither finishing nor destroyed.
                    if ((!dialog.isShowing()) && (!activity.isFinishing()) &&
                            (!activity.isDestroyed())) {
                        dialog.show();
                    }
                    // At 100 % no further tick is posted and the text stays as it was; closing the
                    // dialog is left to dismissProgress.
                    if ((BibleApplication.unpackProgress < 100) && (countdown > 0)) {
                        countdown--;
                        progressBar.setProgress(BibleApplication.unpackProgress);
                        String text = context.getResources().getString(StringIds.extracting)
                                + " " + BibleApplication.unpackProgress + "%";
                        progressMsg.setText(text);
                        AppUtils appUtils = AppUtils.INSTANCE;
                        // The theme colour is fetched again on every tick.
                        int color = appUtils.getThemeColor(context,
                                "oeatethWmnv");
                        progressMsg.setTextColor(color);
                        startProgressTicker(context, progressMsg, progressBar, dialog, activity);
                    }


                }
            };
            handler.postDelayed(progressTicker, 1000);
        } else {
            // Timeout: the bar goes back to 0 and the timeout text is shown, but the dialog stays
            // open.
            progressBar.setProgress(0);
            String text = context.getResources().getString(StringIds.timedOut);
            progressMsg.setText(text);
            if (progressTicker != null) {handler.removeCallbacks(progressTicker);}
        }
    }

    /**
     Sends a progress broadcast within the app's own package.*/
    private void broadcastProgress() {
        Intent intent = new Intent();
        // setPackage limits delivery to receivers of this app's package; the intent carries no
        // extras, so receivers read BibleApplication.unpackProgress themselves.
        intent.setPackage(BibleApplication.getAppContext().getPackageName());
        intent.setAction("ytrumpSatis");
        BibleApplication.getAppContext().sendBroadcast(intent);
    }


    /**
     Extracts the book's password-protected archive into the files directory,
     tracking the percentage done.*/
    private void unpackBook() {
        final AppUtils appUtils = AppUtils.INSTANCE;
        final String filesPath = BibleApplication.getFilesPath();
        final String basePath = (filesPath +
                BibleApplication.getAppContext().getPackageName() + "." + bookName);
        // Cleared first, so an unpack that fails or throws never lets onResult delete the archive.
        unpacked = false;
        try {
            ZipFile zipFile = new ZipFile(basePath + ".zip",
                        appUtils.decodeBase64ToString(appUtils.decryptPackageKey()).toCharArray());
            ProgressMonitor monitor = zipFile.getProgressMonitor();
            // With setRunInThread, extractAll returns at once while zip4j extracts on its own
            // thread; the loop below polls the monitor until its state is READY.
            zipFile.setRunInThread(true);
            zipFile.extractAll(filesPath);
            // The shared percentage is reset to 0 and the first broadcast is sent after extraction
            // has started.
            BibleApplication.unpackProgress = 0;
            broadcastProgress();
            // Polls every 100 ms; an interrupt is recorded and polling continues.
            while (!monitor.getState().equals(ProgressMonitor.State.READY)) {
                BibleApplication.unpackProgress =  monitor.getPercentDone();
                try {Thread.sleep(100);
                } catch (InterruptedException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            // Only SUCCESS sets unpacked and broadcasts the final percentage. ERROR and CANCELLED
            // show a toast and leave unpackProgress at its last polled value.
            if (monitor.getResult().equals(ProgressMonitor.Result.SUCCESS)) {
                unpacked = true;
                BibleApplication.unpackProgress =  monitor.getPercentDone();
                broadcastProgress();
            } else if (monitor.getResult().equals(ProgressMonitor.Result.ERROR)) {
                String message =
                        BibleApplication.getAppContext().getResources().getString(StringIds.errorMessage);
                appUtils.showToast(BibleApplication.getAppContext(), message, Toast.LENGTH_LONG, Gravity.CENTER);
            } else if (monitor.getResult().equals(ProgressMonitor.Result.CANCELLED)) {
                String message =
                        BibleApplication.getAppContext().getResources().getString(StringIds.cancelled);
                appUtils.showToast(BibleApplication.getAppContext(), message, Toast.LENGTH_LONG, Gravity.CENTER);
            }
        } catch (ZipException e) {
            // A ZipException is recorded and leaves unpacked false, so the archive is kept.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**Handler bound to the main looper.*/
    private static class ProgressHandler extends Handler {
        public ProgressHandler() {
            super(Looper.getMainLooper());
        }
    }

    /**Unpacks the book in the background, then removes the archive and
     moves the book's realm files into place.*/
    private static class UnpackTask extends BackgroundWorker {
        /**
         * Weak reference to the importer whose bookName and unpacked fields the task reads.
         */
        private final WeakReference importerRef;

        UnpackTask(final BookImporter importer) {
            importerRef = new WeakReference<>(importer);
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((Void) result);
        }

        @Override
        protected Object doInBackground(Object params) {
            return runUnpack((Void) params);
        }

        protected void onResult(Void result) {
            final AppUtils appUtils = AppUtils.INSTANCE;
            final BookImporter ref = (BookImporter) importerRef.get();
            // The name is read from the importer rather than passed in, so it must still be the
            // one given to startImport.
            final String bookName = ref.bookName;
            final String filesPath = BibleApplication.getFilesPath();
            final String basePath = (filesPath +
                    BibleApplication.getAppContext().getPackageName() + "." + bookName);
            String ext = "zip";
            // The archive is deleted only after a successful unpack, so a failed one can be opened again.
            if (ref.unpacked) appUtils.deleteFileWithExtension(basePath, ext);
            // Extracted realm files for the book are renamed to <package>.<bookName>.realm and
            // .extras.realm, the names that showDeleteDialog matches.
            File realm = appUtils.getFileIfExists(filesPath, bookName,
                    "realm");
            File extrasRealm = appUtils.getFileIfExists(filesPath, bookName,
                    "extras.realm");
            if (realm != null) {
                appUtils.renameFile(realm, new File(basePath + ".realm"));
            }
            if (extrasRealm != null) {
                appUtils.renameFile(extrasRealm, new File(basePath + ".extras.realm"));
            }
            // Only a version whose realm is in place is selected; a failed unpack leaves the
            // current selection as it is.
            if (new File(basePath + ".realm").exists()) RealmManager.INSTANCE.saveLocaleSelection(BibleApplication.getAppContext(), bookName);
            cancel();
        }

        /**
         * Exceptions from unpackBook are recorded and swallowed, so the worker returns null either
         * way.
         */
        protected Void runUnpack(Void params) {
            try {
                final BookImporter ref = (BookImporter) importerRef.get();
                ref.unpackBook();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return null;
        }
    }
}
