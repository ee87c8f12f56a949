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
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class DragCallback implements ExportUtils {
    public static final int[] themeAttrs;
    public static final int[] themeOverlayAttrs;
    public static final Object[] EMPTY_ARRAY;
    public static final DismissListener sharedLock;
    public static final CoroutineKeys shapeFactory;
    public static final ByteBufferHolder byteBuffer;

    static {
        EMPTY_ARRAY = new Object[0];
        themeAttrs = new int[]{android.R.attr.theme, 2130970003};
        themeOverlayAttrs = new int[]{2130969531};
        sharedLock = new DismissListener();
        shapeFactory = new CoroutineKeys();
        byteBuffer = new ByteBufferHolder((byte) 17);
    }

    /**
     * The array order is the display order; index 0 is the row inflateChangelog opens expanded.
     */
    public static final ChangelogEntry[] changelogEntries;
    static {
        changelogEntries = new ChangelogEntry[]{new ChangelogEntry("7.2.1", 2131952222), new ChangelogEntry("7.2.0", 2131952221), new ChangelogEntry("7.1.0", 2131952220), new ChangelogEntry("7.0.5.1", 2131952219), new ChangelogEntry("7.0.5", 2131952218), new ChangelogEntry("7.0.4", 2131952217), new ChangelogEntry("7.0.3", 2131952216), new ChangelogEntry("7.0.2", 2131952215), new ChangelogEntry("7.0.0/7.0.1", 2131952225)};
    }

    public LayoutHelper createLayoutHelper(Context context, Object obj) {
        return null;
    }

    /**
     * The default ranges of 0 and the no-op callbacks apply unless a subclass overrides them.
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

    public abstract void bindCallback(MenuState fragment);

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

    public static Rect getScreenBounds(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        // From API 30 the current window's bounds are returned. Older versions return the real
        // display size, system bars included, with origin 0,0.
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

    public static void setBackgroundShadow(ViewGroup view, float value) {
        Drawable background = view.getBackground();
        if (background instanceof ButtonBackground) {
            ((ButtonBackground) background).setElevation(value);
        }
    }

    public static void setRowExpanded(View row, boolean expanded) {
        // 0 and 8 are View.VISIBLE and View.GONE. The arrow image swaps along with the state.
        row.findViewById(2131362469).setVisibility(expanded ? 0 : 8);
        ((ImageView) row.findViewById(2131362470)).setImageResource(expanded ? 2131231064 : 2131231065);
    }

    public static void updateElevation(View view, ButtonBackground background) {
        ElevationSettings es = background.state.settings;
        if (es != null && es.enabled) {
            float extra = 0.0f;
            // Sums the elevation of every ancestor up to the first parent that is not a View.
            for (ViewParent p = view.getParent(); p instanceof View; p = p.getParent()) {
                extra += ((View) p).getElevation();
            }
            // The shadow is rebuilt only when that sum changed.
            if (background.state.elevationOffset != extra) {
                background.state.elevationOffset = extra;
                background.refreshShadow();
            }
        }
    }

    public static void updateBackgroundElevation(ViewGroup view) {
        Drawable background = view.getBackground();
        if (background instanceof ButtonBackground) {
            updateElevation(view, (ButtonBackground) background);
        }
    }

    public static String formatFullDate(long millis, Locale locale) {
        DateFormat fmt = CalendarProvider.getDateFormat("yMMMd", locale);
        return fmt.format(new Date(millis));
    }

    public static String formatMonthDay(long millis, Locale locale) {
        DateFormat fmt = CalendarProvider.getDateFormat("MMMd", locale);
        return fmt.format(new Date(millis));
    }

    // Omits the year when the date lies in the current year
    public static String formatDate(long millis) {
        Calendar today = CalendarProvider.getToday();
        Calendar calendar = CalendarProvider.getCalendarOf(null);
        calendar.setTimeInMillis(millis);
        if (today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
            return formatMonthDay(millis, Locale.getDefault());
        }
        return formatFullDate(millis, Locale.getDefault());
    }

    public static StringPair formatDateRange(Long start, Long end) {
        // A null bound stays null in its slot. A lone bound is formatted as formatDate does.
        if (start == null && end == null) {
            return new StringPair(null, null);
        }
        if (start == null) {
            String endText = formatDate(end);
            return new StringPair(null, endText);
        }
        if (end == null) {
            String startText = formatDate(start);
            return new StringPair(startText, null);
        }
        // Same year as today: both dates without a year. Same year, but not the current one: only
        // the end carries the year. Different years: both full. Example: a 2020 range viewed in a
        // later year gives "Mar 3" and "Apr 5, 2020" in an English locale.
        Calendar today = CalendarProvider.getToday();
        Calendar startCalendar = CalendarProvider.getCalendarOf(null);
        startCalendar.setTimeInMillis(start);
        Calendar endCalendar = CalendarProvider.getCalendarOf(null);
        endCalendar.setTimeInMillis(end);
        if (startCalendar.get(Calendar.YEAR) == endCalendar.get(Calendar.YEAR)) {
            if (startCalendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                String startText = formatMonthDay(start, Locale.getDefault());
                String endText = formatMonthDay(end, Locale.getDefault());
                return new StringPair(startText, endText);
            }
            String startText = formatMonthDay(start, Locale.getDefault());
            String endText = formatFullDate(end, Locale.getDefault());
            return new StringPair(startText, endText);
        }
        String startText = formatFullDate(start, Locale.getDefault());
        String endText = formatFullDate(end, Locale.getDefault());
        return new StringPair(startText, endText);
    }

    /**
     * starRadius is the inner radius against an outer radius of 1 and must lie strictly between 0
     * and 1. Outer vertices sit at angles 2·i·step, inner ones halfway between at (2i+1)·step.
     * Example: 5 points gives step π/5 and 20 floats as x,y pairs alternating outer and inner.
     */
    public static final TransformedPath createStar(int points, float starRadius, FloatPair pair) {
        if (!(starRadius <= 0.0f)) {
            if (!(starRadius >= 1.0f)) {
                float[] floats = new float[points * 4];
                int index = 0;
                for (int i = 0; i < points; i++) {
                    float step = PolarMath.PI / points;
                    long pack = PolarMath.packPolar(1.0f, 2.0f * step * i);
                    floats[index] = AppSettings.unpackX(pack) + 0.0f;
                    floats[index + 1] = AppSettings.unpackY(pack) + 0.0f;
                    long pack2 = PolarMath.packPolar(starRadius, step * (i * 2 + 1));
                    floats[index + 2] = AppSettings.unpackX(pack2) + 0.0f;
                    floats[index + 3] = AppSettings.unpackY(pack2) + 0.0f;
                    index += 4;
                }
                return AppSettings.fromPoints(floats, pair, null, 0.0f, 0.0f);
            }
            ThrowHelper.throwIllegalArgument("innerRadius must be less than radius");
            return null;
        }
        ThrowHelper.throwIllegalArgument("Star radii must both be greater than 0");
        return null;
    }

    public static int getIntProperty(int defaultValue, int flags, String key) {
        long longDefault = defaultValue;
        int flagBits = flags & 8;
        // The allowed range is 1..Integer.MAX_VALUE when flag bit 8 is set, otherwise 1..2097150.
        // Out-of-range values throw rather than clamp.
        long longVal = getLongProperty(key, longDefault, 1, flagBits != 0 ? Integer.MAX_VALUE : 2097150);
        return (int) longVal;
    }

    /**
     * A missing property, or a SecurityException while reading it, yields defaultValue, which is
     * not range-checked. A present value that is empty, sign-only, non-decimal, overflowing or
     * outside min..max throws IllegalStateException instead of falling back.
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
            // Without a '-' the result may go no lower than -Long.MAX_VALUE. So
            // "9223372036854775808" is rejected while "-9223372036854775808" is accepted.
            long limit = -9223372036854775807L;
            boolean negative;
            // Every character below '0' is treated as a possible sign, but only '+' and '-' are
            // accepted. A lone sign is rejected.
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
            // Digits are accumulated as a negative number so that Long.MIN_VALUE, whose magnitude
            // fits in no positive long, can be parsed. Example: "-42" gives -4, then -42, kept as
            // is; "42" gives -42 and is negated to 42.
            long result = 0L;
            // A coarse first bound. The first time result drops below it, it is replaced by limit
            // / 10 and checked again. Any later drop below limit / 10 means the next multiply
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
                if (result < limit + digit) {
                    break parse;
                }
                result -= digit;
            }
            parsed = negative ? result : -result;
        }
        if (parsed == null) {
            throw new IllegalStateException("System property '" + name + "' has unrecognized value '" + value + "'");
        }
        long longValue = parsed;
        if (min > longValue || longValue > max) {
            throw new IllegalStateException("System property '" + name + "' should be in range " + min + ".." + max
                    + ", but is '" + longValue + "'");
        }
        return longValue;
    }

    /**
     * size() is only a starting hint. The array grows if the iterator yields more elements and is
     * trimmed if it yields fewer.
     */
    public static final Object[] toObjectArray(Collection collection) {
        int size = collection.size();
        if (size == 0) {
            // Every empty result is this one shared zero-length array.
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
                // Grows by about one and a half. Example: 4 filled with more pending gives
                // (4*3+1)>>>1 = 6. If that overflows, the length is capped at 2147483645, and
                // reaching the cap with elements left throws OutOfMemoryError.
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
                // Fewer elements than size() reported, so the array is trimmed to the count
                // actually read.
                return Arrays.copyOf(objectArr, i2);
            }
            i = i2;
        }
    }

    /**
     * Follows the Collection.toArray(T[]) contract. destination is filled and returned when it is
     * large enough, with null written right after the last element if room remains. Otherwise a
     * new array of the same component type is built.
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
                if (result == destination) {
                    destination[i2] = null;
                    return destination;
                }
                return Arrays.copyOf(result, i2);
            }
            i = i2;
        }
    }

    public static boolean verifyPurchaseSignature(ad0 purchase) {
        String key = "PLAY_PUBLIC_KEY_PLACEHOLDER";
        // With an empty key every purchase passes, and the notice is logged only once per process.
        if (TextUtils.isEmpty(key)) {
            if (!playKeyWarningShown) {
                playKeyWarningShown = true;
                CommonUtils.logInfoBilling("No Play public key configured - purchase signatures are not verified");
                return true;
            }
            return true;
        }
        String signedData = purchase.a;
        String signature = purchase.b;

        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            CommonUtils.logInfoBilling("Purchase rejected: no signed data or signature");
            return false;
        }
        try {
            // The key is Base64 X.509 key data. signedData is checked as UTF-8 bytes against a
            // Base64 signature using SHA1withRSA. Malformed Base64 and any other failure both
            // return false.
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
            CommonUtils.logInfoBilling("Purchase signature check failed (bad base64): " + e.getMessage());
            return false;
        } catch (Exception e) {
            CommonUtils.logInfoBilling("Purchase signature check failed: " + e.getMessage());
            return false;
        }
    }

    public void appendArcPath(PathBuilder pathBuilder, float arcRadius, float arcIntensity) {
        // sin(90°) is 1 and sin(0°) is 0, so the line always ends at (arcDistance, 0). Example:
        // radius 10 with intensity 0.5 ends at (5, 0).
        float arcDistance = arcIntensity * arcRadius;
        pathBuilder.arcTo(0.0f, arcDistance, 180.0f, 90.0f);
        double cos = Math.sin(Math.toRadians(90.0d)) * arcDistance;
        double sin = arcDistance * Math.sin(Math.toRadians(0.0d));
        pathBuilder.lineTo((float) cos, (float) sin);
    }

    public static void applyImageMatrix(ImageView view, Matrix matrix) {
        if (Build.VERSION.SDK_INT >= 29) {
            MatrixCompat.applyMatrix(view, matrix);
        } else if (matrix == null) {
            // With a null matrix below API 29, the drawable is sized to the view minus its
            // padding.
            Drawable drawable = view.getDrawable();
            if (drawable != null) {
                int left = 0;
                int top = 0;
                int width = (view.getWidth() - view.getPaddingLeft()) - view.getPaddingRight();
                int height = (view.getHeight() - view.getPaddingTop()) - view.getPaddingBottom();
                drawable.setBounds(left, top, width, height);
                view.invalidate();
            }
        } else if (matrixApplySupported) {
            try {
                MatrixCompat.applyMatrix(view, matrix);
            } catch (NoSuchMethodError e) {
                matrixApplySupported = false;
            }
        }
    }

    /**
     * Process-wide; once false, it is never set back.
     */
    public static boolean matrixApplySupported = true;

    public static Context createThemedContext(int defStyleAttr, int defStyleRes, Context baseContext, AttributeSet attrs, int[] overrideAttrs) {
        int themeResId;
        TypedArray overlayAttributes = baseContext.obtainStyledAttributes(attrs, themeOverlayAttrs, defStyleAttr, defStyleRes);
        themeResId = overlayAttributes.getResourceId(0, 0);
        overlayAttributes.recycle();
        boolean wrapped = baseContext instanceof ThemedContext;
        boolean alreadyAppliedSameTheme = wrapped && ((ThemedContext) baseContext).themeRes == themeResId;
        // Returns baseContext unchanged when no overlay is set, or when it already wraps this same
        // overlay, so repeated inflation does not nest wrappers.
        if (themeResId == 0 || alreadyAppliedSameTheme) {
            return baseContext;
        }
        ThemedContext wrapper = new ThemedContext(baseContext, themeResId);
        int[] styleIds = new int[overrideAttrs.length];
        if (overrideAttrs.length > 0) {
            // Override attributes are read from baseContext, not from the wrapper, before any
            // style is applied.
            TypedArray overrideAttributes = baseContext.obtainStyledAttributes(attrs, overrideAttrs, defStyleAttr, defStyleRes);

            for (int i = 0; i < overrideAttrs.length; ++i) {
                styleIds[i] = overrideAttributes.getResourceId(i, 0);
            }
            overrideAttributes.recycle();
        }
        for (int i = 0; i < styleIds.length; ++i) {
            int styleId = styleIds[i];
            if (styleId != 0) {
                wrapper.getTheme().applyStyle(styleId, true);
            }
        }
        // Applied last with force, so android:theme at index 0 overrides values from the overlay
        // and overrides. The second attribute is applied only when android:theme is absent.
        TypedArray typedArray = baseContext.obtainStyledAttributes(attrs, themeAttrs);
        int themeId = typedArray.getResourceId(0, 0);
        int roundingId = typedArray.getResourceId(1, 0);
        typedArray.recycle();
        if (themeId != 0) {
            wrapper.getTheme().applyStyle(themeId, true);
        } else if (roundingId != 0) {
            wrapper.getTheme().applyStyle(roundingId, true);
        }
        return wrapper;
    }

    public static View inflateChangelog(CalcTapeActivity context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(2131558450, null);
        ViewGroup customView = view.findViewById(2131362473);
        // The bound must match changelogEntries.length. Only row 0 starts expanded.
        for (int i = 0; i < 9; i++) {
            final int entry1 = i;
            final ChangelogEntry changelogEntry = changelogEntries[entry1];
            View row = inflater.inflate(2131558459, customView, false);
            TextView title = row.findViewById(2131362474);
            final String entry2 = changelogEntry.version;
            String formatted = context.getString(2131952224, new Object[] {entry2});
            title.setText(formatted);
            title.setTextColor(ThemeColors.textColor);
            TextView message = row.findViewById(2131362469);
            message.setText(MessageDialog.toStyledText(context, context.getString(changelogEntry.messageRes)));
            message.setTextColor(ThemeColors.textColor);
            ImageView arrow = row.findViewById(2131362470);
            arrow.setImageTintList(ColorStateList.valueOf(ThemeColors.textColor));
            setRowExpanded(row, entry1 == 0);
            View header = row.findViewById(2131362471);
            header.setOnClickListener(new ActionClickListener(row, message, (byte) 4));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            customView.addView(row, layoutParams);
        }
        return view;
    }

    public static Context wrapWithThemeOverlay(Context inflaterContext, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int[] overrideAttrs = new int[0];
        return createThemedContext(defStyleAttr, defStyleRes, inflaterContext, attrs, overrideAttrs);
    }

    public static TransformedPath createPolygon(int sides) {
        int size;
        if ((sides & 1) != 0) {
            size = 8;
        } else {
            size = 10;
        }
        // Only the parity of sides matters: odd gives 8, even gives 10. innerRadius is
        // 1/cos(π/size), about 1.0824 for 8.
        float angleRad = PolarMath.PI / size;
        double cos = Math.cos(angleRad);
        float innerRadius = 1.0f / (float) cos;
        FloatPair scale = new FloatPair(2);
        return AppSettings.regularPolygon(size, innerRadius, scale, null);
    }

    public static int newCapacity(int oldCapacity, int minCapacity) {
        // A negative minCapacity means the caller's size arithmetic overflowed.
        if (minCapacity < 0) {
            ThrowHelper.throwIllegalArgument("cannot store more than Integer.MAX_VALUE elements");
            return 0;
        }
        if (minCapacity <= oldCapacity) {
            return oldCapacity;
        }
        // Grows by half plus one; if that is still short, jumps to the smallest power of two at or
        // above minCapacity. Example: old 10, min 12 gives 16; old 0, min 5 gives 1, then
        // highestOneBit(4) * 2 = 8. A negative sum is clamped to Integer.MAX_VALUE.
        int newCapacity = oldCapacity + (oldCapacity >> 1) + 1;
        if (newCapacity < minCapacity) {
            int highestOneBit = Integer.highestOneBit(minCapacity - 1);
            newCapacity = highestOneBit + highestOneBit;
        }
        return newCapacity < 0 ? Integer.MAX_VALUE : newCapacity;
    }

    /**
     * Retries compareAndSet only while the field still holds expectedValue, compared by identity.
     * Once another value is present, returns false without writing.
     */
    public static boolean casRetry(AtomicReferenceFieldUpdater updater, CasTarget receiver, Object expectedValue, Object newValue) {
        do {
            if (updater.compareAndSet(receiver, expectedValue, newValue)) {
                return true;
            }
        } while (updater.get(receiver) == expectedValue || updater.get(receiver) == expectedValue);
        return false;
    }

    public static void copyFile(File source, File dest) throws IOException {
        // dest is kept as given when it does not exist. Otherwise the candidates are the stripped
        // path plus " (1).calc", " (2).calc" and so on, until one is free.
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
                // A read returning 0 or -1 ends the copy. Both streams are closed even when
                // copying fails, output first.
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

    /**
     * Only mode 1 selects ImageViewMatrixUtils; every other value gets DefaultDragCallback.
     */
    public static DragCallback createStrategy(int mode) {
        if (mode == 0) {
            return new DefaultDragCallback();
        }
        if (mode == 1) {
            return new ImageViewMatrixUtils();
        }
        return new DefaultDragCallback();
    }

    public static boolean playKeyWarningShown;

    /**
     * Only files are deleted; the directories themselves remain. Returns false when a directory
     * cannot be listed and true otherwise, since results of file deletes are not checked.
     */
    public static boolean deleteFilesRecursively(File dir) {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null) {
                return false;
            }
            boolean success = true;
            for (File file : files) {
                // The recursive call comes before the success test, so every child is still
                // visited after a failure.
                if (!deleteFilesRecursively(file) || !success) {
                    success = false;
                }
            }
            return success;
        }
        dir.delete();
        return true;
    }

    public static void forceDelete(File file) {
        // Children are deleted first because a non-empty directory cannot be deleted. A failed
        // delete is not reported to the caller.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    forceDelete(child);
                }
            }
        }

        // Read-only entries are made writable first. A SecurityException leaves them as they are.
        if (!file.canWrite()) {
            try {
                file.setWritable(true);
            } catch (SecurityException ignored) {
            }
        }

        boolean deleted = file.delete();

        if (!deleted) {
            String message = file.getPath();
            Map map = ThemeColors.values;
        }
    }

    /**
     * Allowed only while the lifecycle is INITIALIZED or CREATED. The provider is registered under
     * the fixed key only if none exists yet, so repeated calls register it once.
     */
    public static final void enableSavedStateHandles(SavedStateOwner owner) {
        LifecycleState state = owner.getLifecycle().currentState;
        if (state != LifecycleState.INITIALIZED && state != LifecycleState.CREATED) {
            ThrowHelper.throwIllegalArgument("Failed requirement.");
            return;
        }
        StateRegistry registry = owner.getSavedStateRegistry();
        Iterator iterator = ((ProviderMap) registry.providers).iterator();
        String key;
        StateProvider provider;
        do {
            ProviderMapIterator entries = (ProviderMapIterator) iterator;
            if (!entries.hasNext()) {
                provider = null;
                break;
            }
            Map.Entry entry = (Map.Entry) entries.next();
            key = (String) entry.getKey();
            provider = (StateProvider) entry.getValue();
        } while (!KotlinChecks.areEqual(key, "androidx.lifecycle.internal.SavedStateHandlesProvider"));
        if (provider == null) {
            HandlesStateProvider handlesProvider = new HandlesStateProvider(owner.getSavedStateRegistry(), (ViewModelHost) owner);
            owner.getSavedStateRegistry().registerProvider("androidx.lifecycle.internal.SavedStateHandlesProvider", handlesProvider);
            owner.getLifecycle().addObserver(new SavedStateHandleAttacher(handlesProvider));
        }
    }

    /**
     * The mkdirs result is ignored; the directory exists afterwards only if creation succeeded or
     * it was already there.
     */
    public static File getExportTempDir() {
        File file = new File(CalcTapeApp.getAppContext().getFilesDir(), "export_tmp");
        file.mkdirs();
        return file;
    }

    /**
     * Falls back to the manifest's declared parent. A missing entry for this activity throws
     * IllegalArgumentException; a missing entry for the parent logs and returns null.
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
            // A parent that has no parent of its own gets a launcher main intent; any other parent
            // gets a plain explicit intent.
            if (getParentActivityName(activity, target) == null) {
                return Intent.makeMainActivity(target);
            }
            return new Intent().setComponent(target);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("NavUtils", "getParentActivityIntent: bad parentActivityName '" + parentName + "' in manifest");
            return null;
        }
    }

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

    public static String getParentActivityName(Context context, ComponentName name) throws PackageManager.NameNotFoundException {
        ActivityInfo activityInfo = context.getPackageManager()
                .getActivityInfo(name, Build.VERSION.SDK_INT >= 29 ? 269222528 : 787072);
        // The parentActivityName attribute takes precedence over the
        // android.support.PARENT_ACTIVITY meta-data.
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
