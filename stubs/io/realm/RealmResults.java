/*
 * Stand-in for io.realm.RealmResults (Realm Java's native library cannot run off the device): the
 * objects a RealmQuery found, in query order. Unlike Realm's live results it is a snapshot taken
 * when findAll ran; the objects in it are the stored ones, so changes made to them inside a
 * transaction are written on commit.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Realm's results, this has no where() or deleteAllFromRealm().
 */
public class RealmResults<E> extends AbstractList<E> {
    private final List<E> items;

    RealmResults(List<E> items) {
        this.items = new ArrayList<>(items);
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }
}
