/*
 * Replaces the stock list preference dialog with a custom single-choice dialog whose rows come
 * from LanguageAdapter. Each click builds a fresh dialog and closes any earlier one; picking a row
 * stores the matching entry value if the change listener allows it. The open dialog is kept in
 * currentDialog and as a weak reference in the application, and is closed when the preference is
 * detached.
 */
package offline.study.bible.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import app.bible.ui.LanguageAdapter;

import java.lang.ref.WeakReference;

import offline.study.bible.BibleApplication;

import app.base.LayoutIds;
import app.base.StringIds;
import app.base.StyleIds;

import app.background.AppUtils;

public class LanguageListPreference extends ListPreference {

    private final AppUtils appUtils = AppUtils.INSTANCE;
    private AlertDialog currentDialog;

    public LanguageListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LanguageListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LanguageListPreference(Context context) {
        super(context);
    }

    @Override
    protected void onClick() {
        Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleIds.dialogTheme);
        // Closes a dialog left open from an earlier click so two are never stacked.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        CharSequence[] entries = getEntries();
        // With no entries nothing is shown at all, not even an empty dialog.
        if (entries != null && entries.length != 0) {
            LanguageAdapter adapter = new LanguageAdapter(context, LayoutIds.choiceItem, entries);
            // findIndexOfValue returns -1 when the saved value is not among the entry values, so
            // no row starts checked.
            int selectedIndex = findIndexOfValue(getValue());

            builder.setSingleChoiceItems(adapter, selectedIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CharSequence[] values = getEntryValues();
                    // The row index is checked against the entry values, a separate array from the
                    // entries shown.
                    if (values != null && which >= 0 && which < values.length) {
                        String chosen = values[which].toString();
                        // A change listener that returns false vetoes the choice; the dialog still
                        // closes below.
                        if (callChangeListener(chosen)) {
                            setValueIndex(which);
                        }
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.setTitle(context.getResources().getString(StringIds.languageTitle));

            // Held as a weak reference so the application keeps a handle on the open dialog
            // without keeping it alive.
            BibleApplication.activeDialogRef = new WeakReference<>(dialog);
            currentDialog = dialog;
            // A finishing or destroyed activity cannot show a window, so the dialog is then built
            // but not shown; the tint comes after show because AlertDialog creates its buttons
            // only when shown.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    dialog.show();
                    appUtils.tintNegativeButton(context, dialog);
                }
            } else {
                dialog.show();
                appUtils.tintNegativeButton(context, dialog);
            }
        }
    }

    @Override
    public void onDetached() {
        super.onDetached();
        // A showing dialog is closed so it does not outlive the preference screen; one that is not
        // showing keeps its reference.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }
}
