package candle.fw.pres;

import candle.fw.model.EventSelectListener;

/**
 * What a context shows its model through.
 */
public interface Adapter
{
	void addEventSelectListener(EventSelectListener l);

	void removeEventSelectListener(EventSelectListener l);

	Object getComponent();
}
