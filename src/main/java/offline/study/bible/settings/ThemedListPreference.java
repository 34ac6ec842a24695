/*
 * Shows a ListPreference's choices in the app's own AlertDialog rather than the androidx one.
 * onClick builds a single-choice list in which the current entry's check mark is tinted with the
 * stored theme color and the others with the text color. A pick goes through onItemSelected, which
 * saves the value only if the change listener accepts it. One dialog is tracked in the dialog
 * field, replaced on each click and dismissed on detach.
 */
package offline.study.bible.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.core.widget.CheckedTextViewCompat;
import androidx.preference.ListPreference;

import app.base.BoolIds;
import app.base.LayoutIds;
import app.base.StringIds;
import app.base.StyleIds;

import androidx.core.content.ContextCompat;

import app.background.AppUtils;

public class ThemedListPreference extends ListPreference {
    private final AppUtils appHelper = AppUtils.INSTANCE;

    private AlertDialog dialog;

    public ThemedListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The dialog closes whether or not the listener accepts; a rejected pick keeps the old value.
     */
    private void onItemSelected(CharSequence[] entryValues, DialogInterface dialogInterface, int which) {
        if (callChangeListener(entryValues[which].toString())) {
            setValue(entryValues[which].toString());
        }

        dialogInterface.dismiss();
    }

    @Override
    protected void onClick() {
        Context context = getContext();
        CharSequence[] entries = getEntries();
        CharSequence[] entryValues = getEntryValues();

        if (entries == null || entryValues == null) return;

        int prefColor = appHelper.getThemeColor(context, "oeatethWmnv");
        int defaultTextColor = ContextCompat.getColor(context, BoolIds.textColor);
        // A value not in the list (-1) becomes 0 for tinting. setSingleChoiceItems below still
        // receives the raw index, and -1 there leaves no row checked.
        int currentIndex = Math.max(0, findIndexOfValue(getValue()));

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context, LayoutIds.choiceItem, entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Recycled rows are reused; a row is inflated only when none is offered.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(LayoutIds.choiceItem, parent, false);
                }

                CheckedTextView textView = convertView.findViewById(android.R.id.text1);

                if (textView != null) {

                    textView.setText(getItem(position));

                    if (position == currentIndex) {

                        CheckedTextViewCompat.setCheckMarkTintList(textView, ColorStateList.valueOf(prefColor));
                    } else {

                        CheckedTextViewCompat.setCheckMarkTintList(textView, ColorStateList.valueOf(defaultTextColor));
                    }
                }

                return convertView;
            }
        };

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        AlertDialog currentDialog = new AlertDialog.Builder(context, StyleIds.dialogTheme)
                .setTitle(getTitle()).setSingleChoiceItems(
                        adapter,
                        findIndexOfValue(getValue()), (dialogInterface, i) -> onItemSelected(entryValues, dialogInterface, i)
        ).setNegativeButton(StringIds.cancel, null).setCancelable(true).create();

        dialog = currentDialog;

        // Showing is skipped for a finishing or destroyed activity; any non-activity context shows
        // the dialog at once.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                currentDialog.show();
                appHelper.tintNegativeButton(context, currentDialog);
            }
        } else {
            currentDialog.show();
            appHelper.tintNegativeButton(context, currentDialog);
        }

        ListView listView = currentDialog.getListView();
        if (listView != null) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    @Override
    public void onDetached() {
        super.onDetached();

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
