package unnamed;

/**
 * Receives the position picked in a choice grid (themes, languages).
 */
public interface ChoiceCallback {
    void onChoice(int position);
}
