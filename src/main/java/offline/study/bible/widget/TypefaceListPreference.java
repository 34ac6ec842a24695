/*
 * Shows typeface choices in a custom single-choice dialog, taking labels and values from two
 * resource arrays instead of the preference's own entries. TypefaceChoiceAdapter draws the rows
 * with the current index checked, selectItem stores the picked value through the change listener,
 * and any open dialog is closed on detach.
 */
package offline.study.bible.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import app.bible.ui.TypefaceChoiceAdapter;

import app.base.ArrayIds;
import app.base.StringIds;
import app.base.StyleIds;

import app.background.AppUtils;

public class TypefaceListPreference extends ListPreference {

    private final AppUtils appUtils = AppUtils.INSTANCE;
    private AlertDialog currentDialog;

    public TypefaceListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An index outside the values stores nothing, and a vetoed choice leaves the value unchanged;
     * the dialog closes in every case.
     */
    private void selectItem(String[] entryValues, DialogInterface dialog, int which) {
        if (which >= 0 && which < entryValues.length) {
            String chosen = entryValues[which];
            if (callChangeListener(chosen)) {
                setValue(chosen);
            }
        }
        dialog.dismiss();
    }

    @Override
    protected void onClick() {
        Context context = getContext();
        String[] labels = context.getResources().getStringArray(ArrayIds.typefaceNames);
        String[] values = context.getResources().getStringArray(ArrayIds.typefaceValues);
        // With either array empty no dialog opens.
        if (labels.length == 0 || values.length == 0) {
            return;
        }
        // findIndexOfValue searches the preference's entry values, not the resource array; a value
        // not found gives -1, which is raised to 0, so the first typeface appears checked.
        int selectedIndex = Math.max(0, findIndexOfValue(getValue()));

        TypefaceChoiceAdapter adapter = new TypefaceChoiceAdapter(context, labels, values, selectedIndex);

        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        // The cancel button has no listener but still closes the dialog, as AlertDialog dismisses
        // on any button press.
        currentDialog = new AlertDialog.Builder(context, StyleIds.dialogTheme)
                .setTitle(StringIds.typefaceTitle)
                .setSingleChoiceItems(adapter, selectedIndex, (dialog, which) -> selectItem(values, dialog, which))
                .setNegativeButton(StringIds.cancel, null)
                .setCancelable(true)
                .create();

        // The dialog is shown only while the activity can still host a window, and the tint
        // follows show because the buttons exist only then.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                currentDialog.show();
                appUtils.tintNegativeButton(context, currentDialog);
            }
        } else {
            currentDialog.show();
            appUtils.tintNegativeButton(context, currentDialog);
        }
    }

    @Override
    public void onDetached() {
        super.onDetached();
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }
}
