/*
 * Builds two modal dialogs from a single enum constant: a rating prompt and a dialog that opens or
 * downloads the book file named by a title. In the rating dialog, the star image and the Yes
 * button both go through onRateYes, which shows a thank-you toast, calls requestReview and stores
 * 2 under "ldetermiDoubleNow"; No stores 1. requestReview either opens the store page or runs the
 * Play in-app review flow, and falls back to the store when that flow fails. The download dialog
 * takes its size, version and language text from preference fields or from the local ".txt" file.
 * Its download button then imports or selects a file that is already present, or registers
 * receivers and starts FileDownloader.
 */
package app.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import callbacks.ReceiverRegistrar;
import app.background.AppUtils;
import app.background.Analytics;
import app.base.ArrayIds;
import app.base.BoolIds;
import app.base.IdIds;
import app.base.LayoutIds;
import app.base.StringIds;
import app.base.StyleIds;
import app.dialogs.BookImporter;
import app.download.FileDownloader;

import com.google.android.play.core.review.ReviewInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import androidx.core.content.ContextCompat;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import offline.study.bible.BibleApplication;
import offline.study.bible.data.RealmManager;

import java.io.File;
import java.util.Locale;

public enum RateDialog {
    /**
     * Single constant; the only state is the two final helper references, so each call depends
     * only on its arguments.
     */
    INSTANCE;

    private final AppUtils appHelper = AppUtils.INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;

    /**
     * Returns null only when context is null; otherwise it returns the dialog even if it was never
     * shown. The dialog and its strings come from activity, while context supplies prefs and the
     * theme color. reviewType is passed unchanged to requestReview, where 1 selects the in-app
     * flow.
     */
    public Dialog createRateDialog(@Nullable Context context, Activity activity, int reviewType) {
        if (context == null) return null;

        // prefs may be null, so every write below checks it first.
        SharedPreferences prefs = appHelper.getPrefs(context);
        Dialog dialog = new Dialog(activity, StyleIds.dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Because the dialog is not cancelable, back presses and outside taps leave it open; only
        // the buttons and the close image dismiss it.
        dialog.setCancelable(false);

        LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(LayoutIds.dialog_rate, null);

        int color = appHelper.getThemeColor(context, "oeatethWmnv");
        TextView noThanks = layout.findViewById(IdIds.rate_text);
        ImageView stars = layout.findViewById(IdIds.rate_stars_image);

        // rate_text and rate_yes_button are null-checked, but the star image and the No, Later and
        // close views are used directly, so the layout must contain them.
        if (noThanks != null) {
            noThanks.setTextColor(color);
            // Tapping five times turns banners off, ten times turns them back on
            noThanks.setOnClickListener(new View.OnClickListener() {
                // The counter starts at 1, so taps raise it to 2, 3, 4, 5: the fourth tap writes
                // noBanner true and the ninth writes false. Later taps change nothing, and the
                // count lives only as long as this dialog.
                int count = 1;
                @Override
                public void onClick(View v) {
                    count += 1;
                    // With no prefs, taps are still counted but nothing is stored.
                    if (prefs != null) {
                        if (count == 5) {
                            prefs.edit().putBoolean("noBanner", true).apply();
                        } else if (count == 10) {
                            prefs.edit().putBoolean("noBanner", false).apply();
                        }
                    }
                }
            });
        }
        // Same path as the Yes button; only the logged label differs.
        stars.setOnClickListener(v -> {
            analytics.logEvent("Rate", "Stars", "Yes");
            // The isShowing check covers a dialog that was never shown because the activity was
            // finishing.
            if (dialog.isShowing()) dialog.dismiss();
            onRateYes(context, activity, reviewType, prefs);
        });

        Button no = layout.findViewById(IdIds.rate_no_button);
        no.setOnClickListener(v -> {
            analytics.logEvent("Rate", "Button", "No");
            if (dialog.isShowing()) dialog.dismiss();
            appHelper.showToast(activity, activity.getString(StringIds.rate_declined_message), Toast.LENGTH_LONG, Gravity.CENTER);
            // 1 records a decline here, and onRateYes records 2 for acceptance.
            if (prefs != null) prefs.edit().putInt("ldetermiDoubleNow", 1).apply();
        });

        Button later = layout.findViewById(IdIds.rate_later_button);
        later.setOnClickListener(v -> {
            // Later only logs and closes; the stored rating value stays as it was.
            analytics.logEvent("Rate", "Button", "Later");
            if (dialog.isShowing()) dialog.dismiss();
        });

        Button yes = layout.findViewById(IdIds.rate_yes_button);
        if (yes != null) {
            yes.setTextColor(color);
            yes.setOnClickListener(v -> {
                analytics.logEvent("Rate", "Button", "Yes");
                if (dialog.isShowing()) dialog.dismiss();
                onRateYes(context, activity, reviewType, prefs);
            });
        }

        ImageView close = layout.findViewById(IdIds.close_image);
        close.setOnClickListener(v -> {
            // Unlike the buttons, close logs nothing and writes no preference.
            if (dialog.isShowing()) dialog.dismiss();
        });
        // Logged before show, so it is counted even when the activity is finishing and nothing
        // appears.
        analytics.logEvent("Rate", "Action", "Showed");

        dialog.setContentView(layout);
        if (dialog.getWindow() != null) {
            // The window is sized to its content after the content view is set.
            dialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.WRAP_CONTENT,
                    android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // An exception from show is recorded and not rethrown, and the dialog is still returned.
        try {
            if (!activity.isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return dialog;
    }
    /**
     * A null context skips the toast, the review and the preference write.
     */
    private void onRateYes(Context context, Activity activity, int type, SharedPreferences prefs) {
        if (context == null) {
            return;
        }
        appHelper.showToast(activity, activity.getString(StringIds.rate_thanks_message), Toast.LENGTH_LONG, Gravity.CENTER);
        requestReview(context, activity, type);
        // The value is written right after the review request starts; it does not wait for the
        // asynchronous review result.
        if (prefs != null) prefs.edit().putInt("ldetermiDoubleNow", 2).apply();
    }

    /**
     * Type 1 runs the in-app review; every other value opens the store page at once. A null
     * context does nothing.
     */
    public void requestReview(Context context, Activity activity, int type) {
        if (context == null) {
            return;
        }
        if (type != 1) {
            appHelper.openPlayStore(context);
        } else {
            // Two steps: requestReviewFlow yields a ReviewInfo, which launchReviewFlow shows over
            // activity. A failure in either step is recorded and ends in the store page.
            ReviewManager reviewManager = ReviewManagerFactory.create(context);
            reviewManager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(@NonNull Task task) {
                    if (task.isSuccessful()) {
                        ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
                        Task flow = reviewManager.launchReviewFlow(activity, reviewInfo);
                        flow.addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // A failed launch of the review flow also falls back to the store.
                                FirebaseCrashlytics.getInstance().recordException(e);
                                appHelper.openPlayStore(context);
                            }
                        }).addOnCompleteListener(new OnCompleteListener() {
                            @Override
                            public void onComplete(@NonNull Task task) {
                                // Nothing to do once the review flow has finished
                            }
                        });
                    } else if (task.getException() == null) {
                        // A failed request opens the store from the failure listener below.
                        appHelper.openPlayStore(context);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                // Runs next to the complete listener above. That listener ignores unsuccessful
                // tasks that carry an exception, so each failed request opens the store once, from
                // here.
                @Override
                public void onFailure(@NonNull Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    appHelper.openPlayStore(context);
                }
            });
        }
    }

    /**
     * title keys both the preference entry and the file names, such as package + "." + title +
     * ".txt". The method returns without showing anything for a non-activity context or an empty
     * text file.
     */
    public void showDownloadDialog(Context fromContext, String title, String fileState) {
        // Needs an AppCompatActivity, and the download handler later casts it to ReceiverRegistrar, so
        // the context must be both.
        if (fromContext == null || !(fromContext instanceof AppCompatActivity)) {
            return;
        }

        AppCompatActivity activity = (AppCompatActivity) fromContext;
        SharedPreferences prefs = appHelper.getPrefs(fromContext);
        Dialog dialog = new Dialog(fromContext, StyleIds.dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Unlike the rating dialog, this one can be cancelled by back or by an outside tap.
        dialog.setCancelable(true);

        LayoutInflater inflater = LayoutInflater.from(fromContext);
        LinearLayout layout = (LinearLayout) inflater.inflate(LayoutIds.dialog_download, null);

        Button download = layout.findViewById(IdIds.download_button);
        Button cancel = layout.findViewById(IdIds.cancel_button);
        Button progress = layout.findViewById(IdIds.progress_button);
        ImageView close = layout.findViewById(IdIds.close_image);

        TextView status = layout.findViewById(IdIds.status_text);
        TextView versionName = layout.findViewById(IdIds.version_name_text);
        TextView language = layout.findViewById(IdIds.language_text);

        ProgressBar progressBar = layout.findViewById(IdIds.progress_bar);

        // Only the language of the device locale is kept, so language names are shown in the
        // device language without a country.
        Locale deviceLocale = new Locale(fromContext.getResources().getConfiguration().locale.getLanguage());
        String dialogText = "";
        String languageName;
        Locale locale;

        // The download button starts enabled and the progress views hidden; nothing in this method
        // changes them later.
        download.setEnabled(true);
        download.setTextColor(ContextCompat.getColor(fromContext, BoolIds.download_button_text));
        progress.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        // fileState is compared with the text of the state strings; a value matching neither leaves
        // the status and size suffix unset.
        if (fileState.equals(fromContext.getString(StringIds.file_state_downloaded))) {
            dialogText = "";
            status.setText(fromContext.getString(StringIds.dialog_title_open));

        } else if (fileState.equals(fromContext.getString(StringIds.file_state_not_downloaded))) {
            // Preference field 4 is shown as the size, for example "12" gives " - (12 MB) "
            // followed by the arrow character.
            String downloadSize = appHelper.getPrefEntryField(fromContext, title, 4);
            dialogText = " - (" + downloadSize + " MB) \u25bc";
            status.setText(fromContext.getString(StringIds.dialog_title_download));
        }

        String filesDir = BibleApplication.getFilesPath();

        // Without the text file, version and language come from preference fields 1 and 2; with
        // it, they come from the file's contents.
        if (!appHelper.fileExists(filesDir, fromContext.getPackageName() + "." + title, "txt")) {
            languageName = appHelper.getPrefEntryField(fromContext, title, 2);
            // Field 2 is read as a language code, for example "de" on an English device shows as
            // "German".
            locale = new Locale(languageName);
            languageName = locale.getDisplayLanguage(deviceLocale);
            // Upper-cases the first letter of the language name, for example "english" becomes
            // "English"; an empty name is left for the fallback below.
            if (!languageName.isEmpty())
                languageName = languageName.substring(0, 1).toUpperCase() + languageName.substring(1);

            String versionLabel = appHelper.getPrefEntryField(fromContext, title, 1);
            // For example, title "KJV" and field "King James" give "KJV - King James".
            versionLabel = title + " - " + versionLabel;
            versionName.setText(versionLabel);

        } else {
            File textFile = new File(filesDir + fromContext.getPackageName() + "." + title + ".txt");
            String data = appHelper.readFileText(textFile);
            // An empty file ends the method before the dialog is shown.
            if (data.isEmpty()) return;

            // The file is read as "name|language", for example "King James | EN": the code is
            // trimmed and lower-cased to "en", then shown as "English".
            String[] parts = data.split("\\|");
            languageName = "";

            if (parts.length > 1) {
                locale = new Locale(parts[1].trim().toLowerCase());
                languageName = locale.getDisplayLanguage(deviceLocale);
                if (!languageName.isEmpty())
                    languageName = languageName.substring(0, 1).toUpperCase() + languageName.substring(1);
            }
            String name = parts[0].trim();
            name = title + " - " + name;
            versionName.setText(name);
        }

        // If no language name was found, the first entry of language_names is used instead.
        if (languageName.isEmpty()) {
            languageName = fromContext.getResources().getStringArray(ArrayIds.language_names)[0];
        }

        // The size suffix is set only in the not-downloaded state; for a downloaded file it stays
        // empty.
        language.setText(languageName + dialogText);

        dialog.setContentView(layout);
        try {
            if (!activity.isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The cast happens only when the button is tapped, so an activity that does not
                // implement ReceiverRegistrar fails at that point.
                ReceiverRegistrar receiverRegistrar = (ReceiverRegistrar) activity;

                // For a downloaded file, a zip is imported and the dialog closes. A realm plus txt
                // pair only saves the selection and leaves the dialog open. Anything else shows a
                // not-found toast.
                if (fileState.equals(fromContext.getString(StringIds.file_state_downloaded))) {
                    String filesDir = BibleApplication.getFilesPath();
                    String baseName = fromContext.getPackageName() + "." + title;
                    if (appHelper.fileExists(filesDir, baseName, "zip")) {
                        // The update receiver is registered before startImport runs.
                        receiverRegistrar.registerUpdateReceiver();
                        BookImporter.INSTANCE.startImport(activity, title);
                        if (dialog.isShowing()) dialog.dismiss();
                        dialog.cancel();
                    } else if (appHelper.fileExists(filesDir, baseName, "realm") && appHelper.fileExists(filesDir, baseName, "txt")) {
                        // The dialog stays open in this branch.
                        RealmManager.INSTANCE.saveLocaleSelection(fromContext, title);
                    } else {
                        appHelper.showToast(fromContext, fromContext.getString(StringIds.file_not_found_message), Toast.LENGTH_LONG, Gravity.CENTER);
                    }
                } else if (fileState.equals(fromContext.getString(StringIds.file_state_not_downloaded))) {

                    appHelper.showToast(fromContext, fromContext.getString(StringIds.download_started_message), Toast.LENGTH_SHORT, Gravity.CENTER);
                    // Both receivers are registered before the download starts.
                    receiverRegistrar.registerStatusReceiver();
                    receiverRegistrar.registerDownloadReceiver();

                    // prefs is passed as is and may be null.
                    FileDownloader.INSTANCE.download(fromContext, prefs, title);
                    if (dialog.isShowing()) dialog.dismiss();
                    dialog.cancel();
                }
            }
        });

        // Cancel shows a toast; the close image just closes the dialog.
        cancel.setOnClickListener(view -> {
            if (dialog.isShowing()) dialog.dismiss();
            appHelper.showToast(fromContext, fromContext.getString(StringIds.download_cancelled_message), Toast.LENGTH_LONG, Gravity.CENTER);
        });

        close.setOnClickListener(view -> {
            if (dialog.isShowing()) dialog.dismiss();
        });
    }
}
