package candle.fw.pres.adapters;

import java.util.EventObject;

/**
 * The mouse on an arrow button of a scroll bar: button 1 is the up or left arrow, button 0 the
 * down or right one.
 */
public class ThresholdScrollBarArrowEvent extends EventObject
{
	private final int buttonID;

	public ThresholdScrollBarArrowEvent(ThresholdScrollBarUI ui, int buttonID)
	{
		super(ui);
		this.buttonID = buttonID;
	}

	public ThresholdScrollBarUI getUI()
	{
		return (ThresholdScrollBarUI) getSource();
	}

	public int getButtonID()
	{
		return buttonID;
	}
}
