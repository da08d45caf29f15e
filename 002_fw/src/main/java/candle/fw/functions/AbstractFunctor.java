package candle.fw.functions;

import candle.fw.model.PBasedModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import javax.swing.ImageIcon;

/**
 * A function that a formula applies to an attribute's values: a model whose id and label
 * (-1022) are its name, with its description, the type of values it takes (a class name) and
 * whether a user may choose it. Its small icon shows the start of its name.
 */
public abstract class AbstractFunctor extends PBasedModel
{
	private final String description;
	private final String valueType;
	private final boolean editable;
	private transient ImageIcon smallIcon;

	protected AbstractFunctor(String name, String description, String valueType, boolean editable)
	{
		super(name, "kfw.Functor", name);
		this.description = description;
		this.valueType = valueType;
		this.editable = editable;
	}

	public String getDescription()
	{
		return description;
	}

	/**
	 * The class name of the values the function takes.
	 */
	public String getValueType()
	{
		return valueType;
	}

	public boolean isEditable()
	{
		return editable;
	}

	public synchronized ImageIcon getSmallIcon()
	{
		if (smallIcon == null)
		{
			BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(0, 0, 128));
			g.setFont(new Font("Dialog", Font.BOLD, 8));
			String name = (String) getProperty(LABEL);
			g.drawString(name.substring(0, Math.min(3, name.length())), 0, 11);
			g.dispose();
			smallIcon = new ImageIcon(img);
		}
		return smallIcon;
	}
}
