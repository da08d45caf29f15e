package candle.fw.model;

/**
 * A container whose elements are in order, each at its index.
 */
public class PBasedSequence extends PBasedContainer
{
	public Object at(int index)
	{
		return elements.elementAt(index);
	}
}
