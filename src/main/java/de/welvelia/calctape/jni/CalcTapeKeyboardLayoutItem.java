/*
 * Addresses one key slot of a native keyboard layout by layout id, view name, column and row, and
 * reads or writes that slot's button and size through native calls keyed by all four values.
 */
package de.welvelia.calctape.jni;

public class CalcTapeKeyboardLayoutItem {

  private final String id;
  private final String viewName;
  private final int columnIndex;
  private final int rowIndex;

  public CalcTapeKeyboardLayoutItem(String id, String viewName, int columnIndex, int rowIndex) {
    this.id = id;
    this.viewName = viewName;
    this.columnIndex = columnIndex;
    this.rowIndex = rowIndex;
  }

  private static native String getButtonId(String id, String viewName, int columnIndex,
      int rowIndex);

  private static native int getSize(String id, String viewName, int columnIndex, int rowIndex);

  private static native boolean isVisible(String id, String viewName, int columnIndex,
      int rowIndex);

  private static native void setButtonId(String id, String viewName, int columnIndex,
      int rowIndex, String buttonId);

  private static native void setSize(String id, String viewName, int columnIndex, int rowIndex,
      int size);

  /**
   * Only the button id crosses the native boundary: getButton resolves it through CalcTapeButtons,
   * and setButton sends getId().
   */
  public CalcTapeButton getButton() {
    String buttonId = getButtonId(id, viewName, columnIndex, rowIndex);
    return CalcTapeButtons.getButtonById(buttonId);
  }

  /**
   * Size crosses the native boundary as an enum ordinal, and setSize sends ordinal() the same way,
   * so reordering the CalcTapeButtonSize constants changes the size each stored value reads back
   * as.
   */
  public CalcTapeButtonSize getSize() {
    int sizeAsOrdinal = getSize(id, viewName, columnIndex, rowIndex);
    return CalcTapeButtonSize.fromInt(sizeAsOrdinal);
  }

  public boolean isVisible() {
    return isVisible(id, viewName, columnIndex, rowIndex);
  }

  public void setButton(CalcTapeButton calcTapeButton) {
    setButtonId(id, viewName, columnIndex, rowIndex, calcTapeButton.getId());
  }

  public void setSize(CalcTapeButtonSize calcTapeButtonSize) {
    setSize(id, viewName, columnIndex, rowIndex, calcTapeButtonSize.ordinal());
  }
}
