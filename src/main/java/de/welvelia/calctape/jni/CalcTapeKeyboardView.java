/*
 * Names one view of a native keyboard layout by layout id and view name. Its dimensions come from
 * native calls, and getKey builds key handles without checking the indices against them.
 */
package de.welvelia.calctape.jni;

import lombok.Getter;

public class CalcTapeKeyboardView {

  private final String id;
  @Getter
  private final String viewName;

  public CalcTapeKeyboardView(String id, String viewName) {
    this.id = id;
    this.viewName = viewName;
  }

  private static native int getColumnCount(String id, String viewName);

  private static native int getRowCount(String id, String viewName);

  public int getColumnCount() {
    return getColumnCount(id, viewName);
  }

  public CalcTapeKeyboardLayoutItem getKey(int columnIndex, int rowIndex) {
    return new CalcTapeKeyboardLayoutItem(id, viewName, columnIndex, rowIndex);
  }

  public int getRowCount() {
    return getRowCount(id, viewName);
  }

}
