package app.ads;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.function.Predicate;

/**
 * Predicate that tests each weak activity reference against one fixed MatchInfo through
 * InterstitialManager.matches.
 */
public final class RefMatchPredicate implements Predicate<WeakReference<Activity>> {
    public final InterstitialManager.MatchInfo listener;

    public RefMatchPredicate(InterstitialManager.MatchInfo listener) {
        this.listener = listener;
    }

    @Override
    public final boolean test(WeakReference<Activity> activityWeakReference) {
        return InterstitialManager.matches(listener, activityWeakReference);
    }
}
