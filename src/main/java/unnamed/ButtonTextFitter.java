package unnamed;

import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

/**
 * Turns the automatic text sizing of a key on (between min and max sp) and off.
 */
public final class ButtonTextFitter {
    private ButtonTextFitter() {
    }

    public static void applyAutoSize(TextView view, int minSp, int maxSp) {
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(view, minSp, Math.max(minSp + 1, maxSp), 1,
                TypedValue.COMPLEX_UNIT_SP);
    }

    public static void clearAutoSize(TextView view) {
        TextViewCompat.setAutoSizeTextTypeWithDefaults(view, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
    }
}
