/*
 * Holds a shared empty byte array and folds a byte range into an int with a multiply-by-31 hash,
 * where signed bytes make 0xFF add -1.
 */
package unnamed;

import java.nio.ByteBuffer;

abstract public class HashUtils {
    public static final byte[] EMPTY_BYTES = new byte[0];
    
    static {
        ByteBuffer.wrap(EMPTY_BYTES);
    }
    
    
    public static int hashBytes(int hash, byte[] data, int offset, int length) {
        for (int i = offset; i < offset + length; i++) {
            hash = (hash * 31) + data[i];
        }
        return hash;
    }
    
}
