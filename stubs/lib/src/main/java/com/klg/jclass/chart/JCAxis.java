// Stand-in for the chart library's JCAxis (no registry serves it).
package com.klg.jclass.chart;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

/**
 * An axis: its tick labels (from the label generator, or the point labels with annotation
 * method 3 on the category axis), font and rotation (1 = 90 degrees), grid and title.
 */
public class JCAxis{
   private JCLabelGenerator generator;
   private final JCChartStyle gridStyle = new JCChartStyle( Color.lightGray );
   private JCAxisTitle title = new JCAxisTitle();
   boolean gridVisible;
   Font font;
   int annotationRotation;
   int annotationMethod;

   public void setLabelGenerator( JCLabelGenerator generator ){
      this.generator = generator;
   }

   String label( double value, int precision ){
      return generator == null ? String.valueOf( value ) : Objects.toString( generator.makeLabel( value, precision ), "" );
   }

   public JCChartStyle getGridStyle(){
      return gridStyle;
   }

   public void setGridVisible( boolean visible ){
      gridVisible = visible;
   }

   public JCAxisTitle getTitle(){
      return title;
   }

   public void setTitle( JCAxisTitle title ){
      this.title = title;
   }

   public void setFont( Font font ){
      this.font = font;
   }

   public void setAnnotationRotation( int rotation ){
      annotationRotation = rotation;
   }

   public void setAnnotationMethod( int method ){
      annotationMethod = method;
   }
}
