/*
 * Tests import, share and print through the main activity. It also holds static file helpers:
 * write, read, and offer, which maps a file URI to fresh input streams and which PanelBackupTest
 * calls as well. Printing is caught by replacing the print system service with a proxy that
 * records the job name and adapter. A WebView shadow supplies an empty print adapter so the
 * activity has one to hand over.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.IPrintManager;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.Menu;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.widget.PopupMenu;

import de.welvelia.calctape.R;

import de.welvelia.calctape.activities.main.CalcTapeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PanelFilesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static File write(File file, String text) throws IOException {
        // Creates any missing parent folders, then writes the text as UTF-8, replacing an existing
        // file; the file is returned so a call can be nested inside new File(...) and offer().
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static Uri offer(Activity activity, File file) {
        Uri uri = Uri.fromFile(file);
        // The supplier opens a new stream on each request, so the same URI can be read more than
        // once; the checked IOException is wrapped because the supplier cannot throw it.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        return uri;
    }

    @Test
    public void importOfTwoDocumentsWithOneNameNumbersTheSecondAndOpensIt() throws Exception {
        CalcTapeActivity activity = Robolectric.buildActivity(CalcTapeActivity.class).setup().get();
        // Both files are named Budget.calc but sit in different folders, so the import meets a
        // name clash.
        Uri first = offer(activity, write(new File(tmp.newFolder("a"), "Budget.calc"), "1+2\n"));
        Uri second = offer(activity, write(new File(tmp.newFolder("b"), "Budget.calc"), "3+4\n"));
        ClipData clip = ClipData.newRawUri("", first);
        clip.addItem(new ClipData.Item(second));
        Intent data = new Intent();
        data.setClipData(clip);

        // Request code 3 delivers both URIs in one ClipData, as a picker returning several files
        // does.
        activity.onActivityResult(3, Activity.RESULT_OK, data);

        // The first keeps its name and the second gets " (2)" before the extension; the editor
        // ends up on the second.
        assertEquals("1+2\n", read(new TapeFileRef("/Budget.calc").toFile()));
        assertEquals("3+4\n", read(new TapeFileRef("/Budget (2).calc").toFile()));
        assertEquals("/Budget (2).calc", activity.editor.getDocumentPath().path);
    }

    @Test
    public void shareSendsTheDocumentAsAContentUriOfTheFileProvider() throws Exception {
        CalcTapeActivity activity = Robolectric.buildActivity(CalcTapeActivity.class).setup().get();
        activity.editor.setText("5*5\n");
        // The PopupMenu serves only to get a Menu instance to inflate the overflow menu into.
        Menu menu = new PopupMenu(activity, activity.fab).getMenu();
        new SupportMenuInflater(activity).inflate(R.menu.overflow, menu);

        new MenuListener(activity).onMenuItemClick(menu.findItem(R.id.action_share));

        // The share goes through a chooser, so the ACTION_SEND intent is read from its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The document goes out as a content URI of the app's FileProvider, named after the open
        // scratchpad, with read permission granted, and the tape text also travels in EXTRA_TEXT.
        assertEquals("content", stream.getScheme());
        assertEquals(ExportUtils.FILE_PROVIDER_AUTHORITY, stream.getAuthority());
        assertEquals("ScratchPad.calc", stream.getLastPathSegment());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("5*5"));
    }

    /** Print jobs the PrintManager hands to the print service. */
    static final class CapturedPrints {
        /**
         * Set by the proxy in capturePrinting when print is called; both stay null if it never is.
         */
        String jobName;
        Object adapter;
    }

    /** Robolectric's WebView makes no print adapter; this one gives an empty adapter in its place. */
    @Implements(android.webkit.WebView.class)
    public static class PrintableWebView extends ShadowWebView {
        @Implementation
        protected PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
            return new PrintDocumentAdapter() {
                @Override
                public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancel,
                        LayoutResultCallback callback, Bundle extras) {
                }

                @Override
                public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancel,
                        WriteResultCallback callback) {
                }
            };
        }
    }

    static CapturedPrints capturePrinting(Activity activity) {
        CapturedPrints captured = new CapturedPrints();
        // Every IPrintManager method returns null, and only calls named print are recorded: the
        // first argument as the job name, the second as the adapter.
        IPrintManager service = (IPrintManager) Proxy.newProxyInstance(IPrintManager.class.getClassLoader(),
                new Class<?>[]{IPrintManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("print")) {
                        captured.jobName = (String) args[0];
                        captured.adapter = args[1];
                    }
                    return null;
                });
        Context base = activity.getBaseContext();
        while (base instanceof ContextWrapper) base = ((ContextWrapper) base).getBaseContext();
        ((ShadowContextImpl) Shadow.extract(base)).setSystemService(Context.PRINT_SERVICE,
                new PrintManager(activity, service, 0, 0));
        return captured;
    }

    @Test
    @Config(shadows = PrintableWebView.class)
    public void printHandsTheTapeToThePrintManagerUnderTheGuard() {
        CalcTapeActivity activity = Robolectric.buildActivity(CalcTapeActivity.class).setup().get();
        activity.editor.setText("12\n+30\n");
        CapturedPrints prints = capturePrinting(activity);

        activity.printDocument(null);

        // The job name is a string resource followed by " Document".
        assertEquals(activity.getString(2131951660) + " Document", prints.jobName);
        assertNotNull(prints.adapter);
        // The print_in_progress flag must be set by the time the job is handed over.
        assertTrue(activity.preferences.getBoolean("print_in_progress", false));
        // The HTML printed comes from the native library held in CalcLibHolder and must contain
        // both numbers of the tape.
        String html = ((de.welvelia.calctape.jni.CalcTapeLib) CalcLibHolder.instance.calcLib).getHtmlText();
        assertTrue(html.contains("12") && html.contains("30"));
    }
}
