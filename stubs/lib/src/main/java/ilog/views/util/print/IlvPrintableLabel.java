// Stand-in for the print-layout library's IlvPrintableLabel (no registry serves it).
package ilog.views.util.print;

import java.awt.Font;
import java.awt.Graphics2D;

/**
 * A line of text printed at the top left of its bounds.
 */
public class IlvPrintableLabel extends IlvPrintableObject{
   private final String text;
   private Font font = IlvHeaderFooter.getDefaultFont();

   public IlvPrintableLabel( String text, IlvUnit.Rectangle bounds ){
      super( bounds );
      this.text = text;
   }

   public void setFont( Font font ){
      this.font = font;
   }

   void print( Graphics2D g ){
      g.setFont( font );
      g.drawString( text, (float)bounds.x, (float)bounds.y + g.getFontMetrics().getAscent() );
   }
}
