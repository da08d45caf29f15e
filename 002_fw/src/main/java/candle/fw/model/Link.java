package candle.fw.model;

/**
 * A link from a view's object to another view: a model whose label (-1022) is its name.
 */
public class Link extends PBasedModel
{
	public String getName()
	{
		return (String) getProperty(LABEL);
	}
}
