package candle.fw.pres.adapters;

import candle.fw.functions.AbstractFunctor;
import candle.fw.functions.FunctorMgr;
import candle.fw.model.Attribute;
import candle.fw.util.ExpressionPredicate;

import com.objectspace.jgl.Array;

import java.awt.Dimension;
import java.awt.Rectangle;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * The editor of a predicate cell: the function (those that take the attribute's values: -16005
 * 2 numbers, 8 times, else any value), the operator and the value. The predicate takes what
 * is chosen and typed when it is asked for.
 */
public class PredicateCellComposite extends JComponent
{
	private final ExpressionPredicate predicate;
	private final JComboBox functions = new JComboBox();
	private final JLabel operator = new JLabel();
	private final JTextField value = new JTextField();

	public PredicateCellComposite(BasicEditTableAdapter context, Attribute attr, ExpressionPredicate predicate,
		boolean isSituation, boolean isQuery, JTable table)
	{
		this.predicate = predicate;
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		Object type = attr.getProperty("-16005");
		long format = type instanceof Number ? ((Number) type).longValue() : 0;
		Array fs = FunctorMgr.getManager().getFunctorsByType(format == 2 ? "java.lang.Number" : format == 8 ? "java.util.Date" : "java.lang.Object");
		for (int i = 0; i < fs.size(); i++)
			functions.addItem(((AbstractFunctor) fs.at(i)).getProperty(AbstractFunctor.LABEL));
		functions.setSelectedItem(predicate.function());
		operator.setText(" " + predicate.operator() + " ");
		value.setText(predicate.rawValue());
		add(functions);
		add(operator);
		add(value);
	}

	/**
	 * Makes the operator part as high as the cell.
	 */
	public void fixOpSize(Rectangle bounds)
	{
		operator.setPreferredSize(new Dimension(operator.getPreferredSize().width, bounds.height));
	}

	public ExpressionPredicate getExpressionPredicate()
	{
		if (functions.getSelectedItem() != null)
			predicate.setFunction((String) functions.getSelectedItem());
		predicate.setValue(value.getText());
		return predicate;
	}

	/**
	 * The function chosen, or null.
	 */
	public AbstractFunctor getCurrentFunction()
	{
		return functions.getSelectedItem() == null ? null : FunctorMgr.getManager().getFunctor((String) functions.getSelectedItem());
	}

	public void setHorizontalAlignment(int align)
	{
		value.setHorizontalAlignment(align);
	}
}
