package candle.fw.model;

import java.util.HashMap;

/**
 * The data a panel dialog shows and gives back: initial values by key, set by the caller before
 * the panel is shown, and current values by key, read by the caller after OK.
 */
public class PBasedPanelDataPool
{
	private final HashMap initial = new HashMap();
	private final HashMap current = new HashMap();

	public Object getInitialValue(String key)
	{
		return initial.get(key);
	}

	public void setInitialValue(String key, Object value)
	{
		initial.put(key, value);
	}

	public Object getCurrentValue(String key)
	{
		return current.get(key);
	}

	public void setCurrentValue(String key, Object value)
	{
		current.put(key, value);
	}

	public void setCurrentValuesFromInitial()
	{
		current.putAll(initial);
	}
}
