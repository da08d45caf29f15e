package candle.fw.pres;

/**
 * A node of an adapter collapses or expands, or its "more" node is chosen; the target is its TreePath.
 */
public class CollapseExpandEvent
{
	private final Object adapter;
	private final Object target;

	public CollapseExpandEvent(Object adapter, Object target)
	{
		this.adapter = adapter;
		this.target = target;
	}

	public Object getAdapter()
	{
		return adapter;
	}

	public Object getTarget()
	{
		return target;
	}
}
