/*
 * Animates a label in one of two ways, chosen by the type byte given to the constructor. Type 0
 * records the view's visibility and animates only a change from GONE (8) to VISIBLE (0), driving a
 * 0 to 1 animator for the end view. Any other type records a TextView's horizontal scale and
 * animates between the two recorded scales. The recording methods e and h store the same value
 * under the same key, so l compares like with like.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.transition.Transition;

import java.util.HashMap;

public final class LabelTransition extends Transition {

    public final byte type;

    public LabelTransition(byte b) {
        this.type = b;
    }

    @Override
    public final void e(TransitionSnapshot transitionValues) {
        switch (this.type) {
            case 0:
                transitionValues.values.put("NavigationRailLabelVisibility", Integer.valueOf(transitionValues.view.getVisibility()));
                return;
            default:
                View view = transitionValues.view;
                if (view instanceof TextView) {
                    // Views that are not TextViews record nothing, and l skips them as well.
                    transitionValues.values.put("android:textscale:scale", Float.valueOf(((TextView) view).getScaleX()));
                    return;
                }
                return;
        }
    }

    @Override
    public final void h(TransitionSnapshot transitionValues) {
        switch (this.type) {
            case 0:
                transitionValues.values.put("NavigationRailLabelVisibility", Integer.valueOf(transitionValues.view.getVisibility()));
                return;
            default:
                View view = transitionValues.view;
                if (view instanceof TextView) {
                    transitionValues.values.put("android:textscale:scale", Float.valueOf(((TextView) view).getScaleX()));
                    return;
                }
                return;
        }
    }

    @Override
    public final Animator l(ViewGroup viewGroup, TransitionSnapshot transitionValues, TransitionSnapshot transitionValues2) {
        ValueAnimator ofFloat = null;
        switch (this.type) {
            case 0:
                // Without both snapshots, or without a recorded visibility in each, no animator is
                // created and null is returned.
                if (transitionValues != null && transitionValues2 != null) {
                    HashMap hashMap = transitionValues.values;
                    HashMap hashMap2 = transitionValues2.values;
                    if (hashMap.get("NavigationRailLabelVisibility") != null && hashMap2.get("NavigationRailLabelVisibility") != null) {
                        // Only the appear case animates; hiding, or staying in the same state,
                        // returns null so the change happens without animation.
                        if (((Integer) hashMap.get("NavigationRailLabelVisibility")).intValue() == 8 && ((Integer) hashMap2.get("NavigationRailLabelVisibility")).intValue() == 0) {
                            View view = transitionValues2.view;
                            ofFloat = ValueAnimator.ofFloat(0.0f, 1.0f);
                            ofFloat.addUpdateListener(new AnimatedViewUpdater(view, (byte) 4));
                        }
                    }
                }
                return ofFloat;
            default:
                if (transitionValues != null && transitionValues2 != null) {
                    View view2 = transitionValues.view;
                    View view3 = transitionValues2.view;
                    // Both snapshots must hold TextViews, and updates then go to the end view.
                    if ((view2 instanceof TextView) && (view3 instanceof TextView)) {
                        TextView textView = (TextView) view3;
                        HashMap hashMap3 = transitionValues.values;
                        HashMap hashMap4 = transitionValues2.values;
                        // A missing scale counts as 1.0, so a view recorded without a value still
                        // animates, for example from 1.0 to a recorded 0.8.
                        float floatValue = hashMap3.get("android:textscale:scale") != null ? ((Float) hashMap3.get("android:textscale:scale")).floatValue() : 1.0f;
                        float floatValue2 = hashMap4.get("android:textscale:scale") != null ? ((Float) hashMap4.get("android:textscale:scale")).floatValue() : 1.0f;
                        // Equal start and end scales need no animation, and null is returned.
                        if (floatValue != floatValue2) {
                            ofFloat = ValueAnimator.ofFloat(floatValue, floatValue2);
                            ofFloat.addUpdateListener(new TextScaleUpdater(textView, (byte) 6));
                        }
                    }
                }
                return ofFloat;
        }
    }
}
