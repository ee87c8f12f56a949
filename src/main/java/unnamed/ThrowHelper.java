/*
 * Gathers static helpers that build a message by string concatenation and throw; none returns
 * normally. Instances serve three Android callbacks. One is a preference-change listener that sets
 * the app's locales from the chosen language tags, another a corner-size operator that wraps
 * absolute corner sizes in a clamped size, and the third an insets listener that consumes all
 * window insets. logAcknowledgement only logs the outcome of a billing acknowledgement.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.Preference;

import com.android.billingclient.api.BillingResult;
import com.google.android.material.shape.ClampedCornerSize;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.ShapeAppearanceModel;

public final class ThrowHelper implements OnApplyWindowInsetsListener, Preference.OnPreferenceChangeListener,
        ShapeAppearanceModel.CornerSizeUnaryOperator {
    public final byte value;

    public ThrowHelper(byte value) {
        this.value = value;
    }

    /**
     * The message comes first and the number is appended with no separator, so ("Index: ", 4)
     * gives "Index: 4".
     */
    public static void throwIllegalArgumentAt(int i, String message) {
        throw new IllegalArgumentException(message + i);
    }

    public static void throwIllegalArgumentSuffixed(Object obj, String message) {
        throw new IllegalArgumentException(message + obj);
    }

    /**
     * Despite the name, the message goes first, exactly as in the method above.
     */
    public static void throwIllegalArgumentPrefixed(Object obj, String message) {
        throw new IllegalArgumentException(message + obj);
    }

    public static void throwIllegalArgumentIndexed(String message, int i, Object obj) {
        // Concatenation already yields a String, so toString() does not change it.
        throw new IllegalArgumentException((message + i + obj).toString());
    }

    public static void throwIllegalArgumentJoined(String message, Object a, Object b, Object c) {
        throw new IllegalArgumentException(message + a + b + c);
    }

    public static void throwIllegalArgumentFormat(String message, int i, Object obj) {
        throw new IllegalArgumentException(message + i + obj);
    }

    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    /**
     * A null obj throws NullPointerException from toString() instead.
     */
    public static void throwIllegalArgumentObject(Object obj) {
        throw new IllegalArgumentException(obj.toString());
    }

    public static void throwFatal(String message) {
        throw new RuntimeException(message);
    }

    public static void throwNullPointer(String message) {
        throw new NullPointerException(message);
    }

    public static void throwIndexOutOfBounds(String message) {
        throw new IndexOutOfBoundsException(message);
    }

    public static void throwUnsupported(String message) {
        throw new UnsupportedOperationException(message);
    }

    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void throwIllegalStateAll(String message, Object a, Object b, Object c, Object d) {
        throw new IllegalStateException(message + a + b + c + d);
    }

    /**
     * The parameter order differs from the message order, which is message, then a, then b.
     */
    public static void throwIllegalStateJoined(Object a, String message, Object b) {
        throw new IllegalStateException(message + a + b);
    }

    public static void throwIllegalStateCause(Object a, Object b, Object c, Throwable cause) {
        // The leading empty string makes + join a, b and c as text, and cause is kept as the
        // exception's cause.
        throw new IllegalStateException("" + a + b + c, cause);
    }

    public static void throwClassCast() {
        throw new ClassCastException();
    }

    public static void throwIllegalStateSuffixed(Object obj, String message) {
        throw new IllegalStateException(message + obj);
    }

    public static void throwIllegalStateWrapped(Object obj, String message) {
        throw new IllegalStateException((message + obj).toString());
    }

    public static void logAcknowledgement(BillingResult billingResult) {
        // Response code 0 is logged as success; any other code is logged with the result's debug
        // message.
        if (billingResult.getResponseCode() == 0) {
            CommonUtils.logInfoBilling("Purchase acknowledged successfully");
            return;
        }
        CommonUtils.logInfoBilling("Failed to acknowledge purchase: " + billingResult.getDebugMessage());
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object obj) {
        // obj must be a String, or the cast throws ClassCastException. An empty value clears the
        // app-specific locales; otherwise forLanguageTags parses a comma-separated tag list. The
        // change is always accepted.
        if (((String) obj).isEmpty()) {
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());
            return true;
        }
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags((String) obj));
        return true;
    }

    @Override
    public CornerSize apply(CornerSize spec) {
        // Only AbsoluteCornerSize is wrapped. Every other spec is returned unchanged.
        if (spec instanceof AbsoluteCornerSize) {
            return ClampedCornerSize.createFromCornerSize((AbsoluteCornerSize) spec);
        }
        return spec;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // Returns CONSUMED whatever view and insets arrive, so no insets are passed on.
        return WindowInsetsCompat.CONSUMED;
    }
}
