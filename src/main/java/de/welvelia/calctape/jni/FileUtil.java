/*
 * Reads an input stream to its end into a byte array in 4096-byte chunks, leaving the stream open
 * for the caller.
 */
package de.welvelia.calctape.jni;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole stream into a byte array.
 */
public class FileUtil {
    public static byte[] readAllBytes(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int read;
        // With a non-empty buffer, read returns at least one byte or -1 at end of stream.
        while ((read = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, read);
        }
        return buffer.toByteArray();
    }
}
