package candle.kjr.panel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * One component of a panel definition: an element whose tag is the component's type, with its
 * attributes (name, text, layout data ...) and its child components.
 */
public class CPanelTreeNode
{
	private final String type;
	private final Map attributes = new LinkedHashMap();
	private final List children = new ArrayList();

	public CPanelTreeNode(Element e)
	{
		type = e.getTagName();
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
			attributes.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				children.add(new CPanelTreeNode((Element) n));
	}

	public String getType()
	{
		return type;
	}

	/**
	 * The attribute's value, or null when it is not given.
	 */
	public String getAttribute(String key)
	{
		return (String) attributes.get(key);
	}

	public Map getAttributes()
	{
		return attributes;
	}

	public List getChildren()
	{
		return children;
	}
}
