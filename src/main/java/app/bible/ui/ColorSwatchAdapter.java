/*
 * Shows one view per color in an int array, each painted as a filled oval, with a second image
 * made visible only on swatches whose color equals the selected color passed to the constructor.
 * Inflated views keep their child lookups in a holder stored as the view's tag, so recycled views
 * skip the lookups.
 */
package app.bible.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.base.IdIds;
import app.base.LayoutIds;

import offline.study.bible.BibleApplication;

public class ColorSwatchAdapter extends BaseAdapter {

    private final Context context;
    private final int[] colors;
    private int selectedColor;

    public ColorSwatchAdapter(Context context, int[] colors, int selectedColor) {
        // A null context falls back to the application context so getView can still inflate, and a
        // null array becomes empty so getCount returns 0 and no views are built.
        this.context       = (context  != null) ? context : BibleApplication.getAppContext();
        this.colors        = (colors   != null) ? colors  : new int[0];
        this.selectedColor = selectedColor;
    }

    @Override
    public int getCount() {
        return colors != null ? colors.length : 0;
    }

    @Override
    public Object getItem(int position) {
        if (colors != null && position >= 0 && position < colors.length) {
            return colors[position];
        }
        // Positions out of range return 0 instead of throwing, which a caller cannot tell apart
        // from a real color value of 0.
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (context == null) return convertView;

        SwatchHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(LayoutIds.M, parent, false);
            holder = new SwatchHolder();
            holder.swatch = convertView.findViewById(IdIds.G1);
            holder.check  = convertView.findViewById(IdIds.e0);
            convertView.setTag(holder);
        } else {
            holder = (SwatchHolder) convertView.getTag();
        }

        if (colors != null && position >= 0 && position < colors.length) {
            int color = colors[position];
            // A fresh oval drawable is set on every bind, so a recycled view never shows the color
            // of the row it last displayed.
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            holder.swatch.setBackground(circle);

            // The match is by color value, so if the array holds the same color twice, both
            // swatches show the check image.
            if (color == selectedColor) {
                holder.check.setVisibility(View.VISIBLE);
            } else {
                holder.check.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    static class SwatchHolder {
        ImageView swatch;
        ImageView check;
    }
}
