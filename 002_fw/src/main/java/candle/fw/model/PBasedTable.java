package candle.fw.model;

import com.objectspace.jgl.Pair;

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

	public int getRowCount()
	{
		return size();
	}

	/**
	 * The column whose -1020 is name and its index, or null.
	 */
	public Pair locateColumn(String name)
	{
		for (int i = 0; i < getColumnCount(); i++)
			if (name.equals(((PBased) getColumn(i)).getProperty("-1020")))
				return new Pair(getColumn(i), new Integer(i));
		return null;
	}
}
