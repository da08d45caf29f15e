package candle.fw.model;

/**
 * Told when an event of a model object is selected.
 */
public interface EventSelectListener
{
	void eventSelected(ModelEvent evt);
}
