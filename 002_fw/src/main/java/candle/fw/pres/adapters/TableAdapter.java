package candle.fw.pres.adapters;
import candle.fw.model.Attribute;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.filters.SortFilter;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResImage;
import candle.fw.pres.ThresholdMap;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.AugmentedImageIcon;
import candle.kjr.swing.MultiLineToolTip;
import candle.kjr.trace.Unit;
import candle.kjr.util.Colors;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.JViewport;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class TableAdapter extends PresentationAdapter
   implements GridCellEditor, ChangeListener
{
   /**
    * Only the press on an arrow acts; the other arrow events are ignored.
    */
   private class ScrollBarArrowListener  implements ThresholdScrollBarArrowEventListener
   {
      private TableAdapter myAdapter = null;

      public ScrollBarArrowListener(TableAdapter forMe)
      {
         myAdapter = forMe;
      }

      public void mousePressed(ThresholdScrollBarArrowEvent e)
      {
         myAdapter.repositionScrollPane(e);
      }

      public void mouseClicked(ThresholdScrollBarArrowEvent e) {}
      public void mouseReleased(ThresholdScrollBarArrowEvent e) {}
      public void mouseEntered(ThresholdScrollBarArrowEvent e) {}
      public void mouseExited(ThresholdScrollBarArrowEvent e) {}
   }

   private class ColumnSizeChangeListener implements PropertyChangeListener
   {
       public void propertyChange(PropertyChangeEvent event)
       {
          resyncColumnSize(event, getTableComponent(), getScrollPane());
       }
   }
   private class LockedColumnSizeChangeListener implements PropertyChangeListener
   {
       public void propertyChange(PropertyChangeEvent event)
       {
       }
   }
   
   private static class ToolTipHeader extends JTableHeader
   {
       private final TableAdapter owner;

       public ToolTipHeader(TableAdapter owner)
       {
           this.owner = owner;
       }
       public ToolTipHeader(TableAdapter owner, TableColumnModel type)
       {
           this.owner = owner;
       }
       public JToolTip
       createToolTip()
       {
           return (new MultiLineToolTip(64));
       }
   }
   
    /**
     * Keeps the locked-columns table's viewport equal to the table's own preferred size whenever a
     * watched property changes.
     */
    private class LockedTableViewportSizer implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent event)
        {
            // Change the viewport size for the locked columns table
            table2.setPreferredScrollableViewportSize(table2.getPreferredSize());   
        }
    }
   
   class EditStopListener implements MouseListener
   {
      public void mousePressed(MouseEvent e)
      {
         Object src = e.getSource();
         // A press on the row header or the column header ends any edit in progress before the
         // click acts.
         if (isRowHeaderClick(e))
            stopCellEditing(); 
         else if (src instanceof ToolTipHeader)
            stopCellEditing();         
      }

      public void 
      mouseClicked(MouseEvent e)
      {
      }

      public void 
      mouseReleased(MouseEvent e)
      {
      }

      public void 
      mouseEntered(MouseEvent e)
      {
      }

      public void 
      mouseExited(MouseEvent e)
      {
      }
   }


   class SelectionKeyListener implements KeyListener
   {
      public void 
      keyPressed(KeyEvent e)
      {
         int code = e.getKeyCode();
         switch(code)
         {
         case KeyEvent.VK_DELETE:
            // A selected row takes precedence over a selected column; with neither selected (both
            // -1) Delete does nothing.
            if ( selectedRow != -1 )
            {
               // The index is placed in popUpAtRowCol before the delete call, the same field used
               // for the popup position.
               popUpAtRowCol = selectedRow;             
               deleteTableRow();
            }
            else if ( selectedColumn != -1 )
            {
               popUpAtRowCol = selectedColumn;
               deleteTableCol();
            }
         }
      }

      public void 
      keyReleased(KeyEvent e)
      {
      }

      public void 
      keyTyped(KeyEvent e)
      {
      }
   }

   public static class MostSevereStateInfoBlock
   {
      private Threshold mostSevereState;
      private int       atRow;
      private int       atCol;

      /**
       * The default block holds the null threshold at row and column -1, meaning no cell has been
       * recorded.
       */
      public MostSevereStateInfoBlock()
      {
         this( _nullThreshold, -1, -1 );
      }

      public MostSevereStateInfoBlock( Threshold forState,
                                       int itsRow, int itsCol )
      {
         mostSevereState = forState;
         atRow           = itsRow;
         atCol           = itsCol;
      }

      @SuppressWarnings("deprecation")
      public void finalize()
      {
         mostSevereState = null;
      }  // finalize

      /**
       * Delegates to the held threshold, so it needs a non-null state; the default constructor
       * supplies the null threshold rather than null.
       */
      public final int severity()
      {
         return mostSevereState.severityLevel();
      }

      public String toString()
      {
         StringBuffer s = new StringBuffer( "MostSeverStateInfoBlock at row/col [" );
         s.append( atRow ).append( " / " ).append( atCol ).append( "], state[" ).append( mostSevereState.name() ).append( "]" );
         return s.toString();
      }
   }  // class MostSevereStateInfoBlock

    //
    //  The trace variable that is used to trace the this class
    //
    static Unit unit = null;
    private static final String copyright =
       "\nLicensed Materials - Property of Example Vendor\n" +
       "5724-C04\n" +
       "Copyright Example Vendor 2005 All Rights Reserved\n" +
       "US Government Users Restricted Rights - Use, duplication or\n" +
       "disclosure restricted by GSA ADP Schedule Contract with\n" +
       "Example Vendor\n";
       
    private static final Bundle bundle = KfwBundle.getBundle();
    private static final AugmentedImageIcon _ascend  = new AugmentedImageIcon( ResImage.getImage("ASCEND_GLYPH") );
    private static final AugmentedImageIcon _descend = new AugmentedImageIcon( ResImage.getImage("DESCEND_GLYPH") );
    private static final ImageIcon _lock =
       new ImageIcon( bundle.getImage( "KFWd060" ) );
    private static final ImageIcon _unlock =
       new ImageIcon( bundle.getImage( "KFWd061" ) );
    private static final Threshold _nullThreshold = ThresholdMap.getNullThreshold();

    private static final String _thresholdColID = "*THRESH*";
    private static final String _unsortedColID  = "*UNSORTED*";

    private static final String _sortFilter = "SORTFILTER";
    private static final String _sortThresh  = "SORTTHRESH";

    private static final Font toolTipFont = new Font( bundle.getString("font0005"), Font.PLAIN, 8);
    private static final Color toolTipBkg = new Color( 153, 204, 255);

    private static final String ROW_HEADER_COLUMN = "RowHeaderColumn";
    private static final String INTEGER_TYPE = "java.lang.Number";

    private static final String REGION_HEADER            = "HEADER";
    private static final String REGION_COLUMN_HEADER     = "COLHDR";
    private static final String REGION_TABLE_ROW         = "TBLROW";
    private static final String REGION_TABLE_BACKGROUND  = "TBLBKG";
    private static final String REGION_FOOTER            = "FOOTER";
    private static final String REGION_OTHER             = "OTHER";

    public static final int NO_HEADER = 0;

    public static final int BLANK_HEADER = 1;

    public static final int NUMBERED_HEADER = 2;

    public static final int IMAGE_HEADER = 3;

    /**
     * Operation codes start at 100, apart from the row header types 0 to 3.
     */
    public static final int TABLE_CUT = 100;

    public static final int TABLE_COPY = 101;

    public static final int TABLE_PASTE = 102;

    public static final int TABLE_INSERT = 103;

    public static final int TABLE_DELETE = 104;

    public static final int TABLE_CLEAR = 105;

    /**
     * The representation class is a JGL Sequence for row transfers, while cell transfers accept
     * any Object.
     */
    public static final DataFlavor ROW_DATA = new DataFlavor( com.objectspace.jgl.Sequence.class, "TableAdapter.ROW" );
    public static final DataFlavor CELL_DATA = new DataFlavor( java.lang.Object.class, "TableAdapter.CELL" );

    static final int TABLE_COLUMN_MAX = 48;
    static final String TABLE_COLUMN_MAX_METRICS =
       "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX";

    static final String COLUMN_LOCKER = "ColumnLocker";
    static final String MAIN_TABLE = "MainTable";
    
    static Font tableHeaderFont = new Font( bundle.getString("font000a"), Font.PLAIN, 12 );


    protected int widthCalcNumber = 0;
    private SortFilter sortFilter;
    protected Object thresholdSortColumnId = null;
    protected boolean thresholdSort = false;
    protected AugmentedImageIcon currentSortGlyph = null;
    protected MouseListener sortMouseListener;
    protected MouseMotionListener sortMouseMotionListener;
    protected MouseListener columnFunctionsMouseListener;
    protected MouseMotionListener columnFunctionsMouseMotionListener;
    private AdapterExtender basePane;
    protected ColumnSizeListener columnChange;

    private JScrollPane scrollPane;
    private JScrollPane lockedTableScrollPane;
    private TableModelAdapter tableModelAdapter;
    private TableModelAdapter lockedTableModelAdapter;
    private JTable table;
    private JTable table2;
    private JTable clickTable = null;

    private int numLockedColumns;
    private DefaultCellEditor cellEditor;
    
    private ColumnSizeListener lockedColumnChange;


    private Attribute lastAttributeSelected;

    private KeyListener pageKeyListener = null;
    
    private ColumnSizeChangeListener colSizeChangeListener = null;
    
    private LockedColumnSizeChangeListener lockedColumnSizeChangeListener = null;
    
    private LockedTableViewportSizer lockedTableViewportSizer = null;

    private MouseMotionListener rowCursorMotionListener = null;

    private MouseListener rowCursorListener = null;

    private Rectangle  lastRowCursorRect  = null;

    private Rectangle  lastRowCursorRect2  = null;

    private boolean   allowColumnLock = true;

    protected int     selectedRow;
    protected int     selectedColumn;

    private int       lastColumnClick;
    private int       lastRowOver = -1;
    private boolean   columnSelectionAllowed;
    private boolean   rowSelectionAllowed;
    private boolean   rowSelected;
    private boolean   inRowHeader   = false;
    private boolean   inColumnHeader = false;
    private boolean   reordering = false;

    ToolTipHeader tableHeader;
    private MouseListener tableHeaderMouseListener;
    private ScrollBarArrowListener scrollBarArrowListener;

    private Array validFunctors;
    private int currentIndex;
    private Image currentImage;

    private int viewColSeen = -1;
    private int viewRowSeen = -1;
    private Object sizerLock = new Object();
    private Object sizingLock = new Object();

    private JLabel sizerLabel = new JLabel();
    protected CursoredObjectMouseListener cursoredObjectMouseListener;
    private SelectionMouseListener selectMouseListener;
    private SelectionKeyListener selectKeyListener;
    private EditStopListener editStopListener;
    private EventListenerList listenerList;
    private TableSelectionEvent tableSelectEvent;
    private int rowHeaderType;
    private int popUpAtRowCol;
    private Insets buttonMargin;
    private Clipboard clipboard;
    private Pair selectedCell;
    private boolean isEditable;
    private boolean isThresholdAware;
	private boolean resizing = false;
	private boolean rendererSizeEstablished = false;
	private boolean persistSort = true;
    private RequestHelper requestHelper = null;
    private ToolBarAdapter toolBar = null;
    private AttributeSelectionMouseListener attrSelectListener;
    private JLabel tipLabel = null;
    private Vector actionList;
    private ThresholdScrollBar horizScrollBar;
    private ThresholdScrollBar vertScrollBar;
    private ThresholdScrollBarUI horizScrollBarUI;
    private ThresholdScrollBarUI vertScrollBarUI;

    private ColumnOrderListener columnOrderListener = null;
    
    private ColumnLockListener columnLockListener = null;

    private MostSevereStateInfoBlock[] stateInfoBlocks = null;

    private boolean multipleRowSelectionAllowed;



    /**
     * Returns false for every cell; as a public, non-final method it can be overridden to enable
     * extended editing.
     */
    public      boolean supportsExtendedEdit( final JTable t,
                                              final int row,
                                              final int col )
    {
       return false;
    }


    /**
     * Identifies the locked-columns table by its component name; a table with no name is never
     * treated as locked.
     */
    static boolean isTableLocked( JTable t ) {
    	String name = t.getName();  
    	return (name != null && name.equals(COLUMN_LOCKER));
    }

    public int getMinimumCellWidth() {
       return 0;
    }



    //
    //  exportable
    public boolean isExportable()
    {
        return true;
    }


    public 	boolean isMultipleRowSelectionAllowed()
    {
        return multipleRowSelectionAllowed;
    }


    /**
     * The constructor calls this before table2 exists, hence the null checks; columnLockListener
     * must already be assigned when it runs.
     */
    public final void setColumnLockingSupported(boolean b) {

        allowColumnLock = b;

        if (allowColumnLock) {
            // Allow the column lock
        	
            table.getTableHeader().addMouseListener(columnLockListener);

            if (table2 != null) {
                table2.getTableHeader().addMouseListener(columnLockListener);
            }
        } else {

            // Remove the ability to lock a column
            table.getTableHeader().removeMouseListener(columnLockListener);

            if (table2 != null) {
                table2.getTableHeader().removeMouseListener(columnLockListener);
            }
        }

    }

    /**
     * Find out if a column can be locked.
     * @return boolean - indicates if a column can be locked or not.
     */
    public final boolean isColumnLockingSupported() {
        return allowColumnLock;
    }

    /**
     * Creates a new TableAdapter
     * @see #TableAdapter(boolean)
     */
    public static  TableAdapter make()
    {
        final TableAdapter retval = new TableAdapter();
        return retval;
    }


    /**
     * Creates a new TableAdapter
     * @param <b>multipleRowSelectionAllowed</b> - boolean that determines if multiple rows can be selected or only one at a time
     */
    public static TableAdapter make( boolean multipleRowSelectionAllowed )
    {
        final TableAdapter retval = new TableAdapter( multipleRowSelectionAllowed );
        return retval;
    }


    /**
     * Creates a new TableAdapter
     * @see #TableAdapter(boolean)
     */
    public TableAdapter()
    {
        multipleRowSelectionAllowed = true;
        cellEditor = new DefaultCellEditor( new JTextField() );

        table = new ToolTipTable(this);
        ((ToolTipTable)table).setTableAdapter(this);
       
        table.setName(MAIN_TABLE);

        ((ToolTipTable)table).setAdapter( this );
        table2 = null;

        tableHeader = null;
        cursoredObjectMouseListener = new CursoredObjectMouseListener();
        selectMouseListener = null;
        selectKeyListener = null;
        columnSelectionAllowed = false;
        rowSelectionAllowed = false;
        lastColumnClick = -1;
        selectedColumn = -1;
        selectedRow = -1;
        listenerList = new EventListenerList();
        tableSelectEvent = null;
        rowHeaderType = NO_HEADER;
        lockedTableScrollPane = null;
        lastAttributeSelected = null;
        attrSelectListener = null;
        clipboard = null;
        // Must exist before it is added to the header below.
        editStopListener = new EditStopListener();
        // Created before setColumnLockingSupported at the end of this constructor, which attaches
        // it to the header.
        columnLockListener = new ColumnLockListener();
        selectedCell = new Pair();
        isEditable = false;
        isThresholdAware = true;

        // The cast requires ToolTipTable to supply a ToolTipHeader; any other header type fails
        // here with a ClassCastException.
        tableHeader = (ToolTipHeader)table.getTableHeader();

        tableHeaderMouseListener = new MouseListener() {
				public void mouseClicked( MouseEvent e ){}
				public void mousePressed( MouseEvent e ){}
				public void mouseEntered( MouseEvent e ){}
				public void mouseExited( MouseEvent e ){}
				public void mouseReleased( MouseEvent e ) {
				}
        	};

        tableHeader.addMouseListener(tableHeaderMouseListener);
        tableHeader.setUpdateTableInRealTime(false);
        tableHeader.setReorderingAllowed(true);
        tableHeader.setFont(tableHeaderFont);
        tableHeader.addMouseListener(editStopListener);

        // table2 is still null here, so only the main table's header gets the lock listener.
        setColumnLockingSupported(true);

        colSizeChangeListener = new ColumnSizeChangeListener();

        prepTable(table);
        setSortable(true);

        attrSelectListener = new AttributeSelectionMouseListener();

        table.addMouseListener(attrSelectListener);
        tableHeader.addMouseListener(attrSelectListener);

        setRowCursorFeature(true);

    } // ctor





    /**
     * Creates a new TableAdapter
     * @param <b>multipleRowSelectionAllowed</b> - boolean that determines if multiple rows can be selected or only one at a time
     */
    public TableAdapter( boolean multipleRowSelectionAllowed )
    {
        // this() sets multipleRowSelectionAllowed to true first; the argument then overrides it.
        this();
        this.multipleRowSelectionAllowed = multipleRowSelectionAllowed;
    } // ctor


    // **********************************************************************************************

    private void
    setRowCursor(final MouseEvent event)
    {
        final int rowAt = table.rowAtPoint ( event.getPoint() );
        // Redrawing only when the row changes keeps each XOR draw paired with exactly one erase;
        // drawing twice over the same row would wipe the cursor out.
        if (lastRowOver != rowAt)
        {
           drawCursor(rowAt);
           lastRowOver = rowAt;
        }
    } // setRowCursor

    //------------------------------------------------------------------------------------------------
    private void
    drawCursor(final int row)
    {
       // The cursor is drawn on the main table and on the locked-columns table for the same row
       // index, so both halves of a row are outlined together.
       Rectangle rect = drawCursor(table, row, lastRowCursorRect);
       lastRowCursorRect = rect;
       if (table2 != null)
       {
          rect = drawCursor(table2, row, lastRowCursorRect2);
          lastRowCursorRect2 = rect;
       }
    } // drawCursor

    //------------------------------------------------------------------------------------------------
    private Rectangle
    drawCursor( final JTable thisTable, final int rowCursored, final Rectangle last )
    {
       Rectangle rowRect = last;

       final Graphics g = thisTable.getGraphics();
       g.setColor( Colors.tableGrid() );

       // Erase the previous cursor
       if (rowRect != null && rowRect.width > 0 && rowRect.height > 0)
       {
          // Erasing relies on XOR mode: drawing the same rectangle a second time restores the
          // pixels under it, so the erase is only correct while lastRowCursorRect still matches
          // what is on screen.
          g.setXORMode( thisTable.getBackground() );
          // drawRect covers width+1 by height+1 pixels, so height-1 keeps the outline inside the
          // row; a row at y=32 with height 16 gets edges at y=32 and y=47, clear of the next row.
          g.drawRect( rowRect.x, rowRect.y, rowRect.width, rowRect.height - 1 );
       }
       
       // Draw new cursor if we are on a row
       if (rowCursored >= 0)
       {
          rowRect = getRowRect(thisTable, rowCursored);
          if (rowRect != null && rowRect.width > 0 && rowRect.height > 0)
              g.drawRect( rowRect.x, rowRect.y, rowRect.width, rowRect.height - 1 );
       }
       
       // The Graphics from getGraphics is a fresh context that must be released here; the returned
       // rectangle is what the next call erases.
       g.dispose();

       return rowRect;
    } // drawCursor
    
    private Rectangle
    getRowRect(JTable table, int row)
    {
        Rectangle rowRect = table.getCellRect(row, 0, false);
        if (rowRect != null)
        {
            JScrollPane sp = this.scrollPane;
            // With no main scroll pane the locked-columns scroll pane is used, which only matters
            // if the main table is inside it.
            if (sp == null)
                sp = lockedTableScrollPane;
            
            // For the main table inside a scroll pane the cursor spans the visible viewport width,
            // not just column 0; any other table gets the summed column widths from
            // calcCursorRect.
            if (table == this.table && sp != null)
            {             
                JViewport vp = sp.getViewport();
                if (vp != null)
                {
                    Rectangle viewRect = vp.getViewRect();
                    if (viewRect != null && row >= 0)
                    {
                        rowRect.x = viewRect.x;
                        rowRect.width = viewRect.width;
                    }
                    else
                        rowRect = calcCursorRect(table, row);
                }
            }
            else if (row >= 0)                
                rowRect = calcCursorRect(table, row);
        }
        return rowRect;
    }
    
    /**
     * Widens the column-0 cell rectangle to the whole row; columns 80, 120 and 60 pixels wide give
     * a width of 260.
     */
    private Rectangle
    calcCursorRect(JTable table, int row)
    {
        Rectangle rowRect = table.getCellRect(row, 0, false);
        if (rowRect != null)
        {       
            // Get the width of row by adding width of each column
            int nColumns = table.getColumnCount();
            if ( nColumns > 1)
            {
                for( int colnum = 1; colnum < nColumns; ++colnum )
                {
                   final Rectangle cellRect = table.getCellRect(row, colnum, false);
                   rowRect.width = rowRect.width + cellRect.width;
                }
            }
        }
        
        return rowRect;
    }

    /** Initializes the TableAdapter.  Call this when first creating a new
     * TableAdapter, or to initialize the Adapter for a new Model (or
     * reinitialize for an old Model).
     *
     * @param  aModel          The Model.
     * @return                 The initialized adapter.
     * @exception              InvalidObjException  aModel is an invalid Object.
     */
    public  Object
    initialize(MutablePBased aModel)
    throws InvalidObjException
    {
       // A null model skips the superclass initialization, but a new scroll pane is still built.
       if (aModel != null)
        super.initialize( aModel );

        // Each call builds a new scroll pane, scroll bars and base pane; earlier ones are not
        // reused.
        setScrollPane();

        return this;
    }

    public void
    setEditable( final boolean b )
    {
        this.isEditable = b;
    }

    public boolean
    isEditable()
    {
        return isEditable;
    }

    public void
    setRowCursorFeature( final boolean b )
    {
        if (b)
        {
            setRowCursoringOn();
        }
        else
        {
            setRowCursoringOff();
        }

    } // setRowCursorFeature

    //************************************************************************** isSizing(), setIsSizing()
    protected final boolean
    isSizing()
    {
      boolean retval;
      // Reads and writes of resizing both hold sizingLock, so a thread calling isSizing sees the
      // value last set by setIsSizing.
      synchronized (this.sizingLock)
      {
         retval = resizing;
      }

      return retval;

    } // isSizing

    protected final void
    setIsSizing( boolean b )
    {
      synchronized (this.sizingLock)
      {
         resizing = b;
      }

    } // setIsSizing

    private void
    setRowCursoringOff()
    {
        // Both tables share one listener instance, so it is removed from table2 as well before the
        // field is dropped.
        if ( rowCursorMotionListener != null )
        {
           table.removeMouseMotionListener( rowCursorMotionListener );
           if (table2 != null)
              table2.removeMouseMotionListener( rowCursorMotionListener );
           rowCursorMotionListener = null;
        }

        if (rowCursorListener != null )
        {
           table.removeMouseListener( rowCursorListener );
           if (table2 != null)
              table2.removeMouseListener( rowCursorListener );

           rowCursorListener = null;
        }

    } // setRowCursoringOff

    private void
    setRowCursoringOn()
    {
        // The null check keeps repeated calls from registering the listeners a second time.
        if (rowCursorListener == null)
        {
            // Move the cursor along with the mouse
            rowCursorMotionListener = new MouseMotionListener()
            {
                public void
                mouseMoved(MouseEvent e)
                {
                    setRowCursor(e);
                }

                public void
                mouseDragged(MouseEvent e)
                {
                }
            };

            // On exit eliminate the cursor
            rowCursorListener = new MouseListener()
            {
                public void
                mouseExited(MouseEvent e)
                {
                    // Erase the cursor while the remembered rectangles are still valid, then
                    // forget them so re-entry starts from no cursor.
                    drawCursor(-1);
                    lastRowOver = -1;
                    lastRowCursorRect = lastRowCursorRect2 = null;
                }

                public void mouseClicked(MouseEvent e) { }

                public void mousePressed(MouseEvent e) { }

                public void mouseReleased(MouseEvent e) { }

                public void mouseEntered(MouseEvent e) { }
            };

            table.addMouseMotionListener( rowCursorMotionListener );
            table.addMouseListener( rowCursorListener );

            if (table2 != null)
            {
               table2.addMouseMotionListener( rowCursorMotionListener );
               table2.addMouseListener( rowCursorListener );
            }

            // Cleared so the first move after switching on does not XOR-erase a rectangle left
            // from an earlier session.
            lastRowOver = -1;
            lastRowCursorRect = lastRowCursorRect2 = null;
        }

    } // setRowCursoringOn

    public void
    setThresholdAware( final boolean b )
    {
        this.isThresholdAware = b;
    }

    public boolean
    isThresholdAware()
    {
        return isThresholdAware;
    }
    
    /**
     * Creates the JScrollPane for the table, with threshold scroll bars,
     * and adds it to the base pane.
     */
    public void
    setScrollPane()
    {
        scrollPane = new JScrollPane( table );
        final JScrollBar horizSB = scrollPane.getHorizontalScrollBar();
        final JScrollBar vertSB = scrollPane.getVerticalScrollBar();

        // The standard bars are wrapped, with the scroll pane passed in, before they are replaced
        // on the pane below.
        horizScrollBar = new ThresholdScrollBar( horizSB, scrollPane );
        vertScrollBar = new ThresholdScrollBar( vertSB, scrollPane );

        horizScrollBarUI = new ThresholdScrollBarUI();
        vertScrollBarUI = new ThresholdScrollBarUI();

        horizScrollBar.setUI( horizScrollBarUI );
        vertScrollBar.setUI( vertScrollBarUI );

        // One arrow listener serves both bars; only an arrow press reacts, by repositioning the
        // scroll pane.
        scrollBarArrowListener = new ScrollBarArrowListener( this );

        horizScrollBarUI.addThresholdScrollBarArrowEventListener( scrollBarArrowListener );
        vertScrollBarUI.addThresholdScrollBarArrowEventListener( scrollBarArrowListener );

        // Reallocated on every call, so any recorded most-severe states are dropped when the
        // scroll pane is rebuilt.
        stateInfoBlocks = new MostSevereStateInfoBlock[6];

        scrollPane.setHorizontalScrollBar( horizScrollBar );
        scrollPane.setVerticalScrollBar( vertScrollBar );

        // Viewport changes such as scrolling or resizing reach this adapter through its
        // ChangeListener method.
        scrollPane.getViewport().addChangeListener( this );

        // The request helper is created once and kept across calls, but is pointed at the newly
        // built scroll pane each time.
        if (requestHelper == null)
            requestHelper = new RequestHelper(this, -1);
        requestHelper.setScrollPane( scrollPane );

        basePane = new AdapterExtender( this );
        basePane.add( scrollPane );

    }
}
