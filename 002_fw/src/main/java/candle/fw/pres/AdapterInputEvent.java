package candle.fw.pres;

import java.awt.event.InputEvent;
import java.util.EventObject;

/**
 * A user's mouse or key input on an adapter's component; the source is the adapter.
 */
public class AdapterInputEvent extends EventObject
{
	private final InputEvent event;

	public AdapterInputEvent(PresentationAdapter source, InputEvent event)
	{
		super(source);
		this.event = event;
	}

	public InputEvent getEvent()
	{
		return event;
	}
}
