/*
 * Packs several unrelated deferred UI and billing steps into one Runnable. The constructor stores
 * two untyped objects and a kind code, and run() switches on that code, casts both objects to the
 * types that case needs and acts on them. The cases show a restore hint bar, style the input
 * suggestion view, switch or refresh keyboards, rebuild editor markers, count ignored hints, open
 * the soft keyboard, apply purchase and price results, and capture keyboard snapshots. Some cases
 * take a one-element boolean array as a done flag, and case 14 wraps another DeferredAction so
 * that it runs only while that flag is unset.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;


import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;
import de.welvelia.calctape.activities.main.CalcTapeActivity;
import de.welvelia.calctape.editor.Editor;
import de.welvelia.calctape.jni.CalcTapeKeyboardView;
import de.welvelia.calctape.keyboard.CalcTapeToolbar;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs one of several small deferred actions, selected by {@code kind},
 * on the two objects it was created with.
 */
public final class DeferredAction implements Runnable {
    
    /**
     * Selects the branch in run(); codes with no case there, such as 6 and 12, make run() do
     * nothing.
     */
    public final byte kind;
    /**
     * Both objects are cast in run() to the types the chosen kind expects, so a mismatched object
     * throws ClassCastException when the action runs, not when it is built.
     */
    public final Object target;
    public final Object extra;

    public DeferredAction(Object target, Object extra, byte kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (kind) {
            
            case 1:
                // Wayback restore snackbar
                CalcTapeActivity activity78 = (CalcTapeActivity) target;
                SharedPreferences prefs78 = (SharedPreferences) extra;
                // Nothing happens if the activity is finishing or the fragment layout is missing
                // or detached. The pending preference is cleared only after these checks pass, so
                // a skipped run leaves the hint pending for a later attempt.
                if (!activity78.isFinishing()) {
                    View anchor78 = activity78.findViewById(R.id.fragLayout);
                    if (anchor78 != null && anchor78.isAttachedToWindow()) {
                        prefs78.edit().putBoolean("modern_design_wayback_pending", false).apply();
                        HintBar b = new HintBar(activity78);
                        b.text = activity78.getString(R.string.wayback_restore_snack);
                        // The bar's duration is 8000, and its action button runs a
                        // RestoreConfirmListener of kind 6 on this activity.
                        b.duration = 8000;
                        String label = activity78.getString(R.string.menu_operations_clear_memory);
                        RestoreConfirmListener confirm = new RestoreConfirmListener(activity78, (byte) 6);
                        b.actionText = label;
                        b.actionListener = confirm;
                        b.show(anchor78, 1);
                    }
                }
                break;
                
            case 2:
                // Input suggestion view styling
                AppCompatActivity activity2 = (CalcTapeActivity) target;
                View suggestLayout79 = (LinearLayout) extra;
                TextView suggest79 = (TextView) activity2.findViewById(R.id.inputSuggest);
                if (suggest79 != null) {
                    // Horizontal padding is 8dp and vertical padding is 4dp, both converted to
                    // pixels for this activity's display density.
                    int pX79 = KeyboardHelper.dpToPixels(8.0F, activity2), pY79 = KeyboardHelper.dpToPixels(4.0F, activity2);
                    suggest79.setPadding(pX79, pY79, pX79, pY79);
                    KeyboardHelper.styleButtonBackground(suggest79, ThemeColors.keyColor, 0);
                    suggest79.setMaxLines(1);
                    suggest79.setEllipsize(TextUtils.TruncateAt.END);
                    suggest79.setGravity(Gravity.CENTER);
                    // Text shrinks uniformly from 14sp down to 9sp in 1sp steps so it fits the
                    // single ellipsized line.
                    suggest79.setAutoSizeTextTypeUniformWithConfiguration(
                        9,
                        14, 
                        1,
                        TypedValue.COMPLEX_UNIT_SP);
                    LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) suggest79.getLayoutParams();
                    suggest79.setLayoutParams(p);
                    // Each suggestion takes a quarter of the suggestion layout's current width.
                    // With rounded buttons the right gap is subtracted: a 1080px layout and an
                    // 18px gap give 270 - 18 = 252px. Without them the width is 270px and there
                    // are no margins.
                    if (KeyboardHelper.useRoundedButtons()) {
                        int gap79 = KeyboardHelper.dpToPixels(6.0F, activity2);
                        p.leftMargin = 0;
                        p.rightMargin = gap79;
                        p.topMargin = KeyboardHelper.dpToPixels(4.0F, activity2);
                        p.bottomMargin = KeyboardHelper.dpToPixels(4.0F, activity2);
                        p.width = suggestLayout79.getWidth() / 4 - p.rightMargin;
                    } else {
                        p.leftMargin = p.rightMargin = 0;
                        p.topMargin = p.bottomMargin = 0;
                        p.width = suggestLayout79.getWidth() / 4;
                    }
                    // Reassigning the params after editing them makes the view request a new
                    // layout with the changed margins and width.
                    suggest79.setLayoutParams(p);
                }
                break;
                
            case 3:
                // Runs the snapshot callback only while the flag is still false; once the flag is
                // set, this posted copy does nothing.
                boolean[] ref16 = (boolean[]) target;
                KeyboardSnapshotStep callback16 = (KeyboardSnapshotStep) extra;
                if (!ref16[0]) {
                    callback16.run();
                }
                break;
                
            case 4:
                // Show the keyboard matching the given state
                Editor editor114 = (Editor) target;
                KeyboardState state114 = (KeyboardState) extra;
                // The state is recorded before any keyboard is shown. Ordinals other than 1, 3 and
                // 4 only record it and switch nothing.
                editor114.setLastVisibleKeyboard(state114);
                switch (state114.ordinal()) {
                    case 1:
                        editor114.showKeyboardK1();
                        break;
                    case 3:
                        editor114.showKeyboardK2();
                        break;
                    case 4:
                        editor114.showKeyboardNav();
                        break;
                }
                break;
                
            case 5:
                // The keyboard state is read from the editor when the action runs, so the toolbar
                // matches the state at that moment rather than when the action was posted.
                KeyboardHelper.updateToolbarButtons((CalcTapeToolbar) target, ((Editor) extra).getKeyboardState());
                break;
                
            case 7:
                // Rebuild the editor's markers from the given texts
                Editor editor7 = (Editor) target;
                ArrayList<String> holders16 = (ArrayList<String>) extra;
                ArrayList<DropdownItem> markers = editor7.markers;
                editor7.clearMarkers();
                if (!holders16.isEmpty()) {
                    for (String holder16 : holders16) {
                        // Null and empty strings are skipped, and each kept string becomes a
                        // marker with position -1.
                        if (holder16 != null && !holder16.isEmpty()) {
                            DropdownItem marker = new DropdownItem();
                            marker.position = -1;
                            marker.title = holder16;
                            markers.add(marker);
                        }
                    }
                    // Selection and scroll follow-up is armed only if at least one marker was
                    // added. When every string was blank, the editor is left with its markers
                    // cleared and no layout listener.
                    if (!markers.isEmpty()) {
                        editor7.restoreFocusPending = true;
                        editor7.pendingSelect = true;
                        editor7.pendingScroll = true;
                        editor7.selectionLayoutListener = new SelectionLayoutListener(editor7);
                        editor7.getViewTreeObserver().addOnGlobalLayoutListener(editor7.selectionLayoutListener);
                        editor7.updateMarkers();
                        // The same editor task runs three times, at 50, 250 and 750 ms after
                        // posting.
                        editor7.postDelayed(new EditorTask(editor7, (byte) 1), 50L);
                        editor7.postDelayed(new EditorTask(editor7, (byte) 1), 250L);
                        editor7.postDelayed(new EditorTask(editor7, (byte) 1), 750L);
                    }
                }
                break;
                
            case 8:
                // Count how often a feature hint was ignored
                TipManager prefsHolder8 = (TipManager) target;
                Enum<?> holder8 = (Enum<?>) extra;
                // The counter key is the enum constant's name with an ignored_ prefix, so a
                // constant named X gives ignored_X. A missing key reads as 0, so the first ignore
                // stores 1.
                String countKey8 = "ignored_" + holder8.name();
                prefsHolder8.prefs.edit().putInt(countKey8, prefsHolder8.prefs.getInt(countKey8, 0) + 1).apply();
                break;
                
            case 9:
                MessageDialog dlg = (MessageDialog) target;
                EditText et = (EditText) extra;
                InputMethodManager imm = (InputMethodManager) dlg.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // No keyboard is requested when the input method service is unavailable.
                if (imm != null) imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
                break;
                
            case 10:
                // Purchase reported by Play
                InAppFragment fragment10 = (InAppFragment) target;
                Purchase paymentHolder10 = (Purchase) extra;
                
                // A detached fragment or a missing billing store ends the case without handling
                // the purchase.
                if (!fragment10.isAdded()) {
                    break;
                }
                BillingStore store10 = fragment10.billingClient;
                if (store10 == null) {
                    break;
                }
                store10.handlePurchase(paymentHolder10);
                // The purchase token is stored app-wide for every handled purchase, even when
                // features were already unlocked.
                CalcTapeApp.purchaseToken = paymentHolder10.getPurchaseToken();
                
                // The unlock path runs only while the app-wide unlocked flag is still false, so
                // later reports of a purchase skip it.
                if (!CalcTapeApp.featuresUnlocked) {
                    CommonUtils.logInfoBilling("Play reports a purchase this device did not know about - unlocking Pro.");
                    fragment10.activatePro2(true);
                    Activity act10 = fragment10.getActivity();
                    if (act10 != null) {
                        // Variable limits are lifted with -1 and read-only mode is turned off only
                        // when an editor with a calc pad exists. The options menu is rebuilt
                        // whenever an activity is present.
                        if (fragment10.editor != null && fragment10.editor.getCalcPad() != null) {
                            fragment10.editor.getCalcPad().setMaxVariables(-1);
                            fragment10.editor.setReadOnlyMode(false);
                        }
                        act10.invalidateOptionsMenu();
                    }
                }
                break;
                
            case 11:
                // Price lookup result
                InAppFragment fragment11 = (InAppFragment) target;
                ProductDetails sku11 = (ProductDetails) extra;
                // The menu is refreshed whenever the fragment is attached, even when the product
                // details are null and no price is stored.
                if (fragment11.isAdded() && fragment11.getActivity() != null) {
                    if (sku11 != null && fragment11.billingClient != null) {
                        // The price falls back to a dash when the store holds no product info or
                        // no one-time offer; otherwise it is the formatted price from the store's
                        // productInfo. The same string goes to the static cache and to the
                        // const_pref_price preference.
                        String val11 = "-";
                        ProductDetails details11 = fragment11.billingClient.productInfo;
                        ProductDetails.OneTimePurchaseOfferDetails info11 = details11 != null ? details11.getOneTimePurchaseOfferDetails() : null;
                        if (info11 != null) {
                            val11 = info11.getFormattedPrice();
                        }
                        CalcTapeActivity.priceCache = val11;
                        if (fragment11.preferences != null) fragment11.preferences.edit().putString("const_pref_price", val11).apply();
                    }
                    fragment11.getActivity().invalidateOptionsMenu();
                }
                break;
                
            case 13:
                // Keyboard snapshot cache generation
                boolean[] done13 = (boolean[]) target;
                Editor editor = (Editor) extra;
                if (!done13[0]) {
                    // The flag is set first, so any later run with the same array skips both the
                    // capture and the generation.
                    done13[0] = true;
                    // Capture the currently shown keyboard into the snapshot cache
                    FrameLayout container13 = editor.getRootView().findViewById(R.id.keyboardContainer);
                    if (container13 != null && container13.getChildCount() != 0) {
                        View currentView13 = container13.getChildAt(container13.getChildCount() - 1);
                        // The topmost child is captured only if it is not an ImageView and has a
                        // nonzero size, which excludes views that have not yet been laid out.
                        if (!(currentView13 instanceof ImageView) && currentView13.getWidth() > 0
                            && currentView13.getHeight() > 0) {
                            String segId13 = KeyboardHelper.loadActiveSegment();
                            if (segId13 != null && !segId13.isEmpty()) {
                                if (KeyboardHelper.loaded) container13.setBackground(null);
                                HashMap<String, Bitmap> shots13 = KeyboardHelper.pendingSnapshots;
                                Bitmap cached13 = shots13.get(segId13);
                                // Any earlier bitmap for this segment is recycled before it is
                                // replaced, which releases its pixel memory right away. For scale,
                                // a 1080x800 ARGB_8888 capture at 4 bytes a pixel holds 3,456,000
                                // bytes.
                                if (cached13 != null && !cached13.isRecycled()) cached13.recycle();
                                Bitmap bitmap13 = Bitmap.createBitmap(
                                    currentView13.getWidth(), currentView13.getHeight(),
                                    Bitmap.Config.ARGB_8888);
                                Canvas canvas13 = new Canvas(bitmap13);
                                currentView13.draw(canvas13);
                                shots13.put(segId13, bitmap13);
                                // When the loaded flag was set, the container background was
                                // cleared above. Here the captured view is made visible and the
                                // flag is reset, so this happens only once.
                                if (KeyboardHelper.loaded) {
                                    currentView13.setVisibility(View.VISIBLE);
                                    KeyboardHelper.loaded = false;
                                }
                            }
                        }
                    }
                    // Generate snapshots for K1, K2, NAV if missing
                    HashMap<String, Bitmap> map13 = KeyboardHelper.pendingSnapshots;
                    // Generation starts only if any of the K1, K2 or NAV entries is missing. The
                    // generatingSnapshot flag is raised first, and the active segment id and
                    // current keyboard view are passed along with start index 0 into the paired
                    // names and layout ids.
                    if (!map13.containsKey("K1") || !map13.containsKey("K2") || !map13.containsKey("NAV")) {
                        FrameLayout container132 = editor.getRootView().findViewById(R.id.keyboardContainer);
                        if (container132 != null) {
                            KeyboardHelper.generatingSnapshot = true;
                            String savedId = KeyboardHelper.loadActiveSegment();
                            CalcTapeKeyboardView savedView = KeyboardHelper.currentKeyboardView;
                            KeyboardHelper.generateSnapshot(
                                editor, container132,
                                new String[]{"K1", "K2", "NAV"},
                                new String[]{"_system_phone_memory_4x6", "_system_phone_function_4x5",
                                    "_system_phone_textnav_5x4"},
                                0, savedId, savedView);
                        }
                    }
                }
                break;
                
            case 14:
                boolean[] done14 = (boolean[]) target;
                // Runs the wrapped action only while the flag is false, so setting the array
                // element cancels an action that has already been posted.
                DeferredAction updateAction14 = (DeferredAction) extra;
                if (!done14[0]) {
                    updateAction14.run();
                }
                break;
                
        }
    }
    
}
