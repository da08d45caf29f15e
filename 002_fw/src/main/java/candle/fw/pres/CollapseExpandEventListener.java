package candle.fw.pres;

public interface CollapseExpandEventListener
{
	void willCollapse(CollapseExpandEvent evt);

	void hasCollapsed(CollapseExpandEvent evt);

	void willExpand(CollapseExpandEvent evt);

	void hasExpanded(CollapseExpandEvent evt);

	/**
	 * The user chose a "more" node: the rest of its parent's children are wanted.
	 */
	void moreSelected(CollapseExpandEvent evt);
}
