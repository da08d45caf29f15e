package candle.kjr.swing;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

/**
 * An image icon that carries a data object and may have a glyph, a second image drawn beside
 * it (on the side the glyph names, at its offset) or over it (any other position, offset both
 * ways). The icon grows by the glyph's width beside it, less any overlap a negative offset asks.
 */
public class AugmentedImageIcon extends ImageIcon
{
	/**
	 * A small image placed against an icon.
	 */
	public static class Glyph
	{
		private final Image image;
		private final int position;
		private final int offset;
		private Object data;

		Glyph(Image image, int position, int offset)
		{
			this.image = image;
			this.position = position;
			this.offset = offset;
		}

		public void setData(Object data)
		{
			this.data = data;
		}

		public Object getData()
		{
			return data;
		}

		int width()
		{
			return image == null ? 0 : Math.max(0, image.getWidth(null) + offset);
		}
	}

	private Object data;
	private Glyph glyph;

	public AugmentedImageIcon(Image image)
	{
		super(image);
	}

	public static Glyph createGlyph(Image image, int swingPosition, int offset)
	{
		return new Glyph(image, swingPosition, offset);
	}

	public void setGlyph(Glyph glyph)
	{
		this.glyph = glyph;
	}

	public void setData(Object data)
	{
		this.data = data;
	}

	public Object getData()
	{
		return data;
	}

	private boolean beside()
	{
		return glyph != null && (glyph.position == SwingConstants.WEST || glyph.position == SwingConstants.EAST);
	}

	public int getIconWidth()
	{
		return super.getIconWidth() + (beside() ? glyph.width() : 0);
	}

	public synchronized void paintIcon(Component c, Graphics g, int x, int y)
	{
		if (glyph == null || glyph.image == null)
		{
			super.paintIcon(c, g, x, y);
			return;
		}
		int gx = x, gy = y;
		if (glyph.position == SwingConstants.WEST)
			super.paintIcon(c, g, x + glyph.width(), y);
		else
		{
			super.paintIcon(c, g, x, y);
			if (glyph.position == SwingConstants.EAST)
				gx = x + getIconWidth() - glyph.image.getWidth(null);
			else
			{
				gx = x + glyph.offset;
				gy = y + glyph.offset;
			}
		}
		g.drawImage(glyph.image, gx, gy, c);
	}
}
