// Stand-in for the print-layout library's IlvPrintableDocument (no registry serves it).
package ilog.views.util.print;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

/**
 * A document of pages in one page format, each under the document's header (until one is set, an
 * empty header of height 0); a PrinterJob prints it as a Pageable.
 */
public class IlvPrintableDocument implements Pageable{
   private final PageFormat format;
   private IlvHeader header = new IlvHeader( null, null, null );
   private IlvPage[] pages = new IlvPage[0];

   public IlvPrintableDocument( String name, PageFormat format ){
      this.format = format;
   }

   public IlvHeader getHeader(){
      return header;
   }

   public void setHeader( IlvHeader header ){
      this.header = header;
   }

   public void setPages( IlvPage[] pages ){
      this.pages = pages;
   }

   public int getNumberOfPages(){
      return pages.length;
   }

   public PageFormat getPageFormat( int index ){
      return format;
   }

   public Printable getPrintable( int index ){
      return ( g, pageFormat, pageIndex ) -> {
         if ( header != null )
            header.print( (Graphics2D)g, format.getImageableX(), format.getImageableY(), format.getImageableWidth() );
         pages[index].print( (Graphics2D)g );
         return Printable.PAGE_EXISTS;
      };
   }
}
