/*
 * Casts the wrapped target to whatever each callback needs. writeTo either calls save on the
 * CalcTapeLib with a new random UUID string (kind 7) or copies an InputStream into the file.
 * onChoice updates a layout picker's checked index and theme grid, and onComplete stamps the
 * review prompt time in preferences. onPurchasesUpdated classifies the pro entitlement and reports
 * it to a purchase listener. Only writeTo reads kind; the other callbacks cast target directly, so
 * it must match the callback the dispatcher is registered for.
 */
package unnamed;

import android.content.Context;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.jni.CalcTapeLib;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

// Implements several single-method callbacks on one wrapped object; where a method
// serves more than one caller, the "kind" byte selects the branch.
public final class TaskDispatcher implements ChoiceCallback, WriteAction, PurchasesUpdatedListener, OnCompleteListener {

  // selects the branch in methods that have more than one behaviour
  public final byte kind;
  // object the callbacks act on
  public final Object target;

  public TaskDispatcher(Object target, byte kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public void writeTo(FileOutputStream fileOutputStream) throws IOException {
    switch (kind) {
      case 7: {
        ((CalcTapeLib) target).save(fileOutputStream, UUID.randomUUID().toString());
        break;
      }
      default: {
        InputStream in = (InputStream) target;
        final int BUFFER_SIZE = 1024;
        byte[] buffer = new byte[BUFFER_SIZE];
        // Copies in 1024-byte chunks until read returns -1 at end of stream; the stream is left
        // open.
        for (int n = in.read(buffer); n > 0; n = in.read(buffer))
        {
          fileOutputStream.write(buffer, 0, n);
        }
        break;
      }
    }
  }

  @Override
  public void onChoice(int count) {
    LayoutPickerDialog dialog  = (LayoutPickerDialog) target;
    dialog.checkedIndex = count;
    if(dialog.themeGrid != null && dialog.themeGrid.getAdapter() instanceof ThemeAdapter) {
      ThemeAdapter adapter = (ThemeAdapter) dialog.themeGrid.getAdapter();
      // The adapter is notified only on an actual change, which avoids a needless rebind.
      if(count != adapter.selectedIndex) {
        adapter.selectedIndex = count;
        adapter.notifyDataSetChanged();
      }
    }
    dialog.refreshSelection();
  }

  @Override
  public void onComplete(Task task) {
    ReviewPromptManager promptManager = (ReviewPromptManager) target;
    // The task result is not inspected, so the timestamp is stored whether the flow succeeded or
    // not.
    promptManager.prefs.edit().putLong("last_prompt_ts", System.currentTimeMillis()).apply();
  }

  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    PurchaseListener listener = (PurchaseListener) target;

    // 0 is the billing library's OK code; purchase state 1 below is PURCHASED, so pending
    // purchases are ignored.
    if(billingResult.getResponseCode() == 0) {
      Context ctx = CalcTapeApp.appContext;
      boolean rejected = false;
      for(Purchase p : purchases) {
        if(p.getProducts().contains("calctapepro") && p.getPurchaseState() == 1) {
          if(DragCallback.verifyPurchaseSignature(p)) {
            CommonUtils.logInfoBilling("Found existing purchase for: calctapepro"
                + (p.isAcknowledged() ? "" : " (not yet acknowledged)"));
            // The first verified pro purchase ends the scan and is dispatched with code 1.
            listener.dispatch(1, p);
            return;
          } else {
            rejected = true;
          }
        }
      }
      // A failed signature check reports code 3, unknown, instead of 2, so an unverifiable
      // purchase counts neither as owned nor as absent.
      if(rejected) {
        // A purchase was found but failed verification, so the entitlement is reported as unknown
        CommonUtils.logInfoBilling("queryPurchases: purchase present but signature check failed - treating entitlement as UNKNOWN");
        listener.dispatch(3, null);
      } else {
        CommonUtils.logInfoBilling("queryPurchases: Play reports no purchase for calctapepro");
        listener.dispatch(2, null);
      }
    } else {
      CommonUtils.logInfoBilling("queryPurchases failed: " + billingResult.getDebugMessage());
      // Report the entitlement as unknown when the query failed.
      listener.dispatch(3, null);
    }
  }
}
