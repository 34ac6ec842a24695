/*
 * Matches weak references to a RefreshListener against one fixed owner by handing both to
 * BibleApplication.isListenerMatch. As a Predicate, it can be passed to Collection.removeIf or a
 * stream filter.
 */
package app.base;

import java.lang.ref.WeakReference;
import java.util.function.Predicate;

import offline.study.bible.BibleApplication;

public final class WeakRefPredicate implements Predicate<WeakReference<BibleApplication.RefreshListener>> {
    public final BibleApplication.RefreshListener owner;

    public WeakRefPredicate(BibleApplication.RefreshListener owner) {
        this.owner = owner;
    }

    @Override
    public boolean test(WeakReference<BibleApplication.RefreshListener> ref) {
        return BibleApplication.isListenerMatch(owner, ref);
    }
}
