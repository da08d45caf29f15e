package candle.fw.pres;

import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;

/**
 * Called by a PartialTopologyHelper around its requests, and keeps the lookup of the graph's nodes.
 */
public interface PartialTopologyRequestor
{
	void preTopologyRequest(PBasedRequest request);

	/**
	 * The request's result is in, not yet merged.
	 */
	void topologyRequestComplete(PBasedTree result);

	void topologyRequestFailed(Exception e, boolean showErrorMsg);

	/**
	 * The result is merged into the graph.
	 */
	void topologyUpdateComplete(PBasedTree result);

	PBased getNodeReference(PBased node);

	PBased getNodeReference(String id);

	void addNodeReference(PBased node);

	void removeNodeReference(PBased node);
}
