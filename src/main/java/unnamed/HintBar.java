/*
 * Builds the bubble in code from the public fields, shows it by an anchor, and closes it by timer,
 * action tap or outside touch. show reads the fields once, so they must be set before it is
 * called. Only show assigns window, so run and onClick depend on show having run first. Every
 * close goes through the popup's dismiss, which calls onDismiss.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A tip bubble with an optional action, shown by an anchor view; it closes itself after
 * {@link #duration} ms, and runs {@link #dismissListener} whenever it closes.
 */
public final class HintBar implements Runnable, View.OnClickListener, PopupWindow.OnDismissListener {
    public final Context context;
    public String text;
    public int duration;
    public String actionText;
    public Runnable actionListener;
    public Runnable dismissListener;
    public PopupWindow window;

    public HintBar(Context context) {
        this.context = context;
    }

    /** Position 1 shows the bar below the anchor, any other value over the anchor's bottom edge. */
    public void show(View anchor, int position) {
        // 12 dp in pixels, for example 36 px at density 3. The same value spaces the action label
        // and, times four, lifts the bar above the anchor's bottom edge.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad, pad, pad);
        // ARGB with alpha 0xEE, a nearly opaque dark grey.
        bar.setBackgroundColor(0xEE323232);
        TextView message = new TextView(context);
        message.setText(text);
        message.setTextColor(Color.WHITE);
        bar.addView(message);
        if (actionText != null) {
            TextView action = new TextView(context);
            action.setText(actionText);
            action.setTextColor(Color.WHITE);
            action.setTypeface(Typeface.DEFAULT_BOLD);
            action.setPadding(pad, 0, 0, 0);
            action.setOnClickListener(this);
            bar.addView(action);
        }
        window = new PopupWindow(bar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setOutsideTouchable(true);
        window.setOnDismissListener(this);
        if (position == 1) {
            window.showAsDropDown(anchor);
        } else {
            window.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, pad * 4);
        }
        if (duration > 0) {
            // The timer is posted on the anchor and runs after duration ms. The isShowing check in
            // run makes a late timer harmless if the bar has already closed.
            anchor.postDelayed(this, duration);
        }
    }

    @Override
    public void run() {
        if (window.isShowing()) window.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means dismissListener runs before the action listener.
        window.dismiss();
        if (actionListener != null) actionListener.run();
    }

    @Override
    public void onDismiss() {
        if (dismissListener != null) dismissListener.run();
    }
}
