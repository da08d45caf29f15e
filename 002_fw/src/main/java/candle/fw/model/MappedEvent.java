package candle.fw.model;

import com.objectspace.jgl.Array;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A situation event as the client reads it: its attributes as properties named by the feed's
 * columns (COLUMNS), and the same values in fields: id (the situation), sourceId (its origin),
 * text (its display item), CTtimeStamp and timeStamp, severity, stateName, and extra (every
 * attribute in column order).
 */
public class MappedEvent extends AbstractEvent
{
	public static final String[] COLUMNS = { "ISITSTSH.SITNAME", "ISITSTSH.ORIGINNODE", "ISITSTSH.OBJNAME",
		"ISITSTSH.OBJTYPE", "ISITSTSH.ATOMIZE", "ISITSTSH.LCLTMSTMP", "ISITSTSH.SEVERITY", "ISITSTSH.PURE",
		"ISITSTSH.DELTASTAT", "ISITSTSH.STATE" };

	public String id;
	public String sourceId;
	public String text;
	public Date timeStamp;
	public String CTtimeStamp;
	public Object stateName;
	public int severity;
	public Array extra = new Array();

	/**
	 * Sets the attribute and the fields read from it. A time stamp is "1" then yyMMddHHmmssSSS.
	 */
	public void putProperty(String name, Object value)
	{
		super.putProperty(name, value);
		id = (String) getProperty(COLUMNS[0]);
		sourceId = (String) getProperty(COLUMNS[1]);
		text = (String) getProperty(COLUMNS[4]);
		CTtimeStamp = (String) getProperty(COLUMNS[5]);
		severity = ((Number) getProperty(COLUMNS[6], new Integer(0))).intValue();
		stateName = getProperty(COLUMNS[9]);
		try
		{
			timeStamp = CTtimeStamp == null ? null : new SimpleDateFormat("yyMMddHHmmssSSS").parse(CTtimeStamp.substring(1));
		}
		catch (ParseException e)
		{
			timeStamp = null;
		}
		extra.clear();
		for (int i = 0; i < COLUMNS.length; i++)
			extra.add(getProperty(COLUMNS[i]));
	}

	/**
	 * The event as a one-row table of its attributes.
	 */
	public PBasedTable mapDataToTable()
	{
		PBasedTable table = new PBasedTable();
		Object[] row = new Object[COLUMNS.length];
		for (int i = 0; i < COLUMNS.length; i++)
		{
			Attribute column = new Attribute();
			column.putProperty("-1020", COLUMNS[i]);
			table.addColumn(column);
			row[i] = extra.at(i);
		}
		table.add(row);
		return table;
	}

	/**
	 * The event's attributes, each a column named by its -1020.
	 */
	public PBasedTable mapExtraToTable()
	{
		return mapDataToTable();
	}
}
