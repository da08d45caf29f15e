// Stand-in for the print-layout library's IlvHeader (no registry serves it).
package ilog.views.util.print;

/**
 * The line printed at the top of each page.
 */
public class IlvHeader extends IlvHeaderFooter{
   public IlvHeader( String left, String center, String right ){
      super( left, center, right );
   }
}
