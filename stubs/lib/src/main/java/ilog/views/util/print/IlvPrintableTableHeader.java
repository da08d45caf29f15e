// Stand-in for the print-layout library's IlvPrintableTableHeader (no registry serves it).
package ilog.views.util.print;

import java.awt.Graphics2D;
import javax.swing.JComponent;
import javax.swing.table.JTableHeader;

/**
 * The headers of a range of a table's columns (first to last, inclusive) printed into its bounds.
 */
public class IlvPrintableTableHeader extends IlvPrintableObject{
   private final JTableHeader header;
   private final int left;

   public IlvPrintableTableHeader( JTableHeader header, IlvUnit.Rectangle bounds, int firstColumn, int lastColumn ){
      super( bounds );
      this.header = header;
      left = header.getHeaderRect( firstColumn ).x;
   }

   void print( Graphics2D g ){
      print( g, bounds, header, left, 0 );
   }

   // prints the part of component that starts at (x, y) into bounds
   static void print( Graphics2D g, IlvUnit.Rectangle bounds, JComponent component, int x, int y ){
      Graphics2D part = (Graphics2D)g.create();
      part.clip( bounds );
      part.translate( bounds.x - x, bounds.y - y );
      component.print( part );
      part.dispose();
   }
}
