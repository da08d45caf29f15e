/*
 * Edits a gauge needle's style, length, width and color through Swing controls looked up by name
 * in a built panel, and keeps those controls in step with a property-based state object.
 * afterPanelBuilt finds and configures the controls, then registers this handler as their
 * listener. updateComponentFromState copies state values (or defaults) into the controls. Control
 * events are routed by component name to the do* handlers, which put the edited values back into
 * state; with no state set, nothing is stored. afterPanelBuilt must run before
 * updateComponentFromState, whose color step reads the color combo without a null check, and
 * cleanup undoes both.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.adapters.ChartConstants;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;
import candle.kjr.util.Colors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.ListCellRenderer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicComboBoxUI;

//=============================================================================================
/**
 * Handles the Needle panel used to edit a gauge.
 *
 */
//=============================================================================================

public class GaugeNeedlePanelHandler extends CPanelBaseHandler
      implements KfwIds,
                  ItemListener, ActionListener, ChangeListener
{
//=============================================================================================

   //---------------------------------------------------------------------
   /**
    * Constructor
    */
   //---------------------------------------------------------------------

   public GaugeNeedlePanelHandler( )
   {
   }

   //---------------------------------------------------------------------
   /**
    * Called after the panel is built.  Register listeners here.
    */
   //---------------------------------------------------------------------

   public void afterPanelBuilt()
   {
      super.afterPanelBuilt();
      // The panel reference is cached here for the lookups below and is fetched again in
      // doCustomColor before it parents the color dialog.
      cPanel = tPanel();
      pnStyle   = (JPanel) cPanel.getComponent( "GN_STYLE_PANE" );
      pnLength  = (JPanel) cPanel.getComponent( "GN_LENGTH_PANE" );
      pnWidth   = (JPanel) cPanel.getComponent( "GN_WIDTH_PANE" );
      pnColor   = (JPanel) cPanel.getComponent( "GN_COLOR_PANE" );

      // The setName calls below dereference these without null checks, so each named control must
      // be present and of the cast type.
      cbbStyle  = (JComboBox) cPanel.getComponent( "GN_STYLE_COMBO" );
      sldLength = (JSlider) cPanel.getComponent( "GN_LENGTH_SLIDER" );
      sldWidth  = (JSlider) cPanel.getComponent( "GN_WIDTH_SLIDER" );
      cbbColor  = (JComboBox) cPanel.getComponent( "GN_COLOR_COMBO" );
      btnCustomColor = (JButton) cPanel.getComponent( "GN_CUSTOM_COLOR_BUTTON" );

      // Each control is named after its lookup key because itemStateChanged, stateChanged and
      // actionPerformed route events by getName(); a different name would silently drop that
      // control's events.
      cbbStyle.setName( "GN_STYLE_COMBO" );
      sldLength.setName( "GN_LENGTH_SLIDER" );
      sldWidth.setName( "GN_WIDTH_SLIDER" );
      cbbColor.setName( "GN_COLOR_COMBO" );

      // The custom UI paints the closed color combo with the cell renderer set below, so the
      // selected entry shows as a color swatch.
      MyComboUI myComboUI = new MyComboUI( this );
      cbbColor.setUI( myComboUI );

      btnCustomColor.setName( "GN_CUSTOM_COLOR_BUTTON" );

      cbbStyle.setToolTipText( bundle.getString( "KFWz001207" ) );
      sldLength.setToolTipText( bundle.getString( "KFWz001208" ) );
      sldWidth.setToolTipText( bundle.getString( "KFWz001209" ) );
      cbbColor.setToolTipText( bundle.getString( "KFWz001210" ) );
      btnCustomColor.setToolTipText( bundle.getString( "KFWz001211" ) );

      // populate the combos from the languages bundle
      if ( bundle != null )
      {
         // The style combo holds the translated strings, not the keys; doNeedleStyle and
         // setNeedleStyleFromState convert between the two through the same bundle.
         int count = needleStyles.length;
         for ( int ii=0; ii < count; ii++ )
         {
            cbbStyle.addItem( bundle.getString( needleStyles[ii] ) );
         }
      }

      // Setup the sliders

      Hashtable labels = createLabelTable();

      // The label table is keyed by slider integers (value times 100), so its 0.0 to 1.0 labels
      // sit at positions 0 to 100.
      sldLength.setLabelTable( labels );
      // Length is a double from 0.0 to 1.0, but a JSlider holds ints, so the slider works in
      // hundredths: minimum 0, maximum 100, major ticks every 10, minor ticks every 5.
      sldLength.setMinimum( (int)(LENGTH_MIN*100) );
      sldLength.setMaximum( (int)(LENGTH_MAX*100) );
      sldLength.setMajorTickSpacing( (int)(LENGTH_INCREMENT*100) );
      sldLength.setMinorTickSpacing( (int)(LENGTH_INCREMENT*50) );

      //Turn on labels at major tick marks.
      sldLength.setOrientation(JSlider.HORIZONTAL);
      sldLength.setPaintTicks(true);
      sldLength.setPaintLabels(true);
      // With snapping on, a released length slider lands on a minor tick, so stored lengths move
      // in steps of 0.05.
      sldLength.setSnapToTicks( true );

      // Width is stored as the slider integer itself: range 0 to 20, major ticks every 2, minor
      // every 1.
      sldWidth.setMinimum( WIDTH_MIN );
      sldWidth.setMaximum( WIDTH_MAX );
      sldWidth.setMajorTickSpacing( 2 );
      sldWidth.setMinorTickSpacing( WIDTH_INCREMENT );

      //Turn on labels at major tick marks.
      sldWidth.setOrientation(JSlider.HORIZONTAL);
      sldWidth.setPaintTicks(true);
      sldWidth.setPaintLabels(true);
      sldWidth.setSnapToTicks( true );

      // Set the font of the width slider labels
      Enumeration labelEnum = ((Hashtable)sldWidth.getLabelTable()).elements(); //get the labels
      // No label table was given to the width slider, so the labels walked here are the ones Swing
      // generates at the major ticks (0, 2, ... 20) when setPaintLabels(true) is called.
      JLabel label;
      while ( labelEnum.hasMoreElements() )
      {
         label = ( JLabel )labelEnum.nextElement(); //get the label
         label.setFont( ChartConstants.DEF_GAUGE_NEEDLE_SLIDER_FONT );
      }

      // populate the color combo
      for ( int i = 0, len = ChartConstants.DefaultGaugeColors.length; i < len; i++ )
          cbbColor.addItem( ChartConstants.DefaultGaugeColors[i] );

      // Each color entry is drawn as a swatch by parsing its string.
      ColorCellRenderer ccr = new ColorCellRenderer( cbbColor );
      cbbColor.setRenderer( ccr );

      // Listeners are registered last because adding the first item to an empty JComboBox selects
      // it and fires an item event; registering earlier would write setup values into state.
      registerComponentListeners();
   }

   private void registerComponentListeners()
   {
      // Each guard lets registration skip a control that was not found or was already dropped.
      if ( cbbStyle != null )  cbbStyle.addItemListener( this );
      if ( sldLength != null ) sldLength.addChangeListener( this );
      if ( sldWidth != null )  sldWidth.addChangeListener( this );
      if ( cbbColor != null )  cbbColor.addItemListener( this );
      if ( btnCustomColor != null )
          btnCustomColor.addActionListener( this );
   }

   /**
    * Mirrors registerComponentListeners; cleanup calls it before emptying the combos so removals
    * fire no handlers.
    */
   private void deregisterComponentListeners()
   {
      // Deregister the listeners
      if ( cbbStyle != null )  cbbStyle.removeItemListener( this );
      if ( sldLength != null ) sldLength.removeChangeListener( this );
      if ( sldWidth != null )  sldWidth.removeChangeListener( this );
      if ( cbbColor != null )  cbbColor.removeItemListener( this );
      if ( btnCustomColor != null )
          btnCustomColor.removeActionListener( this );
   }

   /**
    * Listeners are already registered, so whenever a setter changes a control's value the matching
    * handler writes that value back into state; a missing property can therefore end up stored as
    * its default.
    */
   public void updateComponentFromState()
   {
      setNeedleStyleFromState();
      setNeedleColorFromState();
      setNeedleLengthFromState();
      setNeedleWidthFromState();
   }

   public void setNeedleStyleFromState()
   {
      String style = null;
      // Under "-4406" the state holds a style bundle key, not display text; with no state or no
      // value, the first key in needleStyles is used.
      if ( state != null ) style = (String) ((PBasedModel) state).getProperty( "-4406" );
      if ( style == null ) style = needleStyles[0];

      // The key is translated so that it equals one of the combo's display strings.
      if ( cbbStyle != null ) cbbStyle.setSelectedItem( bundle.getString( style ) );
   }

   public void setNeedleLengthFromState()
   {
      Double value = null;
      // The value is expected to be a Double; when it is missing the default 0.65 becomes slider
      // position 65.
      if ( state != null ) value = (Double) ((PBasedModel) state).getProperty( "-4407" );

      double length;

      if ( value == null )
          length = 0.65;
      else
          length = value;

      // A stored 0.58 becomes 58.
      int slvalue = convertValToSliderVal( length );

      if ( sldLength != null ) sldLength.setValue( slvalue );
   }

   public void setNeedleWidthFromState()
   {
      Integer value = null;
      // The value is expected to be an Integer, with a default of 12.
      if ( state != null ) value = (Integer) ((PBasedModel) state).getProperty( "-4408" );

      int width;

      if ( value == null )
          width = 12;
      else
          width = value;

      // The slider model clamps a value outside 0 to 20 to the nearest end.
      if ( sldWidth != null ) sldWidth.setValue( width );
   }

   public void setNeedleColorFromState()
   {
      String color = null;
      // No state gives the default needle color string below.
      if ( state != null )
          color = (String) state.getProperty( "-4409" );

      if (color == null) color = ChartConstants.DEF_GAUGE_NEEDLE_COLOR_STR;

      // If the color does not exist, add it to the combo
      boolean exists = false;
      // The color strings are compared with equals, so the same color written differently counts
      // as absent.
      for ( int i=0, sz=cbbColor.getItemCount(); i<sz; i++ )
      {
          exists = cbbColor.getItemAt(i).equals(color);
          if (exists) break;
      }

      if (exists) cbbColor.setSelectedItem( color );
      else
      {
          // A non-editable JComboBox ignores setSelectedItem for an object not in its list, so an
          // unknown color is first inserted at the top and then selected.
          cbbColor.insertItemAt( color, 0 );
          cbbColor.setSelectedItem( color );
      }
   }

   //=============================================================================================

   //---------------------------------------------------------------------
   /**
    *
    * We multiply our value by 100 to get the slider value.
    * We do the opposite from the slider value to the value.
    */
   //---------------------------------------------------------------------

   public int convertValToSliderVal( double val )
   {
      // Rounded to the nearest hundredth; 0.65 gives 65 and 0.58 gives 58.
      return (int)Math.round(val * 100);
   }

   /**
    * Inverse of convertValToSliderVal: position 65 gives 0.65.
    */
   public double convertSliderValToVal( int sldVal )
   {
      return sldVal / 100.0;
   }

   public Hashtable createLabelTable()
   {
      // LENGTH_NUM_TICKS only sets the starting capacity; the loop below adds 11 entries.
      Hashtable labelTable =
                 new Hashtable( LENGTH_NUM_TICKS );

      // The default-locale format with exactly one fraction digit gives labels such as "0.3" (or
      // "0,3" where a comma is the decimal separator).
      NumberFormat nf = NumberFormat.getInstance();

      nf.setMaximumFractionDigits(1);
      nf.setMinimumFractionDigits(1);

      JLabel l;
      String s;
      double val;
      double incr = LENGTH_INCREMENT;
      // The loop counter starts at LENGTH_MIN and runs while below 11, so with the minimum at 0.0
      // it yields the 11 labels 0.0 to 1.0.
      for ( double i=LENGTH_MIN, sz=LENGTH_NUM_MAJOR_TICKS; i < sz; i++ )
      {
         // Formatting and then parsing the same text removes floating-point noise: at i = 3,
         // 0.30000000000000004 formats as "0.3", parses to 0.3, and (int)(0.3*100) gives key 30.
         s = nf.format( LENGTH_MIN + (incr * i) );
         val = nf.parse( s, new ParsePosition( 0 ) ).doubleValue();

         l = new JLabel( s );
         l.setFont( ChartConstants.DEF_GAUGE_NEEDLE_SLIDER_FONT );
         labelTable.put( new Integer((int)(val*100)), l );
      }

      return labelTable;
   }

   //= Handlers ================================================================

   //---------------------------------------------------------------------
   /**
    * Launch Needle Custom Color dialog.
    */
   //---------------------------------------------------------------------

   public void doCustomColor( ActionEvent evt )
   {
      try
      {
         // The panel is fetched again so that the dialog is parented to its current frame; the
         // panel background is the dialog's starting color.
         cPanel = tPanel();

         Color newColor = JColorChooser.showDialog(
                             WindowAdapter.getFrame( cPanel ),
                             "Custom Color for Needle Foreground",
                             cPanel.getBackground());

         // JColorChooser.showDialog returns null when the user cancels, which leaves the combo
         // unchanged.
         if ( newColor != null )
         {
            // The chosen color goes through the same string form that the combo and
            // ColorCellRenderer use. Selecting it fires doNeedleColor, which stores it in state.
            String strColor = Colors.buildColorString(newColor);
            strColor = Colors.mapColor( strColor );
            cbbColor.insertItemAt( strColor, 0 );
            cbbColor.setSelectedItem( strColor );
         }
      }
      catch (Exception e) {}
   }

   public void doNeedleStyle( ItemEvent evt )
   {
      // See if we need to display the width slider
      String item = (String) cbbStyle.getSelectedItem();
      if ( item.equals( bundle.getString( "KFWz001201" ) ) )
          pnWidth.setVisible( false );
      else
          pnWidth.setVisible( true );

      // Get the appropriate Style value from the item
      String value = null;
      // The selected display text is mapped back to its bundle key by translating each key in
      // turn; if nothing matches, value stays null and null is stored.
      int count = needleStyles.length;
      for ( int ii=0; ii < count; ii++ )
      {
         if ( item.equals( bundle.getString( needleStyles[ii] ) ) )
         {
            value = needleStyles[ii];
            break;
         }
      }

      // Save the style
      if ( state != null )
          ((PBasedModel) state).putProperty( "-4406", value );
   }

   /**
    * A null selection, as in an empty combo, is not stored.
    */
   public void doNeedleColor( ItemEvent evt )
   {
      String item = (String) cbbColor.getSelectedItem();
      if ( state != null && item != null )
          ((PBasedModel) state).putProperty( "-4409", item );
   }

   /**
    * Called for every change event, including those fired while the slider is still being dragged.
    */
   public void doNeedleLength( ChangeEvent evt )
   {
      // Slider position 65 is stored as 0.65.
      double len = convertSliderValToVal( sldLength.getValue() );
      Double value = new Double( len );

      if ( state != null )
          ((PBasedModel) state).putProperty( "-4407", value );
   }

   public void doNeedleWidth( ChangeEvent evt )
   {
      // Width is stored unscaled as an Integer, for example 12.
      int width = sldWidth.getValue();
      Integer value = new Integer( width );

      if ( state != null )
          ((PBasedModel) state).putProperty( "-4408", value );
   }

   /**
    * Only SELECTED events are handled; a combo change also fires DESELECTED for the old item,
    * which would otherwise cause a second, stale save.
    */
   public void itemStateChanged( ItemEvent e )
   {
       // Events are routed by the names given in afterPanelBuilt.
       String ID = ((Component)e.getSource()).getName();
       int stateChange = e.getStateChange();

       if ( ID.equals( "GN_STYLE_COMBO" ) && stateChange ==  ItemEvent.SELECTED )
           doNeedleStyle( e );

       else if ( ID.equals( "GN_COLOR_COMBO" ) && stateChange ==  ItemEvent.SELECTED )
           doNeedleColor( e );
   }

   /**
    * Both sliders share this listener, and their names tell them apart.
    */
   public void stateChanged( ChangeEvent e )
   {
       String ID = ((Component)e.getSource()).getName();

       if ( ID.equals( "GN_LENGTH_SLIDER" ) )
           doNeedleLength( e );

       else if ( ID.equals( "GN_WIDTH_SLIDER" ) )
           doNeedleWidth( e );
   }

   /**
    * Only the custom color button is registered for action events.
    */
   public void actionPerformed( ActionEvent evt )
   {
      String ID = ((Component)evt.getSource()).getName();

      if ( ID.equals( "GN_CUSTOM_COLOR_BUTTON" ) )
          doCustomColor( evt );
   }

   //=============================================================================================

   //---------------------------------------------------------------------
   /**
    * Set the state.
    */
   //---------------------------------------------------------------------

   public void setState( MutablePBased p )
   {
      // Until this is called the handlers and setters skip state, so the controls fall back to
      // their defaults and edits are not saved.
      state = p;
   }

   //---------------------------------------------------------------------
   /**
    * Set the needle panel that we handle.
    */
   //---------------------------------------------------------------------

   public void setPanel( GaugeNeedlePanel s )
   {
      gaugeNeedlePanel = s;
   }

   //---------------------------------------------------------------------
   /**
    * General cleanup.
    */
   //---------------------------------------------------------------------

   public void cleanup( )
   {
      // Deregister the listeners
      deregisterComponentListeners();

      // drop references of components
      if ( cbbStyle != null )
      {
         // Listeners were removed first, so emptying the combo fires no handler that would
         // overwrite state.
         cbbStyle.removeAllItems();
         cbbStyle = null;
      }
      if ( sldLength != null ) sldLength = null;
      if ( sldWidth  != null ) sldWidth = null;
      if ( cbbColor  != null )
      {
         cbbColor.removeAllItems();
         cbbColor = null;
      }
      if ( btnCustomColor != null ) btnCustomColor = null;

      // Children are detached from each container before its reference is dropped.
      if ( cPanel != null )
      {
         cPanel.removeAll();
         cPanel = null;
      }

      if ( pnStyle != null )
      {
         pnStyle.removeAll();
         pnStyle = null;
      }

      if ( pnLength != null )
      {
         pnLength.removeAll();
         pnLength = null;
      }

      if ( pnWidth != null )
      {
         pnWidth.removeAll();
         pnWidth = null;
      }

      if ( pnColor != null )
      {
         pnColor.removeAll();
         pnColor = null;
      }

      if ( dataPool != null )
          dataPool = null;

      // The base cleanup runs last, after this handler's own references are gone.
      super.cleanup();
   }

   //=============================================================================================
   // Inner Class
   //=============================================================================================

   static class ColorCellRenderer extends JLabel implements ListCellRenderer
   {
       /**
        * Stored by the constructor; the rendering method below does not read it.
        */
       JComboBox combo;

       public ColorCellRenderer( JComboBox p_combo )
       {
           combo = p_combo;
           // A JLabel is not opaque by default, and without this its background color would not be
           // painted.
           setOpaque( true );
       }

       public Component getListCellRendererComponent( JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus )
       {
           // The text is a single space so the cell keeps a text height while showing only the
           // background color.
           String strColor = ( ( value == null ) ? " " : value.toString() );
           setText( " " );
           Color c = Colors.parseColor( strColor );
           setBackground( c );
           // The list's selection background is set to the entry's color, so a highlighted row
           // still shows its own color.
           if ( isSelected ) list.setSelectionBackground( c );

           return this;
       }
   }

   /**
    * Replaces the base UI's painting of the closed combo; unlike the base paintCurrentValue, it
    * does not recolor the renderer with the list selection colors, so the swatch keeps its own
    * color when focused.
    */
   static class MyComboUI extends BasicComboBoxUI
   {
      private final GaugeNeedlePanelHandler handler;

      public MyComboUI( GaugeNeedlePanelHandler h )
      {
         handler = h;
      }

      public void paintCurrentValue( Graphics g,
                                     Rectangle bounds,
                                     boolean hasFocus )
      {
         try
         {
            // comboBox, listBox and currentValuePane are protected fields inherited from
            // BasicComboBoxUI; index -1 passed below asks the renderer for the closed combo's
            // value.
            ListCellRenderer renderer = comboBox.getRenderer();
            if ( renderer != null )
            {
               Component c;
               if ( hasFocus && !isPopupVisible(comboBox) )
                  c = renderer.getListCellRendererComponent( listBox,
                                comboBox.getSelectedItem(), -1, true, false );
               else
                  c = renderer.getListCellRendererComponent( listBox,
                                comboBox.getSelectedItem(), -1, false, false );
               // currentValuePane paints the renderer component into the given bounds without
               // adding it to the combo.
               currentValuePane.paintComponent( g, c, comboBox,
                                   bounds.x, bounds.y, bounds.width, bounds.height );
            }
         }
         catch (Exception e) {}
      }
   }

   //=============================================================================================

   private static Unit u = null;

//=============================================================================================
// CONSTANT INPUTS.
//=============================================================================================

   //=============================================================================================
   // COMBO : STYLES
   //=============================================================================================

   static String[] needleStyles =
   {
      "KFWz001200",
      "KFWz001202",
      "KFWz001203",
      "KFWz001204",
      "KFWz001205",
      "KFWz001206",
   };

   //=============================================================================================
   // SLIDER : LENGTH
   //=============================================================================================

   static final double LENGTH_MIN = 0.0;
   /**
    * Length limits are fractions of the gauge range; the slider works in these values times 100.
    */
   static final double LENGTH_MAX = 1.0;
   static final double LENGTH_INCREMENT = 0.1;
   /**
    * 21 ticks in all cover 0.00 to 1.00 every 0.05: 11 major ticks and 10 minor ones between them.
    */
   static final int LENGTH_NUM_TICKS = 21;
   static final int LENGTH_NUM_MAJOR_TICKS = 11;
   static final int LENGTH_NUM_MINOR_TICKS = 10;

   //=============================================================================================
   // SLIDER : Width
   //=============================================================================================

   static final int WIDTH_MIN = 0;
   static final int WIDTH_MAX = 20;
   static final int WIDTH_INCREMENT = 1;
   /**
    * 21 integer positions from 0 to 20.
    */
   static final int WIDTH_NUM_TICKS = WIDTH_MAX - WIDTH_MIN + 1;

   //=============================================================================================
   // ATTRIBUTES
   //=============================================================================================

   private static Bundle bundle = KfwBundle.getBundle();

   /**
    * The component fields are filled in afterPanelBuilt and set to null in cleanup, so handler
    * calls outside that window find nulls.
    */
   private CPanel            cPanel;
   private JPanel            pnStyle;
   private JPanel            pnLength;
   private JPanel            pnWidth;
   private JPanel            pnColor;
   private JComboBox         cbbStyle;
   private JSlider           sldLength;
   private JSlider           sldWidth;
   private JComboBox         cbbColor;
   private JButton           btnCustomColor;

   /**
    * Shared model read by the *FromState setters and written by the do* handlers.
    */
   private MutablePBased             state;
   private GaugeNeedlePanel      gaugeNeedlePanel;     // back reference to the panel
   private PBasedPanelDataPool dataPool;

} // End of class GaugeNeedlePanelHandler.
