package candle.fw.functions;

/**
 * A function that a situation's formula can apply to an attribute.
 */
public class SituationFunctor extends AbstractFunctor
{
	public SituationFunctor(String name, String description, String valueType, boolean editable)
	{
		super(name, description, valueType, editable);
	}
}
