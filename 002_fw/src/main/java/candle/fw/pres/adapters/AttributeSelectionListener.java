package candle.fw.pres.adapters;

import java.util.EventListener;

/**
 * Told when another column's attribute is selected in a table.
 */
public interface AttributeSelectionListener extends EventListener
{
	void attributeSelected(AttributeSelectionEvent e);
}
