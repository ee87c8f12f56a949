package unnamed;

/**
 * Receives the position a user picked in a choice list (theme grid, layout columns).
 */
public interface ChoiceCallback {
    void onChoice(int choice);
}
