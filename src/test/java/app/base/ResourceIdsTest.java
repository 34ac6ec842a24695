package app.base;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    @Test
    public void pinnedStringReadsThroughItsHolderNumber() {
        Context context = RuntimeEnvironment.getApplication();
        // BaseActivity parses this default of "las_biblias": 1 means the Bible list is fetched.
        assertEquals(1, Integer.parseInt(context.getString(StringIds.string_k1)));
    }
}
