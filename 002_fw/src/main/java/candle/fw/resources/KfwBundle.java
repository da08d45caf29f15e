package candle.fw.resources;

import candle.kjr.resource.Bundle;

/**
 * The framework's texts and images (KfwBundle.properties beside this class).
 */
public class KfwBundle
{
	private static Bundle bundle;

	public static synchronized Bundle getBundle()
	{
		if (bundle == null)
			bundle = new Bundle("candle.fw.resources.KfwBundle");
		return bundle;
	}
}
