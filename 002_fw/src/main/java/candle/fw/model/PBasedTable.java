package candle.fw.model;

import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A table: its elements are the rows (PBasedArrays of cells; an Object[] added is made one),
 * its columns are described by PBased objects (the column's id in -1020). Its change listeners
 * are told when rows or columns are added or removed, unless notification is suspended; then
 * they are told once when it resumes.
 */
public class PBasedTable extends PBasedSequence
{
	/**
	 * A row of a table, as an object a user picks: its properties are its cells, by their
	 * columns' ids (-1020). Rows are equal when they hold the same cells.
	 */
	public static class Row implements PBased, Typed, Serializable
	{
		private final PBasedTable table;
		private final Object row;

		public Row(PBasedTable table, Object row)
		{
			this.table = table;
			this.row = row;
		}

		public Object getObject()
		{
			return row;
		}

		public Object getProperty(String name)
		{
			Pair column = table.locateColumn(name);
			return column == null ? null : ((Sequence) row).at(((Integer) column.second).intValue());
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

	private Array columns = new Array();
	private transient Vector listeners;
	private transient int suspended;
	private transient boolean changedWhileSuspended;

	public PBasedTable()
	{
	}

	public PBasedTable(String id, String type, String label)
	{
		super();
		putProperty(ID, id);
		putProperty(TYPE, type);
		putProperty(LABEL, label);
	}

	/**
	 * A table with the other's properties and its own list of the same columns; with copyRows
	 * its rows are copies (own cells and properties), else the same rows.
	 */
	public PBasedTable(PBasedTable t, boolean copyRows)
	{
		setProperties(t.getProperties());
		for (Enumeration e = t.columns.elements(); e.hasMoreElements();)
			columns.add(e.nextElement());
		for (Enumeration e = t.elements(); e.hasMoreElements();)
		{
			Object row = e.nextElement();
			elements.addElement(copyRows ? new PBasedArray((Sequence) row) : row);
		}
	}

	public Object add(Object row)
	{
		if (row instanceof Object[])
		{
			PBasedArray a = new PBasedArray();
			for (int i = 0; i < ((Object[]) row).length; i++)
				a.add(((Object[]) row)[i]);
			row = a;
		}
		super.add(row);
		changed();
		return null;
	}

	public int getRowCount()
	{
		return size();
	}

	public Sequence getRow(int index)
	{
		return (Sequence) at(index);
	}

	public void addRow(PBasedArray row)
	{
		add(row);
	}

	public void insertRow(int index, PBasedArray row)
	{
		elements.insertElementAt(row, index);
		changed();
	}

	/**
	 * Replaces the row at index.
	 */
	public void put(int index, Object row)
	{
		elements.setElementAt(row, index);
		changed();
	}

	/**
	 * Removes the rows from first to last (inclusive) that equal row; returns how many.
	 */
	public int remove(int first, int last, Object row)
	{
		int removed = 0;
		for (int i = Math.min(last, size() - 1); i >= first; i--)
			if (at(i) == null ? row == null : at(i).equals(row))
			{
				elements.removeElementAt(i);
				removed++;
			}
		if (removed > 0)
			changed();
		return removed;
	}

	public Object getCell(int row, int column)
	{
		return ((Sequence) at(row)).at(column);
	}

	/**
	 * Sets a cell; a row shorter than the column is filled up with nulls first.
	 */
	public void setCell(int row, int column, Object value)
	{
		Array r = (Array) at(row);
		while (r.size() <= column)
			r.add(null);
		r.put(column, value);
	}

	public int getColumnCount()
	{
		return columns.size();
	}

	public Object getColumn(int index)
	{
		return columns.at(index);
	}

	public Array getColumns()
	{
		return columns;
	}

	public void setColumns(Array columns)
	{
		this.columns = columns;
		changed();
	}

	public void addColumn(Object column)
	{
		columns.add(column);
		changed();
	}

	/**
	 * Removes the column and its cells from the rows; nothing when it is not a column.
	 */
	public void removeColumn(Object column)
	{
		for (int i = columns.size() - 1; i >= 0; i--)
			if (columns.at(i).equals(column))
			{
				removeColumn(i);
				return;
			}
	}

	public void removeColumn(int index)
	{
		columns.remove(index);
		for (Enumeration e = elements(); e.hasMoreElements();)
		{
			Object row = e.nextElement();
			if (row instanceof Array && ((Array) row).size() > index)
				((Array) row).remove(index);
		}
		changed();
	}

	public synchronized void addChangeListener(ChangeListener l)
	{
		if (listeners == null)
			listeners = new Vector();
		listeners.addElement(l);
	}

	public synchronized void removeChangeListener(ChangeListener l)
	{
		if (listeners != null)
			listeners.removeElement(l);
	}

	public void suspendListenerNotification()
	{
		suspended++;
	}

	public void resumeListenerNotification()
	{
		if (suspended > 0 && --suspended == 0 && changedWhileSuspended)
			changed();
	}

	private void changed()
	{
		changedWhileSuspended = suspended > 0;
		if (suspended > 0 || listeners == null)
			return;
		Object[] ls = listeners.toArray();
		for (int i = 0; i < ls.length; i++)
			((ChangeListener) ls[i]).stateChanged(new ChangeEvent(this));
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
