package candle.fw.pres.adapters;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedTable;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.util.Enumeration;
import java.util.Vector;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

/**
 * A PBasedTable as a Swing table model. Its columns are the table's visible columns: those not
 * hidden (-16026 true) and not removed from view (removeVisibleColumn); a column index here is
 * an index among them. A row's threshold marks are its -1030, an Array of Pair(column id,
 * Pair(severity, text)), at most one per column.
 */
public class TableModelAdapter extends AbstractTableModel implements ChangeListener
{
	private PBasedTable table;
	private PBasedTable unfilteredTable;
	private final Vector removed = new Vector();
	private int[] visible = new int[0];
	private boolean editable;

	public TableModelAdapter(PBasedTable t)
	{
		init(t);
	}

	/**
	 * Shows the table (all its columns visible again).
	 */
	public void init(PBasedTable t)
	{
		table = t;
		removed.removeAllElements();
		if (t != null)
			t.addChangeListener(this);
		rebuildVisibilityArray();
		fireTableStructureChanged();
	}

	public void cleanup()
	{
		if (table != null)
			table.removeChangeListener(this);
		table = null;
		unfilteredTable = null;
		removed.removeAllElements();
		visible = new int[0];
	}

	/**
	 * The table's rows or columns were added or removed.
	 */
	public void stateChanged(ChangeEvent e)
	{
		rebuildVisibilityArray();
		fireTableStructureChanged();
	}

	public void rebuildVisibilityArray()
	{
		int n = table == null ? 0 : table.getColumnCount();
		int[] v = new int[n];
		int count = 0;
		for (int i = 0; i < n; i++)
		{
			Object c = table.getColumn(i);
			if (!removed.contains(c) && !(c instanceof PBased && Boolean.TRUE.equals(((PBased) c).getProperty("-16026"))))
				v[count++] = i;
		}
		visible = new int[count];
		System.arraycopy(v, 0, visible, 0, count);
	}

	public PBasedTable getTable()
	{
		return table;
	}

	/**
	 * The table before filtering and sorting, which the shown table was made from.
	 */
	public void setUnfilteredTable(PBasedTable t)
	{
		unfilteredTable = t;
	}

	public PBasedTable getUnfilteredTable()
	{
		return unfilteredTable;
	}

	public void setEditable(boolean b)
	{
		editable = b;
	}

	public boolean isCellEditable(int row, int column)
	{
		return editable;
	}

	public int getRowCount()
	{
		return table == null ? 0 : table.getRowCount();
	}

	public int getColumnCount()
	{
		return visible.length;
	}

	public Sequence getRow(int row)
	{
		return table.getRow(row);
	}

	public Object getValueAt(int row, int column)
	{
		Sequence r = getRow(row);
		int c = visible[column];
		return c < r.size() ? r.at(c) : null;
	}

	public void setValueAt(Object value, int row, int column)
	{
		table.setCell(row, visible[column], value);
		fireTableCellUpdated(row, column);
	}

	public void removeRow(int row)
	{
		table.remove(row, row, table.at(row));
	}

	public PBased getVisibleColumn(int column)
	{
		return (PBased) table.getColumn(visible[column]);
	}

	/**
	 * Takes the column out of view; the table keeps it.
	 */
	public void removeVisibleColumn(int column)
	{
		removed.addElement(table.getColumn(visible[column]));
		rebuildVisibilityArray();
		fireTableStructureChanged();
	}

	public Enumeration getColumnElements()
	{
		Vector v = new Vector();
		for (int i = 0; i < visible.length; i++)
			v.addElement(getVisibleColumn(i));
		return v.elements();
	}

	/**
	 * The index of the visible column whose id (-1020) is id, or -1.
	 */
	public int getColumnIDIndex(Object id)
	{
		for (int i = 0; i < visible.length; i++)
			if (id != null && id.equals(getVisibleColumn(i).getProperty("-1020")))
				return i;
		return -1;
	}

	/**
	 * The row's threshold mark for the column of that id, or null.
	 */
	public Pair getThresholdProperty(int row, String columnId)
	{
		Array marks = (Array) ((PBased) getRow(row)).getProperty("-1030");
		for (int i = 0; marks != null && i < marks.size(); i++)
			if (((Pair) marks.at(i)).first.equals(columnId))
				return (Pair) marks.at(i);
		return null;
	}

	/**
	 * Marks the row's cell of the mark's column, in place of any mark it had.
	 */
	public void setThresholdProperty(int row, Pair mark)
	{
		Array marks = marksWithout(row, mark.first);
		marks.pushBack(mark);
		((MutablePBased) getRow(row)).putProperty("-1030", marks);
	}

	/**
	 * Removes the row's mark for the mark's column.
	 */
	public void removeThresholdProperty(int row, Pair mark)
	{
		((MutablePBased) getRow(row)).putProperty("-1030", marksWithout(row, mark.first));
	}

	/**
	 * Removes all the row's marks.
	 */
	public void removeThresholdProperty(int row)
	{
		((MutablePBased) getRow(row)).removeProperty("-1030");
	}

	private Array marksWithout(int row, Object columnId)
	{
		Array marks = (Array) ((PBased) getRow(row)).getProperty("-1030");
		Array result = new Array();
		for (int i = 0; marks != null && i < marks.size(); i++)
			if (!((Pair) marks.at(i)).first.equals(columnId))
				result.pushBack(marks.at(i));
		return result;
	}

	/**
	 * The predicate text with the column's name (its label -1022, after a '#') made its id.
	 */
	public String convertNameToIdInPredicate(PBased column, String text)
	{
		Object name = column == null ? null : column.getProperty("-1022");
		Object id = column == null ? null : column.getProperty("-1020");
		if (text == null || name == null || id == null || name.toString().length() == 0)
			return text;
		return text.replace("#" + name, "#" + id);
	}
}
