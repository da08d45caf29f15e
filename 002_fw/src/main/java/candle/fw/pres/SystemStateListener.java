package candle.fw.pres;

import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;

/**
 * Tells a graph context when the server goes (state 2) and comes back, while the context shows
 * anything (cleanup takes its adapters, and the state manager keeps its listeners).
 */
public class SystemStateListener implements PBasedModel.Listener
{
	private final SGraphContext context;

	public SystemStateListener(SGraphContext context, SGraphContext owner)
	{
		this.context = context;
	}

	public void propertyAdded(PBasedEvent e)
	{
		propertyChanged(e);
	}

	public void propertyChanged(PBasedEvent e)
	{
		if (context.getAdapters().hasMoreElements())
			context.serverAvailabilityHandler(((Number) e.getProperty("-902")).intValue() != 2, true);
	}

	public void propertyRemoved(PBasedEvent e)
	{
	}
}
