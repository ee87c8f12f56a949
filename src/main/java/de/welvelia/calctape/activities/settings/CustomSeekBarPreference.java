/*
 * A SeekBarPreference that mirrors its value in the public currentValue field and reads the XML
 * default as an int.
 */
package de.welvelia.calctape.activities.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.SeekBarPreference;

public class CustomSeekBarPreference extends SeekBarPreference {

    public int currentValue;

    public CustomSeekBarPreference(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    public CustomSeekBarPreference(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
    }

    @Override
    public final Object onGetDefaultValue(TypedArray a, int index) {
        // Uses 50 when the attribute holds no value.
        return a.getInt(index, 50);
    }

    @Override
    public final void onSetInitialValue(Object defaultValue) {
        // With no default, currentValue is refreshed from the stored value. Otherwise the default
        // must be an Integer, or the cast throws.
        if (defaultValue == null) {
            // Example: with nothing persisted and currentValue still 0, the slider is set to 0.
            this.currentValue = this.getPersistedInt(this.currentValue);
            this.setValue(this.currentValue);
            return;
        }
        this.currentValue = (int) (Integer) defaultValue;
        this.setValue(this.currentValue);
    }
}
