package candle.fw.model;

import java.util.ArrayList;

/**
 * The contexts of the current selection, as a stack: a bookmark opens a group under a name,
 * child contexts (a name and an object, such as the row a user picked) are pushed into it,
 * and popping the name drops the group with everything pushed after it. Callers that push and
 * pop as one step hold the pool's monitor.
 */
public class PropertyContextPool
{
	private static final Object BOOKMARK = new Object();

	private final ArrayList names = new ArrayList();
	private final ArrayList values = new ArrayList();

	public synchronized void pushBookmark(String name)
	{
		names.add(name);
		values.add(BOOKMARK);
	}

	public synchronized void addChildContext(String name, Object context)
	{
		names.add(name);
		values.add(context);
	}

	/**
	 * Pops the contexts down to and including the latest bookmark of that name; nothing when
	 * there is no such bookmark.
	 */
	public synchronized void popContexts(String name)
	{
		for (int i = names.size() - 1; i >= 0; i--)
		{
			if (values.get(i) == BOOKMARK && names.get(i).equals(name))
			{
				names.subList(i, names.size()).clear();
				values.subList(i, values.size()).clear();
				return;
			}
		}
	}
}
