package candle.fw.pres.adapters;

import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;

import com.objectspace.jgl.Container;

/**
 * An editable table view, such as a formula's table of criteria (one column per attribute).
 * The attributes a criterion may name are the columns of the edit table shown last.
 */
public class BasicEditTableAdapter extends TableAdapter
{
	private static Container validAttributes;

	public BasicEditTableAdapter()
	{
		setEditable(true);
	}

	/**
	 * The attributes criteria may name, or null before any edit table was shown (no check).
	 */
	public static Container getValidAttributes()
	{
		return validAttributes;
	}

	public void updateComponentFromModel(PBasedModel m)
	{
		if (m instanceof PBasedTable)
			validAttributes = ((PBasedTable) m).getColumns();
		super.updateComponentFromModel(m);
	}
}
