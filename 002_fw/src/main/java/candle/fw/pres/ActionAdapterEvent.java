package candle.fw.pres;

import java.util.EventObject;

/**
 * A user chose an action; the source is its ActionAdapter.
 */
public class ActionAdapterEvent extends EventObject
{
	private int action;

	public ActionAdapterEvent(ActionAdapter source, int action)
	{
		super(source);
		this.action = action;
	}

	/**
	 * Sets a property of the event: -11000 is its action.
	 */
	public void putProperty(String name, Object value)
	{
		if (name.equals("-11000"))
			action = ((Number) value).intValue();
	}

	public int getAction()
	{
		return action;
	}
}
