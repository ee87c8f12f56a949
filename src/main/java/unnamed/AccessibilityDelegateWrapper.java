/*
 * Wraps a platform View.AccessibilityDelegate and forwards each accessibility callback to it, so
 * behaviour defaults to whatever that delegate does. The adapter field is built once, in the
 * constructor, from this wrapper. performAccessibilityAction adds two layers on top of forwarding:
 * custom commands stored in a view tag are tried before the delegate, and a clickable-span action
 * is tried after it when neither has handled the request. Node info and node providers cross the
 * boundary in wrapper types, unwrapped on the way in and wrapped on the way out.
 */
package unnamed;

import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeProvider;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class AccessibilityDelegateWrapper {
    /**
     * Shared plain delegate used by the no-argument constructor, giving the platform's default
     * handling for every forwarded call.
     */
    public static final View.AccessibilityDelegate DEFAULT_DELEGATE = new View.AccessibilityDelegate();
    public final AccessibilityDelegateAdapter adapter;
    public final View.AccessibilityDelegate delegate;

    public AccessibilityDelegateWrapper() {
        this(DEFAULT_DELEGATE);
    }

    public AccessibilityDelegateWrapper(View.AccessibilityDelegate accessibilityDelegate) {
        this.delegate = accessibilityDelegate;
        this.adapter = new AccessibilityDelegateAdapter(this);
    }

    public boolean dispatchPopulateAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        return this.delegate.dispatchPopulateAccessibilityEvent(view, accessibilityEvent);
    }

    public NodeProviderWrapper getAccessibilityNodeProvider(View view) {
        // A new wrapper is built on every call, and null is passed through when the delegate
        // supplies no provider, so callers must handle null.
        AccessibilityNodeProvider accessibilityNodeProvider = this.delegate.getAccessibilityNodeProvider(view);
        if (accessibilityNodeProvider != null) {
            return new NodeProviderWrapper(accessibilityNodeProvider, (byte) 3);
        }
        return null;
    }

    public void onInitializeAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        this.delegate.onInitializeAccessibilityEvent(view, accessibilityEvent);
    }

    public void onInitializeAccessibilityNodeInfo(View view, NodeInfoWrapper nodeInfoWrapper) {
        // The delegate works on the platform node object, so the wrapper's info field is unwrapped
        // here.
        this.delegate.onInitializeAccessibilityNodeInfo(view, nodeInfoWrapper.info);
    }

    public void onPopulateAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        this.delegate.onPopulateAccessibilityEvent(view, accessibilityEvent);
    }

    public boolean onRequestSendAccessibilityEvent(ViewGroup viewGroup, View view, AccessibilityEvent accessibilityEvent) {
        return this.delegate.onRequestSendAccessibilityEvent(viewGroup, view, accessibilityEvent);
    }

    public boolean performAccessibilityAction(View view, int i, Bundle bundle) {
        // Tag holding the custom actions registered on the view
        List list = (List) view.getTag(2131362384);
        // A view without registered commands behaves as an empty list, so control goes straight to
        // the delegate.
        if (list == null) {
            list = Collections.EMPTY_LIST;
        }
        boolean d = false;
        for (int i2 = 0; i2 < list.size(); i2++) {
            ViewCommand viewCommand = (ViewCommand) list.get(i2);
            // Only the first command whose id equals the action is considered; the break below
            // ends the search even if that command has no action object, which leaves d false.
            if (viewCommand.getId() == i) {
                Class cls = viewCommand.argumentClass;
                ViewCommandArgument viewCommandArgument = viewCommand.command;
                if (viewCommandArgument != null) {
                    if (cls != null) {
                        try {
                            Object argument = cls.getDeclaredConstructor().newInstance();
                            if (argument == null) {
                                throw new NullPointerException();
                            }
                            // The created argument can never be used by the command
                            throw new ClassCastException();
                        } catch (Exception e) {
                            StringBuilder sb = new StringBuilder("Failed to execute command with argument class ViewCommandArgument: ");
                            sb.append(cls.getName());
                            Log.e("A11yActionCompat", sb.toString(), e);
                        }
                    }
                    // The command's own result decides whether the action counts as handled; false
                    // lets the delegate try next.
                    d = viewCommandArgument.perform(view);
                }
                break;
            }
        }
        if (!d) {
            // The delegate is consulted only when no custom command claimed the action.
            d = this.delegate.performAccessibilityAction(view, i, bundle);
        }
        // Clickable span action
        if (!d && i == 2131361816 && bundle != null) {
            // A missing span id yields -1, which is then looked up like any other key and normally
            // finds nothing.
            int i3 = bundle.getInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", -1);
            // Tag mapping span ids to the view's clickable spans
            SparseArray sparseArray = (SparseArray) view.getTag(2131362385);
            boolean z = false;
            if (sparseArray != null) {
                WeakReference weakReference = (WeakReference) sparseArray.get(i3);
                if (weakReference != null) {
                    ClickableSpan clickableSpan = (ClickableSpan) weakReference.get();
                    if (clickableSpan != null) {
                        // The span is held weakly and may have left the text since it was
                        // registered, so it is clicked only if it is still among the
                        // ClickableSpans of the view's current node text; text that is not Spanned
                        // gives no candidates.
                        CharSequence text = view.createAccessibilityNodeInfo().getText();
                        ClickableSpan[] clickableSpanArr = text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class) : null;
                        for (int i4 = 0; clickableSpanArr != null && i4 < clickableSpanArr.length; i4++) {
                            if (clickableSpan.equals(clickableSpanArr[i4])) {
                                clickableSpan.onClick(view);
                                z = true;
                                break;
                            }
                        }
                    }
                }
            }
            // The span outcome replaces d, which is already false here, so the method returns true
            // only when a span was actually clicked.
            d = z;
        }
        return d;
    }

    public void sendAccessibilityEvent(View view, int i) {
        this.delegate.sendAccessibilityEvent(view, i);
    }

    public void sendAccessibilityEventUnchecked(View view, AccessibilityEvent accessibilityEvent) {
        this.delegate.sendAccessibilityEventUnchecked(view, accessibilityEvent);
    }
}
