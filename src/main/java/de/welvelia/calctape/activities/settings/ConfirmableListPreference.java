/*
 * A ListPreference that, while reading its XML default, also keeps that default string in
 * rawValue; pendingValue is a public field this class itself never writes.
 */
package de.welvelia.calctape.activities.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

public class ConfirmableListPreference extends ListPreference {

    public ConfirmableListPreference(Context ctx) {
        super(ctx, null);
    }

    public ConfirmableListPreference(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    public ConfirmableListPreference(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
    }

    public ConfirmableListPreference(Context ctx, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(ctx, attrs, defStyleAttr, defStyleRes);
    }

    public String pendingValue;
    public String rawValue;

    /**
     * Returns the string unchanged, so the base class gets the same default; a missing attribute
     * leaves rawValue null.
     */
    @Override
    public final Object onGetDefaultValue(TypedArray a, int index) {
        String val = a.getString(index);
        this.rawValue = val == null ? null : val.toString();
        return val;
    }
}
