package candle.fw.pres.adapters;

import java.util.EventObject;
import javax.swing.JTable;

/**
 * A row or column selected in a table (the source): its kind (0 row, 1 column) and index.
 */
public class TableSelectionEvent extends EventObject
{
	private final int kind;
	private int selection;

	public TableSelectionEvent(JTable source, int kind)
	{
		super(source);
		this.kind = kind;
	}

	public int getKind()
	{
		return kind;
	}

	public void setSelection(int selection)
	{
		this.selection = selection;
	}

	public int getSelection()
	{
		return selection;
	}
}
