package unnamed;

/** Page change callback that ignores all events. */
public final class NoOpPageChangeCallback extends PageChangeCallbackBase {
   /**
    * Both overrides are empty, so scroll and selection events have no effect.
    */
   @Override
   public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
   }

   @Override
   public final void onPageSelected(int position) {
   }
}
