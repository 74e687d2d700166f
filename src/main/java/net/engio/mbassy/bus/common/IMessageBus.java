package net.engio.mbassy.bus.common;

import net.engio.mbassy.bus.publication.ISyncAsyncPublicationCommand;

/**
 * Common public API of a message bus.
 *
 * @param <T> The common super type of all messages that this bus supports
 * @param <P> The publication command type returned by post
 */
public interface IMessageBus<T, P extends ISyncAsyncPublicationCommand> extends GenericMessagePublicationSupport<T, P> {

    /**
     * Delivers the message given to all registered listeners.
     *
     * @param message The message to deliver.
     */
    @Override
    public abstract P post(final T message);
    
    /**
     * Returns true if there are pending messages waiting to be distributed.
     *
     * @return boolean
     */
    public boolean hasPendingMessages();

    /**
     * Declared without a checked exception, so implementations can only report shutdown failures
     * as unchecked exceptions.
     */
    public void shutdown();
}
