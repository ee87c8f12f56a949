package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import de.welvelia.calctape.R;
import de.welvelia.calctape.activities.main.CalcTapeActivity;
import de.welvelia.calctape.editor.Editor;

/** Shows the usage tips one at a time, the next one at a later start, each once. */
public final class TipManager {
    public static TipManager instance;

    public final SharedPreferences prefs;

    public TipManager(Context context) {
        prefs = context.getSharedPreferences("tip_prefs", Context.MODE_PRIVATE);
    }

    /** @return true if a tip was shown */
    public boolean maybeShowTip(CalcTapeActivity activity, Editor editor) {
        String[] tips = activity.getResources().getStringArray(R.array.usage_tips);
        int next = prefs.getInt("next_tip", 0);
        if (editor == null || next >= tips.length || !PromoManager.getInstance().canShow(3)) {
            return false;
        }
        prefs.edit().putInt("next_tip", next + 1).apply();
        PromoManager.getInstance().markShown(3);
        HintBar tip = new HintBar(activity);
        tip.text = tips[next];
        tip.duration = 6000;
        tip.show(editor, 0);
        return true;
    }
}
