/*
 * Holds a pending start state, end state, progress and velocity for a MotionLayout and pushes them
 * onto it in apply(). NaN and -1 mark values that are not set. While the layout is not attached to
 * a window, apply() copies the values into the MotionStateApplier held in the layout's w0 field,
 * creating it if needed, instead of applying them. When only an end state is given, apply()
 * resolves it through the scene's state table. It then calls p, hands the pair to C, or builds a
 * new transition to it from the children's current geometry.
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;

import androidx.constraintlayout.motion.widget.MotionHelper;
import androidx.constraintlayout.motion.widget.MotionLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class MotionStateApplier {
    public int endId;
    public final MotionLayout layout;
    public float progress;
    public int startId;
    public float velocity;

    /**
     * NaN and -1 mean unset; apply() checks for them to decide which steps to run.
     */
    public MotionStateApplier(MotionLayout motionLayout) {
        this.layout = motionLayout;
        this.progress = Float.NaN;
        this.velocity = Float.NaN;
        this.startId = -1;
        this.endId = -1;
    }

    // Applies the pending states and progress; while the layout is detached they are kept in its cache instead.
    public final void apply() {
        int start = this.startId;
        MotionLayout motionLayout = this.layout;
        // State changes are skipped entirely when neither the start nor the end is set.
        if (!(start == -1 && this.endId == -1)) {
            int end = this.endId;
            if (start == -1) {
                MotionStateApplier cache = motionLayout.w0;
                if (!motionLayout.isAttachedToWindow()) {
                    // Only endId is copied into the applier in w0; that applier's startId keeps
                    // whatever it had.
                    if (cache == null) {
                        cache = new MotionStateApplier(motionLayout);
                        motionLayout.w0 = cache;
                    }
                    cache.endId = end;
                } else {
                    TransitionRunner runner = motionLayout.B0;
                    HashMap hashMap = motionLayout.C;
                    MotionSceneState scene = motionLayout.s;
                    int target = end;
                    // Resolve the target against the state table: keep the current constraint if it is a variant of the target.
                    if (!(scene == null || scene.stateTable == null)) {
                        int resolved = motionLayout.x;
                        StateEntry entry = (StateEntry) ((SparseArray) scene.stateTable.states).get(end);
                        if (entry != null) {
                            List<ConstraintBinding> list = entry.variants;
                            int fallback = entry.constraintId;
                            // Example: end 5 has an entry with constraintId 7 and variants 9 and
                            // 11. With x = 9, the target stays 9; with x = 3, it falls back to 7.
                            if (fallback != resolved) {
                                Iterator it = list.iterator();
                                while (true) {
                                    if (it.hasNext()) {
                                        if (resolved == ((ConstraintBinding) it.next()).constraintId) {
                                            break;
                                        }
                                    } else {
                                        resolved = fallback;
                                        break;
                                    }
                                }
                            }
                            // A resolved id of -1 leaves the raw end id as the target.
                            if (resolved != -1) {
                                target = resolved;
                            }
                        }
                    }
                    int currentState = motionLayout.x;
                    // Nothing happens to the states when x already equals the target.
                    if (currentState != target) {
                        // When the target is already w or y, only p is called, with 0 or 1, and no
                        // new transition is set up.
                        if (motionLayout.w == target) {
                            motionLayout.p(0.0f);
                        } else if (motionLayout.y == target) {
                            motionLayout.p(1.0f);
                        } else {
                            motionLayout.y = target;
                            // A known current state goes through C(currentState, target); the else
                            // branch builds the transition by hand.
                            if (currentState != -1) {
                                motionLayout.C(currentState, target);
                                motionLayout.p(1.0f);
                                motionLayout.G = 0.0f;
                                motionLayout.p(1.0f);
                                motionLayout.x0 = null;
                            } else {
                                motionLayout.O = false;
                                motionLayout.I = 1.0f;
                                motionLayout.F = 0.0f;
                                motionLayout.G = 0.0f;
                                motionLayout.H = motionLayout.getNanoTime();
                                motionLayout.D = motionLayout.getNanoTime();
                                motionLayout.J = false;
                                motionLayout.t = null;
                                motionLayout.E = motionLayout.s.getDuration() / 1000.0f;
                                motionLayout.w = -1;
                                motionLayout.s.setTransition(-1, motionLayout.y);
                                SparseArray sparseArray = new SparseArray();
                                int childCount = motionLayout.getChildCount();
                                // hashMap is cleared and refilled with a fresh WidgetState for
                                // each child, which sparseArray also indexes by view id.
                                hashMap.clear();
                                for (int index = 0; index < childCount; index++) {
                                    View child = motionLayout.getChildAt(index);
                                    hashMap.put(child, new WidgetState(child));
                                    sparseArray.put(child.getId(), (WidgetState) hashMap.get(child));
                                }
                                motionLayout.K = true;
                                // Only the target constraint set is passed; the start side is left
                                // null and filled from the children's current values below.
                                runner.setConstraints(null, motionLayout.s.getConstraintSet(target));
                                motionLayout.A();
                                runner.build();
                                int childCount2 = motionLayout.getChildCount();
                                for (int index = 0; index < childCount2; index++) {
                                    View child = motionLayout.getChildAt(index);
                                    WidgetState widgetState = (WidgetState) hashMap.get(child);
                                    if (widgetState != null) {
                                        // The start state is the child's current bounds with
                                        // elevation and z set to zero, plus its current visibility
                                        // and transform values.
                                        MotionState startState = widgetState.startState;
                                        startState.elevation = 0.0f;
                                        startState.z = 0.0f;
                                        startState.setBounds(child.getX(), child.getY(), child.getWidth(), child.getHeight());
                                        WidgetMotion attributes = widgetState.attributes;
                                        child.getX();
                                        child.getY();
                                        child.getWidth();
                                        child.getHeight();
                                        attributes.visibility = child.getVisibility();
                                        float alpha;
                                        // A child that is not VISIBLE starts with alpha 0.
                                        if (child.getVisibility() != 0) {
                                            alpha = 0.0f;
                                        } else {
                                            alpha = child.getAlpha();
                                        }
                                        attributes.alpha = alpha;
                                        attributes.elevation = child.getElevation();
                                        attributes.rotation = child.getRotation();
                                        attributes.rotationX = child.getRotationX();
                                        attributes.rotationY = child.getRotationY();
                                        attributes.scaleX = child.getScaleX();
                                        attributes.scaleY = child.getScaleY();
                                        attributes.pivotX = child.getPivotX();
                                        attributes.pivotY = child.getPivotY();
                                        attributes.translationX = child.getTranslationX();
                                        attributes.translationY = child.getTranslationY();
                                        attributes.translationZ = child.getTranslationZ();
                                    }
                                }
                                int width = motionLayout.getWidth();
                                int height = motionLayout.getHeight();
                                // With helpers in f0, every child is configured before any
                                // helper's r runs and is set up only after all helpers have run.
                                // Without helpers, each child is configured and set up in a single
                                // pass.
                                if (motionLayout.f0 != null) {
                                    for (int index = 0; index < childCount; index++) {
                                        WidgetState widgetState = (WidgetState) hashMap.get(motionLayout.getChildAt(index));
                                        if (widgetState != null) {
                                            motionLayout.s.configure(widgetState);
                                        }
                                    }
                                    Iterator it2 = motionLayout.f0.iterator();
                                    while (it2.hasNext()) {
                                        ((MotionHelper) it2.next()).r(motionLayout, hashMap);
                                    }
                                    for (int index = 0; index < childCount; index++) {
                                        WidgetState widgetState = (WidgetState) hashMap.get(motionLayout.getChildAt(index));
                                        if (widgetState != null) {
                                            widgetState.setup(motionLayout.getNanoTime(), width, height);
                                        }
                                    }
                                } else {
                                    for (int index = 0; index < childCount; index++) {
                                        WidgetState widgetState = (WidgetState) hashMap.get(motionLayout.getChildAt(index));
                                        if (widgetState != null) {
                                            motionLayout.s.configure(widgetState);
                                            widgetState.setup(motionLayout.getNanoTime(), width, height);
                                        }
                                    }
                                }
                                MotionCycle transition = motionLayout.s.activeTransition;
                                float stagger = transition != null ? transition.stagger : 0.0f;
                                // Stagger offsets each child by its end position: the smallest x+y
                                // gets the full stagger, and the largest gets 0. Example: stagger
                                // 0.4 and sums from 0 to 100 give a child at 50 an offset of 0.4 -
                                // 50*0.4/100 = 0.2, and a scale of 1/(1-0.4) ≈ 1.67.
                                if (stagger != 0.0f) {
                                    float minSum = Float.MAX_VALUE;
                                    // This is -Float.MAX_VALUE, so any real sum replaces it.
                                    float maxSum = -3.4028235E38f;
                                    for (int index = 0; index < childCount; index++) {
                                        // Every current child has a WidgetState here, because the
                                        // map was filled for the same childCount above.
                                        MotionState endState = ((WidgetState) hashMap.get(motionLayout.getChildAt(index))).endState;
                                        float sum = endState.x + endState.y;
                                        minSum = Math.min(minSum, sum);
                                        maxSum = Math.max(maxSum, sum);
                                    }
                                    for (int index = 0; index < childCount; index++) {
                                        View child = motionLayout.getChildAt(index);
                                        WidgetState widgetState = (WidgetState) hashMap.get(child);
                                        MotionState endState = widgetState.endState;
                                        float x = endState.x;
                                        float y = endState.y;
                                        widgetState.staggerScale = 1.0f / (1.0f - stagger);
                                        widgetState.staggerOffset = stagger - (x + y - minSum) * stagger / (maxSum - minSum);
                                    }
                                }
                                motionLayout.F = 0.0f;
                                motionLayout.G = 0.0f;
                                motionLayout.K = true;
                                motionLayout.invalidate();
                            }
                        }
                    }
                }
            } else if (end == -1) {
                motionLayout.B(start);
            } else {
                motionLayout.C(start, end);
            }
            // Reached for every branch that had a state to apply, including the one that only
            // copied the end into w0 on a detached layout.
            motionLayout.setState(TransitionStage.SETUP);
        }
        // Without a velocity, only a set progress is applied, and this path returns before the
        // pending fields are cleared.
        if (Float.isNaN(this.velocity)) {
            if (!Float.isNaN(this.progress)) {
                motionLayout.setProgress(this.progress);
            }
            return;
        }
        float pendingVelocity = this.velocity;
        MotionStateApplier cache = motionLayout.w0;
        // On a detached layout, progress and velocity are copied into the applier in w0 rather
        // than applied.
        if (!motionLayout.isAttachedToWindow()) {
            if (cache == null) {
                cache = new MotionStateApplier(motionLayout);
                motionLayout.w0 = cache;
            }
            cache.progress = this.progress;
            cache.velocity = pendingVelocity;
        } else {
            float pendingProgress = this.progress;
            motionLayout.setProgress(pendingProgress);
            motionLayout.setState(TransitionStage.MOVING);
            motionLayout.v = pendingVelocity;
            // The argument to p comes from the velocity's sign: positive gives 1 and negative
            // gives 0. With zero velocity, a progress strictly between 0 and 1 gives 1 above 0.5
            // and 0 otherwise, so 0.3 gives 0. A progress of exactly 0 or 1 calls nothing.
            if (pendingVelocity != 0.0f) {
                motionLayout.p(pendingVelocity > 0.0f ? 1.0f : 0.0f);
            } else if (pendingProgress != 0.0f && pendingProgress != 1.0f) {
                motionLayout.p(pendingProgress > 0.5f ? 1.0f : 0.0f);
            }
        }
        // On this path, the pending values are cleared, so a repeated apply() does nothing until
        // new ones are set.
        this.progress = Float.NaN;
        this.velocity = Float.NaN;
        this.startId = -1;
        this.endId = -1;
    }
}
