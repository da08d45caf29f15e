package candle.fw.pres.dialogs;

import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.kjr.trace.Unit;

import java.text.DecimalFormat;

//---------- <Class> ------------------------------------------------
/**
 * Scale or Unscale Attribute Column Types by their
 * column scale property.
 *
 */
//---------- </Class> -----------------------------------------------

public class QueryValueScrubber implements ExpressionHelper.ExpressionScrubber
{

   //---------------------------------------------------------------------
   /**
    * Constructor
    */
   //---------------------------------------------------------------------

   public QueryValueScrubber( )
   {
      unscale = false;
      scale = false;
   }

   /**
    * Scale and unscale exclude each other. Turning one on turns the other off; turning one off
    * leaves the other as it is.
    */
   public void doScale( boolean on )
   {
      scale = on;
      if ( scale ) unscale = false;
   }

   public void doUnscale( boolean on )
   {
      unscale = on;
      if ( unscale ) scale = false;
   }

   //---------------------------------------------------------------------
   /**
    * Set both scale and unscale to false.
    */
   //---------------------------------------------------------------------

   public void setNoScale()
   {
      unscale = false;
      scale = false;
   }

   //---------------------------------------------------------------------
   /**
    * Set whether string variables should have single quotes stripped off.
    */
   //---------------------------------------------------------------------

   public void doQuoteStrip( boolean on )
   {
      stripQuotes = on;
   }

   //---------------------------------------------------------------------
   /** Implement the ExpressionHelper.ExpressionScrubber interface method.
    */
   //---------------------------------------------------------------------
   public Object scrubValue( Attribute a, Object val )
   {
      String newValue = null;
      if ( a != null && val != null )
      {
         // Property -16005 selects the handling. Values 2 and 4 may be rescaled, 4 may also lose
         // its enclosing quotes, and any other value returns null.
         switch (((Number)a.getProperty("-16005")).intValue())
         {
           case 2:
               break;
           case 4:
               // string values may have their enclosing quotes stripped
               if ( stripQuotes )
               {
                  String value = ((String)val).trim();
                  if ( value.startsWith("'") &&
                       value.endsWith("'") )
                  {
                     // "'abc'" becomes "abc".
                     newValue = value.substring(1, value.length()-1);
                  }
               }
               break;
           default:
               return newValue;
         }

         if ( scale || unscale )
         {
            // Get the scale precision
            int scale = a.getScale();
            // Here scale is the attribute's precision, shadowing the flag. Rescaling starts from
            // the stripped value if there is one, else val as given, and only a positive precision
            // changes it.
            if ( scale > 0 )
            {
               newValue = rescaleValue( newValue != null ? newValue : (String)val, scale );
            }
         }
      }

      // Null is returned whenever neither step produced a value.
      return newValue;
   }

   //---------------------------------------------------------------------
   /**
    * Scale or UnScale the value of a Number column type
    */
   //---------------------------------------------------------------------

   private String rescaleValue( String val, int scale )
   {
      String newValue = val;
      StringBuffer b= null;
      if (unscale)
      {
         // Unscale with scale 2: "12" becomes "1200", "12.34" becomes "1234" by dropping the
         // separator, and "12.3" becomes "1230".
         int x = val.indexOf(decimalSep);
         if ( x < 0 )
         {
            b = new StringBuffer( val );
            for ( int i = 0; i < scale; i++ ) b.append( "0" );
            newValue = b.toString();
         }
         else
         {
            // we have to scale this value as an integer
            String v1 = val.substring(0,x);
            String v2 = val.substring(x+1);
            b = new StringBuffer( v1 );
            b.append( v2 );
            for ( int i = v2.length(); i < scale; i++ ) b.append( "0" );
            newValue = b.toString();
         }
      }
      else
      {
         // Scale with scale 2: "1234" becomes "12.34", "5" becomes "0.05" and "-5" becomes "-0.05"
         // (the sign stays in front). A value that already holds a separator is returned unchanged.
         int x = val.indexOf(decimalSep);
         if ( x < 0 )
         {
            int s = val.startsWith( "-" ) ? 1 : 0;
            while ( val.length() - s <= scale ) val = val.substring( 0, s ) + "0" + val.substring( s );
            x = val.length() - scale;
            String v1 = val.substring(0,x);
            String v2 = val.substring(x);
            b = new StringBuffer( v1 );
            b.append( decimalSep );
            b.append( v2 );
            newValue = b.toString();
         }
      }

      return newValue;
   }

   static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat();
   /**
    * The separator comes from the default locale, so values are expected in that locale's form.
    */
   static final char decimalSep =
       DECIMAL_FORMAT.getDecimalFormatSymbols().getDecimalSeparator();
   static Unit u = null;

   boolean stripQuotes = false;

   // The "scale" and "unscale" booleans define the type of scaling
   // that is done on each value.
   boolean scale;                         // divide value by 10 ^ scale
   boolean unscale;					         // multiply value by 10 ^ scale

} // End of class QueryValueScrubber
