package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import de.welvelia.calctape.CalcTapeApp;
import de.welvelia.calctape.activities.main.CalcTapeActivity;

// Manager für den Play Store Review Dialog
//
// Der Review-Dialog wird nur angeboten:
// - frühestens eine Woche nach der ersten Installation
// - mit Lizenz oder aktiver Testphase nach mindestens 5 App-Starts und 50 Tastenanschlägen
// - sonst nach mindestens 10 App-Starts und 100 Tastenanschlägen
// - höchstens alle 90 Tage
// - nie, wenn in dieser Sitzung ein Absturz vermerkt wurde
public final class ReviewPromptManager
{
    // Singleton
    public static ReviewPromptManager instance;

    // Shared Preferences
    private static final String PREFS_NAME = "review_prompt_prefs";

    /**
     * Counters live in SharedPreferences; only key presses are buffered in memory until
     * flushKeyPresses.
     */
    public final SharedPreferences prefs;
    public int pendingKeyPresses;
    public boolean promptShown;
    public volatile long lastSaveTime = 0L;

    //---------------------------------------------------------------------------
    /**
     * Konstruktor - üblicherweise über {@link #getInstance()} verwendet
     */
    public ReviewPromptManager(final Context context)
    {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.pendingKeyPresses = 0;
        this.promptShown = false;
    }


    //---------------------------------------------------------------------------
    /**
     * Gibt die Singleton-Instanz des ReviewPromptManager zurück.
     *
     * @return Singleton-Instanz
     */
    public static synchronized ReviewPromptManager getInstance() {
        if (instance == null) {
            // Created lazily from the UI context; synchronized so concurrent callers share one
            // instance.
            instance = new ReviewPromptManager(CalcTapeApp.getUiContext());
        }
        return instance;
    }


    //---------------------------------------------------------------------------
    /**
     * Flush the pending key-press counter to SharedPreferences.
     * <p>
     * Called from {@link #maybeRequestReview}.
     */
    public synchronized void flushKeyPresses()
    {
        // Nothing pending means no write.
        if (this.pendingKeyPresses == 0)
        {
            return;
        }

        int totalPresses = this.prefs.getInt("key_presses", 0)
                + this.pendingKeyPresses;
        // E.g. 120 stored plus 7 pending writes 127, and the buffer restarts at 0.
        this.pendingKeyPresses = 0;

        this.prefs.edit().putInt("key_presses", totalPresses).apply();
    }


    //---------------------------------------------------------------------------
    /**
     * Prüft alle Bedingungen und zeigt ggf. den Review-Dialog an.
     * Mit Lizenz oder Testphase: nach einer Woche + 5 App-Starts und 50 Tastenanschlägen.
     * Sonst: nach einer Woche + 10 App-Starts und 100 Tastenanschlägen.
     * Nach einer Anzeige frühestens nach 90 Tagen erneut.
     *
     * @param activity Aktivität, aus der der Review-Flow gestartet wird
     */
    public void maybeRequestReview(final CalcTapeActivity activity)
    {
        // Nicht, wenn die Aktivität beendet wird oder bereits gefragt wurde
        if (activity.isFinishing() || this.promptShown)
        {
            return;
        }

        // Flushed first so the key count checked below includes this session's presses.
        this.flushKeyPresses();

        final long now = System.currentTimeMillis();
        final SharedPreferences p = this.prefs;

        boolean hostReady;
        long firstInstallAge = p.getLong("first_install_ts", 0L);

        // No stored install time means the prompt is never offered.
        if (firstInstallAge == 0L)
        {
            // Erstinstallations-Zeitpunkt nicht vorhanden
            hostReady = false;
        }
        else
        {
            // 1 Woche nach dem Erstinstallations-Zeitpunkt prüfen
            long installAge = now - firstInstallAge;
            // 7 days = 604,800,000 ms.
            long oneWeek = 7L * 24 * 60 * 60 * 1000L;
            if (installAge < oneWeek)
            {
                hostReady = false;
            }
            else
            {
                long lastPromptTs = p.getLong("last_prompt_ts", 0L);

                // 0 means no earlier prompt, so the 90-day wait is skipped.
                if (lastPromptTs > 0L)
                {
                    long promptAge = now - lastPromptTs;
                    // 90 days = 7,776,000,000 ms, beyond int range, hence the long literals.
                    long ninetyDays = 90L * 24 * 60 * 60 * 1000L;
                    if (promptAge < ninetyDays)
                    {
                        hostReady = false;
                    }
                    else
                    {
                        // A crash flag for this session blocks the prompt in both branches.
                        boolean crashed = p.getBoolean("crash_this_session", false);
                        if (crashed)
                        {
                            hostReady = false;
                        }
                        else
                        {
                            hostReady = true;
                        }
                    }
                }
                else
                {
                    boolean crashed = p.getBoolean("crash_this_session", false);
                    if (crashed)
                    {
                        hostReady = false;
                    }
                    else
                    {
                        hostReady = true;
                    }
                }
            }
        }

        boolean eligible = false;
        if (hostReady)
        {
            // A license or an active trial lowers both thresholds: 5 starts and 50 presses instead
            // of 10 and 100.
            boolean licensed = CalcTapeApp.isLicensed() || CalcTapeApp.trialActive;
            int requiredStarts = 10;
            if (licensed)
            {
                requiredStarts = 5;
            }

            int requiredKeys = 100;
            if (licensed)
            {
                requiredKeys = 50;
            }

            int appStarts = p.getInt("app_starts", 0);

            if (appStarts >= requiredStarts)
            {
                int totalPresses = p.getInt("key_presses", 0);

                // With all thresholds met, the promo manager still decides for id 4.
                if (totalPresses >= requiredKeys)
                {
                    // Darf die Promo 4 angezeigt werden?
                    eligible = PromoManager.getInstance().canShow(4);
                }
                else
                {
                    eligible = false;
                }
            }
            else
            {
                eligible = false;
            }
        }

        if (eligible)
        {
            // Set before the flow starts, so later calls on this instance return early even if the
            // flow fails.
            this.promptShown = true;
            // Recorded at request time, not after the flow completes.
            PromoManager.getInstance().markShown(4);

            // At this point, ask Google Play for review flow.
            Context appContext = activity.getApplicationContext();

            // Falls back to the activity when no application context is available.
            if (appContext == null)
            {
                appContext = activity;
            }

            // The Play review service answers through the request task; its listener launches
            // the flow.
            ReviewManager reviewManager = ReviewManagerFactory.create(appContext);
            reviewManager.requestReviewFlow()
                    .addOnCompleteListener(new ReviewCompleteListener(this, activity, reviewManager));
        }
    }
}
