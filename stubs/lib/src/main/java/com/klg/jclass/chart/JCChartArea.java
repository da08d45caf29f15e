// Stand-in for the chart library's JCChartArea (no registry serves it).
package com.klg.jclass.chart;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import javax.swing.JComponent;

/**
 * The plot: draws the chart's data view on its background as bars, stacked bars, pies (one per
 * point, a slice per series), lines or areas, with the X axis for the points and the Y axis for
 * the values (swapped when the view is inverted), and finds the point under the mouse. The 3D
 * depth, rotation and elevation are kept but not drawn.
 */
public class JCChartArea extends JComponent{
   private final JCChart chart;
   JCAxis xAxis = new JCAxis();
   JCAxis yAxis = new JCAxis();
   private int depth;
   private int rotation;
   private int elevation;
   // the layout worked out by plan(): one shape per series and point (null where none)
   private Shape[][] items;
   private Rectangle plot;
   private int points;
   private boolean inverted;
   private double min;
   private double max;
   private double step;

   JCChartArea( JCChart chart ){
      this.chart = chart;
      setBackground( Color.white );
   }

   /**
    * This stub ignores index, so every index gives this one X axis, and getYAxis below likewise
    * gives its one Y axis. The library's chart area keeps a list of axes and returns the one at
    * the given index.
    */
   public JCAxis getXAxis( int index ){
      return xAxis;
   }

   public JCAxis getYAxis( int index ){
      return yAxis;
   }

   public int getDepth(){
      return depth;
   }

   public void setDepth( int depth ){
      this.depth = depth;
   }

   public int getRotation(){
      return rotation;
   }

   public void setRotation( int rotation ){
      this.rotation = rotation;
   }

   public int getElevation(){
      return elevation;
   }

   public void setElevation( int elevation ){
      this.elevation = elevation;
   }

   // the place of point position u (0 to points) and value v in the plot
   private Point2D at( double u, double v ){
      double fu = u / points;
      double fv = (v - min) / (max - min);
      return inverted ? new Point2D.Double( plot.x + fv * plot.width, plot.y + fu * plot.height )
         : new Point2D.Double( plot.x + fu * plot.width, plot.y + plot.height - fv * plot.height );
   }

   private Shape box( double u0, double v0, double u1, double v1 ){
      Point2D a = at( u0, v0 );
      Point2D b = at( u1, v1 );
      return new Rectangle2D.Double( Math.min( a.getX(), b.getX() ), Math.min( a.getY(), b.getY() ),
         Math.abs( a.getX() - b.getX() ), Math.abs( a.getY() - b.getY() ) );
   }

   /**
    * Works out the value range (with 0 in it), its ticks and the shape of every point at the
    * present size; returns the view, or null when there is nothing to draw.
    */
   private ChartDataView plan(){
      ChartDataView view = chart.getDataView( 0 );
      int count = view == null ? 0 : view.series.size();
      points = 0;
      for ( int i = 0; i < count; i++ )
         points = Math.max( points, view.series.get( i ).values.length );
      items = new Shape[count][points];
      if ( points == 0 )
         return null;
      plot = new Rectangle( 60, 15, getWidth() - 80, getHeight() - 65 );
      inverted = view.inverted;
      int type = view.chartType;
      double[] above = new double[points];
      double[] below = new double[points];
      min = max = 0;
      for ( int i = 0; i < count; i++ ){
         double[] values = view.series.get( i ).values;
         for ( int j = 0; j < values.length; j++ ){
            double v = values[j];
            if ( type == 10 )
               v = v >= 0 ? (above[j] += v) : (below[j] += v);
            min = Math.min( min, v );
            max = Math.max( max, v );
         }
      }
      if ( max == min )
         max = min + 1;
      double raw = (max - min) / 5;
      double scale = Math.pow( 10, Math.floor( Math.log10( raw ) ) );
      raw /= scale;
      step = (raw <= 1 ? 1 : raw <= 2 ? 2 : raw <= 5 ? 5 : 10) * scale;
      min = Math.floor( min / step ) * step;
      max = Math.ceil( max / step ) * step;
      above = new double[points];
      below = new double[points];
      double cell = (double)plot.width / points;
      double diameter = Math.min( cell, plot.height ) - 10;
      for ( int j = 0; j < points; j++ ){
         double total = 0;
         for ( int i = 0; i < count; i++ )
            total += j < view.series.get( i ).values.length ? Math.abs( view.series.get( i ).values[j] ) : 0;
         double start = 90;
         for ( int i = 0; i < count; i++ ){
            double[] values = view.series.get( i ).values;
            if ( j >= values.length )
               continue;
            double v = values[j];
            if ( type == 11 ){
               double extent = total == 0 ? 0 : 360 * Math.abs( v ) / total;
               items[i][j] = new Arc2D.Double( plot.x + cell * (j + 0.5) - diameter / 2, plot.getCenterY() - diameter / 2,
                  diameter, diameter, start, extent, Arc2D.PIE );
               start += extent;
            } else if ( type == 9 )
               items[i][j] = box( j + 0.1 + 0.8 * i / count, 0, j + 0.1 + 0.8 * (i + 1) / count, v );
            else if ( type == 10 ){
               double base = v >= 0 ? above[j] : below[j];
               items[i][j] = box( j + 0.1, base, j + 0.9, base + v );
               if ( v >= 0 )
                  above[j] += v;
               else
                  below[j] += v;
            } else {
               Point2D p = at( j + 0.5, v );
               items[i][j] = new Rectangle2D.Double( p.getX() - 3, p.getY() - 3, 7, 7 );
            }
         }
      }
      return view;
   }

   // draws text with its (rotated) box aligned on (x, y) by ax, ay (0 left/top, 1 right/bottom)
   private static void text( Graphics2D g, String text, JCAxis axis, boolean rotated, double x, double y, double ax, double ay ){
      Graphics2D t = (Graphics2D)g.create();
      if ( axis != null && axis.font != null )
         t.setFont( axis.font );
      FontMetrics metrics = t.getFontMetrics();
      double width = rotated ? metrics.getHeight() : metrics.stringWidth( text );
      double height = rotated ? metrics.stringWidth( text ) : metrics.getHeight();
      t.translate( x - ax * width, y - ay * height );
      if ( rotated ){
         t.translate( 0, height );
         t.rotate( -Math.PI / 2 );
      }
      t.drawString( text, 0, metrics.getAscent() );
      t.dispose();
   }

   private void title( Graphics2D g, JCAxis axis, boolean horizontal ){
      JCAxisTitle title = axis.getTitle();
      if ( !title.visible || title.text == null )
         return;
      Graphics2D t = (Graphics2D)g.create();
      if ( title.font != null )
         t.setFont( title.font );
      if ( horizontal )
         text( t, title.text, null, title.rotation == 1, plot.getCenterX(), getHeight() - 2, 0.5, 1 );
      else
         text( t, title.text, null, title.rotation == 1, 2, plot.getCenterY(), 0, 0.5 );
      t.dispose();
   }

   private void axes( Graphics2D g, ChartDataView view ){
      int precision = Math.max( 0, (int)Math.ceil( -Math.log10( step ) - 1e-9 ) );
      for ( double v = min; v <= max + step / 2; v += step ){
         if ( yAxis.gridVisible ){
            g.setColor( yAxis.getGridStyle().getLineColor() );
            g.draw( box( 0, v, points, v ) );
         }
         g.setColor( Color.black );
         Point2D p = at( 0, v );
         String label = yAxis.label( v, precision );
         if ( inverted )
            text( g, label, yAxis, yAxis.annotationRotation == 1, p.getX(), plot.getMaxY() + 3, 0.5, 0 );
         else
            text( g, label, yAxis, yAxis.annotationRotation == 1, plot.x - 4, p.getY(), 1, 0.5 );
      }
      for ( int j = 0; j < points; j++ ){
         if ( xAxis.gridVisible ){
            g.setColor( xAxis.getGridStyle().getLineColor() );
            g.draw( box( j + 0.5, min, j + 0.5, max ) );
         }
         g.setColor( Color.black );
         Point2D p = at( j + 0.5, min );
         String[] labels = view.pointLabels;
         String label = xAxis.annotationMethod == 3 && labels != null && j < labels.length ? String.valueOf( labels[j] )
            : xAxis.label( j, 0 );
         if ( inverted )
            text( g, label, xAxis, xAxis.annotationRotation == 1, plot.x - 4, p.getY(), 1, 0.5 );
         else
            text( g, label, xAxis, xAxis.annotationRotation == 1, p.getX(), plot.getMaxY() + 3, 0.5, 0 );
      }
      g.draw( plot );
      title( g, xAxis, !inverted );
      title( g, yAxis, inverted );
   }

   protected void paintComponent( Graphics graphics ){
      Graphics2D g = (Graphics2D)graphics;
      g.setColor( getBackground() );
      g.fillRect( 0, 0, getWidth(), getHeight() );
      ChartDataView view = plan();
      if ( view == null )
         return;
      if ( view.chartType != 11 )
         axes( g, view );
      for ( int i = 0; i < items.length; i++ ){
         JCChartStyle style = view.series.get( i ).getStyle();
         double[] values = view.series.get( i ).values;
         if ( view.chartType == 0 || view.chartType == 8 ){
            Path2D path = new Path2D.Double();
            for ( int j = 0; j < values.length; j++ ){
               Point2D p = at( j + 0.5, values[j] );
               if ( j == 0 && view.chartType == 0 )
                  path.moveTo( p.getX(), p.getY() );
               else if ( j == 0 ){
                  Point2D base = at( 0.5, 0 );
                  path.moveTo( base.getX(), base.getY() );
               }
               path.lineTo( p.getX(), p.getY() );
            }
            if ( view.chartType == 0 ){
               g.setColor( style.getLineColor() );
               g.setStroke( new java.awt.BasicStroke( style.lineWidth ) );
               g.draw( path );
               g.setColor( style.symbolColor );
               for ( Shape item : items[i] )
                  if ( item != null )
                     g.fill( item );
            } else {
               Point2D base = at( values.length - 0.5, 0 );
               path.lineTo( base.getX(), base.getY() );
               path.closePath();
               g.setColor( style.getFillColor() );
               g.fill( path );
            }
         } else
            for ( Shape item : items[i] )
               if ( item != null ){
                  g.setColor( style.getFillColor() );
                  g.fill( item );
                  g.setColor( Color.darkGray );
                  g.draw( item );
               }
      }
   }

   /**
    * The point whose shape is nearest p (distance 0 when p is on it), or null when nothing is
    * drawn for view.
    */
   JCDataIndex pick( Point p, ChartDataView view ){
      if ( view == null || plan() != view )
         return null;
      double best = Double.MAX_VALUE;
      int series = -1;
      int point = -1;
      for ( int i = 0; i < items.length; i++ )
         for ( int j = 0; j < points; j++ ){
            Shape item = items[i][j];
            if ( item == null )
               continue;
            Rectangle2D r = item.getBounds2D();
            double d = item.contains( p ) ? 0 : Math.hypot( Math.max( 0, Math.max( r.getMinX() - p.x, p.x - r.getMaxX() ) ),
               Math.max( 0, Math.max( r.getMinY() - p.y, p.y - r.getMaxY() ) ) );
            if ( d < best ){
               best = d;
               series = i;
               point = j;
            }
         }
      return series < 0 ? null : new JCDataIndex( view, series, point, this, (int)Math.ceil( best ) );
   }
}
