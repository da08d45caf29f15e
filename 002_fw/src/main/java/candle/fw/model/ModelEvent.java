package candle.fw.model;

/**
 * An event about a model object.
 */
public interface ModelEvent
{
	PBased getModel();
}
