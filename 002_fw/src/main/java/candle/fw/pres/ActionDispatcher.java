package candle.fw.pres;

import java.util.Hashtable;

/**
 * The actions of one popup menu by id. It passes a chosen action on to its listener (the
 * adapter that built the menu).
 */
public class ActionDispatcher implements ActionAdapterListener
{
	private final ActionAdapterListener listener;
	private final Hashtable actions = new Hashtable();

	public ActionDispatcher(ActionAdapterListener listener)
	{
		this.listener = listener;
	}

	public void addAction(ActionAdapter action)
	{
		actions.put(new Integer(action.getAction()), action);
	}

	ActionAdapter getAction(int id)
	{
		return (ActionAdapter) actions.get(new Integer(id));
	}

	public void actionPerformed(ActionAdapterEvent e)
	{
		listener.actionPerformed(e);
	}
}
