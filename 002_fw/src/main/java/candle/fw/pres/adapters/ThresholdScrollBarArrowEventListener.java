package candle.fw.pres.adapters;

import java.util.EventListener;

/**
 * Told of the mouse on the arrow buttons of a ThresholdScrollBarUI.
 */
public interface ThresholdScrollBarArrowEventListener extends EventListener
{
	void mouseClicked(ThresholdScrollBarArrowEvent e);

	void mousePressed(ThresholdScrollBarArrowEvent e);

	void mouseReleased(ThresholdScrollBarArrowEvent e);

	void mouseEntered(ThresholdScrollBarArrowEvent e);

	void mouseExited(ThresholdScrollBarArrowEvent e);
}
