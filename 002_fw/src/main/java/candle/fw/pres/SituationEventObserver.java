package candle.fw.pres;

import candle.fw.model.EventObserver;
import candle.fw.model.MappedEvent;
import candle.fw.model.PBased;
import candle.fw.model.PBasedTable;
import candle.fw.model.TopologyChangeEvent;

/**
 * The observer a feed descriptor names (-2014) for the situation event feed. Each row of a
 * STATEEVENT table becomes a MappedEvent (its cells named by the columns); each row of a TOPOLOGY
 * table (action, node, its type, parent, its type, view) a TopologyChangeEvent; the handler
 * processes them. Made with its descriptor: -2016 tells it to accumulate from the start.
 */
public class SituationEventObserver extends EventObserver
{
	public SituationEventObserver(PBased descriptor)
	{
		super(null, Boolean.TRUE.equals(descriptor.getProperty("-2016")));
	}

	public boolean willProcess(PBasedTable table)
	{
		return "TOPOLOGY".equals(table.getProperty("-1021")) || table.locateColumn(MappedEvent.COLUMNS[0]) != null;
	}

	public void dispatchEvents(PBasedTable table)
	{
		for (int row = 0; handler != null && row < table.getRowCount(); row++)
		{
			if ("TOPOLOGY".equals(table.getProperty("-1021")))
			{
				TopologyChangeEvent tie = new TopologyChangeEvent();
				tie.action = ((Number) table.getCell(row, 0)).intValue();
				tie.nodeId = (String) table.getCell(row, 1);
				tie.entityId = (String) table.getCell(row, 5);
				tie.putProperty("-1021", table.getCell(row, 2));
				tie.putProperty("-5006", table.getCell(row, 3));
				tie.putProperty("-5005", table.getCell(row, 4));
				handler.processEvent(tie);
				continue;
			}
			MappedEvent event = new MappedEvent();
			for (int col = 0; col < table.getColumnCount(); col++)
				event.putProperty((String) ((PBased) table.getColumn(col)).getProperty("-1020"), table.getCell(row, col));
			handler.processEvent(event);
		}
	}
}
