/*
 * Checks how FontSizer maps a level from 0 to 10 to a text size in sp and to a label string.
 * Out-of-range levels clamp to the ends. The test also checks how a saved level is clamped before
 * storing and read back through AppUtils.getFontLevel, which gives 4 when nothing is stored.
 */
package app.background;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.base.StringIds;

@RunWith(RobolectricTestRunner.class)
public class FontSizerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void levelsMapToSizesAroundTheDefaultLevelAndToLabelGroups() {
        // The default level is 4 from Android 13 on: 12-18sp below it, 18-32sp above, clamped to 0..10.
        float[] sizes = {12f, 13.5f, 15f, 16.5f, 18f, 20 + 1 / 3f, 22 + 2 / 3f, 25f, 27 + 1 / 3f, 29 + 2 / 3f, 32f};
        for (int level = 0; level <= 10; level++)
            assertEquals("level " + level, sizes[level], FontSizer.fontSizeFor(level), 0.01f);
        // -3 gives the level-0 size and 11 the level-10 size, with no tolerance allowed.
        assertEquals(12f, FontSizer.fontSizeFor(-3), 0f);
        assertEquals(32f, FontSizer.fontSizeFor(11), 0f);

        // The labels come in groups: levels 0 to 2 are small, 3 and 4 normal, 5 and 6 large, 7 and
        // 8 extra large, and 9 and 10 huge.
        int[] labels = {StringIds.fontSizeSmall, StringIds.fontSizeSmall, StringIds.fontSizeSmall,
                StringIds.fontSizeNormal, StringIds.fontSizeNormal, StringIds.fontSizeLarge, StringIds.fontSizeLarge,
                StringIds.fontSizeXLarge, StringIds.fontSizeXLarge, StringIds.fontSizeHuge, StringIds.fontSizeHuge};
        for (int level = 0; level <= 10; level++)
            assertEquals("level " + level, ctx.getString(labels[level]), FontSizer.fontLevelLabel(ctx, level));
    }

    @Test
    public void savedLevelIsClampedAndReadBackByTheScreens() {
        SharedPreferences prefs = AppUtils.INSTANCE.getPrefs(ctx);
        // With no saved level the default is 4.
        assertEquals(4, AppUtils.INSTANCE.getFontLevel(ctx));
        FontSizer.saveFontLevel(prefs.edit(), 12);
        // The raw preference holds 10, so the clamp happens before storing, not only when reading.
        assertEquals(10, prefs.getInt("fontLevel", -1));
        assertEquals(10, AppUtils.INSTANCE.getFontLevel(ctx));
        FontSizer.saveFontLevel(prefs.edit(), -1);
        // -1 is stored as 0.
        assertEquals(0, AppUtils.INSTANCE.getFontLevel(ctx));
    }
}
