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

	/**
	 * Makes the request the model request and runs it on the data bus (the next page while its
	 * cursor is valid); its result is the model.
	 */
	public void restoreModel(PBasedRequest request, int depth)
	{
		modelRequest = request;
		try
		{
			request.execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
