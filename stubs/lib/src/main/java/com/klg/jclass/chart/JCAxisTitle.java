// Stand-in for the chart library's JCAxisTitle (no registry serves it).
package com.klg.jclass.chart;

import java.awt.Font;

/**
 * An axis title, drawn beside its axis; rotation 1 turns the text by 90 degrees.
 */
public class JCAxisTitle{
   String text = "";
   Font font;
   boolean visible = true;
   int rotation;

   public void setText( String text ){
      this.text = text;
   }

   public void setFont( Font font ){
      this.font = font;
   }

   public void setVisible( boolean visible ){
      this.visible = visible;
   }

   public void setRotation( int rotation ){
      this.rotation = rotation;
   }

   /**
    * The title is always placed beside its axis.
    */
   public void setPlacement( int placement ){
   }
}
