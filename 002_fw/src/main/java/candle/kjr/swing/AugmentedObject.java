package candle.kjr.swing;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

/**
 * The glyphs to draw over an object's icon, in order (second: an Array of AugmentedImageIcon.Glyph).
 */
public class AugmentedObject extends Pair
{
	public AugmentedObject()
	{
		super(null, new Array());
	}

	public AugmentedImageIcon.Glyph glyphAt(int index)
	{
		return (AugmentedImageIcon.Glyph) ((Array) second).at(index);
	}

	public void addGlyph(AugmentedImageIcon.Glyph glyph)
	{
		((Array) second).add(glyph);
	}

	public int entries()
	{
		return ((Array) second).size();
	}
}
