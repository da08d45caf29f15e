package candle.fw.model;

/**
 * An event about a model, its data held as named properties.
 */
public class PBasedEvent extends PropertySet
{
	public PBasedEvent()
	{
	}
}
