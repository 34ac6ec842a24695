/*
 * Computes MD5 digests as 32-character lowercase hex, for either a file read in chunks or a
 * string. It also checks a file against an expected checksum. Failures give null rather than
 * throwing.
 */
package app.background;

import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Md5Utils {
    /**
     * Returns false for an empty expected value, a null file, or any failure to hash. The hex
     * comparison ignores case.
     */
    public static boolean matchesMd5(String expected, File file) {
        if (TextUtils.isEmpty(expected) || file == null)
            return false;

        String actual = fileMd5(file);
        return actual != null && actual.equalsIgnoreCase(expected);
    }

    public static String fileMd5(File file) {
        MessageDigest digest;
        InputStream stream;

        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        try {
            stream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }

        // The file is read in 8 KiB chunks until read returns -1 at end of stream.
        byte[] buffer = new byte[8192];
        int read;

        try {
            while ((read = stream.read(buffer)) > 0)
                digest.update(buffer, 0, read);

            byte[] md5 = digest.digest();
            // Signum 1 keeps the digest positive, but toString(16) drops leading zeros. The format
            // call pads back to 32 characters, so a digest starting 0x0a yields "0a…" and not
            // "a…".
            BigInteger bigInt = new BigInteger(1, md5);
            String checksum = bigInt.toString(16);

            return String.format("%32s", checksum).replace(' ', '0');

        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        } finally {
            // The stream is closed on both the success and the error path. A failure to close is
            // recorded but does not change the result.
            try {
                stream.close();
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    public static String stringMd5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            // input must be non-null. getBytes uses the platform default charset, so non-ASCII
            // text hashes according to that charset.
            byte[] bytes = md.digest(input.getBytes());

            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // OR-ing 0x100 gives three hex digits, and substring keeps the last two. For
                // example, byte 0x05 becomes "105" and then "05", which keeps the leading zero.
                sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }
}
