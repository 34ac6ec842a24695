package app.background;

import android.util.Base64;

import java.io.IOException;

/**
 * Base64 codec for the byte payloads the helpers exchange as text.
 */
public enum ByteCodec {
    INSTANCE;

    /**
     * Decodes standard Base64 text; malformed input is reported as an IOException.
     */
    public byte[] decode(String text) throws IOException {
        // Null input is reported as IOException as well, so callers handle a single exception
        // type.
        if (text == null) {
            throw new IOException("No Base64 input");
        }
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("Bad Base64 input", e);
        }
    }

    /**
     * Encodes bytes as standard Base64 text on one line.
     */
    public static String encode(byte[] data) {
        // Null input gives null. NO_WRAP keeps the output on one line, and decode with DEFAULT
        // reads it back.
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
