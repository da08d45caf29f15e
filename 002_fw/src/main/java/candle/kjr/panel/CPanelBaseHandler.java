package candle.kjr.panel;

import candle.fw.model.PBasedPanelDataPool;
import candle.kjr.swing.DurationSpinner;

import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.text.JTextComponent;

/**
 * The base of a panel's handler. CPanelDialog calls, in this order: beforePanelBuilt, (builds the
 * panel), afterPanelBuilt, setData, getData (on OK) and cleanup. With a pool, setData puts each
 * initial value into the component of the same name (labels and text: text; radio buttons and
 * check boxes: Boolean; duration spinners: seconds), and getData puts the value of each named
 * text, toggle button and duration spinner into the pool's current values.
 */
public class CPanelBaseHandler
{
	protected CPanel tPanel;
	private PBasedPanelDataPool pool;

	public CPanelBaseHandler()
	{
	}

	public void beforePanelBuilt(CPanelDialog dialog)
	{
	}

	public void afterPanelBuilt()
	{
	}

	protected CPanel tPanel()
	{
		return tPanel;
	}

	public void setData(Object value)
	{
		if (!(value instanceof PBasedPanelDataPool))
			return;
		pool = (PBasedPanelDataPool) value;
		for (Iterator i = tPanel.components.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry e = (Map.Entry) i.next();
			Object v = pool.getInitialValue((String) e.getKey());
			Object c = e.getValue();
			if (v == null)
				continue;
			if (c instanceof JLabel)
				((JLabel) c).setText(v.toString());
			else if (c instanceof JTextComponent)
				((JTextComponent) c).setText(v.toString());
			else if (c instanceof JToggleButton)
				((JToggleButton) c).setSelected(((Boolean) v).booleanValue());
			else if (c instanceof DurationSpinner)
				((DurationSpinner) c).setDuration(((Number) v).intValue());
		}
	}

	public void getData()
	{
		if (pool == null)
			return;
		for (Iterator i = tPanel.components.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry e = (Map.Entry) i.next();
			Object c = e.getValue();
			Object v = null;
			if (c instanceof JTextComponent)
				v = ((JTextComponent) c).getText();
			else if (c instanceof JToggleButton)
				v = Boolean.valueOf(((JToggleButton) c).isSelected());
			else if (c instanceof DurationSpinner)
				v = Integer.valueOf(((DurationSpinner) c).getDuration());
			if (v != null)
				pool.setCurrentValue((String) e.getKey(), v);
		}
	}

	public void cleanup()
	{
		if (tPanel != null)
			tPanel.cleanup();
		tPanel = null;
		pool = null;
	}
}
