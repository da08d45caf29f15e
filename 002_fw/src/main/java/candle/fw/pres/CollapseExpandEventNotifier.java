/*
 * Lets listeners subscribe to, and unsubscribe from, node collapse, expand and "more" events.
 */
package candle.fw.pres;

public interface CollapseExpandEventNotifier
{
	void addCollapseExpandEventListener(CollapseExpandEventListener l);

	void removeCollapseExpandEventListener(CollapseExpandEventListener l);
}
