package app.bible.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.CheckedTextViewCompat;

import app.base.LayoutIds;

import app.background.AppUtils;

/**
 * Single choice list of typefaces, each entry drawn in its own typeface.
 */
public class TypefaceChoiceAdapter extends ArrayAdapter<CharSequence> {

    /**
     * Names of the typefaces, used to draw each entry in its own typeface.
     */
    private final String[] fontNames;

    /**
     * Color used to tint the check mark of the selected entry.
     */
    private static int highlightColor;


    /**
     * Whether the highlight color has been loaded.
     */
    private static boolean resourcesLoaded;

    /**
     * Index of the currently selected typeface.
     */
    private final int selectedIndex;

    /**
     * Construct an adapter that is initialized with the given data.
     *
     * @param context      the context
     * @param entries      typeface visual characteristic descriptions
     * @param fontNames    typeface names used to look up each typeface
     * @param currentIndex the index of the selected typeface
     */
    public TypefaceChoiceAdapter(Context context, CharSequence[] entries, String[] fontNames, int currentIndex) {
        // The platform single choice layout is passed to the base class, but getView inflates its
        // own layout.
        super(context, android.R.layout.select_dialog_singlechoice, entries);
        this.fontNames = fontNames;
        this.selectedIndex = currentIndex;
        // Static cache shared by all instances; loaded once until resetResources clears the flag.
        if (!resourcesLoaded) {
            highlightColor = AppUtils.INSTANCE.getThemeColor(context, "oeatethWmnv");
            resourcesLoaded = true;
        }
    }

    /**
     * Reset the cached highlight color so that it is loaded again.
     */
    public static void resetResources() {
        resourcesLoaded = false;
    }


    /**
     * Binds the entry text, its typeface and the check mark tint.
     */
    @Override
    public @NonNull
    View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(this.getContext());
            view = inflater.inflate(LayoutIds.font_choice_item, parent, false);
        }

        TextView textView = view.findViewById(android.R.id.text1);
        if (textView != null) {
            CharSequence entry = this.getItem(position);
            if (entry != null) {
                textView.setText(entry);
            }
            // Set the typeface for this item
            if (this.fontNames != null && position < this.fontNames.length) {
                String fontName = this.fontNames[position];
                Typeface typeface = AppUtils.INSTANCE.getTypefaceByName(fontName);
                textView.setTypeface(typeface);
            }

            // Set the highlight of the item on or off.
            if (view instanceof CheckedTextView) {
                CheckedTextView checkedText = (CheckedTextView) view;
                if (position == this.selectedIndex) {
                    CheckedTextViewCompat.setCheckMarkTintList(checkedText, ColorStateList.valueOf(highlightColor));
                } else {
                    CheckedTextViewCompat.setCheckMarkTintList(checkedText, null);
                }
            }
        }

        return view;
    }
}
