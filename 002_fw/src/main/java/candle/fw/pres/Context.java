package candle.fw.pres;

import java.io.Serializable;

/**
 * The context a view's adapters are shown in: the base of the view contexts (the navigator's
 * graph context). It holds the adapters' shared model request.
 */
public class Context implements Serializable
{
	public Context()
	{
	}
}
