package candle.fw.pres;

import candle.fw.model.MappedEvent;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;

/**
 * Adds a selected event's node under its object in a graph context, away from the event thread.
 */
public class EventNodeThread extends Thread
{
	private final SGraphContext context;
	private final PBased target;
	private final MappedEvent event;
	private final MutablePBased node;

	public EventNodeThread(SGraphContext context, SGraphContext owner, PBased target, MappedEvent event, MutablePBased node)
	{
		this.context = context;
		this.target = target;
		this.event = event;
		this.node = node;
	}

	public void run()
	{
		context.createNewEventNode(target, event, node);
	}
}
