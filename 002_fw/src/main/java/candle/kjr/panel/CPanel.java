package candle.kjr.panel;

import java.awt.BorderLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A built panel: it holds the definition's root component and knows each named component.
 */
public class CPanel extends JPanel
{
	final Map components = new LinkedHashMap();

	public CPanel()
	{
		super(new BorderLayout());
	}

	/**
	 * The component the definition names so, or null.
	 */
	public JComponent getComponent(String name)
	{
		return (JComponent) components.get(name);
	}

	public void cleanup()
	{
		components.clear();
		removeAll();
	}
}
