/*
 * Every method switches on kind. With kind 0 it forwards theme and configuration queries to the
 * wrapped state and puts each new drawable in a fresh DelegatingDrawable. With kind 1 it returns
 * the single SharedStateDrawable and otherwise falls back to the base class.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Constant state that either wraps another drawable's constant state, putting every drawable
 * it creates into a new {@link DelegatingDrawable}, or hands out one shared drawable.
 */
public final class DrawableConstantStateWrapper extends Drawable.ConstantState {

    public final Object wrapped;
    /**
     * The casts in each method depend on this pairing: a Drawable.ConstantState in wrapped for 0,
     * a SharedStateDrawable for 1.
     */
    public final byte kind; // 0 = wrapped constant state, 1 = shared drawable

    public DrawableConstantStateWrapper(Drawable.ConstantState state) {
        this.kind = 0;
        this.wrapped = state;
    }

    public DrawableConstantStateWrapper(SharedStateDrawable drawable) {
        this.kind = 1;
        this.wrapped = drawable;
    }


    @Override
    public boolean canApplyTheme() {
        switch (kind) {
            case 0:
                return ((Drawable.ConstantState) wrapped).canApplyTheme();
            default:
                // The base ConstantState reports false here.
                return super.canApplyTheme();
        }
    }

    @Override
    public int getChangingConfigurations() {
        switch (kind) {
            case 0:
                return ((Drawable.ConstantState) wrapped).getChangingConfigurations();
            default:
                return 0;
        }
    }

    @Override
    public Drawable newDrawable() {
        switch (kind) {
            case 0: {
                Drawable.ConstantState vd = (Drawable.ConstantState) wrapped;
                // The inner drawable's callback is pointed at the wrapper's callback object, so
                // invalidate and scheduling requests from the delegate reach it and not the
                // caller's drawable.
                DelegatingDrawable wrapper = new DelegatingDrawable(null);
                wrapper.delegate = vd.newDrawable();
                wrapper.delegate.setCallback(wrapper.callback);
                return wrapper;
            }
            default:
                // The same instance comes back from every call, so all users share its state.
                return (SharedStateDrawable) wrapped;
        }
    }

    @Override
    public Drawable newDrawable(Resources res) {
        switch (kind) {
            case 0: {
                Drawable.ConstantState vd = (Drawable.ConstantState) wrapped;
                DelegatingDrawable wrapper = new DelegatingDrawable(null);
                wrapper.delegate = vd.newDrawable(res);
                wrapper.delegate.setCallback(wrapper.callback);
                return wrapper;
            }
            default:
                // The base implementation calls newDrawable(), so this also yields the shared
                // instance.
                return super.newDrawable(res);
        }
    }

    @Override
    public Drawable newDrawable(Resources res, Resources.Theme theme) {
        switch (kind) {
            case 0: {
                Drawable.ConstantState vd = (Drawable.ConstantState) wrapped;
                DelegatingDrawable wrapper = new DelegatingDrawable(null);
                wrapper.delegate = vd.newDrawable(res, theme);
                wrapper.delegate.setCallback(wrapper.callback);
                return wrapper;
            }
            default:
                // The base implementation calls newDrawable(res), which ends at the same shared
                // instance.
                return super.newDrawable(res, theme);
        }
    }
}
