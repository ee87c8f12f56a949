package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDragHandleView;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.jni.CalcTapeLib;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

// Implements several single-method callbacks on one wrapped object; where a method
// serves more than one caller, the "kind" byte selects the branch.
public final class TaskDispatcher implements ViewCommandArgument, ChoiceCallback, WriteAction, PurchaseUpdateListener, ResultCallback, ActionHandler, TextLayoutHost, TaskHandler {

  // selects the branch in methods that have more than one behaviour
  public final byte kind;
  // object the callbacks act on
  public final Object target;

  public TaskDispatcher(Object target, byte kind) {
    this.kind = kind;
    this.target = target;
  }

  /**
   * Kind 7 saves the library state under a new random UUID on every call. Any other kind copies
   * the target InputStream into the file in 1024-byte chunks. The copy ends when read returns -1
   * or 0. This method does not close either stream.
   */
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
        for (int n = in.read(buffer); n > 0; n = in.read(buffer))
        {
          fileOutputStream.write(buffer, 0, n);
        }
        break;
      }
    }
  }

  /**
   * The dialog's column count is always stored and refresh always runs. The grid adapter is
   * updated only when a ThemeAdapter is attached.
   */
  @Override
  public void setColumnCount(int count) {
    LayoutPickerDialog dialog  = (LayoutPickerDialog) target;
    dialog.columnCount = count;
    if(dialog.grid != null && dialog.grid.getAdapter() instanceof ThemeAdapter) {
      ThemeAdapter adapter = (ThemeAdapter) dialog.grid.getAdapter();
      // The adapter is notified only when the value changed, so an equal count does not rebind the
      // grid.
      if(count != adapter.selectedIndex) {
        adapter.selectedIndex = count;
        adapter.notifyDataSetChanged();
      }
    }
    dialog.refresh();
  }

  @Override
  public void updateContentDescription() {
    StartIconLayout layout = (StartIconLayout) target;
    AnimationUtils.setDescription(layout.iconButton, layout.iconButton.getContentDescription());
  }

  @Override
  public boolean handleDragHandle(View dragHandleView) {
    return ((BottomSheetDragHandleView) target).c();
  }

  /**
   * Always returns null. Kind 13 clears the dropped-event table and stamps the upload time. Any
   * other kind reschedules every transport context that still has events.
   */
  @Override
  public Object runDatabaseTask() {
    switch (kind) {
      case 13: {
        MetricsStore store = (MetricsStore) target;
        DatabaseHelper dpHelper = (DatabaseHelper) store.helper;

        SQLiteDatabase db = dpHelper.openDatabase();
        // Both statements share one transaction, so either both apply or neither does.
        db.beginTransaction();
        try {
          SQLiteStatement statement = db.compileStatement("DELETE FROM log_event_dropped");
          statement.execute();

          // The clock value is a number, so it is concatenated straight into the statement text.
          statement = db.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + dpHelper.clock.now());
          statement.execute();

          db.setTransactionSuccessful();
        } finally {
          db.endTransaction();
        }

        break;
      }
      default: {
        MenuState menuState = (MenuState) target;
        DatabaseHelper dbHelper = (DatabaseHelper) menuState.helper;
        SQLiteDatabase db = dbHelper.openDatabase();
        db.beginTransaction();
        List<ContextRecord> transportContexts;

        try {
          // DISTINCT is needed because the join yields one row per event and a context can have
          // many events.
          Cursor cursor =
              db.rawQuery(
                  "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                  new String[0]);

          try {
            transportContexts = new ArrayList<>();
            while (cursor.moveToNext()) {
              AppStorage contextBuilder = ContextRecord.builder();
              contextBuilder.setBackendName(cursor.getString(1));
              contextBuilder.attribute = PriorityMapper.fromInt(cursor.getInt(2));
              String extrasBlob = cursor.getString(3);
              // Extras are stored as Base64 text, and a NULL column gives a null payload.
              contextBuilder.payload = extrasBlob == null ? null : Base64.decode(extrasBlob, 0);
              transportContexts.add(contextBuilder.build());
            }
          } finally {
            cursor.close();
          }

          db.setTransactionSuccessful();
        } finally {
          db.endTransaction();
        }

        // Scheduling runs after the transaction has ended, so the database is not held open while
        // contexts are scheduled.
        for (ContextRecord transportContext : transportContexts) {
          AppStorage schedulingConfig = (AppStorage) menuState.store;
          schedulingConfig.schedule(transportContext, 1, false);
        }

        break;
      }
    }
    return null;
  }

  /**
   * Stores the wall-clock time in milliseconds under "last_prompt_ts". apply() writes it
   * asynchronously.
   */
  @Override
  public void recordPromptTime(PromptTimestamp displayTime) {
    ReviewPromptManager promptManager = (ReviewPromptManager) target;
    promptManager.prefs.edit().putLong("last_prompt_ts", System.currentTimeMillis()).apply();
    Map cache = ThemeColors.values;
  }

  /**
   * POSTs the gzip-compressed JSON batch to value.url. A failure to connect returns 500 and a
   * failure to write or encode returns 400; neither is thrown. Exceptions raised after the request
   * body is written propagate to the caller.
   */
  public BackendResponse sendBatchRequest(AppStorage value) throws IOException {
    CctConfig config = (CctConfig) target;
    URL url = (URL) value.url;

    if (Log.isLoggable("TRuntime.CctTransportBackend", Log.INFO)) {
      Log.i(
          "TRuntime.CctTransportBackend",
          String.format("Making request to: %s", url));
    }
    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    // The timeouts are 30 s to connect and 130 s to read.
    conn.setConnectTimeout(30000);
    conn.setReadTimeout(130000);
    conn.setDoOutput(true);
    // Redirects are not followed here. A 301, 302 or 307 response is handed back with its Location
    // URL.
    conn.setInstanceFollowRedirects(false);
    conn.setRequestMethod("POST");
    conn.setRequestProperty(
        "User-Agent", String.format("datatransport/%s android/", "3.1.8"));
    conn.setRequestProperty("Content-Encoding", "gzip");
    conn.setRequestProperty("Content-Type", "application/json");
    conn.setRequestProperty("Accept-Encoding", "gzip");
    // The API key header is sent only when one is present.
    if (value.attribute != null) {
      String apiKey = (String) value.attribute;
      conn.setRequestProperty("X-Goog-Api-Key", apiKey);
    }

    try {
      try (OutputStream os = conn.getOutputStream()) {
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(os);
        try {
          OutputStream outputStream = (OutputStream) gzipOutputStream;
          ControllerCallback controllerCallback = config.callback;
          BatchRequest payloadJSON = ((BatchRequest) (value.payload));
          BufferedWriter jsonWriter =
              (new BufferedWriter((new OutputStreamWriter(outputStream))));
          BatchEncoder encoder = new BatchEncoder(jsonWriter, ((EncoderConfig) controllerCallback.config).version, ((EncoderConfig) controllerCallback.config).clientId, ((EncoderConfig) controllerCallback.config).flags, ((EncoderConfig) controllerCallback.config).limit);
          encoder.write(payloadJSON);
          encoder.finish();
          // The writer is flushed before the gzip stream closes, so the compressed trailer
          // includes all of the JSON. If writing fails, any error from closing is attached as
          // suppressed and the original exception is rethrown.
          encoder.out.flush();
        } catch (Throwable localThrowable) {
          try {
            gzipOutputStream.close();
          } catch (Throwable throwable) {
            localThrowable.addSuppressed(throwable);
          }

          throw localThrowable;
        }

        gzipOutputStream.close();
      }
    } catch (final java.net.ConnectException | java.net.UnknownHostException e) {
      AnimatorUtils.logError("CctTransportBackend", "Couldn't open connection, returning with 500", e);
      return new BackendResponse(500, null, 0L);
    } catch (IOException | EncoderNotFoundException e) {
      AnimatorUtils.logError("CctTransportBackend", "Couldn't encode request, returning with 400", e);
      return new BackendResponse(400, null, 0L);
    }

    int responseCode = conn.getResponseCode();
    Integer localInteger = responseCode;
    if (Log.isLoggable("TRuntime.CctTransportBackend", Log.INFO)) {
      Log.i(
          "TRuntime.CctTransportBackend", String.format("Status Code: %d", localInteger));
    }
    AnimatorUtils.logHeader(conn.getHeaderField("Content-Type"), "CctTransportBackend", "Content-Type: %s");
    AnimatorUtils.logHeader(conn.getHeaderField("Content-Encoding"), "CctTransportBackend", "Content-Encoding: %s");

    if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
        || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
        || responseCode == 307) {
      // Redirect: hand the new location back to the caller
      String redirURL = conn.getHeaderField("Location");
      return new BackendResponse(responseCode, new URL(redirURL), 0L);
    } else if (responseCode != 200) {
      return new BackendResponse(responseCode, null, 0L);
    } else {
      InputStream inputStream = conn.getInputStream();
      BackendResponse backendResponse;
      try {
        InputStream inputStream2;
        // The body is decompressed only when the server reports gzip, even though gzip was
        // requested.
        if ("gzip".equals(conn.getHeaderField("Content-Encoding"))) {
          inputStream2 =
              (new GZIPInputStream(inputStream));
        } else {
          inputStream2 = inputStream;
        }

        BatchReader logResponse;
        try {
          BufferedReader reader =
              (new BufferedReader((new InputStreamReader(inputStream2))));
          logResponse = ResponseParser.parse(reader);
        } catch (Throwable localThrowable0) {
          if (inputStream2 != null) {
            try {
              inputStream2.close();
            } catch (Throwable throwable) {
              localThrowable0.addSuppressed(throwable);
            }

          }

          throw localThrowable0;
        }
        if (inputStream2 != null) {
          inputStream2.close();
        }

        // Only a 200 response carries the wait time parsed from the body.
        backendResponse = new BackendResponse(responseCode, null, logResponse.waitMillis);
      } catch (Throwable localThrowable) {
        if (inputStream != null) {
          try {
            inputStream.close();
          } catch (Throwable throwable) {
            localThrowable.addSuppressed(throwable);
          }

        }

        throw localThrowable;
      }
      if (inputStream != null) {
        inputStream.close();
      }
      return backendResponse;
    }
  }

  /**
   * Registrations are revisited only when either of the computed inset pairs changed. The insets
   * object is always returned as it came in.
   */
  @Override
  public MessageBuilder applyInsets(View view, MessageBuilder insets) {
    InsetsHolder holder = (InsetsHolder) target;
    ArrayList<Registration> registrations = holder.registrations;
    AppliedInsets applied =
        AppliedInsets.of(insets.insets.insetFor(519), insets.insets.insetFor(64));

    AppliedInsets applied2 =
        AppliedInsets.of(insets.insets.insetForAlt(519), insets.insets.insetForAlt(64));

    if (!applied.equals(holder.topInsets) || !applied2.equals(holder.bottomInsets)) {
      holder.topInsets = applied;
      holder.bottomInsets = applied2;

      for (int i = registrations.size() - 1; i >= 0; --i) {
        ArrayList<View> views = registrations.get(i).items;
        int j = views.size() - 1;

        if (j >= 0) {
          throw StringUtils.indexError(j, views);
        }
      }
    }

    return insets;
  }

  /**
   * Dispatches 1 with the purchase when a matching purchase is verified, 2 when there is none, and
   * 3 when the state is unknown.
   */
  public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    PurchaseListener listener = (PurchaseListener) target;

    // Only a result of 0 is treated as a successful query.
    if(billingResult.a == 0) {
      Context ctx = CalcTapeApp.appContext;
      boolean rejected = false;
      for(Purchase p : purchases) {
        if(p.b().contains("calctapepro") && p.a() == 1) {
          if(DragCallback.verifyPurchaseSignature(p)) {
            CommonUtils.logInfoBilling("Found existing purchase for: calctapepro"
                + (p.c.optBoolean("acknowledged", true) ? "" : " (not yet acknowledged)"));
            listener.dispatch(1, p);
            // The first verified match wins, even if an earlier match failed verification.
            return;
          } else {
            rejected = true;
          }
        }
      }
      // A failed signature takes precedence over "none", so an unverifiable purchase is never
      // reported as absent.
      if(rejected) {
        // A purchase was found but failed verification, so the entitlement is reported as unknown
        CommonUtils.logInfoBilling("queryPurchases: purchase present but signature check failed - treating entitlement as UNKNOWN");
        listener.dispatch(3, null);
      } else {
        CommonUtils.logInfoBilling("queryPurchases: Play reports no purchase for calctapepro");
        listener.dispatch(2, null);
      }
    } else {
      CommonUtils.logInfoBilling("queryPurchases failed: " + billingResult.c);
      // Report the entitlement as unknown when the query failed.
      listener.dispatch(3, null);
    }
  }
}
