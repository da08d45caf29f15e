package candle.fw.pres.adapters;

import java.io.Serializable;

/**
 * The value of a check box cell of a filter table: checked or not, and enabled or not.
 */
public class FilterState implements Serializable
{
	private final boolean selected;
	private final boolean enabled;

	public FilterState(boolean selected, boolean enabled)
	{
		this.selected = selected;
		this.enabled = enabled;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public boolean isEnabled()
	{
		return enabled;
	}
}
