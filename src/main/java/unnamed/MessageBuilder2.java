/*
 * A builder that holds a frozen default instance and a working instance. ensureMutable replaces a
 * frozen working instance with the message that dispatch(4) returns on the default, after merging
 * the old contents into it. build and clone both freeze the working instance in place through its
 * schema, so after either call the next ensureMutable copies before any change.
 */
package unnamed;

public abstract class MessageBuilder2 implements Cloneable { 

    /** The default instance this builder was created from. */
    public final ProtoMessage defaultInstance;

    /** The message being built. */
    public ProtoMessage instance;

    public MessageBuilder2(ProtoMessage defaultInstance) {
        this.defaultInstance = defaultInstance;
        // The default must already be immutable; a mutable one fails construction.
        if (defaultInstance.isMutable()) {
            ThrowHelper.fail("Default instance must be immutable.");
            throw null;
        }
        instance = (ProtoMessage) defaultInstance.dispatch(4);
    }

    public final ProtoMessage build() {
        boolean mutable = instance.isMutable();
        ProtoMessage built = instance;
        if (mutable) {
            SchemaRegistry.instance.schemaFor(built.getClass()).makeImmutable(built);
            built.markImmutable();
            built = instance;
        }
        // build() is not allowed to return a partial message
        if (!ProtoMessage.isInitialized(built, true)) {
            throw new MessageNotInitializedException();
        }
        return built;
    }

    /**
     * Replaces an immutable {@link #instance} with a mutable copy of it.
     */
    public final void ensureMutable() {
        if (!instance.isMutable()) {
            final ProtoMessage newInstance = (ProtoMessage) defaultInstance.dispatch(4);
            SchemaRegistry.instance.schemaFor(newInstance.getClass()).mergeFrom(newInstance, instance);
            instance = newInstance;
        }
    }

    @Override
    public final Object clone() {
        MessageBuilder2 newBuilder =
            (MessageBuilder2) defaultInstance.dispatch(5);
        boolean mutable = instance.isMutable();
        ProtoMessage buildPartial = instance;
        if (mutable) {
            SchemaRegistry.instance.schemaFor(buildPartial.getClass()).makeImmutable(buildPartial);
            buildPartial.markImmutable();
            buildPartial = instance;
        }
        // The clone shares the same frozen instance, and a later ensureMutable on either builder
        // replaces it with a copy for that builder only.
        newBuilder.instance = buildPartial;
        return newBuilder;
    }
}
