package candle.fw.model;

/**
 * Applies the events an EventObserver passes on to its context.
 */
public interface EventHandler
{
	void setContext(Object context);

	void processEvent(AbstractEvent evt);

	/**
	 * The observer holds queueSize events.
	 */
	void eventQueueUpdated(int queueSize);
}
