/*
 * A Java handle for a button held by the native library. The object stores only an id string, and
 * every getter and setter except getId passes that id to a static native method, so no button data
 * is cached in Java. Instances come from createExistingButton, for an id the native side already
 * knows, or from loadButton. loadButton reads a stream fully and lets native code parse the bytes
 * and return the id to use. save writes the native serialization back to a stream.
 */
package de.welvelia.calctape.jni;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CalcTapeButton {

    private final String id;

    /**
     * The constructor is private, so handles are made only through the two static factory methods.
     */
    private CalcTapeButton(String id) {
        this.id = id;
    }

    public static CalcTapeButton createExistingButton(String id) {
        return new CalcTapeButton(id);
    }

    private static native int getActionType(String buttonId);
    private static native int getBaseType(String buttonId);
    private static native String getCaption(String buttonId);
    private static native String getFileName(String buttonId);
    private static native String getInsertionText(String buttonId, char decimalSeparator, char groupSeparator);
    private static native String getName(String buttonId);
    private static native boolean isAppendNewLine(String buttonId);
    private static native boolean isRepeatable(String buttonId);

    public static native String getFileExtension();

    private static native String load(byte[] fileBytes, String defaultId);

    public static CalcTapeButton loadButton(InputStream inputStream, String defaultId) throws IOException {
        byte[] fileBytes = FileUtil.readAllBytes(inputStream);
        // defaultId is handed to native load along with the bytes. The new handle keeps the
        // returned id, not defaultId.
        String buttonId = load(fileBytes, defaultId);
        return new CalcTapeButton(buttonId);
    }

    private static native byte[] save(String buttonId);
    private static native void setAppendNewLine(String buttonId, boolean append);
    private static native void setCaption(String buttonId, String caption);
    private static native void setFileName(String buttonId, String fileName);
    private static native void setInsertionText(String buttonId, String insertionText, char decimalSeparator, char groupSeparator);
    private static native void setName(String buttonId, String name);
    private static native void setRepeatable(String buttonId, boolean repeatable);

    public CalcTapeButtonActionType getActionType() {
        // The native int is mapped by ordinal, and an unknown value becomes
        // BAT_UNSUPPORTED_BUTTON_ACTION_TYPE instead of throwing.
        return CalcTapeButtonActionType.fromInt(getActionType(this.id));
    }

    public CalcTapeButtonBaseType getBaseType() {
        return CalcTapeButtonBaseType.fromInt(getBaseType(this.id));
    }

    public String getCaption() {
        return getCaption(this.id);
    }

    public String getFileName() {
        return getFileName(this.id);
    }

    public String getId() {
        return this.id;
    }

    /**
     * The text is passed to and from native code together with a decimal and a group separator;
     * toString uses '.' and ','.
     */
    public String getInsertionText(char decimalSeparator, char groupSeparator) {
        return getInsertionText(this.id, decimalSeparator, groupSeparator);
    }

    public String getName() {
        return getName(this.id);
    }

    public boolean isAppendNewLine() {
        return isAppendNewLine(this.id);
    }

    public boolean isRepeatable() {
        return isRepeatable(this.id);
    }

    public void save(OutputStream outputStream) throws IOException {
        byte[] bytes = save(this.id);
        // The whole serialization is written in a single call, and the stream is neither flushed
        // nor closed here.
        outputStream.write(bytes);
    }

    public void setAppendNewLine(boolean append) {
        setAppendNewLine(this.id, append);
    }

    public void setCaption(String caption) {
        setCaption(this.id, caption);
    }

    public void setFileName(String fileName) {
        setFileName(this.id, fileName);
    }

    public void setInsertionText(String insertionText, char decimalSeparator, char groupSeparator) {
        setInsertionText(this.id, insertionText, decimalSeparator, groupSeparator);
    }

    public void setName(String name) {
        setName(this.id, name);
    }

    public void setRepeatable(boolean repeatable) {
        setRepeatable(this.id, repeatable);
    }

    @Override
    public String toString() {
        // Each value is fetched from native code again. Newlines are escaped so the result fits on
        // one line; for example, a caption "a" newline "b" appears as a\nb.
        return ("id=\"" + getId()
                + "\", baseType=" + getBaseType()
                + ", actionType=" + getActionType()
                + ", caption=\"" + getCaption()
                + "\", insertionText=\"" + getInsertionText('.', ',')
                + "\", name=\"" + getName()
                + "\", appendNewLine=" + isAppendNewLine()
                + ", repeatable=" + isRepeatable()
                + ", fileName=\"" + getFileName() + '\"').replace("\n", "\\n");
    }
}
