package candle.fw.model;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.util.Enumeration;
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
	 * The cells of a row.
	 */
	public Sequence getRow(int index)
	{
		Array cells = new Array();
		Object[] row = (Object[]) at(index);
		for (int i = 0; i < row.length; i++)
			cells.add(row[i]);
		return cells;
	}

	/**
	 * The columns, as a sequence that changes them (clearing it removes them all).
	 */
	public Sequence getColumns()
	{
		return new Sequence()
		{
			public Object at(int index)
			{
				return columns.elementAt(index);
			}

			public Object add(Object column)
			{
				columns.addElement(column);
				return null;
			}

			public int size()
			{
				return columns.size();
			}

			public Enumeration elements()
			{
				return columns.elements();
			}

			public void clear()
			{
				columns.removeAllElements();
			}
		};
	}

	/**
	 * A row of a table as an object: its properties are its cells, by their columns' ids (-1020).
	 * Rows are equal when they hold the same cells.
	 */
	public static class Row implements PBased
	{
		private final PBasedTable table;
		private final Object row;

		public Row(PBasedTable table, Object row)
		{
			this.table = table;
			this.row = row;
		}

		public Object getProperty(String name)
		{
			for (int i = 0; i < table.getColumnCount(); i++)
				if (name.equals(((PBased) table.getColumn(i)).getProperty("-1020")))
					return ((Object[]) row)[i];
			return null;
		}

		public Object getProperty(String name, Object dflt)
		{
			Object value = getProperty(name);
			return value == null ? dflt : value;
		}

		public boolean containsProperty(String name)
		{
			return getProperty(name) != null;
		}

		public boolean equals(Object o)
		{
			return o instanceof Row && ((Row) o).row == row;
		}

		public int hashCode()
		{
			return System.identityHashCode(row);
		}
	}
}
