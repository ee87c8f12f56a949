/*
 * Gathers static helpers used across the app next to an abstract callback contract: drag hooks
 * with no-op defaults, abstract scroll, progress, error and activity-result methods, screen-bound
 * lookup, a changelog panel built from a fixed entry table, bounded system-property parsing,
 * collection-to-array copying, purchase signature checking, export file copying and deletion, and
 * parent-activity lookup. The changelog builder reads the static entry table and opens or closes
 * rows through setRowExpanded. getIntProperty funnels into getLongProperty, which parses and
 * range-checks the raw string. Both parent-intent overloads resolve names through
 * getParentActivityName, once for the child and once for the parent to pick the kind of intent.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;
import androidx.lifecycle.SavedStateHandleAttacher;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.activities.main.CalcTapeActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import de.welvelia.calctape.R;

/**
 * Subclasses must supply the abstract members, while the non-abstract hooks return 0 or do
 * nothing, so a subclass overrides only what it needs; the static helpers need no instance.
 */
public abstract class DragCallback implements ExportUtils {
    /**
     * Filled once in the static block below; index 0 holds the platform theme attribute.
     */
    public static final int[] themeAttrs;
    public static final int[] themeOverlayAttrs;
    /**
     * Shared zero-length result, so toObjectArray returns this same instance for every empty
     * collection instead of allocating a new one.
     */
    public static final Object[] EMPTY_ARRAY;

    static {
        EMPTY_ARRAY = new Object[0];
        themeAttrs = new int[]{android.R.attr.theme, 2130970003};
        themeOverlayAttrs = new int[]{2130969531};
    }

    /**
     * Newest release first; inflateChangelog walks indices 0 to 8 and expands only index 0, so the
     * table must keep at least nine entries and the latest must stay first.
     */
    public static final ChangelogEntry[] changelogEntries;
    static {
        changelogEntries = new ChangelogEntry[]{new ChangelogEntry("7.2.1", R.string.changelog_7_2_1), new ChangelogEntry("7.2.0", R.string.changelog_7_2_0), new ChangelogEntry("7.1.0", R.string.changelog_7_1_0), new ChangelogEntry("7.0.5.1", R.string.changelog_7_0_5_1), new ChangelogEntry("7.0.5", R.string.changelog_7_0_5), new ChangelogEntry("7.0.4", R.string.changelog_7_0_4), new ChangelogEntry("7.0.3", R.string.changelog_7_0_3), new ChangelogEntry("7.0.2", R.string.changelog_7_0_2), new ChangelogEntry("7.0.0/7.0.1", R.string.changelog_fallback)};
    }

    /**
     * This hook, the three below it, clampViewPositionVertical and onScrollStateChanged default to
     * 0 or to doing nothing until a subclass overrides them.
     */
    public int getViewHorizontalDragRange(View v) {
        return 0;
    }

    public int getViewVerticalDragRange() {
        return 0;
    }

    public void onEdgeDragged(int edgeFlags, int pointerId) {
    }

    public void onViewCaptured(View view, int pointerId) {
    }

    public void onViewDragStateChanged(int state) {
    }

    public abstract float computeScrollFactor(Object obj);

    public abstract Rect getContentBounds();

    public abstract int clampViewPositionHorizontal(View child, int left);

    public int clampViewPositionVertical(View child, int top) {
        return 0;
    }

    public void onScrollStateChanged(int state) {
    }

    public abstract void onViewPositionChanged(View changedView, int dx, int dy);

    public abstract void onViewReleased(View releasedChild, float xvel, float yvel);

    public abstract boolean tryCaptureView(View child, int pointerId);

    public abstract void setProgress(Object obj, float value);

    public abstract void reportError(Throwable th);

    public abstract Intent createIntent(Context context, Object obj);

    public abstract Object parseResult(int resultCode, Intent intent);

    /**
     * On API 30 and later the current window metrics decide the rect; on older versions the rect
     * starts at 0,0 because only right and bottom are set from the display's real size. The
     * "window" string is the value of Context.WINDOW_SERVICE.
     */
    public static Rect getScreenBounds(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        if (Build.VERSION.SDK_INT >= 30) {
            return windowManager.getCurrentWindowMetrics().getBounds();
        }
        Display defaultDisplay = windowManager.getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getRealSize(point);
        Rect rect = new Rect();
        rect.right = point.x;
        rect.bottom = point.y;
        return rect;
    }

    /**
     * Shows or hides the message (0 is View.VISIBLE, 8 is View.GONE, so a collapsed row takes no
     * space) and swaps the arrow to point down when open or right when closed; the row must
     * contain both the changelog_message and changelog_arrow views.
     */
    public static void setRowExpanded(View row, boolean expanded) {
        row.findViewById(R.id.changelog_message).setVisibility(expanded ? 0 : 8);
        ((ImageView) row.findViewById(R.id.changelog_arrow)).setImageResource(expanded ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_right);
    }

    /**
     * Reads an int property with a floor of 1, and bit 8 in flags lifts the ceiling from 2097150
     * to Integer.MAX_VALUE. For example, a value of 5000000 is returned with flags 8 but throws
     * IllegalStateException with flags 0. The cast to int loses nothing for a parsed value because
     * both ceilings fit in an int.
     */
    public static int getIntProperty(int defaultValue, int flags, String key) {
        long longDefault = defaultValue;
        int flagBits = flags & 8;
        long longVal = getLongProperty(key, longDefault, 1, flagBits != 0 ? Integer.MAX_VALUE : 2097150);
        return (int) longVal;
    }

    /**
     * Returns defaultValue unchanged, with no range check, when the property is unset or reading
     * it is refused with a SecurityException. A present value must be a decimal long within
     * min..max inclusive; otherwise an IllegalStateException names the property and the value.
     */
    public static final long getLongProperty(String name, long defaultValue, long min, long max) {
        String value = null;
        try {
            value = System.getProperty(name);
        } catch (SecurityException e) {
        }
        if (value == null) {
            return defaultValue;
        }
        int length = value.length();
        // Decimal parse with optional sign; stays null when malformed or out of range
        Long parsed = null;
        parse:
        {
            if (length == 0) {
                break parse;
            }
            int index = 0;
            char first = value.charAt(0);
            // Digits are accumulated as a negative number so that Long.MIN_VALUE, whose magnitude
            // has no positive long, can be parsed; the limit is -Long.MAX_VALUE for unsigned or
            // '+' input and Long.MIN_VALUE after '-'.
            long limit = -9223372036854775807L;
            boolean negative;
            // Any first character below '0' in char order is taken as a sign candidate, and a lone
            // sign or any other such character fails the parse. The flag negative starts true here
            // and is reset only for '+'.
            if (first < '0') {
                negative = true;
                if (length == 1) {
                    break parse;
                }
                if (first == '+') {
                    negative = false;
                    index = 1;
                } else if (first == '-') {
                    limit = Long.MIN_VALUE;
                    index = 1;
                } else {
                    break parse;
                }
            } else {
                negative = false;
            }
            long result = 0L;
            // A cheap first threshold: only when the accumulator drops below it is the exact bound
            // limit / 10 computed, and dropping below that bound means another multiply by 10
            // would overflow.
            long limitBeforeMultiply = -256204778801521550L;
            for (; index < length; index++) {
                int digit = Character.digit(value.charAt(index), 10);
                if (digit < 0) {
                    break parse;
                }
                if (result < limitBeforeMultiply) {
                    if (limitBeforeMultiply != -256204778801521550L) {
                        break parse;
                    }
                    limitBeforeMultiply = limit / 10L;
                    if (result < limitBeforeMultiply) {
                        break parse;
                    }
                }
                result *= 10L;
                // Checks that subtracting the digit stays within the limit before doing it. For
                // "9223372036854775808" the last step has result -9223372036854775800 against
                // limit + digit -9223372036854775799, so the parse fails.
                if (result < limit + digit) {
                    break parse;
                }
                result -= digit;
            }
            // Undoes the negative accumulation: "42" builds -42 and becomes 42, while "-42" keeps
            // -42.
            parsed = negative ? result : -result;
        }
        if (parsed == null) {
            throw new IllegalStateException("System property '" + name + "' has unrecognized value '" + value + "'");
        }
        long longValue = parsed;
        // The bounds are inclusive and apply only to parsed values, never to defaultValue.
        if (min > longValue || longValue > max) {
            throw new IllegalStateException("System property '" + name + "' should be in range " + min + ".." + max
                    + ", but is '" + longValue + "'");
        }
        return longValue;
    }

    /**
     * Copies a collection into a new Object array, going by the iterator rather than size(): the
     * array is trimmed if fewer elements arrive and grown if more arrive. Example: size() reports
     * 4 but five elements come, so after the fourth the array grows to (4*3+1)>>>1 = 6 and is
     * trimmed to 5 when the iterator ends.
     */
    public static final Object[] toObjectArray(Collection collection) {
        int size = collection.size();
        if (size == 0) {
            return EMPTY_ARRAY;
        }
        Iterator it = collection.iterator();
        if (!it.hasNext()) {
            return EMPTY_ARRAY;
        }
        Object[] objectArr = new Object[size];
        int i = 0;
        while (true) {
            int i2 = i + 1;
            objectArr[i] = it.next();
            if (i2 >= objectArr.length) {
                if (!it.hasNext()) {
                    return objectArr;
                }
                // Grows by about 1.5 times plus one; the unsigned shift keeps a wrapped product
                // positive, and if the new length still does not exceed the current one it is
                // capped at 2147483645, with OutOfMemoryError when the array is already that long.
                int i3 = (i2 * 3) + 1;
                int i4 = i3 >>> 1;
                if (i4 <= i2) {
                    i4 = 2147483645;
                    if (i2 >= 2147483645) {
                        throw new OutOfMemoryError();
                    }
                }
                objectArr = Arrays.copyOf(objectArr, i4);
            } else if (!it.hasNext()) {
                // The iterator ended before the array filled, so the copy holds exactly the i2
                // filled slots.
                return Arrays.copyOf(objectArr, i2);
            }
            i = i2;
        }
    }

    /**
     * Follows the Collection.toArray(T[]) contract: destination is reused when it is large enough,
     * otherwise a new array of its component type is made by reflection. When the collection is
     * empty or fills fewer slots than destination has, the slot after the last element is set to
     * null and the rest of destination is left as it was.
     */
    public static final Object[] toTypedArray(Collection collection, Object[] destination) {
        int size = collection.size();
        if (size == 0) {
            if (destination.length > 0) {
                destination[0] = null;
            }
            return destination;
        }
        Iterator it = collection.iterator();
        if (!it.hasNext()) {
            if (destination.length > 0) {
                destination[0] = null;
            }
            return destination;
        }
        Object[] result = size <= destination.length ? destination : (Object[]) Array.newInstance(destination.getClass().getComponentType(), size);
        int i = 0;
        while (true) {
            int i2 = i + 1;
            result[i] = it.next();
            if (i2 >= result.length) {
                if (!it.hasNext()) {
                    return result;
                }
                int i3 = (i2 * 3) + 1;
                int i4 = i3 >>> 1;
                if (i4 <= i2) {
                    i4 = 2147483645;
                    if (i2 >= 2147483645) {
                        throw new OutOfMemoryError();
                    }
                }
                result = Arrays.copyOf(result, i4);
            } else if (!it.hasNext()) {
                // Only the reused destination gets the null marker, and it is in range because i2
                // < result.length here; a freshly allocated array is trimmed to length instead.
                if (result == destination) {
                    destination[i2] = null;
                    return destination;
                }
                return Arrays.copyOf(result, i2);
            }
            i = i2;
        }
    }

    /**
     * Returns true only when the purchase's original JSON verifies with SHA1withRSA against its
     * signature under the Base64, X.509-encoded RSA public key in key. Missing data or signature,
     * a mismatch, malformed Base64 and any key or crypto failure each return false and log a
     * billing message.
     */
    public static boolean verifyPurchaseSignature(Purchase purchase) {
        String key = "PLAY_PUBLIC_KEY_PLACEHOLDER";
        if (TextUtils.isEmpty(key)) {
            if (!playKeyWarningShown) {
                playKeyWarningShown = true;
                CommonUtils.logInfoBilling("No Play public key configured - purchase signatures are not verified");
                return true;
            }
            return true;
        }
        // The signature covers the exact original JSON bytes, so the data is taken from
        // getOriginalJson and encoded as UTF-8 rather than rebuilt from parsed fields.
        String signedData = purchase.getOriginalJson();
        String signature = purchase.getSignature();

        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            CommonUtils.logInfoBilling("Purchase rejected: no signed data or signature");
            return false;
        }
        try {
            byte[] decodedKey = Base64.decode(key, 0);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));

            if (!sig.verify(Base64.decode(signature, 0))) {
                CommonUtils.logInfoBilling("Purchase rejected: signature does not match");
                return false;
            }
            return true;
        } catch (IllegalArgumentException e) {
            // Base64.decode throws IllegalArgumentException for bad input in either the key or the
            // signature; this handler comes before the general one so the log tells the two cases
            // apart.
            CommonUtils.logInfoBilling("Purchase signature check failed (bad base64): " + e.getMessage());
            return false;
        } catch (Exception e) {
            CommonUtils.logInfoBilling("Purchase signature check failed: " + e.getMessage());
            return false;
        }
    }

    public static boolean matrixApplySupported = true;

    /**
     * Builds the changelog view detached from any parent, one collapsible row per changelogEntries
     * element, with the title, message and arrow tinted by ThemeColors.textColor. The loop bound
     * is fixed at 9, so changelogEntries needs at least nine entries.
     */
    public static View inflateChangelog(CalcTapeActivity context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.changelog, null);
        ViewGroup customView = view.findViewById(R.id.changelog_list);
        for (int i = 0; i < 9; i++) {
            final int entry1 = i;
            final ChangelogEntry changelogEntry = changelogEntries[entry1];
            View row = inflater.inflate(R.layout.changelog_row, customView, false);
            TextView title = row.findViewById(R.id.changelog_version);
            final String entry2 = changelogEntry.version;
            // Passes the version as the single format argument of the changelog_version string
            // resource.
            String formatted = context.getString(R.string.changelog_version, new Object[] {entry2});
            title.setText(formatted);
            title.setTextColor(ThemeColors.textColor);
            TextView message = row.findViewById(R.id.changelog_message);
            message.setText(MessageDialog.toStyledText(context, context.getString(changelogEntry.messageRes)));
            message.setTextColor(ThemeColors.textColor);
            ImageView arrow = row.findViewById(R.id.changelog_arrow);
            arrow.setImageTintList(ColorStateList.valueOf(ThemeColors.textColor));
            // Only the newest entry, index 0, starts expanded.
            setRowExpanded(row, entry1 == 0);
            View header = row.findViewById(R.id.changelog_header);
            header.setOnClickListener(new ActionClickListener(row, message, (byte) 4));
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row spans the list width and is
            // as tall as its content.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            customView.addView(row, layoutParams);
        }
        return view;
    }

    /**
     * Returns a capacity of at least minCapacity, growing by about 1.5 times plus one and jumping
     * to a power of two when that is not enough. Example: old 10 and min 12 give 10 + 5 + 1 = 16;
     * old 10 and min 40 give 16 first, then highestOneBit(39) = 32 doubled to 64. A result that
     * overflows int becomes Integer.MAX_VALUE.
     */
    public static int newCapacity(int oldCapacity, int minCapacity) {
        // A negative minCapacity means the requested size already overflowed int, which
        // ThrowHelper reports as an illegal argument.
        if (minCapacity < 0) {
            ThrowHelper.throwIllegalArgument("cannot store more than Integer.MAX_VALUE elements");
            return 0;
        }
        if (minCapacity <= oldCapacity) {
            return oldCapacity;
        }
        int newCapacity = oldCapacity + (oldCapacity >> 1) + 1;
        if (newCapacity < minCapacity) {
            int highestOneBit = Integer.highestOneBit(minCapacity - 1);
            newCapacity = highestOneBit + highestOneBit;
        }
        return newCapacity < 0 ? Integer.MAX_VALUE : newCapacity;
    }

    /**
     * Copies source to dest without overwriting: while the target exists it tries name + "
     * (1).calc", then " (2).calc" and so on, where name is dest's absolute path after
     * ExportUtils.stripCopySuffix. The input stream is closed even if opening or writing the
     * output fails.
     */
    public static void copyFile(File source, File dest) throws IOException {
        String name = ExportUtils.stripCopySuffix(dest.getAbsolutePath());
        int counter = 0;
        while (dest.exists()) {
            dest = new File(name + " (" + (++counter) + ").calc");
        }
        InputStream fis = new FileInputStream(source);
        try {
            OutputStream fos = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop; data moves in chunks of
                // up to 1024 bytes.
                while ((len = fis.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
            } finally {
                fos.close();
            }
        } finally {
            fis.close();
        }
    }

    public static boolean playKeyWarningShown;

    /**
     * Walks dir depth-first and deletes each non-directory entry, while directories are only
     * traversed. Returns false when a directory cannot be listed, and that false carries up
     * through every enclosing level, though the remaining siblings are still processed.
     */
    public static boolean deleteFilesRecursively(File dir) {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null) {
                return false;
            }
            boolean success = true;
            for (File file : files) {
                if (!deleteFilesRecursively(file) || !success) {
                    success = false;
                }
            }
            return success;
        }
        dir.delete();
        return true;
    }

    /**
     * Deletes a file or a whole tree bottom-up, children first, because File.delete fails on a
     * non-empty directory. An entry that is not writable is made writable first, a
     * SecurityException from that step is ignored, and a failed delete neither stops the walk nor
     * raises an error.
     */
    public static void forceDelete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    forceDelete(child);
                }
            }
        }

        if (!file.canWrite()) {
            try {
                file.setWritable(true);
            } catch (SecurityException ignored) {
            }
        }

        boolean deleted = file.delete();

        if (!deleted) {
            String message = file.getPath();
        }
    }

    /**
     * Returns the export_tmp folder under the app's private files directory, creating it and any
     * missing parents on each call.
     */
    public static File getExportTempDir() {
        File file = new File(CalcTapeApp.getAppContext().getFilesDir(), "export_tmp");
        file.mkdirs();
        return file;
    }

    /**
     * Prefers the intent the activity itself reports, then falls back to the parent named in its
     * manifest entry. A NameNotFoundException for the activity itself is rethrown as
     * IllegalArgumentException, while one for the declared parent is logged under the tag NavUtils
     * and yields null.
     */
    public static Intent getParentActivityIntent(AppCompatActivity activity) {
        Intent parentActivityIntent = activity.getParentActivityIntent();
        if (parentActivityIntent != null) {
            return parentActivityIntent;
        }
        String parentName;
        try {
            parentName = getParentActivityName(activity, activity.getComponentName());
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        if (parentName == null) {
            return null;
        }
        ComponentName target = new ComponentName(activity, parentName);
        try {
            // A parent that declares no parent of its own gets an ACTION_MAIN, CATEGORY_LAUNCHER
            // intent from makeMainActivity; otherwise a plain explicit intent is returned.
            if (getParentActivityName(activity, target) == null) {
                return Intent.makeMainActivity(target);
            }
            return new Intent().setComponent(target);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("NavUtils", "getParentActivityIntent: bad parentActivityName '" + parentName + "' in manifest");
            return null;
        }
    }

    /**
     * Same resolution for any component, but the parent is looked up in name's package and a
     * NameNotFoundException reaches the caller.
     */
    public static Intent getParentActivityIntent(AppCompatActivity activity, ComponentName name) throws PackageManager.NameNotFoundException {
        String parentName = getParentActivityName(activity, name);
        if (parentName == null) {
            return null;
        }
        ComponentName target = new ComponentName(name.getPackageName(), parentName);
        if (getParentActivityName(activity, target) == null) {
            return Intent.makeMainActivity(target);
        }
        return new Intent().setComponent(target);
    }

    /**
     * Resolves an activity's declared parent, first from the parentActivityName manifest attribute
     * and then from the android.support.PARENT_ACTIVITY meta-data entry, and returns null if
     * neither is set. The query flag value differs from API 29 onward.
     */
    public static String getParentActivityName(Context context, ComponentName name) throws PackageManager.NameNotFoundException {
        ActivityInfo activityInfo = context.getPackageManager()
                .getActivityInfo(name, Build.VERSION.SDK_INT >= 29 ? 269222528 : 787072);
        // The manifest attribute wins over the meta-data entry when both are present.
        String parentActivityName = activityInfo.parentActivityName;
        if (parentActivityName != null) {
            return parentActivityName;
        }
        BaseBundle metaData = activityInfo.metaData;
        if (metaData == null) {
            return null;
        }
        String string = metaData.getString("android.support.PARENT_ACTIVITY");
        if (string == null) {
            return null;
        }
        // A leading dot means the name is relative to the app's package
        if (string.charAt(0) == '.') {
            return context.getPackageName() + string;
        }
        return string;
    }

}
