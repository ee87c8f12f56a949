package de.welvelia.calctape.jni;

/**
 * Only getLength and getText must be implemented. The other operations do nothing by default, so
 * subclasses override only what they support.
 */
public abstract class CalcTapeExternalEditor {

  public void clear() {
  }

  /*

  plattformspezifischer Text
  zurückzugeben ohne carriage returns

   */

  /**
   * getText und getLength müssen synchron sein
   */
  public abstract int getLength();

  /**
   * fromIdx = startindex
   * 0123456789
   * abcde
   * bcd = 1,3
   * @param fromIndex inclusive
   * @param toIndex exclusive
   */
  public abstract String getText(int fromIndex, int toIndex);

  public void insert(int position, String str) {
  }

  public void moveCaretToPosition(int caretPosition) {
  }

  public void remove(int fromIndex, int toIndex) {
  }

  public void updateLineStyle(int fromIndex, int toIndex, CalcTapeTextStyleEnum style) {
  }

  public void updateParagraphStyle(int fromIndex, int toIndex, CalcTapeParagraphStyleEnum style) {
  }
}
