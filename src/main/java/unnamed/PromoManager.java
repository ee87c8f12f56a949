package unnamed;

/**
 * Keeps the start-up prompts (1 trial and purchase notices, 2 design invite and what's-new tip,
 * 3 usage tips, 4 review) to at most one per start; the activity clears the flag in onCreate.
 */
public final class PromoManager {
    public static PromoManager instance;

    public boolean shownThisSession;

    public static synchronized PromoManager getInstance() {
        if (instance == null) {
            instance = new PromoManager();
        }
        return instance;
    }

    public boolean canShow(int promoId) {
        return !shownThisSession;
    }

    public void markShown(int promoId) {
        shownThisSession = true;
    }
}
