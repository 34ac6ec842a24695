package offline.study.bible;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import app.background.BibleRepository;
import app.loading.LoadCallback;

/**
 * Test helpers: wait for the app's background work while running the main looper, and install the
 * bundled Bible through the app's own first-run path (BibleRepository.startLoading).
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /**
     * Up to 400 rounds of 100 ms of looper time plus a 25 ms real sleep: about 10 s real and 40 s
     * looper time before false. The condition is checked only after idling, so even a condition
     * already true costs one round.
     */
    public static boolean idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean())
                return true;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and answers false, so the caller sees a failure
                // instead of a hang.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Runs the first-run load (extract the bundled zip, open the realms) and waits for its end. */
    public static void installBundledData() {
        AtomicBoolean finished = new AtomicBoolean();
        // These static flags are reset so each install starts from the same state whichever test
        // ran before.
        BibleApplication.fontsLoaded = false;
        BibleApplication.searchActive = false;
        BibleRepository.INSTANCE.startLoading(new LoadCallback() {
            @Override
            public void onProgress(int percent, String message) {
            }

            @Override
            public void onStatus(String message) {
            }

            @Override
            public void onFinished() {
                finished.set(true);
            }
        });
        // Throws instead of returning, so a stuck load fails the test at the install and not at a
        // later assertion.
        if (!idleUntil(finished::get))
            throw new AssertionError("the bundled data did not finish loading");
    }
}
