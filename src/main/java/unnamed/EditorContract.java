package unnamed;

/**
 * Implemented by the editor, which KeyboardAwareLayout tells about system keyboard height changes.
 */
public interface EditorContract {
}
