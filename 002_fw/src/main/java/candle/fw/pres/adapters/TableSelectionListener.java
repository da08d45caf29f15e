package candle.fw.pres.adapters;

import java.util.EventListener;

/**
 * Told when a user selects a table's row (by its row header) or column (by its header).
 */
public interface TableSelectionListener extends EventListener
{
	void rowOrColumnSelected(TableSelectionEvent e);
}
