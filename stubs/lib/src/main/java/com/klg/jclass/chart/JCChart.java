// Stand-in for the chart library's JCChart (no registry serves it).
package com.klg.jclass.chart;

import com.klg.jclass.util.legend.JCLegend;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A chart: header above, footer below, the chart area with the legend beside it at the legend's
 * anchor, and the chart labels over all. It holds one data view. A mouse press that matches a
 * PICK trigger tells the pick listeners of the point under the mouse.
 */
public class JCChart extends JComponent{
   private ChartDataView view = new ChartDataView( this );
   private final JCChartArea area = new JCChartArea( this );
   private final JPanel body = new JPanel( new BorderLayout() );
   private final JCChartLabelManager labels = new JCChartLabelManager();
   private final HashMap<Integer, EventTrigger> triggers = new HashMap<>();
   private final ArrayList<JCPickListener> pickListeners = new ArrayList<>();
   private JComponent header = new JLabel( "", JLabel.CENTER );
   private JComponent footer = new JLabel( "", JLabel.CENTER );
   private JCLegend legend = new JCLegend(){
      public Dimension getPreferredSize(){
         FontMetrics metrics = getFontMetrics( getFont() );
         int width = 0;
         for ( ChartDataViewSeries series : view == null ? new ArrayList<ChartDataViewSeries>() : view.series )
            width = Math.max( width, metrics.stringWidth( String.valueOf( series.getLabel() ) ) );
         Insets insets = getInsets();
         return new Dimension( width + 28 + insets.left + insets.right,
            (view == null ? 0 : view.series.size()) * (metrics.getHeight() + 2) + 8 + insets.top + insets.bottom );
      }

      protected void paintComponent( Graphics g ){
         FontMetrics metrics = g.getFontMetrics();
         int y = getInsets().top + 4;
         for ( ChartDataViewSeries series : view == null ? new ArrayList<ChartDataViewSeries>() : view.series ){
            JCChartStyle style = series.getStyle();
            g.setColor( view.chartType == 0 ? style.getLineColor() : style.getFillColor() );
            g.fillRect( getInsets().left + 4, y + (metrics.getHeight() - 10) / 2, 10, 10 );
            g.setColor( getForeground() );
            g.drawString( String.valueOf( series.getLabel() ), getInsets().left + 20, y + metrics.getAscent() );
            y += metrics.getHeight() + 2;
         }
      }
   };

   public JCChart(){
      setLayout( new BorderLayout() );
      setFont( new Font( Font.DIALOG, Font.PLAIN, 12 ) );
      setBackground( Color.white );
      body.setOpaque( false );
      add( header, BorderLayout.NORTH );
      add( footer, BorderLayout.SOUTH );
      add( body, BorderLayout.CENTER );
      body.add( area, BorderLayout.CENTER );
      setLegend( legend );
      addMouseListener( new MouseAdapter(){
         public void mousePressed( MouseEvent e ){
            for ( EventTrigger trigger : triggers.values() )
               if ( trigger.action == EventTrigger.PICK && trigger.modifiers == (e.getModifiers() & 15) ){
                  JCPickEvent event = new JCPickEvent( JCChart.this, pick( e.getPoint(), view ) );
                  for ( JCPickListener listener : new ArrayList<>( pickListeners ) )
                     listener.pick( event );
                  return;
               }
         }
      } );
   }

   /**
    * This stub keeps only the view at index 0, and any other index gives null. The chart library's
    * JCChart holds a list of data views and returns the one at the given index.
    */
   public ChartDataView getDataView( int index ){
      return index == 0 ? view : null;
   }

   public void setDataView( ChartDataView view ){
      this.view = view;
   }

   public void removeDataView( int index ){
      if ( index == 0 )
         view = null;
   }

   public JCChartArea getChartArea(){
      return area;
   }

   public JCChartLabelManager getChartLabelManager(){
      return labels;
   }

   public JComponent getHeader(){
      return header;
   }

   public void setHeader( JComponent header ){
      remove( this.header );
      add( this.header = header, BorderLayout.NORTH );
      revalidate();
   }

   public JComponent getFooter(){
      return footer;
   }

   public void setFooter( JComponent footer ){
      remove( this.footer );
      add( this.footer = footer, BorderLayout.SOUTH );
      revalidate();
   }

   public JCLegend getLegend(){
      return legend;
   }

   /**
    * Places the legend by its anchor: E or W at that side, else N above or S below the area.
    */
   public void setLegend( JCLegend legend ){
      body.remove( this.legend );
      int anchor = legend.getAnchor();
      body.add( this.legend = legend, (anchor & 16) != 0 ? BorderLayout.EAST : (anchor & 32) != 0 ? BorderLayout.WEST
         : (anchor & 2) != 0 ? BorderLayout.SOUTH : BorderLayout.NORTH );
      revalidate();
   }

   public void setTrigger( int slot, EventTrigger trigger ){
      triggers.put( slot, trigger );
   }

   public void removeTrigger( int slot ){
      triggers.remove( slot );
   }

   public void addPickListener( JCPickListener listener ){
      pickListeners.add( listener );
   }

   public void removePickListener( JCPickListener listener ){
      pickListeners.remove( listener );
   }

   /**
    * The point of view nearest p (in the chart's coordinates), or null when nothing is drawn.
    */
   public JCDataIndex pick( Point p, ChartDataView view ){
      return area.pick( SwingUtilities.convertPoint( this, p, area ), view );
   }

   /**
    * Repaints when a batch of changes ends.
    */
   public void setBatched( boolean batched ){
      // Nothing is held back while batched in this stub, and turning batching on does nothing. The
      // library's chart saves up its updates until batching is turned off again; here only turning
      // it off has an effect, a single repaint.
      if ( !batched )
         repaint();
   }

   // The stand-in has no run-time customizer and no pointer actions of its own.
   public void setAllowUserChanges( boolean allow ){
   }

   public void mouseMoved( MouseEvent e ){
   }

   public void mouseDragged( MouseEvent e ){
   }

   protected void paintComponent( Graphics g ){
      g.setColor( getBackground() );
      g.fillRect( 0, 0, getWidth(), getHeight() );
   }

   public void paint( Graphics g ){
      super.paint( g );
      for ( JCChartLabel label : labels.labels )
         label.paint( g );
   }
}
