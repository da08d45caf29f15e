package candle.fw.model;

import java.util.Vector;

/**
 * Observes an event feed (a request started with operation 5): each part of its result is a table
 * of events. While accumulating, the tables are held and the handler hears how many events wait;
 * accumulateEvents(false) passes the held ones on, then the new ones pass straight on, through
 * dispatchEvents, which the subclass writes (it maps the table's rows to events for the handler).
 */
public abstract class EventObserver implements OperationObserver
{
	protected EventHandler handler;
	private boolean accumulate;
	private final Vector held = new Vector();
	private int heldEvents;

	public EventObserver(EventHandler handler, boolean accumulate)
	{
		this.handler = handler;
		this.accumulate = accumulate;
	}

	public void setHandler(EventHandler handler)
	{
		this.handler = handler;
	}

	public abstract void dispatchEvents(PBasedTable table);

	/**
	 * Whether the table holds events this observer takes.
	 */
	public abstract boolean willProcess(PBasedTable table);

	public synchronized void accumulateEvents(boolean accumulate)
	{
		this.accumulate = accumulate;
		if (!accumulate && held.size() > 0)
		{
			for (int i = 0; i < held.size(); i++)
				dispatchEvents((PBasedTable) held.elementAt(i));
			held.removeAllElements();
			heldEvents = 0;
			if (handler != null)
				handler.eventQueueUpdated(0);
		}
	}

	public synchronized void operationStatus(Operation operation)
	{
		Object result = ((PBasedRequest) operation).getResult();

		if (!(result instanceof PBasedTable) || ((PBasedTable) result).getRowCount() == 0 || !willProcess((PBasedTable) result))
			return;
		if (!accumulate)
			dispatchEvents((PBasedTable) result);
		else
		{
			held.addElement(result);
			heldEvents += ((PBasedTable) result).getRowCount();
			if (handler != null)
				handler.eventQueueUpdated(heldEvents);
		}
	}

	public void operationCompleted(Operation operation)
	{
	}

	public void operationFailed(Operation operation)
	{
	}

	public void operationCanceled(Operation operation)
	{
	}

	public synchronized void cleanup()
	{
		held.removeAllElements();
		heldEvents = 0;
		handler = null;
	}
}
