package unnamed;

import android.media.SoundPool;

/**
 * Enables the key click sound once the sound pool has loaded it.
 */
public final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    public final CalcKeyClickListener listener;

    public SoundLoadListener(CalcKeyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        listener.soundEnabled = status == 0;
    }
}
