package app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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
    INSTANCE;

    /**Pending progress tick posted on the main handler.*/
    private Runnable progressRunnable;
    private int accentColor, disabledColor;
    private final MainHandler handler = new MainHandler();
    /**
     * Ticks left before the download is treated as timed out; each tick is one second after the
     * first, so 300 allows about five minutes. showDownloadDialog resets it to 300 for every new
     * dialog.
     */
    private int countdown = 300;

    /**
     Ticks the download progress after each delay; enables the action button
     once the download is done or the countdown has run out, and shows the
     failure state if the countdown was already exhausted.*/
    public void updateProgress(final Context context,
                               int timeout, final Button actionButton,
                               final Button linkBTN,
                               final TextView title,
                               final TextView txtview,
                               final ProgressBar progressBar) {
        // With no context nothing is posted, and the views keep whatever they last showed.
        if (context == null) {return;}
        if (countdown > 0) {
            final Handler h = handler;
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    // BibleApp.downloadProgress is read as the download percentage; reaching 100 or
                    // running out of ticks ends the loop and shows the finished state.
                    if ((BibleApplication.downloadProgress < 100) && (countdown > 0)) {
                        countdown--;
                        progressBar.setProgress(BibleApplication.downloadProgress);
                        String rr = context.getResources().getString(StringIds.downloading)
                                + " " + BibleApplication.downloadProgress + "%";
                        title.setText(rr);
                        title.setTextColor(accentColor);
                        // Re-arms itself with a fresh Runnable stored in progressRunnable, so only
                        // the latest tick can be removed by dismissProgress or the dismiss
                        // listener.
                        updateProgress(context, 1000, actionButton,
                                linkBTN, title,
                                txtview, progressBar);
                    } else {
                        progressBar.setProgress(100);
                        actionButton.setEnabled(true);
                        actionButton.setTextColor(accentColor);
                        linkBTN.setEnabled(false);
                        linkBTN.setTextColor(disabledColor);
                        String u = context.getResources().getString(StringIds.downloadComplete);
                        title.setText(u);
                        u = context.getResources().getString(StringIds.downloadCompleteMessage);
                        txtview.setText(u);
                        // Cleared on both the finished and timed-out paths.
                        BibleApplication.downloadRunning = false;
                        if (progressRunnable != null) {
                            handler.removeCallbacks(progressRunnable);
                        }
                    }
                }
            };
            h.postDelayed(progressRunnable, timeout);
        } else {
            progressBar.setProgress(0);
            actionButton.setEnabled(false);
            actionButton.setTextColor(disabledColor);
            linkBTN.setEnabled(true);
            linkBTN.setTextColor(accentColor);
            String u = context.getResources().getString(StringIds.timedOut);
            title.setText(u);
            u = context.getResources().getString(StringIds.errorMessage);
            txtview.setText(u);
            BibleApplication.downloadRunning = false;
            if (progressRunnable != null) {handler.removeCallbacks(progressRunnable);}
        }
    }


    /**
     Runs the book's download work on a background worker.*/
    public void showUnpackProgress(final String bookName) {
        ExtractTask task = new ExtractTask(bookName);
        task.start2();
    }


    /**
     Shows a confirmation dialog that either deletes the book's files
     or cancels its download and removes the archive.*/
    public void showDeleteDialog(final Context context,
                                 final AppCompatActivity activity,
                                 final String action,
                                 final String bookName) {
        if ((context == null) || (activity == null)) {
            return;
        }
        final AppUtils appUtils = AppUtils.INSTANCE;
        final Dialog dialog = new Dialog(context, StyleIds.dialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout dialogView =
                (LinearLayout) inflater.inflate(LayoutIds.dialogDelete, null);
        Button btnAccept = (Button) dialogView.findViewById(IdIds.confirmButton);
        Button btnNew = (Button) dialogView.findViewById(IdIds.neutralButton);
        Button btnReject =
                (Button) dialogView.findViewById(IdIds.rejectButton);
        TextView title =
                (TextView) dialogView.findViewById(IdIds.dialogTitle);
        TextView txtViewId =
                (TextView) dialogView.findViewById(IdIds.dialogMessage);
        ImageView closeID =
                (ImageView) dialogView.findViewById(IdIds.closeButton);
        // This action string selects delete mode; any other value, including the empty string
        // passed from the download dialog, means cancel download.
        if (action.equals("NewnessKqhoi")) {
            String titleText =
                    context.getResources().getString(StringIds.deleteTitle);
            title.setText(titleText);
        } else {
            String titleText = context.getResources().getString(StringIds.cancelDownload);
            title.setText(titleText);
        }
        String u = context.getResources().getString(StringIds.confirmMessage);
        txtViewId.setText(u);
        btnNew.setVisibility(View.GONE);
        dialog.setContentView(dialogView);
        // Showing a dialog on a finishing activity can fail with a bad window token, so show is
        // skipped. The listeners are still attached either way.
        if (!(activity.isFinishing())) {
            dialog.show();
        }
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Runs after dismiss so that a cancel listener, if one is set, also fires; dismiss
                // by itself does not trigger it.
                dialog.cancel();
                if (action.equals("NewnessKqhoi")) {
                    String filesPath = BibleApplication.getFilesPath();
                    List<File> files = appUtils.listFiles(filesPath);
                    for (File file : files) {
                        String str = file.getName();
                        // Matches the book's own files, <package>.<bookName>.*, which are
                        // removed, except names containing "extras".
                        if (str.contains(bookName)) {
                            if (!str.startsWith(context.getPackageName() + "." + bookName + ".")) continue;
                            if (!str.contains("extras")) {
                                file.delete();
                            }
                        }
                    }
                    // Refreshing the settings list is best effort; a failure is recorded and the
                    // delete flow goes on.
                    try {
                        SettingsFragment fragment = SettingsFragment.getInstance();
                        if(fragment != null){
                            fragment.loadBibles(context);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    // Closes the alert kept in the weak reference, if it is still alive and
                    // showing.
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
                    // The last two arguments are passed as given; 17 equals Gravity.CENTER.
                    appUtils.showToast(context, message, 1, 17);
                } else {
                    BibleApplication.downloadRunning = false;
                    // Cancel path: stop the download, post a cancel notification, then remove the
                    // partial archive named <filesPath><package>.<bookName>.zip.
                    FileDownloader downloader = FileDownloader.INSTANCE;
                    downloader.stop(context);
                    downloader.showNotification(context.getResources().
                                    getString(StringIds.cancelDownload),
                            "", 0,
                            context, 0);
                    String ext = "zip";
                    String archiveBase = BibleApplication.getFilesPath() +
                            context.getPackageName() +
                            "." + bookName;
                    appUtils.deleteFileWithExtension(archiveBase, ext);
                }
                // A null dialog means this only stops the progress ticks.
                dismissProgress(activity,  null);
            }

        });
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        closeID.setOnClickListener(new View.OnClickListener() {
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
        // Without an activity, the ticks are left running.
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
     Abstraction: inflate and show download progress dialog.*/
    public void showDownloadDialog(final Context __c) {
        if (__c == null) {return;}
        // Reset before anything else, so a new dialog always starts with the full 300 ticks.
        countdown = 300;
        AppUtils appUtils = AppUtils.INSTANCE;
        SharedPreferences ___p = appUtils.getPrefs(__c);
        accentColor = appUtils.getThemeColor(__c, "oeatethWmnv");
        disabledColor = ContextCompat.getColor(__c, BoolIds.disabledText);
        Context context = __c;
        // Unwraps ContextWrapper layers until an AppCompatActivity is reached; if none is found,
        // no dialog is shown.
        while ((context instanceof ContextWrapper) &&
                (!(context instanceof AppCompatActivity))) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof AppCompatActivity) {
            final AppCompatActivity activity = (AppCompatActivity) context;
            String bookName;
            if (___p != null) {
                bookName = ___p.getString("ktqudbJcn",
                        __c.getResources().getString(StringIds.defaultBook));
            } else {
                bookName = __c.getResources().getString(StringIds.defaultBook);
            }
            // Copied into a local so the click listeners can capture it.
            String selected = bookName;
            LayoutInflater inflater = LayoutInflater.from(__c);
            final LinearLayout dialogView = (LinearLayout) inflater.inflate(LayoutIds.dialogDownload, null);
            final ProgressBar progressBar = (ProgressBar) dialogView.findViewById(IdIds.progressBar);
            progressBar.setProgress(0);
            final Dialog dialog = new Dialog(__c, StyleIds.dialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            Button downloadbtn =
                    (Button) dialogView.findViewById(IdIds.actionButton);
            Button deletebtn =
                    (Button) dialogView.findViewById(IdIds.deleteButton);
            Button cancelbtn =
                    (Button) dialogView.findViewById(IdIds.cancelButton);
            ImageView closebtn =
                    (ImageView) dialogView.findViewById(IdIds.closeButton);
            TextView progressMsg =
                    (TextView) dialogView.findViewById(IdIds.progressText);
            TextView bookTitle =
                    (TextView) dialogView.findViewById(IdIds.bookTitle);
            TextView langTXT =
                    (TextView) dialogView.findViewById(IdIds.languageText);
            // Builds a Locale from the UI language alone, so language names are displayed in the
            // user's language.
            Locale locc = new Locale(__c.getResources()
                    .getConfiguration().locale.getLanguage());
            String bn = bookName + " - "
                    + appUtils.getPrefEntryField(__c, bookName, 1);
            bookTitle.setText(bn);
            Locale rLocal = new Locale(appUtils.
                    getPrefEntryField(__c, bookName, 2));
            String ss = rLocal.getDisplayLanguage(locc);
            // Capitalises the first letter of the display name. An empty name is kept as it is,
            // for example when the stored language field is blank.
            if (ss.isEmpty()) bn = ss; else
                bn = ss.substring(0, 1).toUpperCase() +
                        rLocal.getDisplayLanguage(locc).substring(1);
            // Field 4 is shown as a size in MB, followed by a down-arrow glyph.
            bn +=  " - ("  + appUtils.getPrefEntryField(__c, bookName, 4) + " MB) \u25BC";
            langTXT.setText(bn);
            downloadbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissProgress(activity, dialog);
                    String n = __c.getString(StringIds.downloadLabel);
                    RateDialog.INSTANCE.showDownloadDialog(__c, selected, n);
                }
            });
            closebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissProgress(activity, dialog);
                }
            });
            cancelbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissProgress(activity, dialog);
                }
            });
            // Ticks are stopped however the dialog goes away, including dismissals that don't go
            // through dismissProgress.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface dialog) {
                    if (progressRunnable != null) {
                        handler.removeCallbacks(progressRunnable);
                    }
                }
            });
            dialog.setContentView(dialogView);
            if (!(activity.isFinishing())) {
                dialog.show();
                // Polling starts only when the dialog is actually shown; the first tick comes
                // after 1000 ms.
                updateProgress(__c, 1000, downloadbtn,
                        deletebtn, progressMsg,
                        bookTitle, progressBar);
            }
            deletebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(__c, activity, "", selected);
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
     {@link BookDownloadDialogs#showUnpackProgress(String)}*/
    private static class ExtractTask extends BackgroundWorker {
        private final String bookName;
        ExtractTask(final String bn) {bookName = bn;}

        @Override
        protected void onPostExecute(Object result) {
            // The result is always null because runExtract returns null.
            onResult((Void) result);
        }

        @Override
        protected Object doInBackground(Object params) {
            return runExtract((Void) params);
        }

        protected void onResult(Void result) {
            cancel();
        }

        protected Void runExtract(Void iFile) {
            // Download failures are recorded and not rethrown, so onResult still runs.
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
