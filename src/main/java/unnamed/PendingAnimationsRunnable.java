/*
 * Starts one batch of queued RecyclerView item animations for a DefaultItemAnimator. Type 0 runs
 * moves from MoveInfo entries, type 1 runs changes from ChangeInfo entries, and any other type
 * fades in added view holders. Each holder is added to the animator's matching running list before
 * its animation starts, and a listener receives the holder, view and animator. After the batch
 * starts, the list is cleared and removed from the animator's pending collection.
 */
package unnamed;

import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class PendingAnimationsRunnable implements Runnable {
    /**
     * Selects the branch in run: 0 for moves, 1 for changes, anything else for additions.
     */
    public final byte type;
    public final DefaultItemAnimator animator;
    public final ArrayList items;

    public PendingAnimationsRunnable(DefaultItemAnimator defaultItemAnimator, ArrayList arrayList, byte b) {
        this.type = b;
        this.animator = defaultItemAnimator;
        this.items = arrayList;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int index = 0;
        ArrayList list = this.items;
        int type = this.type;
        DefaultItemAnimator defaultItemAnimator = this.animator;
        switch (type) {
            case 0:
                int moveCount = list.size();
                while (index < moveCount) {
                    Object moveItem = list.get(index);
                    index++;
                    MoveInfo moveInfo = (MoveInfo) moveItem;
                    RecyclerView.ViewHolder viewHolder = moveInfo.holder;
                    int fromX = moveInfo.fromX;
                    int fromY = moveInfo.fromY;
                    int toX = moveInfo.toX;
                    int toY = moveInfo.toY;
                    defaultItemAnimator.getClass();
                    View view = viewHolder.itemView;
                    int deltaX = toX - fromX;
                    int deltaY = toY - fromY;
                    // Animating translation back to 0 moves the view from its current offset to
                    // its laid-out place, and an axis with no distance is skipped. Example: fromY
                    // 100 and toY 160 give deltaY 60, so only translationY is animated.
                    if (deltaX != 0) {
                        view.animate().translationX(0.0f);
                    }
                    if (deltaY != 0) {
                        view.animate().translationY(0.0f);
                    }
                    ViewPropertyAnimator moveAnimator = view.animate();
                    defaultItemAnimator.moveAnimations.add(viewHolder);
                    // The listener receives both deltas along with the view and the animator.
                    moveAnimator.setDuration(defaultItemAnimator.moveDuration).setListener(new MoveAnimatorListener(defaultItemAnimator, viewHolder, deltaX, view, deltaY, moveAnimator)).start();
                }
                // The batch leaves the pending collection only after all of its animations have
                // started.
                list.clear();
                defaultItemAnimator.movesPending.remove(list);
                return;
            case 1:
                int changeCount = list.size();
                while (index < changeCount) {
                    Object changeItem = list.get(index);
                    index++;
                    ChangeInfo changeInfo = (ChangeInfo) changeItem;
                    RecyclerView.ViewHolder oldHolder = changeInfo.oldHolder;
                    View oldView = oldHolder == null ? null : oldHolder.itemView;
                    RecyclerView.ViewHolder newHolder = changeInfo.newHolder;
                    View newView = newHolder != null ? newHolder.itemView : null;
                    long changeDuration = defaultItemAnimator.changeDuration;
                    ArrayList changeAnimations = defaultItemAnimator.changeAnimations;
                    // Either holder may be null, so each side is animated only when present.
                    if (oldView != null) {
                        ViewPropertyAnimator oldAnimator = oldView.animate().setDuration(changeDuration);
                        changeAnimations.add(changeInfo.oldHolder);
                        // The old view slides by the change offset while fading out. For fromX 0
                        // and toX 40, it ends 40 to the right at alpha 0.
                        oldAnimator.translationX(changeInfo.toX - changeInfo.fromX);
                        oldAnimator.translationY(changeInfo.toY - changeInfo.fromY);
                        oldAnimator.alpha(0.0f).setListener(new ChangeAnimatorListener(defaultItemAnimator, changeInfo, oldAnimator, oldView, (byte) 0)).start();
                    }
                    if (newView != null) {
                        ViewPropertyAnimator newAnimator = newView.animate();
                        changeAnimations.add(changeInfo.newHolder);
                        // The new view returns to zero translation while fading in to alpha 1. The
                        // byte given to the listener is 0 for the old view and 1 for the new one.
                        newAnimator.translationX(0.0f).translationY(0.0f).setDuration(changeDuration).alpha(1.0f).setListener(new ChangeAnimatorListener(defaultItemAnimator, changeInfo, newAnimator, newView, (byte) 1)).start();
                    }
                }
                list.clear();
                defaultItemAnimator.changesPending.remove(list);
                return;
            default:
                int addCount = list.size();
                while (index < addCount) {
                    Object addItem = list.get(index);
                    index++;
                    RecyclerView.ViewHolder addedHolder = (RecyclerView.ViewHolder) addItem;
                    defaultItemAnimator.getClass();
                    View addedView = addedHolder.itemView;
                    ViewPropertyAnimator addAnimator = addedView.animate();
                    defaultItemAnimator.addAnimations.add(addedHolder);
                    // Added views only fade to full opacity, with no translation.
                    addAnimator.alpha(1.0f).setDuration(defaultItemAnimator.addDuration).setListener(new AnimationCleanup(defaultItemAnimator, addedHolder, addedView, addAnimator)).start();
                }
                list.clear();
                defaultItemAnimator.additionsPending.remove(list);
                return;
        }
    }
}
