/*
 * The constructor installs a DocumentFilter on the document, so typing, pasting and setText all
 * pass through the maxLength check.
 */
package candle.kjr.swing;

import javax.swing.JTextArea;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text area that holds at most a set number of characters; text past it is cut off.
 */
public class FixedLengthTextArea extends JTextArea
{
	private int maxLength = Integer.MAX_VALUE;

	public FixedLengthTextArea()
	{
		((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter()
		{
			public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException
			{
				// Inserts are sent through replace with length 0, so one check covers both kinds
				// of edit.
				replace(fb, offset, 0, text, attr);
			}

			public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attr) throws BadLocationException
			{
				// Room counts the characters being replaced. With max 10, length 8 and 3 replaced,
				// room is 5, so "abcdefg" becomes "abcde".
				int room = maxLength - fb.getDocument().getLength() + length;
				if (text != null && text.length() > room)
					text = text.substring(0, Math.max(room, 0));
				super.replace(fb, offset, length, text, attr);
			}
		});
	}

	public void setMaxLength(int maxLength)
	{
		// Text already held is not cut; only later edits are limited.
		this.maxLength = maxLength;
	}
}
