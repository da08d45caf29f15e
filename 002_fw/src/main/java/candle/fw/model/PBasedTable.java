package candle.fw.model;

import java.util.Vector;

/**
 * A table: its elements are the rows (arrays of cells), its columns are described by PBased
 * objects (the column's id in -1020).
 */
public class PBasedTable extends PBasedSequence
{
	private final Vector columns = new Vector();

	public int getColumnCount()
	{
		return columns.size();
	}

	public Object getColumn(int index)
	{
		return columns.elementAt(index);
	}

	public void addColumn(Object column)
	{
		columns.addElement(column);
	}

	public Object getCell(int row, int column)
	{
		return ((Object[]) at(row))[column];
	}
}
