/*
 * Applies a language chosen in the popup. A list click and the ChoiceCallback both lead to
 * onChoice, and codes holds the language tags in the same order as the shown rows.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import de.welvelia.calctape.activities.main.CalcTapeActivity;

/**
 * A language picked in the language popup becomes the app language; the screen is recreated in it.
 */
public final class LanguageClickListener implements ChoiceCallback, AdapterView.OnItemClickListener {
    public final CalcTapeActivity activity;
    public final PopupWindow window;
    public final String[] codes;
    public final byte kind;

    public LanguageClickListener(CalcTapeActivity activity, PopupWindow window, String[] codes, byte kind) {
        this.activity = activity;
        this.window = window;
        this.codes = codes;
        this.kind = kind;
    }

    @Override
    public void onChoice(int position) {
        // The popup is dismissed first. recreate then rebuilds the activity so its text loads in
        // the new locale. position must be a valid index into codes.
        window.dismiss();
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(codes[position]));
        activity.recreate();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onChoice(position);
    }
}
