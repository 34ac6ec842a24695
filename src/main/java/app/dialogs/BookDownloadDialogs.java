/*
 * Drives the book download dialogs from one shared enum instance. showDownloadDialog reads the
 * selected book from preferences, fills the progress dialog and starts updateProgress.
 * updateProgress reposts itself each second on a main-looper handler and reads
 * BibleApplication.downloadProgress until it reaches 100 or the shared countdown of 300 ticks runs
 * out. startDownload passes the transfer itself to FileDownloader on a background worker.
 * showDeleteDialog either deletes a downloaded book's files or stops a running download and
 * removes its archive. The tick, the countdown and the two colours are fields shared by all
 * callers, so showDownloadDialog must run before updateProgress for the colours and countdown to
 * be set.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.background.AppUtils;
import app.background.BackgroundWorker;

import app.base.BoolIds;
import app.base.IdIds;
import app.base.LayoutIds;
import app.base.StringIds;
import app.base.StyleIds;

import app.ads.RateDialog;

import app.settings.SettingsFragment;

import app.download.FileDownloader;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import offline.study.bible.BibleApplication;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 Enum singleton for the book download progress dialog and the
 dialog that deletes a book or cancels its download.*/
public enum BookDownloadDialogs {
    /**
     * The only instance, so every caller shares the handler, the pending tick and the countdown
     * below.
     */
    INSTANCE;

    /**Pending progress tick posted on the main handler.*/
    private Runnable progressRunnable;
    /**
     * Set by showDownloadDialog from the theme and a colour resource, and used by updateProgress
     * to colour enabled and disabled buttons; both stay 0 until that dialog has been opened once.
     */
    private int accentColor, disabledColor;
    /**
     * Because the handler uses the main looper, every posted tick runs on the UI thread and may
     * touch the dialog's views.
     */
    private final MainHandler handler = new MainHandler();
    /**
     * Ticks left before the download counts as timed out; each tick waits 1000 ms, so 300 gives
     * about five minutes. Only showDownloadDialog resets it.
     */
    private int countdown = 300;

    /**
     Ticks the download progress after each delay; enables the action button
     once the download is done or the countdown has run out, and shows the
     failure state if the countdown was already exhausted.*/
    public void updateProgress(final Context context,
                               int delay, final Button actionButton,
                               final Button deleteButton,
                               final TextView title,
                               final TextView message,
                               final ProgressBar progressBar) {
        // Without a context no string can be resolved, so nothing is scheduled and no state
        // changes.
        if (context == null) {return;}
        // A positive countdown schedules one more tick; zero or less goes straight to the
        // timed-out state in the else branch.
        if (countdown > 0) {
            // Each call replaces this field, so removeCallbacks can only drop the most recently
            // created tick.
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    // BibleApplication.downloadProgress is read as the download percentage; reaching 100 or
                    // running out of ticks ends the loop and shows the finished state.
                    if ((BibleApplication.downloadProgress < 100) && (countdown > 0)) {
                        // Example: with countdown 1 and progress at 40, this tick sets 0, and the
                        // recursive call finds 0 and shows the timed-out state at once, without
                        // waiting another second.
                        countdown--;
                        progressBar.setProgress(BibleApplication.downloadProgress);
                        String progressText = context.getResources().getString(StringIds.downloading)
                                + " " + BibleApplication.downloadProgress + "%";
                        title.setText(progressText);
                        title.setTextColor(accentColor);
                        // The next tick is posted through updateProgress with a 1000 ms delay
                        // instead of looping here, so the main thread is not blocked between
                        // ticks.
                        updateProgress(context, 1000, actionButton,
                                deleteButton, title,
                                message, progressBar);
                    } else {
                        // Finished state: the bar is set to 100 whatever value was last reported,
                        // the action button is enabled and the delete button disabled, each
                        // recoloured to match.
                        progressBar.setProgress(100);
                        actionButton.setEnabled(true);
                        actionButton.setTextColor(accentColor);
                        deleteButton.setEnabled(false);
                        deleteButton.setTextColor(disabledColor);
                        String text = context.getResources().getString(StringIds.downloadComplete);
                        title.setText(text);
                        text = context.getResources().getString(StringIds.downloadCompleteMessage);
                        message.setText(text);
                        // Clears the app-wide running flag; showDeleteDialog also clears it when a
                        // download is cancelled.
                        BibleApplication.downloadRunning = false;
                        // No further tick is posted from here; removal only drops a queued post of
                        // the same runnable, if there is one.
                        if (progressRunnable != null) {
                            handler.removeCallbacks(progressRunnable);
                        }
                    }
                }
            };
            handler.postDelayed(progressRunnable, delay);
        } else {
            // Timed-out state: the bar goes back to 0, the action button is disabled and the
            // delete button enabled; delete opens showDeleteDialog in cancel mode.
            progressBar.setProgress(0);
            actionButton.setEnabled(false);
            actionButton.setTextColor(disabledColor);
            deleteButton.setEnabled(true);
            deleteButton.setTextColor(accentColor);
            String text = context.getResources().getString(StringIds.timedOut);
            title.setText(text);
            text = context.getResources().getString(StringIds.errorMessage);
            message.setText(text);
            BibleApplication.downloadRunning = false;
            if (progressRunnable != null) {handler.removeCallbacks(progressRunnable);}
        }
    }


    /**
     Runs the book's download work on a background worker.*/
    public void startDownload(final String bookName) {
        // The task keeps only the book name; FileDownloader is then called with the application
        // context on the worker thread, not with the caller's context.
        DownloadTask task = new DownloadTask(bookName);
        task.execute();
    }


    /**
     Shows a confirmation dialog that either deletes the book's files
     or cancels its download and removes the archive.*/
    public void showDeleteDialog(final Context context,
                                 final AppCompatActivity activity,
                                 final String action,
                                 final String bookName) {
        // Both are needed: the context supplies resources and file paths, and the activity is
        // checked for isFinishing before showing.
        if ((context == null) || (activity == null)) {
            return;
        }
        final AppUtils appUtils = AppUtils.INSTANCE;
        final Dialog dialog = new Dialog(context, StyleIds.dialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so Back closes the dialog without deleting or cancelling anything.
        dialog.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout dialogView =
                (LinearLayout) inflater.inflate(LayoutIds.dialogDelete, null);
        Button btnAccept = dialogView.findViewById(IdIds.confirmButton);
        Button btnNew = dialogView.findViewById(IdIds.neutralButton);
        Button btnReject =
                dialogView.findViewById(IdIds.rejectButton);
        TextView title =
                dialogView.findViewById(IdIds.dialogTitle);
        TextView messageView =
                dialogView.findViewById(IdIds.dialogMessage);
        ImageView closeButton =
                dialogView.findViewById(IdIds.closeButton);
        // The literal "NewnessKqhoi" selects delete mode. Any other action, including the empty
        // string passed by showDownloadDialog, selects cancel-download mode.
        if (action.equals("NewnessKqhoi")) {
            String titleText =
                    context.getResources().getString(StringIds.deleteTitle);
            title.setText(titleText);
        } else {
            String titleText = context.getResources().getString(StringIds.cancelDownload);
            title.setText(titleText);
        }
        // Both modes use the same confirmation message; only the title differs.
        String text = context.getResources().getString(StringIds.confirmMessage);
        messageView.setText(text);
        // The layout's neutral button has no role in this dialog, so it is hidden.
        btnNew.setVisibility(View.GONE);
        dialog.setContentView(dialogView);
        // The dialog is shown only while the activity is not finishing; the listeners below are
        // attached either way.
        if (!(activity.isFinishing())) {
            dialog.show();
        }
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before any file or download is touched.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog.cancel();
                if (action.equals("NewnessKqhoi")) {
                    String filesPath = BibleApplication.getFilesPath();
                    // Example: with package p and book abc, p.abc.realm is deleted,
                    // p.abc.extras.realm is kept, and p.abcd.realm is skipped because it does not
                    // start with "p.abc.".
                    List<File> files = appUtils.listFiles(filesPath);
                    for (File file : files) {
                        String fileName = file.getName();
                        // Matches the book's own files, <package>.<bookName>.*, which are
                        // removed, except names containing "extras".
                        if (fileName.contains(bookName)) {
                            if (!fileName.startsWith(context.getPackageName() + "." + bookName + ".")) continue;
                            if (!fileName.contains("extras")) {
                                file.delete();
                            }
                        }
                    }
                    // Refreshes the settings fragment's bible list if that fragment exists. A
                    // failure there is reported to Crashlytics and does not stop the alert from
                    // closing or the toast from showing.
                    try {
                        SettingsFragment fragment = SettingsFragment.getInstance();
                        if(fragment != null){
                            fragment.loadBibles(context);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    // Closes the alert held by BibleApplication.activeDialogRef only if the
                    // reference still yields one and it is showing.
                    if (BibleApplication.activeDialogRef != null) {
                        AlertDialog alert = (AlertDialog) BibleApplication.
                                activeDialogRef.get();
                        if (alert != null) {
                            if (alert.isShowing()) {
                                alert.dismiss();
                            }
                        }
                    }
                    String message = context.getResources().getString(StringIds.deleted);
                    appUtils.showToast(context, message, Toast.LENGTH_LONG, Gravity.CENTER);
                } else {
                    // Cancel mode: the running flag is cleared and FileDownloader is stopped, then
                    // a notification is posted with the cancel text, an empty body and two zero
                    // values.
                    BibleApplication.downloadRunning = false;
                    FileDownloader downloader = FileDownloader.INSTANCE;
                    downloader.stop(context);
                    downloader.showNotification(context.getResources().
                                    getString(StringIds.cancelDownload),
                            "", 0,
                            context, 0);
                    // The archive base <files path><package>.<bookName> plus the zip extension is
                    // the same archive that BookImporter.unpackBook opens.
                    String ext = "zip";
                    String archiveBase = BibleApplication.getFilesPath() +
                            context.getPackageName() +
                            "." + bookName;
                    appUtils.deleteFileWithExtension(archiveBase, ext);
                }
                // Passing null stops only the progress ticks; no dialog is dismissed by this call.
                dismissProgress(activity,  null);
            }

        });
        // Reject and the close icon only dismiss the dialog and leave both the files and the
        // download untouched.
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }



    /**
     Stops the progress ticks and dismisses the given dialog.*/
    public void dismissProgress(final AppCompatActivity activity, final Dialog dialog) {
        // A null activity returns before the tick is removed, so callers must pass an activity for
        // the ticks to stop.
        if (activity == null) {
            return;
        }
        if (progressRunnable != null) {handler.removeCallbacks(progressRunnable);}
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }}
    }


    /**
     Inflates and shows the download progress dialog.*/
    public void showDownloadDialog(final Context context) {
        if (context == null) {return;}
        // Each opening restarts the 300-tick countdown that updateProgress counts down.
        countdown = 300;
        AppUtils appUtils = AppUtils.INSTANCE;
        SharedPreferences prefs = appUtils.getPrefs(context);
        // The colours are kept in fields so that updateProgress's ticks can use them later.
        accentColor = appUtils.getThemeColor(context, "oeatethWmnv");
        disabledColor = ContextCompat.getColor(context, BoolIds.disabledText);
        // Unwraps ContextWrapper layers until an AppCompatActivity is reached. If none is found,
        // for example with the application context, no dialog is shown.
        Context unwrapped = context;
        while ((unwrapped instanceof ContextWrapper) &&
                (!(unwrapped instanceof AppCompatActivity))) {
            unwrapped = ((ContextWrapper) unwrapped).getBaseContext();
        }
        if (unwrapped instanceof AppCompatActivity) {
            final AppCompatActivity activity = (AppCompatActivity) unwrapped;
            String bookName;
            // The book comes from preference "ktqudbJcn"; the default book string is used when
            // that key is unset or prefs is null.
            if (prefs != null) {
                bookName = prefs.getString("ktqudbJcn",
                        context.getResources().getString(StringIds.defaultBook));
            } else {
                bookName = context.getResources().getString(StringIds.defaultBook);
            }
            // Effectively final copy captured by the click listeners below.
            String selected = bookName;
            LayoutInflater inflater = LayoutInflater.from(context);
            final LinearLayout dialogView = (LinearLayout) inflater.inflate(LayoutIds.dialogDownload, null);
            final ProgressBar progressBar = dialogView.findViewById(IdIds.progressBar);
            progressBar.setProgress(0);
            final Dialog dialog = new Dialog(context, StyleIds.dialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so the dialog closes only through its buttons and close icon, each
            // of which goes through dismissProgress.
            dialog.setCancelable(false);
            Button downloadButton =
                    dialogView.findViewById(IdIds.actionButton);
            Button deleteButton =
                    dialogView.findViewById(IdIds.deleteButton);
            Button cancelButton =
                    dialogView.findViewById(IdIds.cancelButton);
            ImageView closeButton =
                    dialogView.findViewById(IdIds.closeButton);
            TextView progressMsg =
                    dialogView.findViewById(IdIds.progressText);
            TextView bookTitle =
                    dialogView.findViewById(IdIds.bookTitle);
            TextView languageText =
                    dialogView.findViewById(IdIds.languageText);
            // The locale is built from the UI language alone, so language names are displayed in
            // that language.
            Locale uiLocale = new Locale(context.getResources()
                    .getConfiguration().locale.getLanguage());
            // Fields 1, 2 and 4 of the book's preference entry supply the title suffix, the
            // language code and the size shown in MB.
            String text = bookName + " - "
                    + appUtils.getPrefEntryField(context, bookName, 1);
            bookTitle.setText(text);
            Locale bookLocale = new Locale(appUtils.
                    getPrefEntryField(context, bookName, 2));
            String languageName = bookLocale.getDisplayLanguage(uiLocale);
            // Capitalises the first letter of the display name. An empty name is kept as it is,
            // for example when the stored language field is blank.
            if (languageName.isEmpty()) text = languageName; else
                text = languageName.substring(0, 1).toUpperCase() +
                        bookLocale.getDisplayLanguage(uiLocale).substring(1);
            text +=  " - ("  + appUtils.getPrefEntryField(context, bookName, 4) + " MB) \u25BC";
            languageText.setText(text);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes and its ticks stop before RateDialog shows its own
                    // download dialog for the same book.
                    dismissProgress(activity, dialog);
                    String label = context.getString(StringIds.downloadLabel);
                    RateDialog.INSTANCE.showDownloadDialog(context, selected, label);
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissProgress(activity, dialog);
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissProgress(activity, dialog);
                }
            });
            // However the dialog closes, the pending tick is removed, so no tick updates views of
            // a closed dialog.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface dialog) {
                    if (progressRunnable != null) {
                        handler.removeCallbacks(progressRunnable);
                    }
                }
            });
            dialog.setContentView(dialogView);
            // Ticks start only when the dialog is actually shown, the first one after 1000 ms.
            // progressMsg and bookTitle are passed as updateProgress's title and message, so the
            // book title is replaced by the result message when the loop ends.
            if (!(activity.isFinishing())) {
                dialog.show();
                updateProgress(context, 1000, downloadButton,
                        deleteButton, progressMsg,
                        bookTitle, progressBar);
            }
            // The empty action makes showDeleteDialog take its cancel-download branch.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(context, activity, "", selected);
                }
            });
        }
    }


    /**Handler bound to the main looper.*/
    private static class MainHandler extends Handler {
        public MainHandler() {
            super(Looper.getMainLooper());
        }
    }

    /**Background task started by
     {@link BookDownloadDialogs#startDownload(String)}*/
    private static class DownloadTask extends BackgroundWorker {
        private final String bookName;
        DownloadTask(final String name) {bookName = name;}

        @Override
        protected void onPostExecute(Object result) {
            // The result is always null because runDownload returns null.
            onResult((Void) result);
        }

        @Override
        protected Object doInBackground(Object params) {
            return runDownload((Void) params);
        }

        protected void onResult(Void result) {
            cancel();
        }

        /**
         * Any exception from FileDownloader is reported to Crashlytics and swallowed, so the
         * worker returns null either way.
         */
        protected Void runDownload(Void params) {
            try {
                FileDownloader downloader = FileDownloader.INSTANCE;
                downloader.download(BibleApplication.getAppContext(), bookName);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return null;
        }
    }

}
