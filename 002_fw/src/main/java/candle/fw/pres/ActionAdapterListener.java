package candle.fw.pres;

/**
 * Told when a user chooses an action.
 */
public interface ActionAdapterListener
{
	void actionPerformed(ActionAdapterEvent e);
}
