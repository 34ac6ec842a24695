package offline.study.bible;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The network helper of the tests that talk to the server stand-in (stubs/server/AppServer). */
public final class LocalServer {
    /** A new folder for the server stand-in holding the given files: path, content, path, content ... */
    public static File site(Object... pathsAndContents) throws IOException {
        File folder = Files.createTempDirectory("site").toFile();
        // Arguments come in pairs, path then content; an odd count fails on the last path with an
        // index out of bounds.
        for (int i = 0; i < pathsAndContents.length; i += 2) {
            File file = new File(folder, (String) pathsAndContents[i]);
            // A path may name subfolders, e.g. "config/offline.study.bible.json", so its parent
            // folders are made first.
            file.getParentFile().mkdirs();
            Object content = pathsAndContents[i + 1];
            // A String is written as its bytes in the platform charset, a byte[] as it is; any
            // other type fails the cast.
            Files.write(file.toPath(), content instanceof String ? ((String) content).getBytes() : (byte[]) content);
        }
        return folder;
    }

    /** Robolectric's default network is not validated, which the app counts as offline: validate it. */
    public static void goOnline(Context context) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        for (int capability : new int[] {NetworkCapabilities.NET_CAPABILITY_INTERNET,
                NetworkCapabilities.NET_CAPABILITY_VALIDATED, NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED})
            shadowOf(caps).addCapability(capability);
        // Only the network active at this call gets the new capabilities.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // The app reuses its last network answer for ten seconds.
        AppTestSupport.idleUntil(() -> app.ads.AppUtils.INSTANCE.isNetworkAvailable(context));
    }
}
