package candle.fw.pres.adapters;

import candle.fw.model.Attribute;
import candle.fw.model.PBasedModel;
import candle.fw.pres.ThresholdMap;
import candle.fw.util.ExpressionPredicate;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.Component;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Draws the cells of a table view: a predicate as its text, a row header (TableAdapter's
 * TableRowHeader) as its text, icon, tool tip and enabled state, a check box for a Boolean or
 * FilterState in a filter table, and other values as text, through the column's attribute
 * when it has one. With threshold awareness, a cell that its row marks (-1030) takes the
 * colour of the mark's state, and the mark's text as its tool tip.
 */
public class PredicateCellRenderer extends JLabel implements TableCellRenderer
{
	private final JCheckBox check = new JCheckBox();
	private final int columnMax;
	private Array persistedSizes;
	private boolean thresholdAware = true;
	private boolean threshold = true;
	private boolean filter;
	private Attribute formatter;
	private PBasedModel adapterModel;

	public PredicateCellRenderer(JTable table)
	{
		this(table, 0);
	}

	/**
	 * @param width the most characters the column is made wide for (0: no limit of its own)
	 */
	public PredicateCellRenderer(JTable table, int width)
	{
		columnMax = width;
		setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 2, 0, 2));
		check.setHorizontalAlignment(CENTER);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
		int row, int column)
	{
		Object shown = value;
		if (value instanceof ExpressionPredicate)
			shown = ((ExpressionPredicate) value).formPredicate(false, true, true, true);
		else if (value instanceof TableAdapter.TableRowHeader)
			shown = ((TableAdapter.TableRowHeader) value).getText();
		else if (value != null && formatter != null && !(value instanceof Boolean || value instanceof FilterState))
			shown = formatter.format(value.toString(), false, null);
		setOpaque(true);
		setFont(table.getFont());
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setText(shown == null ? "" : shown.toString());
		setIcon(null);
		setEnabled(true);
		setToolTipText(null);
		if (value instanceof TableAdapter.TableRowHeader)
		{
			TableAdapter.TableRowHeader header = (TableAdapter.TableRowHeader) value;
			setIcon(header.getIcon());
			setEnabled(!Boolean.FALSE.equals(header.isEnabled()));
			setToolTipText(header.getToolTipText());
		}
		if (thresholdAware && threshold && table.getModel() instanceof TableModelAdapter && row < table.getRowCount())
		{
			Pair mark = ((TableModelAdapter) table.getModel()).getThresholdProperty(row,
				String.valueOf(table.getColumnModel().getColumn(column).getIdentifier()));
			if (mark != null && mark.second instanceof Pair)
			{
				Pair state = (Pair) mark.second;
				Threshold t = ThresholdMap.getThreshold(((Integer) state.first).intValue());
				if (t != null && t.color() != null && !isSelected)
					setBackground(t.color());
				if (state.second != null && state.second.toString().length() > 0)
					setToolTipText(state.second.toString());
			}
		}
		if (filter && (value instanceof Boolean || value instanceof FilterState))
		{
			check.setSelected(value instanceof Boolean ? ((Boolean) value).booleanValue() : ((FilterState) value).isSelected());
			check.setEnabled(!(value instanceof FilterState) || ((FilterState) value).isEnabled());
			check.setBackground(getBackground());
			return check;
		}
		return this;
	}

	/**
	 * The widths the user gave the columns, Pairs of column id and width (the state's -4059C).
	 */
	public void setPersistedSizes(Array sizes)
	{
		persistedSizes = sizes;
	}

	/**
	 * The most characters the column is made wide for; 0 when the renderer sets none.
	 */
	public int getColumnMax()
	{
		return columnMax;
	}

	public void setIsThresholdAware(boolean b)
	{
		thresholdAware = b;
	}

	/**
	 * Whether the column's cells show threshold marks at all.
	 */
	public void setIsThreshold(boolean b)
	{
		threshold = b;
	}

	public void setIsFilter(boolean b)
	{
		filter = b;
	}

	/**
	 * The attribute that gives the column's values their text.
	 */
	public void setFormatter(Attribute attr)
	{
		formatter = attr;
	}

	/**
	 * The model the adapter shows (before sorting).
	 */
	public void setAdapterModel(PBasedModel model)
	{
		adapterModel = model;
	}
}
