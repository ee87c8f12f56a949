/*
 * Adapts one DragCallback to three drag targets chosen by mode: a BottomSheetBehavior for 0, a
 * ListItemLayout for 1 (its card slides sideways over start and end reveal layouts), and a
 * SideSheetBehavior for 2. tryCaptureView decides whether a touched view may be dragged. The clamp
 * and drag-range methods bound each move, and onViewPositionChanged pushes the new position into
 * the target. onViewReleased picks a settle state from position and the release values f and f2,
 * then hands it back to the target. Apart from mode and target, the callback keeps no state;
 * everything else is read from and written to the target.
 */
package unnamed;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.listitem.ListItemCardView;
import com.google.android.material.listitem.ListItemLayout;
import com.google.android.material.listitem.ListItemRevealLayout;
import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public final class BehaviorDragCallback extends DragCallback {
    /**
     * Chooses the target kind; side-sheet code sits in the default branches, so any value other
     * than 0 or 1 is cast to SideSheetBehavior there.
     */
    public final byte mode;
    /**
     * Its runtime type must match mode, since every branch casts it without checking.
     */
    public final Object target;

    public BehaviorDragCallback(Object obj, byte b) {
        super();
        this.mode = b;
        this.target = obj;
    }

    @Override
    public int clampViewPositionVertical(View view, int i) {
        switch (this.mode) {
            case 0:
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) this.target;
                return AnimatorUtils.clamp(i, bottomSheetBehavior.F(), getViewVerticalDragRange());
            case 2:
                // Returning the current top keeps a side sheet from moving vertically.
                return view.getTop();
            default:
                return super.clampViewPositionVertical(view, i);
        }
    }

    /**
     * With a primary swipe mode set, the result is the card's measured width plus its left margin
     * under RTL or its right margin otherwise. Without one, it is the reveal layout's intrinsic
     * width plus its start and end margins. Example: intrinsic 100 with margins 8 and 8 gives 116.
     */
    public int getRevealedWidthWithMargins(ListItemRevealLayout listItemRevealLayout) {
        ListItemLayout listItemLayout = (ListItemLayout) this.target;
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) listItemRevealLayout.getLayoutParams();
        return listItemRevealLayout.getPrimaryActionSwipeMode() != 0 ? (AnimationUtils.isRtl(listItemRevealLayout) ? ((ViewGroup.MarginLayoutParams) listItemLayout.g.getLayoutParams()).leftMargin : ((ViewGroup.MarginLayoutParams) listItemLayout.g.getLayoutParams()).rightMargin) + listItemLayout.g.getMeasuredWidth() : listItemRevealLayout.getIntrinsicWidth() + marginLayoutParams.getMarginStart() + marginLayoutParams.getMarginEnd();
    }

    @Override
    public int getViewHorizontalDragRange(View view) {
        switch (this.mode) {
            case 1:
                ListItemLayout listItemLayout = (ListItemLayout) this.target;
                ListItemCardView listItemCardView = listItemLayout.g;
                // Each reveal layout present adds its intrinsic width plus the card's overshoot;
                // example: start 120 and end 80 with overshoot 20 give 240, and no reveal layouts
                // give 0.
                int dragRange = 0;
                if (listItemCardView == null) {
                    return 0;
                }
                ListItemRevealLayout listItemRevealLayout = listItemLayout.h;
                if (listItemRevealLayout != null) {
                    dragRange = listItemRevealLayout.getIntrinsicWidth() + listItemCardView.getSwipeMaxOvershoot();
                }
                ListItemRevealLayout listItemRevealLayout2 = listItemLayout.i;
                if (listItemRevealLayout2 != null) {
                    int intrinsicWidth = listItemRevealLayout2.getIntrinsicWidth();
                    dragRange += listItemCardView.getSwipeMaxOvershoot() + intrinsicWidth;
                }
                return dragRange;
            case 2:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.target;
                return sideSheetBehavior.n + sideSheetBehavior.q;
            default:
                return super.getViewHorizontalDragRange(view);
        }
    }

    @Override
    public int getViewVerticalDragRange() {
        switch (this.mode) {
            case 0:
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) this.target;
                // The same Z also bounds the hide decision in onViewReleased for mode 0.
                if (bottomSheetBehavior.L) {
                    return bottomSheetBehavior.Z;
                }
                return bottomSheetBehavior.J;
            case 1:
            default:
                return super.getViewVerticalDragRange();
        }
    }

    @Override
    public void onScrollStateChanged(int i) {
        // Modes 0 and 2 react alike to state 1, each gated by its own flag; mode 1 and any unknown
        // mode ignore scroll state changes.
        switch (this.mode) {
            case 0:
                if (i == 1) {
                    BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) this.target;
                    if (bottomSheetBehavior.N) {
                        bottomSheetBehavior.N(1);
                        return;
                    }
                    return;
                }
                return;
            case 1:
            default:
                return;
            case 2:
                if (i == 1) {
                    SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.target;
                    if (sideSheetBehavior.i) {
                        sideSheetBehavior.x(1);
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override
    public final void onViewPositionChanged(View view, int i, int i2) {
        switch (this.mode) {
            // Only the new top i2 is passed on; the left position is ignored in this mode.
            case 0:
                ((BottomSheetBehavior) this.target).C(i2);
                return;
            case 1:
                ListItemLayout listItemLayout = (ListItemLayout) this.target;
                // Nothing runs unless c and the card exist and i() holds.
                if (listItemLayout.c != null && listItemLayout.g != null && listItemLayout.i()) {
                    ListItemCardView listItemCardView = listItemLayout.g;
                    int endGravity = 5;
                    if (listItemCardView != null && listItemLayout.i()) {
                        // Offset from the resting left f; example: f 16 and new left -64 give -80,
                        // a left move, so j becomes the end layout i. A zero offset, or a right
                        // move without a start layout, keeps whatever j held before.
                        int offset = i - listItemLayout.f;
                        listItemLayout.e = offset;
                        boolean movedRight = offset > 0;
                        boolean movedLeft = offset < 0;
                        ListItemRevealLayout startReveal;
                        if (movedRight && (startReveal = listItemLayout.h) != null) {
                            listItemLayout.j = startReveal;
                        } else if (movedLeft) {
                            ListItemRevealLayout endReveal = listItemLayout.i;
                            if (endReveal != null) {
                                listItemLayout.j = endReveal;
                            }
                        }
                        FrameLayout.LayoutParams cardParams = (FrameLayout.LayoutParams) listItemLayout.g.getLayoutParams();
                        View startView = listItemLayout.h;
                        if (startView != null) {
                            ViewGroup.MarginLayoutParams startParams = (FrameLayout.LayoutParams) startView.getLayoutParams();
                            // The revealed width is the card's distance from f, minus the card's
                            // margin on that side and the reveal layout's own margins, floored at
                            // 0. Example: distance 100, card margin 16, layout margins 4 and 4
                            // give 76. The layout on the side the card moves away from is set to
                            // 0.
                            int max = Math.max(0,
                                    Math.abs(listItemLayout.f - listItemLayout.g.getLeft()) - cardParams.leftMargin
                                    - startParams.getMarginStart() - startParams.getMarginEnd());
                            listItemLayout.h.setRevealedWidth(movedRight ? max : 0);
                        }
                        View endView = listItemLayout.i;
                        if (endView != null) {
                            ViewGroup.MarginLayoutParams endParams = (FrameLayout.LayoutParams) endView.getLayoutParams();
                            int max = Math.max(0,
                                    Math.abs(listItemLayout.f - listItemLayout.g.getLeft()) - cardParams.rightMargin
                                    - endParams.getMarginStart() - endParams.getMarginEnd());
                            listItemLayout.i.setRevealedWidth(movedLeft ? max : 0);
                        }
                        Iterator iterator = listItemLayout.g.t.iterator();
                        if (iterator.hasNext()) {
                            throw IteratorErrors.forElement(iterator);
                        }
                        // Gravity 5 is used for left moves with an end layout and 3 for right
                        // moves with a start layout; with no movement or no layout on that side,
                        // the card's alpha is reset to 1.
                        if (movedLeft && listItemLayout.i != null) {
                            listItemLayout.k(listItemLayout.d(5), listItemLayout.c(5));
                        } else if (movedRight && listItemLayout.h != null) {
                            listItemLayout.k(listItemLayout.d(3), listItemLayout.c(3));
                        } else {
                            listItemLayout.g.setAlpha(1.0f);
                        }
                    }
                    // When c.a is 1, g gets 1 and gravity 3 for a left-to-right j or 5 for a
                    // right-to-left one; j may be a layout kept from an earlier move.
                    if (listItemLayout.c.a == 1) {
                        ListItemRevealLayout listItemRevealLayout = listItemLayout.j;
                        if (listItemRevealLayout != null) {
                            listItemLayout.g(1, !AnimationUtils.isRtl(listItemRevealLayout) ? 3 : endGravity);
                        }
                    }
                }
                return;
            default:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.target;
                Reference reference = sideSheetBehavior.s;
                // s is weak and may already be cleared, in which case no margins are updated.
                View view2 = reference != null ? (View) reference.get() : null;
                if (view2 != null) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view2.getLayoutParams();
                    if (marginLayoutParams != null) {
                        // c.c0 fills the params from the sheet's current left and right;
                        // setLayoutParams is needed so the change is laid out again.
                        sideSheetBehavior.c.c0(marginLayoutParams, view.getLeft(), view.getRight());
                        view2.setLayoutParams(marginLayoutParams);
                    }
                }
                Set callbacks = sideSheetBehavior.x;
                if (!callbacks.isEmpty()) {
                    sideSheetBehavior.c.g(i);
                    Iterator it = callbacks.iterator();
                    if (it.hasNext()) {
                        throw IteratorErrors.forElement(it);
                    }
                }
                return;
        }
    }

    @Override
    public final void onViewReleased(View view, float f, float f2) {
        // Defaults before the branches override them: 4 for modes 0 and 1, 3 for the side sheet.
        // Mode 0 hands its result to P, mode 1 to h and the side sheet to z.
        int state = 4;
        int sideSheetState = 3;
        switch (this.mode) {
            case 0:
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) this.target;
                // A negative f2 gives 3 when d is set or the top is at or above H, otherwise 6;
                // example: H 500 with top 700 gives 6, top 300 gives 3.
                if (f2 < 0.0f) {
                    if (!bottomSheetBehavior.d) {
                        int top = view.getTop();
                        SystemClock.uptimeMillis();
                        if (top > bottomSheetBehavior.H) {
                            state = 6;
                        } else {
                            state = 3;
                        }
                    } else {
                        state = 3;
                    }
                } else if (bottomSheetBehavior.L && bottomSheetBehavior.O(view, f2)) {
                    // Reached when L is set and O(view, f2) holds. If |f2| exceeds |f| and f2
                    // exceeds the behaviour's own field f, the result is 5 at once. Otherwise a
                    // top below the midpoint of F() and Z also gives 5. A top at or above it gives
                    // 3 when d is set or F() is nearer than H, and 6 when H is nearer.
                    if (!(Math.abs(f) < Math.abs(f2)) || !(f2 > bottomSheetBehavior.f)) {
                        int top = view.getTop();
                        int parentHeight = bottomSheetBehavior.Z;
                        if (top <= (bottomSheetBehavior.F() + parentHeight) / 2) {
                            if (bottomSheetBehavior.d
                                    || Math.abs(view.getTop() - bottomSheetBehavior.F()) < Math.abs(view.getTop() - bottomSheetBehavior.H)) {
                                state = 3;
                            } else {
                                state = 6;
                            }
                        } else {
                            state = 5;
                        }
                    } else {
                        state = 5;
                    }
                } else if (f2 != 0.0f && !(Math.abs(f) > Math.abs(f2))) {
                    // Reached for a nonzero f2 whose magnitude is at least |f|: the result stays 4
                    // unless d is clear and the top is nearer H than J, which gives 6.
                    if (!bottomSheetBehavior.d) {
                        int top = view.getTop();
                        if (Math.abs(top - bottomSheetBehavior.H) < Math.abs(top - bottomSheetBehavior.J)) {
                            state = 6;
                        }
                    }
                } else {
                    // With zero f2 or a larger |f|, position alone decides; example with d clear,
                    // H 500, J 900 and top 600: distances 100 and 300, so 6.
                    int top = view.getTop();
                    if (bottomSheetBehavior.d) {
                        if (Math.abs(top - bottomSheetBehavior.G) < Math.abs(top - bottomSheetBehavior.J)) {
                            state = 3;
                        }
                    } else {
                        int halfExpandedOffset = bottomSheetBehavior.H;
                        if (top >= halfExpandedOffset) {
                            if (Math.abs(top - halfExpandedOffset) < Math.abs(top - bottomSheetBehavior.J)) {
                                state = 6;
                            }
                        } else if (top >= Math.abs(top - bottomSheetBehavior.J)) {
                            state = 6;
                        } else {
                            state = 3;
                        }
                    }
                }
                bottomSheetBehavior.P(view, state, true);
                return;
            case 1:
                ListItemLayout listItemLayout = (ListItemLayout) this.target;
                if (listItemLayout.g != null && listItemLayout.i()) {
                    int left = view.getLeft();
                    int restingLeft = listItemLayout.f;
                    // A card resting exactly at f picks nothing, and h is not called.
                    if (left != restingLeft) {
                        // Gravity 3 means the card moved right and uses the start layout h; 5
                        // means a left move with the end layout i. A missing layout skips the
                        // release entirely.
                        int gravity = left > restingLeft ? 3 : 5;
                        ListItemRevealLayout listItemRevealLayout = gravity == 3 ? listItemLayout.h : listItemLayout.i;
                        if (listItemRevealLayout != null) {
                            PathInterpolator pathInterpolator = ListItemLayout.p;
                            // If j rejects the gravity, the card goes to 3 regardless of f.
                            if (listItemLayout.j(gravity)) {
                                // Velocity is measured towards the revealed side
                                if (gravity != 3) {
                                    f = -f;
                                }
                                int openLeft = listItemLayout.c(gravity);
                                int swipedLeft = listItemLayout.d(gravity);
                                boolean primarySwipe = listItemRevealLayout.getPrimaryActionSwipeMode() != 0;
                                boolean fullSwipe = listItemRevealLayout.getPrimaryActionSwipeMode() == 2;
                                // Beyond 500 either way, direction decides. A positive value gives
                                // 5 for a primary-swipe layout unless n is 3 and the swipe is not
                                // full. A negative value gives 3 unless n is 5 and the swipe is
                                // not full. Anything else stays 4.
                                if (f > 500.0f) {
                                    if (primarySwipe && (listItemLayout.n != 3 || fullSwipe)) {
                                        state = 5;
                                    }
                                } else if (f < -500.0f) {
                                    if (fullSwipe || listItemLayout.n != 5) {
                                        state = 3;
                                    }
                                } else if (!primarySwipe || Math.abs(left - swipedLeft) >= Math.abs(left - openLeft)) {
                                    // Slower releases go by position, and a primary-swipe card
                                    // nearer swipedLeft than openLeft gives 5. Otherwise the
                                    // target is swipedLeft for a full swipe and openLeft for the
                                    // rest; the result is 3 when the card is no closer to the
                                    // target than to a(listItemLayout). Example without primary
                                    // swipe, openLeft 200 and a() at 0: left 50 gives 3, left 150
                                    // stays 4.
                                    if (Math.abs(left - (primarySwipe && fullSwipe ? swipedLeft : openLeft))
                                            >= Math.abs(left - ListItemLayout.a(listItemLayout))) {
                                        state = 3;
                                    } else if (primarySwipe && fullSwipe) {
                                        state = 5;
                                    }
                                } else {
                                    state = 5;
                                }
                            } else {
                                state = 3;
                            }
                            listItemLayout.h(listItemLayout.g, state, gravity);
                        }
                    }
                }
                return;
            default:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.target;
                // If H(f) holds, the result stays 3. Otherwise, when W(view, f) holds, 5 needs
                // J(f, f2) or I(view). When W does not hold, a zero f or a non-dominant one goes
                // by position, and a dominant nonzero f gives 5.
                if (!sideSheetBehavior.c.H(f)) {
                    if (sideSheetBehavior.c.W(view, f)) {
                        if (sideSheetBehavior.c.J(f, f2) || sideSheetBehavior.c.I(view)) {
                            sideSheetState = 5;
                        }
                    } else if (f == 0.0f || !(Math.abs(f) > Math.abs(f2))) {
                        int sheetLeft = view.getLeft();
                        // Example: s() 0, u() 300 and left 200 give 200 against 100, so 5; left
                        // 100 stays 3. Ties go to 5.
                        if (Math.abs(sheetLeft - sideSheetBehavior.c.s()) >= Math.abs(sheetLeft - sideSheetBehavior.c.u())) {
                            sideSheetState = 5;
                        }
                    } else {
                        sideSheetState = 5;
                    }
                }
                sideSheetBehavior.z(view, sideSheetState, true);
                return;
        }
    }

    @Override
    public final boolean tryCaptureView(View view, int i) {
        switch (this.mode) {
            case 0:
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) this.target;
                int state = bottomSheetBehavior.R;
                // No capture while R is 1 or k0 is set.
                if (state != 1 && !bottomSheetBehavior.k0) {
                    // With R at 3 and pointer i equal to h0_2, the capture is refused if the
                    // scrolling child can still scroll up. That child is j0 when g is set,
                    // otherwise the first weak entry in d0.
                    if (state == 3 && bottomSheetBehavior.h0_2 == i) {
                        boolean useSingleChild = bottomSheetBehavior.g;
                        View view2 = null;
                        if (useSingleChild) {
                            Reference reference = bottomSheetBehavior.j0;
                            if (reference != null) {
                                view2 = (View) reference.get();
                            }
                        } else {
                            ArrayList arrayList = bottomSheetBehavior.d0;
                            if (!arrayList.isEmpty()) {
                                view2 = (View) ((WeakReference) arrayList.get(0)).get();
                            }
                        }
                        if (view2 != null && view2.canScrollVertically(-1)) {
                            return false;
                        }
                    }
                    SystemClock.uptimeMillis();
                    Reference reference2 = bottomSheetBehavior.a0;
                    // Only the view held in a0 can be captured; a cleared reference refuses.
                    if (reference2 != null && reference2.get() == view) {
                        return true;
                    }
                }
                return false;
            case 1:
                ListItemLayout listItemLayout = (ListItemLayout) this.target;
                ListItemCardView listItemCardView = listItemLayout.g;
                // A null card, or one with s set, passes the card and pointer id to c.c as long as
                // i() holds; this branch returns false on every path.
                if ((listItemCardView == null || listItemCardView.s) && listItemLayout.i()) {
                    ListItemCardView cardView = listItemLayout.g;
                    if (cardView != null) {
                        listItemLayout.c.c(cardView, i);
                    }
                }
                return false;
            default:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.target;
                // The side sheet is captured only when j is not 1 and only for the view held in r.
                if (sideSheetBehavior.j != 1) {
                    Reference reference3 = sideSheetBehavior.r;
                    if (reference3 != null && reference3.get() == view) {
                        return true;
                    }
                }
                return false;
        }
    }

    @Override
    public final int clampViewPositionHorizontal(View view, int i) {
        switch (this.mode) {
            case 0:
                // Bottom sheets never move sideways.
                return view.getLeft();
            case 1:
                ListItemLayout listItemLayout = (ListItemLayout) this.target;
                // Without a card, or with i() false, the left is pinned to 0 rather than to f.
                if (listItemLayout.g == null || !listItemLayout.i()) {
                    return 0;
                }
                ListItemCardView listItemCardView = listItemLayout.g;
                // The card's left may range from f minus (overshoot plus end width) up to f plus
                // (overshoot plus start width), and a side without a reveal layout stops at f.
                // Example: f 0, overshoot 20, end width 120, no start layout: -200 clamps to -140
                // and 30 clamps to 0.
                int maxLeft = listItemLayout.f;
                int minLeft;
                ListItemRevealLayout endReveal = listItemLayout.i;
                if (endReveal != null) {
                    int width = getRevealedWidthWithMargins(endReveal);
                    minLeft = listItemLayout.f - (listItemCardView.getSwipeMaxOvershoot() + width);
                } else {
                    minLeft = maxLeft;
                }
                ListItemRevealLayout startReveal = listItemLayout.h;
                if (startReveal != null) {
                    int width = getRevealedWidthWithMargins(startReveal);
                    maxLeft = listItemLayout.f + (listItemCardView.getSwipeMaxOvershoot() + width);
                }
                return Math.max(minLeft, Math.min(i, maxLeft));
            default:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.target;
                return AnimatorUtils.clamp(i, sideSheetBehavior.c.w(), sideSheetBehavior.c.v());
        }
    }
}
