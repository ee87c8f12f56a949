package unnamed;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public final class LongIdPreference extends Preference {
    public long stableId = 0;

    public LongIdPreference (Context context, AttributeSet attributeSet){
        super(context, attributeSet);
    }

    @Override
    public final long d(){
        return stableId;
    }

    @Override
    public final void m(PreferenceHolder holder){
        super.m(holder);
        // Runs after super.m, so the divider setting for this holder ends up false.
        holder.dividerAllowed = false;
    }
}
