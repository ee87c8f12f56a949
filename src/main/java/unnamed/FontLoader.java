/*
 * Returns a typeface for an asset path, creating it on the first request and reusing the cached
 * one afterwards. The class-wide lock stops two concurrent first requests from each creating it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads asset fonts once and keeps them by asset path.
 */
public final class FontLoader {
    private static final HashMap<String, Typeface> cache = new HashMap<>();

    public static synchronized Typeface load(Context context, String assetPath) {
        Typeface typeface = cache.get(assetPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            } catch (RuntimeException e) {
                CommonUtils.logErrorWithThrowable("font " + assetPath + " could not be loaded", e);
                // A failed load returns monospace without caching anything, so the next call tries
                // the asset again.
                return Typeface.MONOSPACE;
            }
            cache.put(assetPath, typeface);
        }
        return typeface;
    }
}
