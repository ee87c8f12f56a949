/*
 * Static helpers for sharing a stored tape document and for copying files. shareDocument clears
 * the export temp directory and renders the file's text through a fresh CalcTapeLib configured
 * from preferences. It writes HTML, text and raw .calc copies there and hands the chosen ones to a
 * share chooser as FileProvider URIs. copyFile picks a free " (n)" name through stripCopySuffix,
 * writeFileAtomically replaces a file through a synced temporary, and getDisplayName derives a
 * readable name from a URI.
 */
package unnamed;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;
import de.welvelia.calctape.activities.main.CalcTapeActivity;
import de.welvelia.calctape.jni.CalcTapeLib;
import de.welvelia.calctape.jni.CalcTapeMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

public interface ExportUtils {
	/** Authority of the FileProvider declared in the manifest for shared exports. */
	String FILE_PROVIDER_AUTHORITY = "de.welvelia.calctape.mailattach.provider";

	/**
	 * Content URIs take the provider's display name, cut after its last slash. File URIs take the
	 * last path segment, and any other scheme gives "unknown_" plus that segment. The name stays
	 * "unknown" when the query returns no cursor or no rows.
	 */
	static String getDisplayName(CalcTapeActivity activity, Uri uri_) {
		String displayName = "unknown";
		String uriScheme = uri_.getScheme();
		if(uriScheme.compareTo("content") == 0) {
			Cursor cursor = activity.getContentResolver().query(uri_, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
			if(cursor != null) {
				try {
					if(cursor.moveToFirst()) {
						DatabaseUtils.dumpCursorToString(cursor);
						int columnIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
						String _n = cursor.getString(columnIndex);
						// Only the part of the display name after its last slash is
						// kept; "a/b.calc" gives "b.calc".
						displayName = _n.substring(_n.lastIndexOf('/') + 1);
					}

				} finally {
					cursor.close();
				}
			}
		} else
			if(uriScheme.compareTo("file") == 0) displayName = uri_.getLastPathSegment();
			else displayName = "unknown_" + uri_.getLastPathSegment();
		return displayName;
	}

	/**
	 * options[0] puts the plain text in the message, and options[1], [2] and [3] attach the .calc,
	 * HTML and text exports, so the array needs at least four entries.
	 */
	static void shareDocument(File _f, Context context, boolean[] options) {
		CalcLibHolder helper = CalcLibHolder.instance;

		/* delete old exports */
		try {
			// Clearing earlier exports is best effort: any failure is logged and the share carries
			// on.
			File exportedFilesLocation = null;
			try {
				exportedFilesLocation = DragCallback.getExportTempDir();
			} catch(Exception e) {
				CommonUtils.logErrorWithThrowable("getExportedFilesLocation failed", e);
			}
			if(exportedFilesLocation != null && exportedFilesLocation.exists() && exportedFilesLocation.isDirectory()) {
				DragCallback.forceDelete(exportedFilesLocation);
			}
		} catch(Throwable t) {
			CommonUtils.logErrorWithThrowable("deleteExportedFiles failed", t);
		}

		/* create content */
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();

		CalcTapeMode mode = CalcTapeMode.DEG;
		// A separate instance in degree mode, using the default locale's decimal and grouping
		// separators, renders the plain text with the current display preferences.
		CalcTapeLib lib_ = new CalcTapeLib(null, symbols.getDecimalSeparator(), symbols.getGroupingSeparator(), mode);

		SharedPreferences prefs = AppPrefs.getDefaultSharedPreferences(context);

		int decimals = Integer.parseInt(prefs.getString(context.getString(R.string.const_pref_decimal_place_preference), "2"));
		boolean thousandsSep = prefs.getBoolean(context.getString(R.string.pref_key_show_thousands_separator), true);
		boolean digitalGrouping = prefs.getBoolean(context.getString(R.string.pref_key_digital_grouping), false);
		int roundResBase = Integer.parseInt(prefs.getString(context.getString(R.string.const_pref_rounding_preference), String.valueOf(1)));
		int roundingMode = RoundingModes.switchIndex(RoundingModes.fromPreference(roundResBase));

		lib_.setDecimals(decimals);
		lib_.setShowThousandsSeparator(thousandsSep);
		lib_.setDigitalGrouping(digitalGrouping);
		// Index 0 rounds nothing, 1 rounds results only, 2 rounds lines and results, and 3 rounds
		// final sums only; any other value falls back to lines and results.
		switch(roundingMode) {
			case 0:
				lib_.setRoundLines(false);
				lib_.setRoundResults(false);
				lib_.setRoundFinalSumsOnly(false);
				break;
			case 1:
				lib_.setRoundLines(false);
				lib_.setRoundResults(true);
				lib_.setRoundFinalSumsOnly(false);
				break;
			case 2:
				lib_.setRoundLines(true);
				lib_.setRoundResults(true);
				lib_.setRoundFinalSumsOnly(false);
				break;
			case 3:
				lib_.setRoundLines(false);
				lib_.setRoundResults(false);
				lib_.setRoundFinalSumsOnly(true);
				break;
			default:
				lib_.setRoundLines(true);
				lib_.setRoundResults(true);
				lib_.setRoundFinalSumsOnly(false);
				break;
		}

		// A failed load is only logged; the text below is still read from whatever lib_ then
		// holds.
		try(InputStream in = new FileInputStream(_f)) {
			lib_.load(in, _f.getName());
		} catch(Exception e) {
			CommonUtils.logErrorWithThrowable("Cannot share document", e);
		}

		String document = lib_.getText();
		lib_.close();
		// File names and HTML come from helper.calcLib, not from lib_; its name ends in .calc.
		String baseName = stripCalcExtension(((CalcTapeLib) helper.calcLib).getFileName());

		// Each export goes into the cleared temp dir under the document's base name. On an
		// IOException that export's variable is set to null, so it is left out of the attachments.
		File html_file = null;
		/* export as HTML */
		try {
			File exportedFilesLocation = DragCallback.getExportTempDir();

			String htmlName = baseName + ".html";
			File htmlFile = new File(exportedFilesLocation, htmlName);
			html_file = htmlFile;

			String html = ((CalcTapeLib) helper.calcLib).getHtmlText();

			// The print palette is active only while the colour placeholders are filled;
			// ThemeColors.load then restores the palette for the current dark setting.
			ThemeColors.usePrintPalette();

			// substring(2, 8) drops the alpha byte from the ARGB hex string, so 0xFF336699 gives
			// "ff336699" and then "#336699".
			html = html.replace("{{color-body}}", "#" + Integer.toHexString(ThemeColors.textColor).substring(2, 8));
			html = html.replace("{{color-variable}}", "#" + Integer.toHexString(ThemeColors.textColor).substring(2, 8));
			html = html.replace("{{color-negative}}", "#" + Integer.toHexString(ThemeColors.negativeColor).substring(2, 8));
			html = html.replace("{{color-comment}}", "#" + Integer.toHexString(ThemeColors.commentColor).substring(2, 8));
			html = html.replace("{{color-percenthint}}", "#" + Integer.toHexString(ThemeColors.commentColor).substring(2, 8));

			Context uiContext = CalcTapeApp.currentActivity;
			ThemeColors.load(uiContext == null ? CalcTapeApp.getUiContext() : uiContext, CalcTapeApp.isDarkTheme());

			if(!htmlFile.exists()) htmlFile.createNewFile();
			try(FileOutputStream fos = new FileOutputStream(htmlFile)) {
				fos.write(html.getBytes());
			}
		} catch(IOException e) {
			e.printStackTrace();
			html_file = null;
		}

		File txt_file = null;
		/* export as Text file */
		try {
			File exportedFilesLocation = DragCallback.getExportTempDir();

			String txtName = baseName + ".txt";
			File txtFile = new File(exportedFilesLocation, txtName);
			txt_file = txtFile;

			String txt = document;

			if(!txtFile.exists()) txtFile.createNewFile();
			try(FileOutputStream fos = new FileOutputStream(txtFile)) {
				fos.write(txt.getBytes());
			}
		} catch(IOException e) {
			e.printStackTrace();
			txt_file = null;
		}

		File calc_file = null;
		/* export as .calc file */
		try {
			File exportedFilesLocation = DragCallback.getExportTempDir();

			String calcFileName = baseName + ".calc";
			File calcFile_ = new File(exportedFilesLocation, calcFileName);
			calc_file = calcFile_;

			if(!calc_file.exists()) calc_file.createNewFile();
			// The .calc attachment is a byte-for-byte copy of the source file in 4 KB chunks, not
			// the rendered text.
			try(FileInputStream inputStream = new FileInputStream(_f)) {
				try(FileOutputStream outputStream = new FileOutputStream(calc_file)) {
					byte[] buffer = new byte[4096];
					int bytesRead;
					while((bytesRead = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, bytesRead);
					}

					outputStream.flush();
				}
			}
		} catch(IOException e) {
			e.printStackTrace();
			calc_file = null;
		}

		/* share files */
		ArrayList<Uri> attachments = new ArrayList<>();

		// Attachments are added in the order .calc, HTML, text, each only when it was chosen and
		// written successfully.
		if(options[1] && calc_file != null) {
			Uri uri_ = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, calc_file);
			attachments.add(uri_);
		}

		if(options[2] && html_file != null) {
			Uri uri_ = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, html_file);
			attachments.add(uri_);
		}

		if(options[3] && txt_file != null) {
			Uri uri_ = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, txt_file);
			attachments.add(uri_);
		}

		final String MIME_TYPE = "application/octet-stream";

		Intent shareIntent;
		// ACTION_SEND_MULTIPLE is used only for two or more attachments; one attachment or none
		// uses ACTION_SEND.
		if(attachments.size() > 1) shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		else shareIntent = new Intent(Intent.ACTION_SEND);

		if(options[0]) {
			shareIntent.putExtra(Intent.EXTRA_TEXT, document);
		}

		String subject = CalcTapeApp.getUiContext().getResources().getString(R.string.share_document_with_filename, stripCalcExtension(_f.getName()));
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

		if(!attachments.isEmpty()) {
			// The URIs go into both EXTRA_STREAM and ClipData, so the read-permission flag covers
			// them for the receiving app.
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			if(attachments.size() == 1) {
				shareIntent.putExtra(Intent.EXTRA_STREAM, attachments.get(0));

				ClipData clip = ClipData.newRawUri("", attachments.get(0));
				shareIntent.setClipData(clip);
			} else {
				shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);

				ClipData clip = ClipData.newRawUri("", attachments.get(0));
				for(int i = 1; i < attachments.size(); i++) {
					ClipData.Item item = new ClipData.Item(attachments.get(i));
					clip.addItem(item);
				}

				shareIntent.setClipData(clip);
			}
		}

		if(!attachments.isEmpty() && options[0]) {
			shareIntent.setType("*/*");
		} else
			if(attachments.isEmpty()) {
				shareIntent.setType("text/plain");
			} else
				if(attachments.size() == 1 && options[1]) {
					shareIntent.setType("application/vnd.calctape.calc");
				} else {
					shareIntent.setType(MIME_TYPE);
				}
		final Intent chooserIntent = Intent.createChooser(shareIntent, context.getResources().getString(R.string.share_document));
		context.startActivity(chooserIntent);
		// After the chooser starts, a CalcTapeActivity caller runs its back handling, and any
		// throwable from it is ignored.
		if(context instanceof CalcTapeActivity) {
			CalcTapeActivity activity = (CalcTapeActivity) context;
			try {
				activity.handleBack();
			} catch(Throwable e) {
				/* ignore */
			}
		}
	}

	/* this function expects dest.getName() to end with ".calc" */
	static void copyFile(File src, File dest) throws IOException {
		// The base name drops ".calc" and any trailing " (n)", then " (1).calc", " (2).calc" and
		// so on are tried until one does not exist. For example, an existing "tape (2).calc" leads
		// to "tape (1).calc" being tried first.
		String fileName = stripCopySuffix(dest.getAbsolutePath());
		int currentCounter = 0;
		while(dest.exists()) dest = new File(fileName + " (" + (++currentCounter) + ").calc");

		try(InputStream in = new FileInputStream(src)) {
			try(OutputStream out = new FileOutputStream(dest)) {
				byte[] buf = new byte[1024];
				int len;
				while((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			}
		}
	}

	/**
	 * Removes ".calc" and then one trailing whitespace-plus-"(digits)" group, so "tape (3).calc"
	 * gives "tape" while "tape(3).calc" stays "tape(3)".
	 */
	static String stripCopySuffix(String fileName) {
		return stripCalcExtension(fileName).replaceFirst("\\s+\\(\\d+\\)$", "");
	}

	/**
	 * Content goes to a sibling "<name>.tmp", which is flushed and fsynced before being renamed
	 * over the target, so a failed write leaves the old target untouched. On failure the temp file
	 * is deleted and the error rethrown, with non-IO errors wrapped in an IOException. A failed
	 * rename keeps the temp file and names it in the exception.
	 */
	static void writeFileAtomically(File target, WriteAction writeAction) throws IOException {
		File parent = target.getParentFile();
		if(parent != null) parent.mkdirs();

		File tempFile = new File(parent, target.getName() + ".tmp");
		try(FileOutputStream out = new FileOutputStream(tempFile)) {
			writeAction.writeTo(out);
			out.flush();
			java.io.FileDescriptor fd = out.getFD();
			fd.sync();
		} catch(Exception e) {
			if(!tempFile.delete()) CommonUtils.logError("Cannot remove temp file " + tempFile.getAbsolutePath());
			if(e instanceof IOException) throw (IOException) e;
			throw new IOException("Cannot write " + target.getName() + ": " + e, e);
		}

		if(!tempFile.renameTo(target)) throw new IOException("Cannot replace " + target.getAbsolutePath() + " - new content kept at " + tempFile.getAbsolutePath());
	}

	/**
	 * The check is case-sensitive: only a lowercase ".calc" suffix is removed, by cutting five
	 * characters from the end.
	 */
	static String stripCalcExtension(String fileName) {
		if(fileName.endsWith(".calc")) return fileName.substring(0, fileName.length() - 5);
		return fileName;
	}
}
