package candle.fw.pres;

/**
 * The resources of an action, named by a prefix: its text is the bundle text NAME_TEXT.
 */
public class ResourceGroup
{
	private final String name;

	public ResourceGroup(String name)
	{
		this.name = name;
	}

	public String getText()
	{
		return ResString.getString(name + "_TEXT");
	}
}
