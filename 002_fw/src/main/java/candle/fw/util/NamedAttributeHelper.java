package candle.fw.util;

import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;

/**
 * Reads the named attributes of models and views: a name is a model's label (-1022); a header
 * text is a view state's label, looked up through what the state inherits.
 */
public class NamedAttributeHelper
{
	public static String getHEADER_TEXTorOverride(PBasedModel state)
	{
		return state == null ? null : (String) state.getProperty(PBasedModel.LABEL, true);
	}

	public static String getNAMEorOverride(PBased pb)
	{
		return pb == null ? null : (String) pb.getProperty(PBasedModel.LABEL);
	}
}
