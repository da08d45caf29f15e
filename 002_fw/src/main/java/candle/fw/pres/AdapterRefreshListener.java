package candle.fw.pres;

import candle.fw.model.PBasedTree;

import com.objectspace.jgl.Array;

/**
 * Told to show a graph again after its topology changed, with the paths (Object[]) to expand.
 */
public interface AdapterRefreshListener
{
	void refreshAdapters(PBasedTree root, Array expandedPaths, boolean reloadAttributes);
}
