package app.base;

import java.lang.ref.WeakReference;
import java.util.function.Predicate;

import offline.study.bible.AppState;

/**
 * Predicate over weak listener references. Matching is left to AppState.isListenerMatch, including
 * when the reference has been cleared.
 */
public final class WeakRefPredicate implements Predicate<WeakReference<AppState.RefreshListener>> {
    public final AppState.RefreshListener owner;

    /**
     * Keeps a strong reference to owner for as long as this predicate is alive.
     */
    public WeakRefPredicate(AppState.RefreshListener owner) {
        this.owner = owner;
    }

    @Override
    public boolean test(WeakReference<AppState.RefreshListener> s) {
        return AppState.isListenerMatch(owner, s);
    }
}
