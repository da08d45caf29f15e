package candle.fw.pres.adapters;

import candle.fw.functions.AbstractFunctor;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;

import com.objectspace.jgl.Container;

import java.awt.Image;
import javax.swing.JTable;

/**
 * An editable table view, such as a formula's table of criteria (one column per attribute).
 * The attributes a criterion may name are the columns of the edit table shown last. Its headers
 * offer the column functions menu (the function chosen for a column is its header glyph), and
 * its cells are cut, copied, pasted and cleared.
 */
public class BasicEditTableAdapter extends TableAdapter
{
	private static Container validAttributes;
	private final PropertySet functions = new PropertySet();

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

	public boolean supportsColumnFunctions()
	{
		return true;
	}

	public PBasedTable getTable()
	{
		return (PBasedTable) getModel();
	}

	public boolean supportsExtendedEdit(JTable t, int row, int col)
	{
		return true;
	}

	/**
	 * Keeps the function chosen for the column (null: none).
	 */
	public void updateColumnWithFunction(AbstractFunctor f, String column)
	{
		functions.putProperty(column, f);
	}

	public Image getHeaderGlyph(String column)
	{
		AbstractFunctor f = (AbstractFunctor) functions.getProperty(column);
		return f == null ? null : f.getSmallIcon().getImage();
	}

	public void updateComponentFromModel(PBasedModel m)
	{
		if (m instanceof PBasedTable)
			validAttributes = ((PBasedTable) m).getColumns();
		super.updateComponentFromModel(m);
	}
}
