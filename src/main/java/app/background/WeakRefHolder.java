/*
 * Keeps one WeakTarget in a static weak reference; getRef returns null when none was set or the
 * target was collected.
 */
package app.background;

import java.lang.ref.WeakReference;

import shared.WeakTarget;

public enum WeakRefHolder {
    INSTANCE;

    private static WeakReference<WeakTarget> ref;

    public static WeakTarget getRef() {
        return ref == null ? null : ref.get();
    }

    public void setRef(WeakTarget value) {
        ref = new WeakReference<>(value);
    }
}
