/*
 * Collects static helpers: logging to logcat and, when enabled, to a timestamped text file;
 * escaped formatting of byte arrays; binary search over sorted prefixes of long and int arrays;
 * distance and interpolation math; null-tolerant equality; a reflective lookup of the platform
 * emoji consistency set; and caller stack-location strings. The three log helpers all pass through
 * appendToLogFile. The loggingEnabled flag therefore gates file output for every one of them,
 * while logcat output happens on each call.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.transition.R;
import androidx.transition.Visibility;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

abstract public class CommonUtils {
    public static boolean fallbackRequired = true;
    public static Method getDeferredMethod;
    public static boolean isValid;
    
    
    public static final int[] EMPTY_INT_ARRAY = {};
    public static final Object[] EMPTY_OBJECT_ARRAY = {};
    public static final long[] bitMasks = {-9187201950435737345L, -1L};
    
    
    
    static public Method reorderBarrierMethod;
    static public Method inorderBarrierMethod;
    static public boolean methodLookedUp;
    /**
     * Off by default; while false, appendToLogFile returns at once, so the log helpers write only
     * to logcat.
     */
    static public boolean loggingEnabled = false;
    
    static {
        // Clears and then sets the lowest 8 bits of the first mask, leaving them all ones; the
        // other bits and the second mask are unchanged.
        bitMasks[0] = bitMasks[0] & ~0xffL | 0xffL;
    }
    
    
    /**
     * Appends one line of the form "timestamp: message" to logFile.txt in the log directory. Any
     * failure while opening or writing is logged to logcat and swallowed, so callers never see an
     * exception.
     */
    public static void appendToLogFile(String message) {
        if (!loggingEnabled) {
            return;
        }
        try {
            long currentTime = System.currentTimeMillis();
            // Locale.ROOT keeps the timestamp format and digits the same whatever the device
            // language.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
            String dateTime = sdf.format(new Date(currentTime));
            File logFile = AppStorage.getLogDirectory();
            File textFile = new File(logFile, "logFile.txt");
            
            // The second constructor argument opens in append mode so earlier entries stay;
            // try-with-resources closes the writer even when write fails.
            try (FileWriter fileWriter = new FileWriter(textFile, true)) {
                fileWriter.write(dateTime + ": " + message + "\n");
            }
            
        } catch (Exception error) {
            Log.e("CalcTape", "Cannot append text to log file", error);
        }
    }
    
    /**
     * Printable ASCII is copied, the listed control characters, quotes and backslash become
     * backslash escapes, and every other byte becomes a three-digit octal escape; an empty array
     * gives an empty string.
     */
    public static String escapeBytes(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder(bytes.length);
        int index = 0;
        while (true) {
            if (index < bytes.length) {
                byte c = bytes[index];
                switch (c) {
                    
                    case 7: {
                        stringBuilder.append("\\a");
                        index++;
                        break;
                    }
                    case 8: {
                        stringBuilder.append("\\b");
                        index++;
                        break;
                    }
                    case 9: {
                        stringBuilder.append("\\t");
                        index++;
                        break;
                    }
                    case 10: {
                        stringBuilder.append("\\n");
                        index++;
                        break;
                    }
                    case 11: {
                        stringBuilder.append("\\v");
                        index++;
                        break;
                    }
                    case 12: {
                        stringBuilder.append("\\f");
                        index++;
                        break;
                    }
                    case 13: {
                        stringBuilder.append("\\r");
                        index++;
                        break;
                    }
                    case 34: {
                        stringBuilder.append("\\\"");
                        index++;
                        break;
                    }
                    case 39: {
                        stringBuilder.append("\\'");
                        index++;
                        break;
                    }
                    case 92: {
                        stringBuilder.append("\\\\");
                        index++;
                        break;
                    }
                    default: {
                        // outside printable ASCII: write as octal escape
                        if (c < 0x20 || c > 0x7e) {
                            stringBuilder.append('\\');
                            // Bytes are signed and sign-extended here, so the masks keep only the
                            // octal digits of the low 8 bits: 0xFF (-1) yields 3, 7, 7, giving
                            // \377, and 0x7F yields \177.
                            stringBuilder.append((char) (((c >>> 6) & 0x3) + '0'));
                            stringBuilder.append((char) (((c >>> 3) & 0x7) + '0'));
                            stringBuilder.append((char) (((c) & 0x7) + '0'));
                        } else {
                            stringBuilder.append((char) c);
                        }
                        index++;
                    }
                    
                } // end switch
            } else {
                break;
            }
        }
        
        return stringBuilder.toString();
    }
    
    
    /**
     * Searches the first toIndex elements, which must be sorted ascending, and returns a matching
     * index (any one when values repeat) or -(insertion point + 1). Example: {2, 5, 9}, toIndex 3,
     * element 6: mid 1 holds 5 so low becomes 2, mid 2 holds 9 so high becomes 1, and the result
     * is -3.
     */
    public static final int binarySearchLongs(long[] array, int toIndex, long element) {
        int low = 0;
        int high = toIndex - 1;
        while (low <= high) {
            // The unsigned shift keeps the midpoint correct even when low + high overflows int.
            int mid = (low + high) >>> 1;
            long midVal = array[mid];
            if (midVal < element) {
                low = mid + 1;
            } else if (midVal <= element) {
                return mid;
            } else {
                high = mid - 1;
            }
        }
        return -(low + 1);
    }
    
    
    
    /**
     * Same search as binarySearchLongs with the array passed last; toIndex 0 returns -1 without
     * reading the array.
     */
    public static final int binarySearchInts(int toIndex, int element, int[] array) {
        int low = 0;
        int high = toIndex - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int midVal = array[mid];
            if (midVal < element) {
                low = mid + 1;
            } else if (midVal <= element) {
                return mid;
            } else {
                high = mid - 1;
            }
        }
        return -(low + 1);
    }
    
    
    
    
    
    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        // Math.hypot avoids overflow and underflow in the intermediate squares.
        return (float) Math.hypot(dx, dy);
    }
    
    /**
     * Returns the largest distance from (startX, startY) to one of the four corners of a w x h rectangle.
     */
    public static float maxDistance(float startX, float startY, float w, float h) {
        float distanceStartToTopLeft = distance(startX, startY, 0f, 0f);
        float distanceStartToTopRight = distance(startX, startY, w, 0f);
        float distanceStartToBottomRight = distance(startX, startY, w, h);
        float distanceStartToBottomLeft = distance(startX, startY, 0f, h);
        
        // Comparisons are strict, so on a tie a later corner in the chain is returned, with the
        // same value either way. Example: start (0, 0) in a 4 x 3 rectangle gives 0, 4, 5 and 3,
        // so 5 is returned.
        if (distanceStartToTopLeft > distanceStartToTopRight &&
                distanceStartToTopLeft > distanceStartToBottomRight &&
                distanceStartToTopLeft > distanceStartToBottomLeft) {
            return distanceStartToTopLeft;
        } else if (distanceStartToTopRight > distanceStartToBottomRight &&
                distanceStartToTopRight > distanceStartToBottomLeft) {
            return distanceStartToTopRight;
        } else if (distanceStartToBottomRight > distanceStartToBottomLeft) {
            return distanceStartToBottomRight;
        } else {
            return distanceStartToBottomLeft;
        }
    }
    
    
    
    /**
     * True when both refer to the same object, including both null; a null first with a non-null
     * second gives false, otherwise first.equals(second) decides.
     */
    public static boolean equalsNullable(Object first, Object second) {
        boolean result = true;
        if (first != second) {
            if (first == null || !first.equals(second)) {
                result = false;
            }
        }
        return result;
    }
    
    /**
     * Reflection lets this run where the class is absent: any Throwable, a null result or a
     * non-int[] element yields the empty set, otherwise the platform set itself is returned.
     */
    public static Set<int[]> loadEmojiConsistencySet() {
        try {
            Class<?> emojiConsistencyClass = Class.forName("android.text.EmojiConsistency");
            Method getEmojiConsistencySetMethod = emojiConsistencyClass.getMethod("getEmojiConsistencySet");
            Object data = getEmojiConsistencySetMethod.invoke(null);
            if (data == null) {
                return Collections.EMPTY_SET;
            }
            Set<int[]> set = (Set<int[]>) data;
            Iterator<?> it = set.iterator();
            // Continues while each element is an int[], returns the set once the iterator is
            // exhausted, and drops out to the empty set at the first element of another type.
            do {
                if (!it.hasNext()) {
                    return set;
                }
            } while (it.next() instanceof int[]);
            return Collections.EMPTY_SET;
            
        } catch (Throwable th) {
            return Collections.EMPTY_SET;
        }
    }
    
    
    public static String getCallerMethodInfo() {
        Throwable t = new Throwable();
        // Index 0 is this method itself, so index 1 is its caller; output looks like
        // .(Foo.java:42) bar(), with a negative number when the line is unavailable.
        StackTraceElement element = t.getStackTrace()[1];
        return ".(" + element.getFileName() + ":" + element.getLineNumber() + ") " + element.getMethodName() + "()";
    }
    
    
    public static String getCallerLocation() {
        Throwable t = new Throwable();
        StackTraceElement element = t.getStackTrace()[1];
        // Same lookup as getCallerMethodInfo, without the method name.
        return ".(" + element.getFileName() + ":" + element.getLineNumber() + ")";
    }
    
    public static void logInfoBilling(String message) {
        Log.i("CalcTapeBilling", message);
        appendToLogFile(message);
    }
    
    public static void logError(String message) {
        Log.e("CalcTape", message);
        appendToLogFile(message);
    }
    
    /**
     * Only the message reaches the log file; the stack trace goes to logcat alone.
     */
    public static void logErrorWithThrowable(String message, Throwable throwable) {
        Log.e("CalcTape", message, throwable);
        appendToLogFile(message);
    }
    
    
    public static String getViewResourceName(View view) {
        try {
            // A view without a valid resource id makes the lookup throw, which maps to UNKNOWN.
            return view.getContext().getResources().getResourceEntryName(view.getId());
        } catch (Exception ex) {
            return "UNKNOWN";
        }
    }
    
    
    
    
    /**
     * The fraction is not clamped: 0 gives startValue, 1 gives endValue, and lerp(0, 10, 1.5)
     * extrapolates to 15.
     */
    public static float lerp(float startValue, float endValue, float fraction) {
        return ((1 - fraction) * startValue) + (fraction * endValue);
    }
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    /**
     * Empty here; any reaction is left to subclasses that override these.
     */
    public void onFabAttached(FloatingActionButton button) {
    }
    
    public void onDetached() {
    }
    
}
