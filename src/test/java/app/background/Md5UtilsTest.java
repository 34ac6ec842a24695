/*
 * Checks Md5Utils against known MD5 digests. matchesMd5 ignores case and returns false for a wrong
 * digest, an empty string, a null file or a missing file. fileMd5 and stringMd5 return the same
 * 32-character lowercase hex for the same bytes, and fileMd5 returns null for a missing file.
 */
package app.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Md5UtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File fileWith(String content) throws Exception {
        // TemporaryFolder gives each file a fresh name and deletes the folder after each test.
        File file = folder.newFile();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void fileChecksumMatchesIgnoringCaseAndRejectsOthers() throws Exception {
        File file = fileWith("abc");
        // Uppercase hex is accepted; the next line differs only in the last digit and must be
        // rejected.
        assertTrue(Md5Utils.matchesMd5("900150983CD24FB0D6963F7D28E17F72", file));
        assertFalse(Md5Utils.matchesMd5("900150983cd24fb0d6963f7d28e17f73", file));
        assertFalse(Md5Utils.matchesMd5("", file));
        // A null file or a missing file yields false rather than an exception.
        assertFalse(Md5Utils.matchesMd5("900150983cd24fb0d6963f7d28e17f72", null));
        assertFalse(Md5Utils.matchesMd5("900150983cd24fb0d6963f7d28e17f72", new File(folder.getRoot(), "missing")));
    }

    @Test
    public void digestsKeepLeadingZeros() throws Exception {
        // This digest begins with a zero, so a conversion that dropped leading zeros would give 31
        // characters and fail for both methods.
        assertEquals("0af45c99beb7a9afc9192665c4a05cd3", Md5Utils.fileMd5(fileWith("v6")));
        assertEquals("0af45c99beb7a9afc9192665c4a05cd3", Md5Utils.stringMd5("v6"));
        // A file that cannot be read yields null.
        assertNull(Md5Utils.fileMd5(new File(folder.getRoot(), "missing")));
    }
}
