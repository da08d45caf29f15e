// Stand-in for the print-layout library's IlvHeaderFooter (no registry serves it).
package ilog.views.util.print;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;

/**
 * A line of up to three texts (left, centre, right) across the top or bottom of each page.
 */
public class IlvHeaderFooter{
   private final String[] sections;
   private Font centerFont = getDefaultFont();

   IlvHeaderFooter( String left, String center, String right ){
      sections = new String[]{ left, center, right };
   }

   public static Font getDefaultFont(){
      return new Font( Font.SERIF, Font.PLAIN, 10 );
   }

   public void setCenterSectionFont( Font font ){
      centerFont = font;
   }

   /**
    * The height of the line in points: the taller of the default and the centre font; 0 for a line
    * without texts.
    */
   public double getHeight(){
      if ( sections[0] == null && sections[1] == null && sections[2] == null )
         return 0;
      FontRenderContext context = new FontRenderContext( null, false, false );
      return Math.max( getDefaultFont().getLineMetrics( "Xg", context ).getHeight(), centerFont.getLineMetrics( "Xg", context ).getHeight() );
   }

   void print( Graphics2D g, double x, double y, double width ){
      for ( int i = 0; i < 3; i++ )
         if ( sections[i] != null ){
            g.setFont( i == 1 ? centerFont : getDefaultFont() );
            double textWidth = g.getFontMetrics().stringWidth( sections[i] );
            g.drawString( sections[i], (float)(x + (width - textWidth) * i / 2), (float)(y + g.getFontMetrics().getAscent()) );
         }
   }
}
