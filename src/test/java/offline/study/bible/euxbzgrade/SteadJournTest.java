/*
 * Walks the subscription screen through three store answers in turn, all on one subscribe button:
 * a cancelled purchase, a pending one and a bought one. Purchases are queued with addTestPurchase
 * before each click. Only the bought one sets the bproudNohw preference, gets acknowledged, hides
 * the button and switches the status text from pending to active.
 */
package offline.study.bible.euxbzgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.background.AppUtils;
import app.base.IdIds;
import app.base.StringIds;
import offline.study.bible.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class SteadJournTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = AppUtils.INSTANCE.getPrefs(app);

    /**
     * Builds a subscription purchase from its JSON form; the state number goes straight into
     * purchaseState, where the test uses 4 for pending and 0 for purchased. Acknowledged starts
     * false so that the screen's own acknowledgement can be observed.
     */
    private static Purchase purchase(String token, int state) throws Exception {
        return new Purchase("{\"productId\":\"subs\",\"productType\":\"subs\",\"purchaseToken\":\"" + token
                + "\",\"purchaseState\":" + state + ",\"acknowledged\":false}", "sig");
    }

    private static String message(SteadJourn screen) {
        return ((TextView) screen.findViewById(IdIds.subscriptionText)).getText().toString();
    }

    @Test
    public void unpaidAndPendingGrantNothingAndTheTestsOwnPurchaseRemovesAds() throws Exception {
        SteadJourn screen = Robolectric.buildActivity(SteadJourn.class, new Intent(app, SteadJourn.class)).setup().get();
        View subscribe = screen.findViewById(IdIds.subscribeButton);
        assertTrue(AppTestSupport.idleUntil(subscribe::isEnabled));   // the store offers the product
        subscribe.performClick();   // the store answers: cancelled, nothing bought
        // The result is ignored; the call is here only to let the click's work run before the flag
        // is read.
        AppTestSupport.idleUntil(() -> true);
        assertFalse(prefs.getBoolean("bproudNohw", false));

        BillingClient.addTestPurchase(purchase("p1", 4));   // pending: shown, grants nothing
        subscribe.performClick();
        assertTrue(AppTestSupport.idleUntil(() -> app.getString(StringIds.subscriptionPending).equals(message(screen))));
        assertFalse(prefs.getBoolean("bproudNohw", false));

        // Kept in a variable so that its acknowledged state can be polled after the screen handles
        // it.
        Purchase bought = purchase("t1", 0);
        BillingClient.addTestPurchase(bought);
        subscribe.performClick();
        assertTrue(AppTestSupport.idleUntil(() -> prefs.getBoolean("bproudNohw", false)));
        assertTrue(AppTestSupport.idleUntil(bought::isAcknowledged));
        assertEquals(View.GONE, subscribe.getVisibility());
        assertEquals(app.getString(StringIds.subscriptionActive), message(screen));
    }
}
