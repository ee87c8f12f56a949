package unnamed;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public final class LongIdPreference extends Preference {
    public long stableId = 0;

    public LongIdPreference (Context context, AttributeSet attributeSet){
        super(context, attributeSet);
    }

    public final long getId(){
        return stableId;
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder){
        super.onBindViewHolder(holder);
        // Runs after super.onBindViewHolder, so the divider setting for this holder ends up false.
        holder.setDividerAllowedAbove(false);
    }
}
