package app.ads;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.function.Predicate;

/**
 * Predicate that tests each weak activity reference against one fixed InitListener through
 * InterstitialManager.matches.
 */
public final class RefMatchPredicate implements Predicate<WeakReference<Activity>> {
    public final InterstitialManager.InitListener listener;

    public RefMatchPredicate(InterstitialManager.InitListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean test(WeakReference<Activity> activityWeakReference) {
        return InterstitialManager.matches(listener, activityWeakReference);
    }
}
