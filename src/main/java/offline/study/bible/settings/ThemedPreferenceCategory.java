/*
 * Colors each category title with the theme color stored under 'oeatethWmnv'. The color is applied
 * on every bind, so a newly chosen color appears when the list rebinds.
 */
package offline.study.bible.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import app.background.AppUtils;

public class ThemedPreferenceCategory extends PreferenceCategory {
    private final Context context;

    public ThemedPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        if (context == null) {
            return;
        }

        TextView titleView = (TextView) holder.findViewById(android.R.id.title);

        if (titleView != null) {

            int color = AppUtils.INSTANCE.getThemeColor(context, "oeatethWmnv");

            // A value of 0 leaves the default title color unchanged.
            if (color != 0) {
                titleView.setTextColor(color);
            }
        }
    }
}
