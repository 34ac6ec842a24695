/*
 * Creates a ShortcutInfo.Builder for a given context and shortcut id string.
 */
package app.ads;

import android.content.Context;
import android.content.pm.ShortcutInfo;

public abstract class ShortcutFactory {

    public static ShortcutInfo.Builder newBuilder(Context context, String str) {
        return new ShortcutInfo.Builder(context, str);
    }
}
