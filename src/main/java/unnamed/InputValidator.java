/*
 * Contract for checking whether characters may be inserted into a target, and for exposing a
 * value.
 */
package unnamed;

public interface InputValidator {
    Object getValue();

    boolean accepts(CharSequence source, int start, int end, InputTarget destination);
}
