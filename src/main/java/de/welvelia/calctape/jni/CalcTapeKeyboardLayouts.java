/*
 * Keeps a shared static cache of layout wrappers built from the native list of layout ids. The
 * cache fills lazily on the first lookup while it is empty. Each operation that adds, duplicates
 * or removes layouts clears it first, so the next lookup rebuilds it from the native ids.
 */
package de.welvelia.calctape.jni;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

public class CalcTapeKeyboardLayouts extends LibraryLoader {

  /**
   * An empty list means not yet loaded, so if the native list is empty it is fetched again on
   * every lookup.
   */
  private static final ArrayList<CalcTapeKeyboardLayout> layouts = new ArrayList<>();

  public static CalcTapeKeyboardLayout addFromFile(InputStream stream, String preferredId)
      throws IOException {

    layouts.clear();

    return CalcTapeKeyboardLayout.loadKeyboardLayout(stream, preferredId);
  }

  public static void addSystemPhoneLayouts() {

    layouts.clear();
    addSystemPhoneLayoutsNative();
  }

  private static native void addSystemPhoneLayoutsNative();

  public static void addSystemTabletLayouts() {

    layouts.clear();
    addSystemTabletLayoutsNative();
  }

  private static native void addSystemTabletLayoutsNative();

  public static CalcTapeKeyboardLayout duplicate(CalcTapeKeyboardLayout layout) {

    layouts.clear();

    // The native duplicate gets a fresh random UUID string as the new id, and the id it returns is
    // the one wrapped.
    final String newId = duplicate(layout.getId(), UUID.randomUUID().toString());
    return CalcTapeKeyboardLayout.createExistingKeyboardLayout(newId);
  }

  private static native String duplicate(String id, String newId);

  public static CalcTapeKeyboardLayout duplicateLandscape(CalcTapeKeyboardLayout layout) {

    layouts.clear();

    final String newId = duplicateLandscape(layout.getId(), UUID.randomUUID().toString());
    return CalcTapeKeyboardLayout.createExistingKeyboardLayout(newId);
  }

  private static native String duplicateLandscape(String id, String newId);

  public static CalcTapeKeyboardLayout[] getAllLayouts() {
    // The array size is read from layouts only after getOrLoadLayouts has filled it, because Java
    // evaluates the receiver before the argument.
    return getOrLoadLayouts().toArray(new CalcTapeKeyboardLayout[layouts.size()]);
  }

  public static CalcTapeKeyboardLayout getLayoutById(String id) {
    for (CalcTapeKeyboardLayout layout : getOrLoadLayouts()) {
      // This is a linear scan by id; an unknown or null id falls through to null.
      if (layout.getId().equals(id)) {
        return layout;
      }
    }
    return null;
  }

  private static native String[] getLayouts();

  private static ArrayList<CalcTapeKeyboardLayout> getOrLoadLayouts() {

    if (layouts.isEmpty()) {
      final String[] ids = getLayouts();
      for (String id : ids) {
        layouts.add(CalcTapeKeyboardLayout.createExistingKeyboardLayout(id));
      }
    }

    return layouts;
  }

  public static void remove(CalcTapeKeyboardLayout layout) {

    layouts.clear();

    remove(layout.getId());
  }

  private static native void remove(String id);

  public static void removeAll() {

    layouts.clear();
    removeAllNative();
  }

  private static native void removeAllNative();

}
