package candle.fw.pres;

import candle.fw.model.AbstractEvent;
import candle.fw.model.EventHandler;
import candle.fw.model.MappedEvent;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.TopologyChangeEvent;

import com.objectspace.jgl.OrderedMap;
import com.objectspace.jgl.OrderedMapIterator;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.SList;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * The handler a feed descriptor names (-2015) for the situation event feed: applies each event
 * to its SGraphContext. A situation event goes to the node of its object (OBJNAME, OBJTYPE):
 * closed (DELTASTAT N) it leaves every state of the node, else it replaces its earlier copy;
 * the node then shows the highest severity left and the event's ack state (A 1, F 2, E 3).
 * A topology change goes to setModelObjectTopologyChange; the count of held events to the
 * refresh action.
 */
public class SituationEventHandler implements EventHandler
{
	private SGraphContext context;
	/** The events not applied yet, in order, and whether they are being applied. */
	private final Vector waiting = new Vector();
	private boolean applying;

	public void setContext(Object context)
	{
		this.context = (SGraphContext) context;
	}

	public void eventQueueUpdated(int queueSize)
	{
		context.enableAdapterRefresh(queueSize > 0, queueSize);
	}

	/**
	 * Applies the events in the order they come. A topology change has the adapters refreshed
	 * later, on the event thread, with the expansion state it leaves in the context; the events
	 * after it wait until that refresh is done, so that no other change takes that state first.
	 */
	public void processEvent(AbstractEvent evt)
	{
		synchronized (waiting)
		{
			waiting.addElement(evt);
			if (applying)
				return;
			applying = true;
		}
		applyWaiting();
	}

	private void applyWaiting()
	{
		boolean later = true;
		try
		{
			AbstractEvent evt;
			while ((evt = next()) != null)
			{
				apply(evt);
				if (evt instanceof TopologyChangeEvent)
					return;
			}
			later = false;
		}
		finally
		{
			if (later)
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						applyWaiting();
					}
				});
		}
	}

	/**
	 * The next waiting event, or null when none is left (then none is being applied).
	 */
	private AbstractEvent next()
	{
		synchronized (waiting)
		{
			applying = !waiting.isEmpty();
			return applying ? (AbstractEvent) waiting.remove(0) : null;
		}
	}

	private void apply(AbstractEvent evt)
	{
		if (evt instanceof TopologyChangeEvent)
		{
			TopologyChangeEvent tie = (TopologyChangeEvent) evt;
			String parent = (String) tie.getProperty("-5006");
			context.setModelObjectTopologyChange(new PBasedModel(tie.nodeId, (String) tie.getProperty("-1021")),
				parent == null ? null : new PBasedModel(parent, (String) tie.getProperty("-5005")), tie);
			return;
		}
		MappedEvent event = (MappedEvent) evt;
		PBasedModel node = new PBasedModel(event.extra.at(2), (String) event.extra.at(3));
		String delta = String.valueOf(event.extra.at(8));
		int operation = delta.equals("N") ? 3 : 1;
		int ack = "AFE".indexOf(delta) + 1;
		int current = operation == 1 ? event.severity : -1;
		PBased held = context.getNode(node);
		OrderedMap states = held == null ? null : (OrderedMap) held.getProperty("-1029");

		for (OrderedMapIterator it = states == null ? null : states.start(); it != null && it.hasMoreElements(); it.advance())
			for (Enumeration e = ((SList) ((Pair) it.value()).second).elements(); e.hasMoreElements();)
			{
				MappedEvent other = (MappedEvent) e.nextElement();
				if (!(other.id.equals(event.id) && other.sourceId.equals(event.sourceId)))
					current = Math.max(current, ((Number) it.key()).intValue());
			}
		context.setModelObjectState(node, event, 0, event.severity, operation, current, ack);
	}
}
