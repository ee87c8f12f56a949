/*
 * Passes its SourceMessage parent to MessageBuilder2 and adds nothing.
 */
package unnamed;

public final class DelegatingHolder extends MessageBuilder2 {


    public DelegatingHolder(SourceMessage parent) {
        super(parent);
    }


}
