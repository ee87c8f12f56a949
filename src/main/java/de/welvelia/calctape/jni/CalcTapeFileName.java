package de.welvelia.calctape.jni;

public class CalcTapeFileName extends LibraryLoader {

  /**
   * check returns this for a valid string. Any other value is an error code for getErrorText.
   */
  public static final int OK = 0;

  /**
   * Return the rule violated by string passed in the sole argument.
   *
   * @return 0 for OK, non zero for error. On error a suitable string to be displayed
   * to the user can be retrieved from getErrorText().
   */
  public static native int check(String testString);

  /**
   * This is the code check gives for an empty string, so callers can spot that case without
   * hard-coding its value.
   */
  public static int getEmptyCode() {
    return check("");
  }

  /**
   * Pass the code returned by check together with the same string that was tested.
   */
  public static String getErrorText(int errorCode, String testString) {
    return nativeGetErrorText(errorCode, testString);
  }

  /**
   * Checks whether a file name is valid.
   *
   * @return True if valid, else False.
   */
  public static native boolean isValid(String batsOrCalc);

  /**
   * Tests to see if a character is valid in a filename.
   *
   * @return True if valid, else False.
   */
  public static native boolean isValidChar(char ch);

  /**
   * Max length in bytes of file name
   */
  public static native int getMaxBytes();

  /**
   * Max length in characters of file name
   */
  public static native int getMaxLength();

  /**
   * Return a string with invalid characters replaced. Characters replaced are replaced
   * with {@code replaceMe} unless it is zero length, in which case invalid
   * characters are just removed.
   *
   * @return A sanitized string.
   */
  public static native String sanitize(String testString, String replaceMe);

  /**
   * Get a file name stub (the first part before a '.') and return it with an
   * index inserted.
   *
   * @return The string with the index inserted.
   */
  public static native String withIndex(String stub, int index);

  private static native String nativeGetErrorText(int errorCode, String testString);
}
