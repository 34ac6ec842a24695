package widget;

import android.content.Context;
import android.content.Intent;

import com.jakewharton.processphoenix.ProcessPhoenix;

/**
 * Restarts the app so that a change made at run time (translation, language, day/night mode,
 * re-installed data) is picked up from a fresh process.
 */
public final class AppRestarter {

    private AppRestarter() {
    }

    /**
     * Restarts the app through its launcher activity.
     */
    public static void restart(Context context) {
        // A null context does nothing.
        if (context == null) {
            return;
        }
        // The application context is passed, not the calling activity.
        ProcessPhoenix.triggerRebirth(context.getApplicationContext());
    }

    /**
     * Restarts the app and opens the given activity intent in the new process.
     */
    public static void restartWith(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        // A null intent falls back to a plain restart through the launcher activity.
        if (intent == null) {
            restart(context);
            return;
        }
        ProcessPhoenix.triggerRebirth(context.getApplicationContext(), intent);
    }
}
