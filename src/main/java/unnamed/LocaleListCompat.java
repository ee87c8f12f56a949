package unnamed;

import android.os.LocaleList;

import java.util.Locale;

/**
 * Wrapper around {@link android.os.LocaleList}.
 */
public final class LocaleListCompat {
    // Static members.
    public static final LocaleListCompat EMPTY;

    public final LocaleListWrapper localeList;

    static {
        // Shared empty instance, returned for null or empty input.
        Locale[] localesFromStrings = new Locale[0];
        EMPTY = new LocaleListCompat(
                new LocaleListWrapper(new LocaleList(localesFromStrings)));
    }

    public LocaleListCompat(LocaleListWrapper LocaleList) {
        localeList = LocaleList;
    }

    /**
     * Generate a LocaleListCompat from comma-separated language tags.
     * A null or empty string yields the empty list.
     *
     * @param list comma-separated language tags
     * @return generated LocaleListCompat object
     */
    public static LocaleListCompat forLanguageTags(String list) {
        if (list == null || list.isEmpty()) {
            return EMPTY;
        } else {
            // A limit of -1 keeps empty entries, so "en,,de" gives three tags. Tags are not
            // trimmed.
            String[] languageTags = list.split(",", -1);
            int languageTagsLength = languageTags.length;
            Locale[] localesFromStrings = new Locale[languageTagsLength];

            for (int i = 0; i < languageTagsLength; i++) {
                String tag = languageTags[i];
                int helperFlag = LocaleHelper.flag; // value unused
                localesFromStrings[i] = Locale.forLanguageTag(tag);
            }

            // LocaleList rejects repeated locales, so "en,en" throws IllegalArgumentException.
            return new LocaleListCompat(
                    new LocaleListWrapper(new LocaleList(localesFromStrings)));
        }
    }

    /**
     * Retrieve the Locale at the specified index
     *
     * @param index index to retrieve at.
     * @return Locale inside the list at the specified index
     */
    public Locale get(int index) {
        return localeList.locales.get(index);
    }

    /**
     * Checks if the locale list is empty.
     *
     * @return true if the list is empty, false otherwise.
     */
    public boolean isEmpty() {
        return localeList.locales.isEmpty();
    }

    /**
     * Generates a comma separated string of the language tags inside this
     * locale list.
     *
     * @return comma separated string of language tags.
     */
    public String toLanguageTags() {
        return localeList.locales.toLanguageTags();
    }

    @Override
    public boolean equals(Object c) {
        if (!(c instanceof LocaleListCompat)) {
            return false;
        }
        LocaleListCompat obj = (LocaleListCompat) c;
        return localeList.equals(obj.localeList);
    }

    @Override
    public int hashCode() {
        return localeList.locales.hashCode();
    }

    @Override
    public String toString() {
        return localeList.locales.toString();
    }
}
