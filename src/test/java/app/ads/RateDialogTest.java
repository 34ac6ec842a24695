/*
 * Drives the home screen's rate dialog under Robolectric, with the remote setting rate_nativo at 2
 * and a package registered under the store's name. A tap on the home title shows the dialog, taps
 * on its text set the noBanner preference, and No closes it. A second opening is answered with
 * Yes. The same preferences hold across both openings, so ldetermiDoubleNow goes 0, 1, 2, and the
 * Yes answer must end in a started activity whose data is the market details link for this
 * package.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.background.AppUtils;
import app.base.IdIds;
import offline.study.bible.AppTestSupport;
import offline.study.bible.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void homeTitleOpensTheRateDialogWhoseAnswersAreKeptAndYesOpensTheStore() {
        AppTestSupport.installBundledData();
        SharedPreferences prefs = AppUtils.INSTANCE.getPrefs(app);
        prefs.edit().putInt("rate_nativo", 2).apply();   // remote config: the store page, not in-app review
        // The shadow package manager knows only the packages installed through it, so this makes a
        // package named com.android.vending present on the test device.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("mvuapVrotw", "wstonedDilige")).setup().get();
        AppTestSupport.idleUntil(() -> true);

        home.findViewById(IdIds.homeTitle).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // Four taps on the dialog text are enough to turn noBanner on.
        for (int tap = 0; tap < 4; tap++) rate.findViewById(IdIds.rate_text).performClick();
        assertTrue(prefs.getBoolean("noBanner", false));   // the hidden fifth-tap switch
        rate.findViewById(IdIds.rate_no_button).performClick();
        assertFalse(rate.isShowing());
        // The No answer has to raise the counter from 0 to 1 and close the dialog.
        assertEquals(1, prefs.getInt("ldetermiDoubleNow", 0));

        home.findViewById(IdIds.homeTitle).performClick();
        ShadowDialog.getLatestDialog().findViewById(IdIds.rate_yes_button).performClick();
        assertEquals(2, prefs.getInt("ldetermiDoubleNow", 0));
        // The store intent can be started after queued work, so this polls; each poll takes one
        // started activity off the shadow's queue.
        assertTrue(AppTestSupport.idleUntil(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && "market://details?id=offline.study.bible".equals(next.getDataString());
        }));
    }
}
