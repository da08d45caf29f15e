package candle.fw.model;

/**
 * A change of the server's topology: the action (1 branch added, 2 branch removed, 3 view removed,
 * 4 node updated, 5 branch updated, 6 view updated), the node it is about and the view (entity).
 * Its properties give the node's type (-1021) and its parent (-5006, type -5005).
 */
public class TopologyChangeEvent extends AbstractEvent
{
	public int action;
	public String nodeId;
	public String entityId;
}
