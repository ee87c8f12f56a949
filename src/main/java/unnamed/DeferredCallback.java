/*
 * When run, passes its stored code and object to the host presenter's target through deliver. The
 * code is kept as a byte, so values outside -128..127 wrap.
 */
package unnamed;

public final class DeferredCallback implements Runnable {
   public final byte the;
   public final Presenter host;
   public final Object view;

   public DeferredCallback(Presenter host, int code, Object view) {
      this.host = host;
      this.the = (byte)code;
      this.view = view;
   }

   @Override
   public final void run() {
      Presenter presenter = this.host;
      presenter.target.deliver(this.the, this.view);
   }
}
