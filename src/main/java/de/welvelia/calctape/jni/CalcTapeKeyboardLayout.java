/*
 * Wraps a keyboard layout held by the native library behind its string id. Each getter and setter
 * forwards that id to a static native method, so an instance holds no layout data of its own. A
 * layout comes either from an existing id or from bytes that the native side parses and then
 * stores under an id. It is serialized back to bytes through save.
 */
package de.welvelia.calctape.jni;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import lombok.Getter;

public class CalcTapeKeyboardLayout extends LibraryLoader {

  private static final String VIEW_DEFAULT = "default";
  private static final String VIEW_LANDSCAPE = "landscape";

  /**
   * The key for every native call; it is set only by the constructor and only a getter is
   * generated.
   */
  @Getter
  private String id;

  private CalcTapeKeyboardLayout(String id) {
    this.id = id;
  }

  public static CalcTapeKeyboardLayout createExistingKeyboardLayout(String id) {
    return new CalcTapeKeyboardLayout(id);
  }

  private static native String[] getAllViews(String id);

  private static native String getCaption(String id);

  public static native String getFileExtensionDesktop();

  public static native String getFileExtensionPhone();

  public static native String getFileExtensionTablet();

  private static native String getFileName(String id);

  private static native boolean isSystemLayout(String id);

  private static native String load(byte[] allBytes, String preferredId);

  public static CalcTapeKeyboardLayout loadKeyboardLayout(InputStream stream,
      String preferredId) throws IOException {
    // The whole stream is read into memory before parsing, and the id returned by the native load,
    // not preferredId itself, becomes the instance's key.
    final byte[] b = FileUtil.readAllBytes(stream);
    return new CalcTapeKeyboardLayout(load(b, preferredId));
  }

  private static native byte[] save(String id);

  private static native void setCaption(String id, String caption);

  private static native void setFileName(String id, String fileName);

  private boolean viewExists(String viewName) {
    return viewExists(id, viewName);
  }

  private static native boolean viewExists(String id, String viewName);

  public CalcTapeKeyboardView[] getAllViews() {
    final String[] viewNames = getAllViews(id);
    ArrayList<CalcTapeKeyboardView> views = new ArrayList<>();
    for (String viewName : viewNames) {
      views.add(new CalcTapeKeyboardView(id, viewName));
    }
    return views.toArray(new CalcTapeKeyboardView[views.size()]);
  }

  public String getCaption() {
    return getCaption(id);
  }

  /**
   * The view is built without asking viewExists, unlike the landscape view, so a default view is
   * assumed to be present.
   */
  public CalcTapeKeyboardView getDefaultView() {
    return new CalcTapeKeyboardView(id, VIEW_DEFAULT);
  }

  /**
   * Returns null when the layout has no landscape view, so callers must check the result.
   */
  public CalcTapeKeyboardView getLandscapeView() {
    if (viewExists(VIEW_LANDSCAPE)) {
      return new CalcTapeKeyboardView(id, VIEW_LANDSCAPE);
    }
    return null;
  }

  public boolean isSystemLayout() {
    return isSystemLayout(id);
  }

  public void save(OutputStream stream) throws IOException {
    byte[] bytes = save(id);
    stream.write(bytes);
  }

  public void setCaption(String caption) {
    setCaption(id, caption);
  }

  public void setFileName(String fileName) {
    setFileName(id, fileName);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("id=\"");
    sb.append(getId());
    sb.append("\", caption=\"");
    sb.append(getCaption());
    sb.append("\"");

    for (CalcTapeKeyboardView view : getAllViews()) {
      sb.append(", view[name=\"");
      sb.append(view.getViewName());
      sb.append("\", size=");
      sb.append(view.getColumnCount());
      sb.append("x");
      sb.append(view.getRowCount());
      sb.append("]");
    }

    // Newlines from the caption or view names are escaped as a backslash followed by n, which
    // keeps the description on one line.
    return sb.toString().replace("\n", "\\n");
  }
}
