package candle.fw.pres.adapters;

import candle.fw.model.Attribute;

import java.util.EventObject;

/**
 * A column's attribute (the source) selected in a table, with the number of clicks.
 */
public class AttributeSelectionEvent extends EventObject
{
	private final int clickCount;

	public AttributeSelectionEvent(Attribute attr, int clickCount)
	{
		super(attr);
		this.clickCount = clickCount;
	}

	public Attribute getAttribute()
	{
		return (Attribute) getSource();
	}

	public int getClickCount()
	{
		return clickCount;
	}
}
