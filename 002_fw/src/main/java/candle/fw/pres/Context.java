package candle.fw.pres;

import candle.fw.model.PBasedRequest;

import java.io.Serializable;

/**
 * The context a view's adapters are shown in: the base of the view contexts (the navigator's
 * graph context). It holds the adapters' shared model request.
 */
public class Context implements Serializable
{
	protected PBasedRequest modelRequest;

	public Context()
	{
	}

	/**
	 * The request whose result the adapters show, or null.
	 */
	public PBasedRequest getModelRequest()
	{
		return modelRequest;
	}
}
