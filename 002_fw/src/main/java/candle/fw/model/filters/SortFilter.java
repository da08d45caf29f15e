package candle.fw.model.filters;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedTable;

import com.objectspace.jgl.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Sorts the rows of a table by one column (the column whose -1020 is the id) into a target
 * table: sequence 1 ascending, 2 descending, anything else keeps the order. Numbers compare by
 * value and come before other values, which compare by their text; empty cells are lowest;
 * equal rows keep their order. Rows without an id are given one first: Integer.MAX_VALUE less
 * the number of rows after them, so that their first place can be found again.
 */
public class SortFilter implements Serializable
{
	private final Object id;
	private final int sequence;

	public SortFilter(Object id, int sequence)
	{
		this.id = id;
		this.sequence = sequence;
	}

	public Object getId()
	{
		return id;
	}

	public int getSequence()
	{
		return sequence;
	}

	public void execute(PBasedTable source, PBasedTable target)
	{
		Pair located = source.locateColumn(String.valueOf(id));
		int column = located == null ? -1 : ((Integer) located.second).intValue();
		ArrayList rows = new ArrayList();
		int n = source.getRowCount();
		for (int i = 0; i < n; i++)
		{
			Object row = source.at(i);
			if (row instanceof MutablePBased && ((MutablePBased) row).getProperty("-1020") == null)
				((MutablePBased) row).putProperty("-1020", new Integer(Integer.MAX_VALUE - (n - 1 - i)));
			rows.add(row);
		}
		if (column >= 0 && (sequence == 1 || sequence == 2))
		{
			final int c = column;
			Comparator byCell = new Comparator()
			{
				public int compare(Object a, Object b)
				{
					return compareCells(cell(a, c), cell(b, c));
				}
			};
			Collections.sort(rows, sequence == 1 ? byCell : Collections.reverseOrder(byCell));
		}
		for (int i = 0; i < rows.size(); i++)
			target.add(rows.get(i));
	}

	private static Object cell(Object row, int column)
	{
		com.objectspace.jgl.Sequence s = (com.objectspace.jgl.Sequence) row;
		return column < s.size() ? s.at(column) : null;
	}

	static int compareCells(Object a, Object b)
	{
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : -1) : 1;
		if (a instanceof Number && b instanceof Number)
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		if (a instanceof Number || b instanceof Number)
			return a instanceof Number ? -1 : 1;
		return a.toString().compareTo(b.toString());
	}
}
