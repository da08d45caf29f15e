package candle.fw.model;

/**
 * An event from the server's event feed: its attributes as properties.
 */
public class AbstractEvent extends PropertySet
{
}
