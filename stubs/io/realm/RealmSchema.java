/*
 * Stand-in for io.realm.RealmSchema (Realm Java's native library cannot run off the device): the
 * realm class names a Realm holds, as listed by its configuration's modules.
 */
package io.realm;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class RealmSchema {
    private final Set<String> classNames;

    RealmSchema(Set<String> classNames) {
        this.classNames = Collections.unmodifiableSet(new HashSet<>(classNames));
    }

    /**
     * Realm's schema also has get() and getAll(); this one has only contains().
     */
    public boolean contains(String className) {
        return className != null && classNames.contains(className);
    }
}
