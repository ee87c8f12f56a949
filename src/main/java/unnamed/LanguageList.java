/*
 * Parses the locale tags from the XML resource into the static codes and names arrays, which stay
 * index-aligned. Once codes is non-empty, later calls to load return at once. If parsing throws,
 * the tags read before the failure are still used.
 */
package unnamed;

import android.content.Context;
import android.content.res.XmlResourceParser;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The app languages of res/xml/locale_config.xml: their tags and their names, each written in its
 * own language.
 */
public final class LanguageList {
    public static String[] codes = new String[0];
    public static String[] names = new String[0];

    public static void load() {
        // An empty result leaves codes empty, so the next call parses the resource again.
        if (codes.length != 0) return;
        Context context = CalcTapeApp.getAppContext();
        ArrayList<String> tags = new ArrayList<>();
        try (XmlResourceParser xml = context.getResources().getXml(R.xml.locale_config)) {
            for (int event = xml.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlResourceParser.START_TAG && "locale".equals(xml.getName())) {
                    String name = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
                    if (name != null) tags.add(name);
                }
            }
        } catch (Exception e) {
            CommonUtils.logErrorWithThrowable("Cannot read locale_config", e);
        }
        String[] loadedNames = new String[tags.size()];
        for (int i = 0; i < tags.size(); i++) {
            Locale locale = Locale.forLanguageTag(tags.get(i));
            String name = locale.getDisplayName(locale);
            // Each name is capitalised in its own locale, so "français" becomes "Français"; an
            // empty display name falls back to the raw tag.
            loadedNames[i] = name.isEmpty() ? tags.get(i) : name.substring(0, 1).toUpperCase(locale) + name.substring(1);
        }
        // codes is assigned last, so the guard at the top sees a non-empty codes only once names
        // is complete.
        names = loadedNames;
        codes = tags.toArray(new String[0]);
    }

    /** Whether the native theme catalogue can be read (ThemeAdapter asks before drawing tiles). */
    public static boolean isAvailable() {
        try {
            return de.welvelia.calctape.jni.CalcTapeThemes.getCount() > 0;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }
}
