package de.welvelia.calctape.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import de.welvelia.calctape.R;
import de.welvelia.calctape.activities.main.CalcTapeActivity;
import de.welvelia.calctape.editor.Editor;

import unnamed.KeyboardHelper;
import unnamed.KeyboardState;
import unnamed.KeyboardSwipeHost;
import unnamed.ToolbarResizeHandler;
import unnamed.ToolbarSwipeListener;
import unnamed.VerticalSwipeListener;
import unnamed.ToolbarResizeListener;
import unnamed.ToolbarSwipeCallback;

/**
 * This Toolbar intercepts the system keyboard swipes and handles the keyboard
 * switch in the onTouchEvent of the SoftKeyboard Toolbar.
 */
public class CalcTapeToolbar extends LinearLayout {
    public ToolbarSwipeCallback swipeListener;
    public float touchStartY = 0f;
    public float touchStartX = 0f;
    public long touchStartTime = 0;
    // Vertical distance in pixels that starts a resize
    private static final float SWIPE_THRESHOLD = 30f;
    // Time (ms) separating a slow resize drag from a fast keyboard swipe
    private static final long SWIPE_TIME_MAX = 300;
    // Horizontal swipe threshold for system keyboard layout switching
    private static final float H_SWIPE_THRESHOLD = 80f;
    /**
     * keyboardSwitched, swipeStarted and resizing each lock the gesture into one mode until the
     * next ACTION_DOWN.
     */
    public boolean keyboardSwitched = false;
    public boolean swipeStarted = false;

    public CalcTapeToolbar(Context context) {
        super(context);
    }

    public CalcTapeToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSwipeListener verticalSwipeListener;
    public ToolbarResizeListener resizeListener;
    public boolean resizing = false;

    /**
     * The toolbar can be resized in portrait mode.
     * We intercept touch downs and decide if it is a resize swipe or not depending on
     * the movement and swipe speed.
     * After the first moves we either move the bar or that gesture is handed to the buttons
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Stops ancestors from intercepting, so this toolbar sees the rest of the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
            touchStartY = event.getY();
            touchStartX = event.getX();
            touchStartTime = SystemClock.uptimeMillis();
            // Reset for each gesture; the MOVE branch below runs only while all three are false.
            keyboardSwitched = false;
            swipeStarted = false;
            resizing = false;
        }

        // Detect a slow vertical drag for resizing (portrait), a fast vertical swipe for
        // showing/hiding the keyboard or a horizontal swipe for switching the keyboard layout
        if (event.getAction() == MotionEvent.ACTION_MOVE && !keyboardSwitched && !swipeStarted && !resizing) {
            float absYDiff = Math.abs(event.getY() - touchStartY);
            float absXDiff = Math.abs(event.getX() - touchStartX);
            long duration = SystemClock.uptimeMillis() - touchStartTime;
            // A resize needs portrait, more than 30 px of vertical travel, at least 300 ms
            // elapsed, and more vertical than horizontal motion.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && absYDiff > SWIPE_THRESHOLD && duration >= SWIPE_TIME_MAX && absYDiff > absXDiff) {
                resizing = true;
                if (resizeListener != null) {
                    float rawY = event.getRawY();
                    // The listener is cast to ToolbarResizeHandler, so any other implementation
                    // throws ClassCastException here.
                    ToolbarResizeHandler handler = (ToolbarResizeHandler) resizeListener;
                    handler.startRawY = rawY;
                    // Start heights are captured here; onTouchEvent computes new heights as
                    // offsets from them.
                    handler.startHeight = handler.resizedView.getHeight();
                    View sibling = handler.activity.findViewById(R.id.main_area);
                    // A sibling height of 0 makes onTouchEvent consume moves without resizing.
                    handler.siblingStartHeight = sibling != null ? sibling.getHeight() : 0;
                    // Consume this event so the resize starts from the next MOVE
                    return true;
                }
            }
            else {
                // A vertical move longer than the toolbar height within 300 ms is a fast swipe and
                // falls through to the keyboard toggle. Everything else is checked for a
                // horizontal swipe.
                if (!(absYDiff > getHeight()) || duration >= SWIPE_TIME_MAX) {
                    // A horizontal swipe needs more than 80 px and at least twice the vertical
                    // travel, for example 100 px across with 40 px down.
                    if (absXDiff > H_SWIPE_THRESHOLD && absXDiff > absYDiff * 2.0F) {
                        // Horizontal swipe: intercept for keyboard layout switching
                        swipeStarted = true;
                        return true;
                    }
                    // Not a swipe, let the buttons handle it normally
                    return false;
                }
                // Set before acting, so later MOVE events of this gesture skip detection.
                keyboardSwitched = true;
                if (verticalSwipeListener != null) {
                    KeyboardSwipeHost host = (KeyboardSwipeHost) verticalSwipeListener;
                    // A downward swipe hides any visible keyboard. An upward swipe restores one
                    // only when none is visible.
                    if (event.getY() > touchStartY) {
                        Editor editor = host.editor;
                        if (editor.getKeyboardState() != KeyboardState.NO_KEYBOARD_VISIBLE) {
                            editor.setAnimateNextKeyboardChange(true);
                            editor.hideKeyboard();
                            return true;
                        }
                    }
                    else {
                        Editor editor = host.editor;
                        if (editor.getKeyboardState() == KeyboardState.NO_KEYBOARD_VISIBLE) {
                            editor.setAnimateNextKeyboardChange(true);
                            editor.restoreKeyboard();
                        }
                    }
                }
            }
            // Returning true intercepts: children receive ACTION_CANCEL and later events go to
            // onTouchEvent.
            return true;
        }
        return false;
    }

    /**
     * Once onInterceptTouchEvent returned true we arrive here for every touch event.
     * We therefore do not distribute the event to the child views,
     * we switch the keyboard on up touch only,
     * and keeping the event here for all other events.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (resizing) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (resizeListener != null) {
                    float rawY = event.getRawY();
                    ToolbarResizeHandler handler = (ToolbarResizeHandler) resizeListener;
                    View resizedView = handler.resizedView;
                    int siblingStartHeight = handler.siblingStartHeight;
                    // Zero means no sibling was found when the gesture started, so the move is
                    // consumed without resizing.
                    if (siblingStartHeight != 0) {
                        // Dragging up gives a negative delta, which grows the resized view and
                        // shrinks the sibling by the same amount, so their sum stays constant.
                        int delta = (int) (rawY - handler.startRawY);
                        int newHeight = handler.startHeight - delta;
                        int siblingHeight = siblingStartHeight + delta;
                        // Both views keep at least 80 dp; at density 2.75 that is 220 px.
                        int minHeight = (int) (handler.activity.getResources().getDisplayMetrics().density * 80.0F);
                        // Clamping either side moves the difference to the other side, so the
                        // total height is preserved.
                        if (newHeight < minHeight) {
                            siblingHeight = handler.siblingStartHeight + handler.startHeight - minHeight;
                            newHeight = minHeight;
                        }
                        if (siblingHeight < minHeight) {
                            newHeight = handler.siblingStartHeight + handler.startHeight - minHeight;
                            siblingHeight = minHeight;
                        }
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) resizedView.getLayoutParams();
                        // With height 0, LinearLayout sizes the view by weight; for example, 600 /
                        // 400 gives a weight of 1.5.
                        layoutParams.weight = (float) newHeight / siblingHeight;
                        layoutParams.height = 0;
                        resizedView.requestLayout();
                        return true;
                    }
                }
            }
            else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                resizing = false;
                if (resizeListener != null) {
                    ToolbarResizeHandler handler = (ToolbarResizeHandler) resizeListener;
                    float weight = ((LinearLayout.LayoutParams) handler.resizedView.getLayoutParams()).weight;
                    // Store the size as a percentage between 20 and 80
                    int ratio = Math.max(20, Math.min(80, Math.round(100.0F * weight / (weight + 1.0F))));
                    CalcTapeActivity activity = handler.activity;
                    // The ratio is stored per orientation, using the orientation current at
                    // release.
                    String key = activity.getString(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                            ? R.string.pref_key_keyboard_ratio_landscape
                            : R.string.pref_key_keyboard_ratio_portrait);
                    activity.preferences.edit().putInt(key, ratio).apply();
                    activity.refreshLayout();
                    return true;
                }
            }
        }
        else if (!swipeStarted) {
            // Without an intercepted gesture, default LinearLayout handling applies.
            return super.onTouchEvent(event);
        }
        else {
            return handleUpEvent(event);
        }
        // All other events during a resize are consumed.
        return true;
    }

    /**
     * User has released the touch screen, we switch the keyboard layout.
     */
    private boolean handleUpEvent(MotionEvent event) {
        // Only release or cancel acts, so a cancelled swipe switches too. Earlier events of the
        // swipe are consumed with no effect.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            swipeStarted = false;
            if (swipeListener != null) {
                // The cast requires the swipe listener to be a ToolbarSwipeListener.
                Editor editor = ((ToolbarSwipeListener) swipeListener).editor;
                if (editor.getKeyboardState() == KeyboardState.SYSTEM_KEYBOARD_VISIBLE) {
                    // Switch the system keyboard layout internally
                    String active = KeyboardHelper.loadActiveSegment();

                    // With the system keyboard up, the keyboard matching the active id is shown.
                    // Any id other than K2 or NAV goes to K1.
                    if (active.equals("K2")) {
                        KeyboardHelper.switchKeyboard(editor,
                                "K2", KeyboardState.KEYBOARD_K2_VISIBLE,
                                "_system_phone_function_4x5");
                        return true;
                    }
                    if (active.equals("NAV")) {
                        KeyboardHelper.switchKeyboard(editor,
                                "NAV", KeyboardState.KEYBOARD_NAV_VISIBLE,
                                "_system_phone_textnav_5x4");
                        return true;
                    }
                    KeyboardHelper.switchKeyboard(editor,
                            "K1", KeyboardState.KEYBOARD_K1_VISIBLE,
                            "_system_phone_memory_4x6");
                    return true;
                }
                // In any other keyboard state the swipe brings up the system keyboard.
                editor.showSystemKeyboard();
            }
        }
        return true;
    }

    public void setOnToolbarSwipeListener(ToolbarSwipeCallback swipeListener) {
        this.swipeListener = swipeListener;
    }

    public void setOnToolbarVerticalSwipeListener(VerticalSwipeListener verticalSwipeListener) {
        this.verticalSwipeListener = verticalSwipeListener;
    }

    public void setOnToolbarResizeListener(ToolbarResizeListener resizeListener) {
        this.resizeListener = resizeListener;
    }
}
