// Stand-in for the print-layout library's IlvPrintableTable (no registry serves it).
package ilog.views.util.print;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import javax.swing.JTable;

/**
 * A range of a table's cells (first to last column and row, inclusive) printed into its bounds.
 */
public class IlvPrintableTable extends IlvPrintableObject{
   private final JTable table;
   private final Rectangle area;

   public IlvPrintableTable( JTable table, IlvUnit.Rectangle bounds, int firstColumn, int lastColumn, int firstRow, int lastRow ){
      super( bounds );
      this.table = table;
      area = table.getCellRect( firstRow, firstColumn, true ).union( table.getCellRect( lastRow, lastColumn, true ) );
   }

   void print( Graphics2D g ){
      IlvPrintableTableHeader.print( g, bounds, table, area.x, area.y );
   }
}
