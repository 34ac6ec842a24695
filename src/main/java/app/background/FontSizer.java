/*
 * Maps a font level to a text size in sp and to a size label, saves a chosen level, and sorts the
 * screen into a size class by its diagonal. fontSizeFor is piecewise linear: from 12 to 18 sp
 * below the default level, and from 18 to 32 sp above it.
 */
package app.background;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.widget.TextView;

import app.base.StringIds;

public abstract class FontSizer {

    /**
     * Read once, when the class loads. If the default changes afterwards, fontSizeFor keeps using
     * the old value.
     */
    private static final int baseFontLevel = AppUtils.INSTANCE.getDefaultFontLevel();

    public static void applyFontSize(TextView tv, Context context, int level) {
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeFor(level));
    }

    public static String fontLevelLabel(Context context, int level) {
        // The buckets are 2 and below (negatives included), 3–4, 5–6, 7–8, and 9 and above.
        if (level <= 2)
            return context.getString(StringIds.fontSizeSmall);
        if (level <= 4)
            return context.getString(StringIds.fontSizeNormal);
        if (level <= 6)
            return context.getString(StringIds.fontSizeLarge);
        if (level <= 8)
            return context.getString(StringIds.fontSizeXLarge);
        return context.getString(StringIds.fontSizeHuge);
    }

    public static void saveFontLevel(SharedPreferences.Editor prefsEditor, int level) {
        // Clamped to 0–10 before storing. The two caches are then cleared so that the next read
        // sees the new level.
        int safeLevel = Math.min(10, Math.max(0, level));
        prefsEditor.putInt("fontLevel", safeLevel).apply();

        AppUtils settings = AppUtils.INSTANCE;
        settings.resetScaleCache();
        settings.clearFontLevelCache();
    }

    public static float fontSizeFor(int level) {
        int maxLevel = 10;
        int base = baseFontLevel;
        int clamped = Math.max(0, Math.min(maxLevel, level));
        // When base is 0 this branch cannot run, and when base is 10 the next one cannot, so
        // neither divides by zero. Example with base 4: level 2 gives 12 + 0.5·6 = 15 sp, and
        // level 7 gives 18 + (3/6)·14 = 25 sp.
        if (clamped < base) {
            float min = 12f;
            float range = 6f;
            return min + (clamped / (float) base) * range;
        }
        if (clamped > base) {
            float min = 18f;
            float range = 14f;
            return min + ((clamped - base) / (float) (maxLevel - base)) * range;
        }
        return 18f;
    }

    public static int screenSizeClass(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int w = context.getResources().getDisplayMetrics().widthPixels;
        int h = context.getResources().getDisplayMetrics().heightPixels;
        // Pixels divided by density·160 gives the diagonal in inches. For example, 1080×1920 at
        // density 3 gives 2203/480 ≈ 4.59, which returns 4.
        float diagDp = (float) Math.sqrt(w * w + h * h) / (density * 160f);

        if (diagDp < 4.5f) return 3;
        else if (diagDp < 5.5f) return 4;
        else if (diagDp < 7.0f) return 5;
        else return 6;
    }
}
