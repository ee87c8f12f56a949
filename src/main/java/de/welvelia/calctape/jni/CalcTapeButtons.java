package de.welvelia.calctape.jni;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Static cache of button handles over the native configuration. Every mutating call clears
 * buttons, so the next read fetches from native again. The system and user lists are rebuilt only
 * together with it.
 */
public class CalcTapeButtons extends LibraryLoader {

    private static final ArrayList<CalcTapeButton> buttons = new ArrayList<>();
    private static final ArrayList<CalcTapeButton> systemButtons = new ArrayList<>();
    private static final ArrayList<CalcTapeButton> userButtons = new ArrayList<>();

    public static CalcTapeButton addFromFile(InputStream inputStream, String defaultButtonId) throws IOException {
        // The cache is cleared before loading, so it is invalid even if reading the stream throws.
        buttons.clear();
        return CalcTapeButton.loadButton(inputStream, defaultButtonId);
    }

    public static CalcTapeButton addUserButton() {
        buttons.clear();
        // A random UUID is offered as the new id. The returned id is the one native code actually
        // used.
        String buttonId = addUserButton(UUID.randomUUID().toString());
        return CalcTapeButton.createExistingButton(buttonId);
    }

    private static native String addUserButton(String buttonId);
    /**
     * Applies the tax data.
     *
     * @param buttonId     The button id
     * @param taxData      The tax data
     * @return Returns true If the tax data have been applied successfully, otherwise returns false.
     */
    public static boolean applyTaxDataForButton(String buttonId, String taxData) {
        buttons.clear();
        return applyTaxDataForButtonNative(buttonId, taxData);
    }

    private static native boolean applyTaxDataForButtonNative(String buttonId, String taxData);

    /**
     * Applies the tax data.
     *
     * @param countryCode The country code, to select the tax data
     */
    public static void applyTaxDataForCountry(String countryCode) {
        buttons.clear();
        applyTaxDataForCountryNative(countryCode);
    }

    private static native void applyTaxDataForCountryNative(String countryCode);

    /**
     * Checks the configured system buttons.
     *
     * @param fontScaleFactor The font scale factor
     * @param language The language code
     * @param country The country code
     */
    public static void checkSystemUserButtons(float fontScaleFactor, String language, String country) {
        buttons.clear();
        checkSystemUserButtonsNative(fontScaleFactor, language, country);
    }

    private static native void checkSystemUserButtonsNative(float fontScaleFactor, String language, String country);

    /**
     * Checks if the specified id is in the used configuration.
     * @param id The button ID. You can get it by @see CalcTapeButton#getId().
     * @return True If the button exists, otherwise false
     */
    public static native boolean exists(String id);

    /**
     * Checks if a button with the specified caption exists.
     * @param caption Searches the button with this caption
     * @return Returns true if a button with the specified caption exists, otherwise false.
     */
    public static native boolean existsByCaption(String caption);

    /**
     * Retrieves all buttons.
     * @return An array with all buttons
     */
    public static CalcTapeButton[] getAllButtons() {
        final ArrayList<CalcTapeButton> result = getOrLoadButtons();
        // result and buttons are the same list, so the size matches.
        return result.toArray(new CalcTapeButton[buttons.size()]);
    }

    /**
     * Retrieves a button by id.
     * @param id The buttons id
     * @return The button on success, otherwise null.
     */
    public static CalcTapeButton getButtonById(final String id) {
        final ArrayList<CalcTapeButton> buttons = getOrLoadButtons();
        for (CalcTapeButton button: buttons) {
            if (button.getId().equals(id)) {
                return button;
            }
        }
        // An unknown non-empty id falls back to the button with the empty id, or null if there is
        // none. The recursion goes at most one level, since "" takes this branch no further. A
        // null id fails here.
        if (id.length() > 0) {
            return getButtonById("");
        }
        return null;
    }

    /**
     * @return the ids of all buttons
     */
    private static native String[] getButtons();

    private static ArrayList<CalcTapeButton> getOrLoadButtons() {

        // An empty cache triggers a full reload. If native code reports no buttons, every call
        // fetches again.
        if (buttons.isEmpty()) {
            systemButtons.clear();
            userButtons.clear();

            final String[] buttonIds = getButtons();
            for (String buttonId : buttonIds) {
                final CalcTapeButton button = CalcTapeButton.createExistingButton(buttonId);
                buttons.add(button);

                // Each button goes into exactly one of the two lists. getBaseType is a native call
                // and is made twice per button.
                if (button.getBaseType() == CalcTapeButtonBaseType.BBT_CUSTOM_USER_BUTTON) {
                    userButtons.add(button);
                }
                if (button.getBaseType() != CalcTapeButtonBaseType.BBT_CUSTOM_USER_BUTTON) {
                    systemButtons.add(button);
                }
            }
        }
        return buttons;
    }

    /**
     * Retrieves all system buttons.
     * @return An array with all system buttons
     */
    public static CalcTapeButton[] getSystemButtons() {
        // Called only to refresh systemButtons as a side effect; the return value is not needed.
        getOrLoadButtons();
        return systemButtons.toArray(new CalcTapeButton[systemButtons.size()]);
    }

    /**
     * Retrieves all user buttons.
     * @return An array with all user buttons
     */
    public static CalcTapeButton[] getUserButtons() {
        getOrLoadButtons();
        return userButtons.toArray(new CalcTapeButton[userButtons.size()]);
    }

    private static native void removeUserButton(String buttonId);
    public static void removeUserButton(CalcTapeButton button) {
        // The cache is cleared before the native removal, so later reads no longer return the
        // removed handle.
        buttons.clear();
        removeUserButton(button.getId());
    }

}
