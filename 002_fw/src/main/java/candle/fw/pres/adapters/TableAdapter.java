/*
 * Shows a PBasedTable in a Swing JTable inside a scroll pane. An optional second table, table2,
 * sits in the scroll pane's row header and holds a row header column followed by any locked
 * columns. updateComponentFromModel is the main path: it may sort a copy of the data with a
 * SortFilter, rebuilds the column model when the columns changed, reapplies the saved column
 * order, swaps in a TableModelAdapter, rebuilds the row header and relocks a saved column. Sort
 * choice, column order, column widths and the locked column are kept in the state's "-4050"
 * property set, so they survive every rebuild; the listeners that write them mostly also mark the
 * workspace changed. A viewport ChangeListener looks for threshold states outside the visible area
 * to color the scroll bar arrows, and popup actions cut, copy, paste, insert, delete and clear
 * rows and cells through a private Clipboard, using the selection fields that the mouse listeners
 * set beforehand.
 */
package candle.fw.pres.adapters;
import candle.fw.FW_Utility;
import candle.fw.functions.AbstractFunctor;
import candle.fw.functions.FunctorMgr;
import candle.fw.functions.SituationFunctor;
import candle.fw.model.Attribute;
import candle.fw.model.InvalidObjException;
import candle.fw.model.Link;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.model.filters.SortFilter;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResString;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.ThresholdMap;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.AugmentedImageIcon;
import candle.kjr.swing.MultiLabel;
import candle.kjr.swing.MultiLineToolTip;
import candle.kjr.swing.StateLabel;
import candle.kjr.trace.Unit;
import candle.kjr.util.Colors;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import ilog.views.util.print.IlvHeader;
import ilog.views.util.print.IlvHeaderFooter;
import ilog.views.util.print.IlvPage;
import ilog.views.util.print.IlvPrintableDocument;
import ilog.views.util.print.IlvPrintableLabel;
import ilog.views.util.print.IlvPrintableTable;
import ilog.views.util.print.IlvPrintableTableHeader;
import ilog.views.util.print.IlvUnit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.print.PageFormat;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A presentation adapter for Sequences like Arrays of PBaseds, intended
 * to generally model tabular data, where all the PBaseds have the same column
 * structure (or are mostly the same, and the model can hold <b>null</b>s for
 * table entries of PBaseds that lack the property).
 */
public class TableAdapter extends PresentationAdapter
   implements GridCellEditor, ChangeListener
{
   /**
    * Passes only presses on a threshold scroll bar's arrow buttons to repositionScrollPane, which
    * jumps to the most severe state outside the view in that direction; the other arrow events are
    * ignored. setScrollPane registers one instance on both scroll bar UIs, and cleanup removes it
    * from both.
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
   
    /**
     * Attached to each column that lockColumn moves into table2 (see prepLockedColumnListeners).
     * Any property change on such a column, a width change included, resets table2's preferred
     * viewport size to its full preferred size, so the row header area of the scroll pane grows or
     * shrinks with the locked columns instead of clipping them.
     */
    private class LockedTableViewportSizer implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent event)
        {
            // Change the viewport size for the locked columns table
            table2.setPreferredScrollableViewportSize(table2.getPreferredSize());   
        }
    }
   
   /**
    * Ends any cell edit in progress when the user presses on a row header cell of the locked table
    * or on a ToolTipHeader, so an open editor is stopped before a row or column gets selected. The
    * constructor adds it to the main header and setRowHeader adds it to table2.
    */
   class EditStopListener implements MouseListener
   {
      public void mousePressed(MouseEvent e)
      {
         Object src = e.getSource();
         // A row header click is a press in view column 0 of the table named as the locked table;
         // a ToolTipHeader source means either table's column header.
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


   /**
    * Maps the Delete key to a row or column delete. deleteTableRow and deleteTableCol act on
    * popUpAtRowCol rather than on an argument, so the selected index is copied there first. A
    * selected row wins over a selected column; with both at -1 the key does nothing. The listener
    * is only attached once row or column selection has been enabled.
    */
   class SelectionKeyListener implements KeyListener
   {
      public void 
      keyPressed(KeyEvent e)
      {
         int code = e.getKeyCode();
         switch(code)
         {
         case KeyEvent.VK_DELETE:
            if ( selectedRow != -1 )
            {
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
       
    // Used to convert literals into localized literals
    private static final Bundle bundle = KfwBundle.getBundle();
    /**
     * Shared glyphs for the sorted column's header. tableHeader_mouseClicked and
     * updateComponentFromState store one of them in currentSortGlyph, and adornColumnHeader builds
     * a new icon from its image for the header.
     */
    private static final AugmentedImageIcon _ascend  = new AugmentedImageIcon( ResImage.getImage("ASCEND_GLYPH") );
    private static final AugmentedImageIcon _descend = new AugmentedImageIcon( ResImage.getImage("DESCEND_GLYPH") );
    private static final ImageIcon _lock =
       new ImageIcon( bundle.getImage( "KFWd060" ) );
    private static final ImageIcon _unlock =
       new ImageIcon( bundle.getImage( "KFWd061" ) );
	// The no-problem threshold
    private static final Threshold _nullThreshold = ThresholdMap.getNullThreshold();

    /**
     * Pseudo identifiers used as SortFilter ids. *THRESH* sorts on the threshold severity of the
     * column named by thresholdSortColumnId, *UNSORTED* orders rows by a key computed from each
     * row's "-1020" value. updateComponentFromModel also uses them as the identifier of the
     * temporary key column it appends before sorting.
     */
    private static final String _thresholdColID = "*THRESH*";
    private static final String _unsortedColID  = "*UNSORTED*";

    /**
     * Keys inside the sort property set stored under "-4059E"; updateComponentFromState and
     * tableHeader_mouseClicked use the same strings as literals.
     */
    private static final String _sortFilter = "SORTFILTER";
    private static final String _sortThresh  = "SORTTHRESH";

    private static final Font toolTipFont = new Font( bundle.getString("font0005"), Font.PLAIN, 8);
    private static final Color toolTipBkg = new Color( 153, 204, 255);

    /**
     * Identifier of the single column in the row header table that setRowHeader builds;
     * ColumnOrderListener leaves it out when it saves the locked table's column order.
     */
    private static final String ROW_HEADER_COLUMN = "RowHeaderColumn";
    private static final String INTEGER_TYPE = "java.lang.Number";

    /**
     * Names of cursored object types; CursoredObjectMouseListener writes "TBLROW" or "OTHER" into
     * "-4302", and updateComponentFromModel looks up the link anchor registered for "TBLROW".
     */
    private static final String REGION_HEADER            = "HEADER";
    private static final String REGION_COLUMN_HEADER     = "COLHDR";
    private static final String REGION_TABLE_ROW         = "TBLROW";
    private static final String REGION_TABLE_BACKGROUND  = "TBLBKG";
    private static final String REGION_FOOTER            = "FOOTER";
    private static final String REGION_OTHER             = "OTHER";

    /**
     * Row header kinds for setRowHeader. NO_HEADER still builds the header column but marks it
     * with "-16026"; BLANK_HEADER and NO_HEADER show any per-row text from getRowHeaderText;
     * NUMBERED_HEADER shows 1-based row numbers; IMAGE_HEADER shows the icon named in the "-5500"
     * row header array.
     */
    public static final int NO_HEADER = 0;

    public static final int BLANK_HEADER = 1;

    public static final int NUMBERED_HEADER = 2;

    public static final int IMAGE_HEADER = 3;

    /**
     * Action ids of the table popup: buildPopup registers an ActionAdapter for each one, and
     * actionPerformed switches on them and hands any other id to the base class.
     */
    public static final int TABLE_CUT = 100;

    public static final int TABLE_COPY = 101;

    public static final int TABLE_PASTE = 102;

    public static final int TABLE_INSERT = 103;

    public static final int TABLE_DELETE = 104;

    public static final int TABLE_CLEAR = 105;

	// Clipboard flavors for whole rows and single cells
    public static final DataFlavor ROW_DATA = new DataFlavor( com.objectspace.jgl.Sequence.class, "TableAdapter.ROW" );
	/**
	 * A DataFlavor used when transferring a table cell.
	 */
    public static final DataFlavor CELL_DATA = new DataFlavor( java.lang.Object.class, "TableAdapter.CELL" );

    /**
     * Default number of characters a column may show when resizeColumns sizes it automatically;
     * that many characters of TABLE_COLUMN_MAX_METRICS are measured in the cell font to get the
     * width cap. rebuildTableObject also passes it to each PredicateCellRenderer unless the column
     * object supplies "-16016D".
     */
    static final int TABLE_COLUMN_MAX = 48;
    static final String TABLE_COLUMN_MAX_METRICS =
       "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX";

    /**
     * Component names that tell the two tables apart: isTableLocked compares a table's name with
     * COLUMN_LOCKER, which setLockedTable gives to table2, while the constructor names the main
     * table MAIN_TABLE.
     */
    static final String COLUMN_LOCKER = "ColumnLocker";
    static final String MAIN_TABLE = "MainTable";
    
    static Font tableHeaderFont = new Font( bundle.getString("font000a"), Font.PLAIN, 12 );


    protected int widthCalcNumber = 0;
    /**
     * Current sort, or null while no sort has been chosen or restored. Its id is a column
     * identifier, *THRESH* or *UNSORTED*, and updateComponentFromState reads its sequence 0, 1 and
     * 2 as no glyph, ascending and descending.
     */
    private SortFilter sortFilter;
    /**
     * Identifier of the column whose threshold severities key a *THRESH* sort; set to null for a
     * plain column sort, and used by adornColumnHeader to find the header that shows the sort
     * glyph.
     */
    protected Object thresholdSortColumnId = null;
    protected boolean thresholdSort = false;
	// The sort glyph (if any) currently in place
    protected AugmentedImageIcon currentSortGlyph = null;
    /**
     * isSortable reports sorting as enabled exactly while this is non-null; setSortable creates or
     * drops it, and cleanup nulls it.
     */
    protected MouseListener sortMouseListener;
    protected MouseMotionListener sortMouseMotionListener;
	/*
	 *  Represents the listeners added to the column functions.
	 */
    protected MouseListener columnFunctionsMouseListener;
    protected MouseMotionListener columnFunctionsMouseMotionListener;
    /**
     * Panel that holds the scroll pane, built anew by each setScrollPane call; once it exists
     * getLayoutComponent returns it in place of the bare table.
     */
    private AdapterExtender basePane;
    protected ColumnSizeListener columnChange;

	/**
	 * Holds the value of property scrollPane.
	 */
    private JScrollPane scrollPane;
    /**
     * Scroll pane whose row header view and upper left corner show table2 and its header.
     * setLockedTable receives it from setRowHeader, which in the calls shown is given the main
     * scroll pane.
     */
    private JScrollPane lockedTableScrollPane;
    /**
     * Reused across updates: updateComponentFromModel cleans it up and reinitializes it with the
     * new, possibly sorted, table instead of creating another adapter.
     */
    private TableModelAdapter tableModelAdapter;
    /**
     * Model of table2, reused the same way by setRowHeader: cleaned up and reinitialized with each
     * new row header table.
     */
    private TableModelAdapter lockedTableModelAdapter;
    /**
     * table shows the data columns. table2 stays null until setRowHeader builds it, and then holds
     * the row header column followed by any locked columns.
     */
    private JTable table;
    private JTable table2;
    /**
     * Table the last popup was raised on, set in buildPopup; pasteCellFromClipboard passes it to
     * supportsExtendedEdit.
     */
    private JTable clickTable = null;

    private int numLockedColumns;
    /**
     * One text field editor shared by every data column that rebuildTableObject creates.
     */
    private DefaultCellEditor cellEditor;
    
    private ColumnSizeListener lockedColumnChange;


    /**
     * Last attribute reported by AttributeSelectionMouseListener; a press on the same attribute
     * again does not fire another event.
     */
    private Attribute lastAttributeSelected;

    private KeyListener pageKeyListener = null;
    
    private ColumnSizeChangeListener colSizeChangeListener = null;
    
    private LockedColumnSizeChangeListener lockedColumnSizeChangeListener = null;
    
    private LockedTableViewportSizer lockedTableViewportSizer = null;

    private MouseMotionListener rowCursorMotionListener = null;

    private MouseListener rowCursorListener = null;

    /** Last rectangle occupied by highlighted row */
    private Rectangle  lastRowCursorRect  = null;

    /**
     * Counterpart of lastRowCursorRect for table2. ToolTipTable.paint draws whichever rectangle
     * belongs to the table being painted, so the outline survives normal repaints.
     */
    private Rectangle  lastRowCursorRect2  = null;

    private boolean   allowColumnLock = true;

	// Variables to keep track of row and column selection	
    protected int     selectedRow;
    protected int     selectedColumn;

    private int       lastColumnClick;
    /**
     * Row the cursor outline was last drawn for, or -1; setRowCursor redraws only when the mouse
     * reaches another row.
     */
    private int       lastRowOver = -1;
    /**
     * Adapter flags set by enableColumnSelection and enableRowSelection, separate from the JTable
     * flags. They decide whether selectMouseListener must also go on the main table and which
     * listeners cleanUpTable removes.
     */
    private boolean   columnSelectionAllowed;
    private boolean   rowSelectionAllowed;
    /**
     * Set by buildPopup: true when the popup was raised on a row header cell, which makes
     * actionPerformed treat cut, copy, paste, insert and delete as row operations on
     * popUpAtRowCol.
     */
    private boolean   rowSelected;
    /**
     * Where the last press landed, set by SelectionMouseListener.mousePressed; buildPopup and
     * actionPerformed read them to choose between cell, row and column actions.
     */
    private boolean   inRowHeader   = false;
    private boolean   inColumnHeader = false;
    /**
     * True while reorderColumns moves columns itself, so ColumnOrderListener does not save each
     * intermediate order.
     */
    private boolean   reordering = false;

    ToolTipHeader tableHeader;
    private MouseListener tableHeaderMouseListener;
    private ScrollBarArrowListener scrollBarArrowListener;

    /**
     * Functors offered in the header glyph menu; myMenuItem.index indexes into this array, so it
     * must stay unchanged between building the menu and handling the chosen item.
     */
    private Array validFunctors;
    /**
     * Model index of the column whose header was last clicked for the function menu;
     * funcMenuActionListener applies the chosen functor to it.
     */
    private int currentIndex;
    /**
     * Glyph image of that column, used to tick the matching menu item and to spot a second choice
     * of the same functor in setFunction.
     */
    private Image currentImage;

    /**
     * Largest visible column and row already auto-sized. stateChanged resizes only when the view
     * reaches past them, and updateComponentFromModel resets both to -1 so new data is sized
     * again.
     */
    private int viewColSeen = -1;
    private int viewRowSeen = -1;
    /**
     * sizerLock guards viewRowSeen and viewColSeen; sizingLock guards the resizing flag read by
     * isSizing.
     */
    private Object sizerLock = new Object();
    private Object sizingLock = new Object();

    /**
     * Scratch label that resizeColumns fills with the text of a JPanel cell whose preferred width
     * is 0, to measure that text instead.
     */
    private JLabel sizerLabel = new JLabel();
    protected CursoredObjectMouseListener cursoredObjectMouseListener;
    // variables to support clicking on a row or col header to select a row/col
    private SelectionMouseListener selectMouseListener;
    private SelectionKeyListener selectKeyListener;
    private EditStopListener editStopListener;
    private EventListenerList listenerList;
    private TableSelectionEvent tableSelectEvent;
    /**
     * Header kind last passed to setRowHeader; sequenceRowHeader only renumbers when it is
     * NUMBERED_HEADER.
     */
    private int rowHeaderType;
	// The PBasedTable row or column we last used to trigger a popup for, so that
	//  things like insert row and delete row know which row to insert or delete
    private int popUpAtRowCol;
    private Insets buttonMargin;
    /**
     * Private clipboard, created by the first putToClipboard. clearClipboard drops it, so
     * dataIsOnClipboard reports false until the next copy.
     */
    private Clipboard clipboard;
    /**
     * Integer row and column of the last data cell pressed or released, (-1, -1) until then; cell
     * cut, copy, paste and clear act on it.
     */
    private Pair selectedCell;
    /**
     * False by default. While false the popup shows only base actions (outside multiple row
     * selection), row and column selection are not enabled, and columns moved to the locked table
     * get an editor that refuses edits.
     */
    private boolean isEditable;
    private boolean isThresholdAware;
	/**
	 * True while the adapter changes column widths itself; resyncColumnSize ignores width events
	 * then, so only user resizes get saved.
	 */
	private boolean resizing = false;
	private boolean rendererSizeEstablished = false;
	/**
	 * When false, header sort clicks still sort but are not written into the state.
	 */
	private boolean persistSort = true;
    /**
     * Created once by the first setScrollPane and only given the new scroll pane on later calls;
     * it builds the toolbar and is told about each model update.
     */
    private RequestHelper requestHelper = null;
    private ToolBarAdapter toolBar = null;
    private AttributeSelectionMouseListener attrSelectListener;
    private JLabel tipLabel = null;
    private Vector actionList;
    private ThresholdScrollBar horizScrollBar;
    private ThresholdScrollBar vertScrollBar;
    private ThresholdScrollBarUI horizScrollBarUI;
    private ThresholdScrollBarUI vertScrollBarUI;

    /**
     * prepTable replaces it for every table it prepares, so it refers to the listener of the table
     * prepared last.
     */
    private ColumnOrderListener columnOrderListener = null;
    
    private ColumnLockListener columnLockListener = null;

    /**
     * Most severe states outside the viewport: 0 west, 1 east, 2 north and
     * 3 south on the main table, 4 north and 5 south on the locked table
     */
    private MostSevereStateInfoBlock[] stateInfoBlocks = null;

    /**
     * Read by prepTable and enableRowSelection. The boolean constructor sets it after this() has
     * prepared the main table with the default true, so it affects only selection set up later.
     */
    private boolean multipleRowSelectionAllowed;



    /**
     * Hook that lets a subclass allow cell level cut, copy, paste and clear on a given cell of a
     * given table; the base class allows none, so buildPopup enables cell actions only through row
     * header selection.
     */
    public      boolean supportsExtendedEdit( final JTable t,
                                              final int row,
                                              final int col )
    {
       return false;
    }


    /**
     * A table counts as the locked table by its name alone; setLockedTable names table2
     * COLUMN_LOCKER, and a table without a name never counts.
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
     * Adds or removes columnLockListener on both headers. The constructor calls it before table2
     * exists, so only the main header gets it then; setRowHeader adds it to table2's new header
     * when locking is supported.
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
        return new TableAdapter();
    }


    /**
     * Creates a new TableAdapter
     * @param <b>multipleRowSelectionAllowed</b> - boolean that determines if multiple rows can be selected or only one at a time
     */
    public static TableAdapter make( boolean multipleRowSelectionAllowed )
    {
        return new TableAdapter( multipleRowSelectionAllowed );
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
        editStopListener = new EditStopListener();
        columnLockListener = new ColumnLockListener();
        selectedCell = new Pair(new Integer(-1), new Integer(-1));
        isEditable = false;
        isThresholdAware = true;

        // The cast holds because ToolTipTable.createDefaultTableHeader makes a ToolTipHeader for
        // the main table.
        tableHeader = (ToolTipHeader)table.getTableHeader();

        // Listener with empty bodies; it is added here, and cleanUpTable and cleanup remove it
        // again.
        tableHeaderMouseListener = new MouseListener() {
				public void mouseClicked( MouseEvent e ){}
				public void mousePressed( MouseEvent e ){}
				public void mouseEntered( MouseEvent e ){}
				public void mouseExited( MouseEvent e ){}
				public void mouseReleased( MouseEvent e ) {
				}
        	};

        tableHeader.addMouseListener(tableHeaderMouseListener);
        // Turns off redrawing of the table body while a header column is dragged, and allows
        // columns to be moved by dragging.
        tableHeader.setUpdateTableInRealTime(false);
        tableHeader.setReorderingAllowed(true);
        tableHeader.setFont(tableHeaderFont);
        tableHeader.addMouseListener(editStopListener);

        setColumnLockingSupported(true);

        colSizeChangeListener = new ColumnSizeChangeListener();

        // Applies the shared display and selection settings, points the header at the table's
        // column model and installs the column order listener.
        prepTable(table);
        // Sorting is on by default; setSortable does nothing without a table, which is why it
        // comes after the table is built.
        setSortable(true);

        attrSelectListener = new AttributeSelectionMouseListener();

        table.addMouseListener(attrSelectListener);
        tableHeader.addMouseListener(attrSelectListener);

        // Row cursoring is on by default; setRowHeader later adds the same two listeners to table2
        // when it builds one.
        setRowCursorFeature(true);

    } // ctor





    /**
     * Creates a new TableAdapter
     * @param <b>multipleRowSelectionAllowed</b> - boolean that determines if multiple rows can be selected or only one at a time
     */
    public TableAdapter( boolean multipleRowSelectionAllowed )
    {
        this();
        // Set after this() has already run prepTable with the default true, so the main table's
        // row selection flag keeps the default; enableRowSelection and later prepTable calls see
        // the new value.
        this.multipleRowSelectionAllowed = multipleRowSelectionAllowed;
    } // ctor


    // **********************************************************************************************

    private void
    setRowCursor(final MouseEvent event)
    {
        // Redraws only when the mouse enters another row; moves within one row do nothing, so each
        // outline is erased exactly once by the next XOR draw.
        final int rowAt = table.rowAtPoint ( event.getPoint() );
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
       // Both tables show the same rows, so the same index is outlined in each; each table keeps
       // its own last rectangle so erasing touches only what was drawn there.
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
       // The previous outline is removed by drawing the same rectangle again in XOR mode against
       // the background. The new outline is drawn on the same Graphics, so after an erase it is
       // XOR-drawn too and the next call can remove it the same way. A negative row only erases
       // and returns the old rectangle unchanged, which is why the exit handler clears both fields
       // afterwards.
       Rectangle rowRect = last;

       final Graphics g = thisTable.getGraphics();
       g.setColor( Colors.tableGrid() );

       // Erase the previous cursor
       if (rowRect != null && rowRect.width > 0 && rowRect.height > 0)
       {
          g.setXORMode( thisTable.getBackground() );
          g.drawRect( rowRect.x, rowRect.y, rowRect.width, rowRect.height - 1 );
       }
       
       // Draw new cursor if we are on a row
       if (rowCursored >= 0)
       {
          rowRect = getRowRect(thisTable, rowCursored);
          if (rowRect != null && rowRect.width > 0 && rowRect.height > 0)
              g.drawRect( rowRect.x, rowRect.y, rowRect.width, rowRect.height - 1 );
       }
       
       // The Graphics came from getGraphics, so it is disposed here; the outline is not part of
       // normal painting, and ToolTipTable.paint redraws it from the saved rectangle.
       g.dispose();

       return rowRect;
    } // drawCursor
    
    /**
     * For the main table the outline spans the visible width of the viewport rather than the
     * cells, tried first with scrollPane and then with lockedTableScrollPane. Example: a view at x
     * 300 and 500 wide gives an outline at x 300 that is 500 wide, whatever the widths of the
     * row's cells. table2, or a row of -1, gets the sum of the column widths from calcCursorRect
     * instead.
     */
    private Rectangle
    getRowRect(JTable table, int row)
    {
        Rectangle rowRect = table.getCellRect(row, 0, false);
        if (rowRect != null)
        {
            JScrollPane sp = this.scrollPane;
            if (sp == null)
                sp = lockedTableScrollPane;
            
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
     * Starts from column 0's cell rectangle and adds each further column's width, so the result
     * covers the whole row of that table. Example: columns 40, 100 and 60 wide give a rectangle
     * 200 wide at column 0's x.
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
       if (aModel != null)
        super.initialize( aModel );

        // Runs on every call, also for a null model: a new scroll pane, new threshold scroll bars,
        // new listeners and a new base pane replace the fields.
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
      // Reads the flag under sizingLock so a value written on one thread is seen on another;
      // resyncColumnSize uses it to skip width events the adapter caused.
      boolean retval;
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

    /**
     * Removes both listeners from both tables and clears the fields, so a later setRowCursoringOn
     * builds new ones; an outline already on screen is not erased here.
     */
    private void
    setRowCursoringOff()
    {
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

    /**
     * Does nothing while the listeners exist, so repeated calls add no duplicates. The motion
     * listener reacts to moves only; drags leave the outline where it is.
     */
    private void
    setRowCursoringOn()
    {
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
            // from when the cursor was last on.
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
        // The scroll pane's own bars are wrapped in ThresholdScrollBars whose UIs color the arrow
        // buttons by severity and report arrow presses. stateInfoBlocks is allocated before the
        // viewport listener is added, because every stateChanged call writes into its six slots.
        scrollPane = new JScrollPane( table );
        final JScrollBar horizSB = scrollPane.getHorizontalScrollBar();
        final JScrollBar vertSB = scrollPane.getVerticalScrollBar();

        horizScrollBar = new ThresholdScrollBar( horizSB, scrollPane );
        vertScrollBar = new ThresholdScrollBar( vertSB, scrollPane );

        horizScrollBarUI = new ThresholdScrollBarUI();
        vertScrollBarUI = new ThresholdScrollBarUI();

        horizScrollBar.setUI( horizScrollBarUI );
        vertScrollBar.setUI( vertScrollBarUI );

        scrollBarArrowListener = new ScrollBarArrowListener( this );

        horizScrollBarUI.addThresholdScrollBarArrowEventListener( scrollBarArrowListener );
        vertScrollBarUI.addThresholdScrollBarArrowEventListener( scrollBarArrowListener );

        stateInfoBlocks = new MostSevereStateInfoBlock[6];

        scrollPane.setHorizontalScrollBar( horizScrollBar );
        scrollPane.setVerticalScrollBar( vertScrollBar );

        // From here on every scroll or resize of the view calls stateChanged.
        scrollPane.getViewport().addChangeListener( this );

        if (requestHelper == null)
            requestHelper = new RequestHelper(this, -1);
        requestHelper.setScrollPane( scrollPane );

        basePane = new AdapterExtender( this );
        basePane.add( scrollPane );

    }


    /**
     * Container for a threshold severity state that has been encountered in
     * properties of those PBasedObjects visible in a portion of the viewport. Only
     * the most severe state is stored, along with its position as logical row &
     * column.
     */
    public static class MostSevereStateInfoBlock
    {
        /** The most severe state found */
        private Threshold mostSevereState;

        /** The row the MostSevereState was found at */
        private int atRow;

        /** The column the MostSevereState was found at */
        private int atCol;

        /**
         * Creates an empty MostSevereStateInfoBlock- no state and negative row
         * & column designators
         */
        public MostSevereStateInfoBlock()
        {
            // Starts at the no-problem threshold, so a scan replaces it with the first real state
            // of higher severity level.
            this(_nullThreshold, -1, -1);
        }

        /**
         * Creates an initialized MostSevereStateInfoBlock
         * 
         * @param mostSevereState
         *            One of the Threshold states
         * @param atRow
         *            The row where this state was found
         * @param atCol
         *            The column where this state was found
         */
        public MostSevereStateInfoBlock(Threshold mostSevereState, int atRow,
                int atCol)
        {
            this.mostSevereState = mostSevereState;
            this.atRow = atRow;
            this.atCol = atCol;
        }

        @SuppressWarnings("deprecation")
        public void finalize()
        {
            mostSevereState = null;
        }

        /**
         * @return The (int) severity of the stored Threshold state
         */
        public final int severity()
        {
            // Blocks from the no-argument constructor and from getMostSevereStateInfoBlock always
            // hold a state here, since a scan stores only non-null states.
            return mostSevereState.severityLevel().intValue();
        }

        public String toString()
        {
            return "MostSeverStateInfoBlock at row/col [" + atRow
                    + " / " + atCol + "], state[" + mostSevereState.name() + "]";
        }

    }

    /**
     * Tests for threshold states on visible elements and displays arrowheads in
     * the scroller colored according to the most severe state found in each
     * direction
     */
    public void stateChanged(ChangeEvent e)
    {
        // Divides the table around the visible rectangle into west, east, north and south, keeps
        // the most severe state of each in stateInfoBlocks, colors the scroll bar arrows from them
        // and auto-sizes columns when new rows or columns come into view.
        JViewport source = (JViewport) e.getSource();

        if (source != null)
        {
            Rectangle r = source.getViewRect();

            // Get viewport corners - Rect may be null
            if (r != null)
            {
                Point pTopLeft = new Point(r.x, r.y);
                Point pTopRight = new Point(r.x + r.width, r.y);
                Point pBottomLeft = new Point(r.x, r.y + r.height);
                Point pBottomRight = new Point(r.x + r.width, r.y + r.height);

                // Get row & column numbers for corners
                int colMin = table.columnAtPoint(pTopLeft);
                // columnAtPoint and rowAtPoint give -1 for a point beyond the cells; the right and
                // bottom corners lie just past the view, so when the view reaches past the last
                // column or row the next lines use the last index instead.
                int colMax = table.columnAtPoint(pTopRight);
                int rowMin = table.rowAtPoint(pTopLeft);
                int rowMax = table.rowAtPoint(pBottomLeft);

                // Saves us doing a pBottomRight lookup for every scroll-OP:
                if (colMax == -1)
                {
                    colMax = table.getColumnCount() - 1;
                }
                if (rowMax == -1)
                {
                    rowMax = table.getRowCount() - 1;
                }

                // Nothing to do if no corner falls on a cell
                if ( colMin == -1 && colMax == -1 && rowMin == -1
                        && rowMax == -1)
                {
                    return;
                }

                // Shared block for directions with nothing to scan; its row and column of -1 make
                // repositionScrollPane do nothing for that arrow.
                MostSevereStateInfoBlock nullState = new MostSevereStateInfoBlock(
                        _nullThreshold, -1, -1);

                // Example: with columns 0 to 2 scrolled off to the left, colMin is 3 and block 0
                // scans columns 0 to 2 over rows 0 to rowMax; the row range starts at 0, not at
                // rowMin.
                if (colMin > 0)
                {
                    // W scrollbar, from col 0 to the col at the left edge
                    stateInfoBlocks[0] = getMostSevereStateInfoBlock(table,
                            0, colMin - 1, 0, rowMax);
                } else
                {
                    stateInfoBlocks[0] = nullState;
                }
                // The east scan starts at colMax itself, the column at the right edge of the view,
                // and runs to the last column; there is no east scan when colMax is the last
                // column or 0.
                if (colMax > 0 && colMax < table.getColumnCount() - 1)
                {
                    // E scrollbar, from col max to far east, any visible
                    // row
                    stateInfoBlocks[1] = getMostSevereStateInfoBlock(table,
                            colMax, -1, 0, rowMax);
                } else
                {
                    stateInfoBlocks[1] = nullState;
                }

                // N scrollbar, from the row above the top edge up to row 0
                int numLockedColumns = getLockedColumnCount();

                // North scans pass rowMin - 1 as the low bound and 0 as the high bound, so the
                // scan walks upward from just above the view to row 0 and, between equal states,
                // keeps the row nearest the view. The locked table is scanned over all its
                // columns, the row header column included.
                if (rowMin > 0)
                { // above the viewport
                    stateInfoBlocks[2] = getMostSevereStateInfoBlock(table,
                            colMin, colMax, rowMin - 1, 0);
                    if (numLockedColumns > 0)
                    { // on the locked table
                        stateInfoBlocks[4] = getMostSevereStateInfoBlock(
                                table2, 0, numLockedColumns - 1,
                                rowMin - 1, 0);
                    } else
                    {
                        stateInfoBlocks[4] = nullState;
                    }
                } else
                {
                    stateInfoBlocks[2] = nullState;
                    stateInfoBlocks[4] = nullState;
                }

                // S scrollbar, from a row one below the bottom to the last
                // row
                if (rowMax > 0)
                { // below the viewport
                    // South scans start one row below rowMax and run to the last row, -1 meaning
                    // the end. The test is rowMax > 0, so a view whose bottom edge is on row 0
                    // gets no south scan.
                    stateInfoBlocks[3] = getMostSevereStateInfoBlock(table,
                            colMin, colMax, rowMax + 1, -1);
                    if (numLockedColumns > 0)
                    { // on the locked table
                        stateInfoBlocks[5] = getMostSevereStateInfoBlock(
                                table2, 0, numLockedColumns - 1,
                                rowMax + 1, -1);
                    } else
                    {
                        stateInfoBlocks[5] = nullState;
                    }
                } else
                {
                    stateInfoBlocks[3] = nullState;
                    stateInfoBlocks[5] = nullState;
                }

                // Arrow 1 is the up or left button and arrow 0 the down or right one, matching
                // repositionScrollPane, where button 0 means down or right.
                if (horizScrollBarUI != null)
                {
                    horizScrollBarUI.setArrowColor(
                            stateInfoBlocks[0].mostSevereState, 1);
                    horizScrollBarUI.setArrowColor(
                            stateInfoBlocks[1].mostSevereState, 0);
                }
                if (vertScrollBarUI != null)
                {
                    int topIndex, bottomIndex;
                    // Each vertical arrow shows the worse of the main and locked table blocks for
                    // its direction; on equal severity the locked table's block, 4 or 5, is
                    // chosen.
                    topIndex = (stateInfoBlocks[2].severity() > stateInfoBlocks[4]
                            .severity()) ? 2 : 4;
                    vertScrollBarUI.setArrowColor(
                            stateInfoBlocks[topIndex].mostSevereState, 1);
                    bottomIndex = (stateInfoBlocks[3].severity() > stateInfoBlocks[5]
                            .severity()) ? 3 : 5;
                    vertScrollBarUI.setArrowColor(
                            stateInfoBlocks[bottomIndex].mostSevereState, 0);
                }
                // Columns are sized only when the view reaches rows or columns beyond those seen
                // before, so scrolling back over sized areas costs nothing. Example: after sizing
                // up to row 40, scrolling to rows 10 to 35 skips sizing, while reaching row 41
                // sizes the rows now in view.
                if (rowMax > viewRowSeen || colMax > viewColSeen)
                {
                    resizeColumns(rowMin, rowMax, colMin, colMax);
                    
                    synchronized (this.sizerLock)
                    {
                        viewRowSeen = rowMax;
                        viewColSeen = colMax;
                    }
                } 
            }
        }
    }

    /**
     * Scrolls the table to the most severe threshold state found outside the
     * viewport in the direction of the arrow button that was pressed.
     * 
     * @param e -
     *            the ThresholdScrollbarArrowEvent that was fired
     */
    private void repositionScrollPane(ThresholdScrollBarArrowEvent e)
    {
        // Button 0 is the down or right arrow; the UI that fired the event tells a horizontal bar
        // from a vertical one.
        boolean isHorizontalScroller = (e.getUI() == horizScrollBarUI);
        boolean isDownRightButton = (e.getButtonID() == 0);

        // An editor open on the main table is stopped before the view moves.
        TableCellEditor tce = table.getCellEditor();
        if (tce != null)
        {
            tce.stopCellEditing();
        }

        try
        {
            JViewport vp = scrollPane.getViewport();

            if (vp != null)
            {
                Rectangle r = vp.getViewRect();
                if (r != null)
                {
                    Point pTopLeft = new Point(r.x, r.y);

                    int vTopLeftColumnIndex = table.columnAtPoint(pTopLeft);
                    int vTopLeftRowIndex = table.rowAtPoint(pTopLeft);
                    int indexToGoTo = vTopLeftRowIndex;

                    boolean dataToScroll = false;
                    if (isHorizontalScroller)
                    {
                        // Horizontal arrows take block 1 for east and block 0 for west and jump to
                        // that block's column, keeping the current top row.
                        int colIdx = isDownRightButton ? 1 : 0; // east or west
                                                                // arrow
                        indexToGoTo = stateInfoBlocks[colIdx].atCol;
                        dataToScroll = (indexToGoTo >= 0);
                    } else
                    {
                        // Vertical arrows compare the main and locked table blocks for the
                        // direction and take the larger row; a block with nothing found holds row
                        // -1, and -1 in both leaves dataToScroll false.
                        int mainIdx = (isDownRightButton) ? 3 : 2;
                        int lockedIdx = (isDownRightButton) ? 5 : 4;

                        indexToGoTo = stateInfoBlocks[mainIdx].atRow;

                        int indexToTestAgainst = stateInfoBlocks[lockedIdx].atRow;
                        if (indexToTestAgainst > indexToGoTo)
                        { // take the later of the two rows
                            indexToGoTo = indexToTestAgainst;
                        }
                        dataToScroll = (indexToGoTo >= 0);
                    }

                    if (dataToScroll)
                    {
                        int vTopLeftColumnX = vTopLeftColumnIndex;
                        int vTopLeftRowY = vTopLeftRowIndex;

                        if (isHorizontalScroller)
                        {
                            vTopLeftColumnX = indexToGoTo;
                        } else
                        {
                            vTopLeftRowY = indexToGoTo;
                        }

                        // scrollRectToVisible moves the view only as far as needed to show the
                        // target cell, so the cell may end up at an edge of the view rather than
                        // at its top left; any exception leaves the view unchanged.
                        Rectangle myrect = table.getCellRect(vTopLeftRowY,
                                vTopLeftColumnX, false);
                        table.scrollRectToVisible(myrect);
                    }
                }
            }
        } catch (Exception e1)
        {
        }
    }

    /**
     * Wrapper that returns most severe state among the cells bounded by the row
     * and column parameters. Negative values for the row and column parameters
     * are taken to mean 'starting from 0' for min parameters and 'to the end'
     * for max parameters. <br>
     * Min-max designators are inclusive.
     * 
     * @param tbl
     *            the table whose rows/columns are to be examined
     * @param colMin
     *            'Low' column bound
     * @param colMax
     *            'High' column bound
     * @param rowMin
     *            'Low' row bound
     * @param rowMax
     *            'High' row bound
     * @return The most severe state
     */
    protected static Threshold getMostSevereState(JTable tbl, int colMin,
            int colMax, int rowMin, int rowMax)
    {
        return getMostSevereStateInfoBlock(tbl, colMin, colMax, rowMin, rowMax).mostSevereState;
    }

    /**
     * Utility method, returns (the worst of) any <code>Threshold</code>
     * states associated with the <code>PBased</code>s contained by a table.
     * The cells checked are those bounded by the row and column parameters.
     * Negative values for the row and column parameters are taken to mean
     * 'starting from 0' for min parameters and 'to the end' for max parameters, <br>
     * Min-max designators are inclusive.
     * 
     * @param tbl
     *            the table whose rows/columns are to be examined
     * @param colMin
     *            'Low' column bound
     * @param colMax
     *            'High' column bound
     * @param rowMin
     *            'Low' row bound
     * @param rowMax
     *            'High' row bound
     * @return The most severe state + and the row and column it was seen at
     */
    protected static MostSevereStateInfoBlock getMostSevereStateInfoBlock(
            JTable tbl, int colMin, int colMax, int rowMin, int rowMax)
    {

        // Every scan starts from an empty block, so a table with no states, an empty table or a
        // model that is not a TableModelAdapter returns row and column -1 with the no-problem
        // threshold.
        MostSevereStateInfoBlock sblock = new MostSevereStateInfoBlock();

        try
        {
            /*
             * Containers for table column identifiers referenced by the Pair in
             * list-valued PBased "thresholded" properties
             */
            Object colIdentifier;
            Enumeration e2;

            // array of Pairs
            Array pairs;
            Pair pair;

            Integer threshStateID;
            Threshold threshState;

            // Table structure containers
            TableModel tm;

            Sequence seq;

            // Only tables backed by a TableModelAdapter carry the row data scanned below.
            tm = tbl.getModel();

            if (tm instanceof TableModelAdapter)
            {

                TableModelAdapter presModel = (TableModelAdapter) tm;

                int incrementRow = 1;
                int incrementCol = 1;
                if (presModel != null)
                {
                    
                    int rowLim = tbl.getRowCount();
                    int colLim = tbl.getColumnCount();

                    if (rowMin < 0)
                    {
                        rowMin = 0;
                    }
                    if (rowMax < 0)
                    {
                        rowMax = rowLim - 1;
                    }
                    if (colMin < 0)
                    {
                        colMin = 0;
                    }
                    if (colMax < 0)
                    {
                        colMax = colLim - 1;
                    }

                    // A high bound below the low bound makes the scan run backwards, with the
                    // start pulled inside the table. Example: colMin 5 and colMax 0 on a 4-column
                    // table scan columns 3, 2, 1 and 0.
                    if (colMax < colMin)
                    {
                        incrementCol = -1;
                        if (colMin >= colLim)
                        {
                            colMin = colLim - 1;
                        }

                        if (colMax < 0)
                        {
                            colMax = 0;
                        }
                    }

                    if (rowMax >= rowLim)
                    {
                        rowMax = rowLim - 1;
                    }
                    if (colMax >= colLim)
                    {
                        colMax = colLim - 1;
                    }

                    // Rows follow the same rule. Example: rowMin 10 and rowMax 0 on 8 rows give a
                    // scan from row 7 down to row 0, the order north scans rely on.
                    if (rowMax < rowMin)
                    {
                        incrementRow = -1;
                        if (rowMin >= rowLim)
                        {
                            rowMin = rowLim - 1;
                        }

                        if (rowMax < 0)
                        {
                            rowMax = 0;
                        }
                    }

                    for (int ixRow = rowMin; (incrementRow > 0) ? (ixRow <= rowMax)
                            : (ixRow >= rowMax); ixRow += incrementRow)
                    {

                        // Rows are read through the TableModelAdapter, in displayed and possibly
                        // sorted order; only PBased rows are looked at.
                        seq = presModel.getRow(ixRow);
                        if (seq instanceof PBased)
                        {
                            PBased pb = (PBased) seq;

                            // "-1030" holds an Array of Pairs whose first is a column identifier
                            // and whose second is a Pair starting with an Integer state id for
                            // ThresholdMap; a row without it has no states and is skipped.
                            pairs = (Array) pb.getProperty("-1030");
                            if (pairs != null)
                            { // then check them
                                for (int ixCol = colMin; (incrementCol > 0) ? (ixCol <= colMax)
                                        : (ixCol >= colMax); ixCol += incrementCol)
                                {
                                    // Columns are matched by identifier rather than model index,
                                    // so the scan follows the table's current column order; only
                                    // the first Pair for a column is used, because of the break.
                                    TableColumn tcol = tbl.getColumnModel()
                                            .getColumn(ixCol);

                                    colIdentifier = tcol.getIdentifier();
                                    e2 = pairs.elements();

                                    while (e2.hasMoreElements())
                                    {
                                        pair = (Pair) e2.nextElement();

                                        if (pair.first.equals(colIdentifier))
                                        {
                                            threshStateID = (Integer) ((Pair) pair.second).first;
                                            threshState = ThresholdMap
                                                    .getThreshold(threshStateID);
                                            // Only a strictly higher severity level replaces the
                                            // block, so among equal states the first met in scan
                                            // order wins.
                                            if (threshState != null
                                                    && (threshState
                                                            .severityLevel()
                                                            .intValue() > sblock.mostSevereState
                                                            .severityLevel()
                                                            .intValue()))
                                            {
                                                sblock.mostSevereState = threshState;
                                                sblock.atRow = ixRow;
                                                sblock.atCol = ixCol;
                                            }
                                            break; // from enumeration
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e100)
        {
        }
        // Any exception during the scan ends it and lands here with the block found so far.
        return sblock;
    }

    /**
     * Applies the common display and selection settings to a table
     */
    private void prepTable(JTable tbl)
    {
        // Called for the main table in the constructor and for each new table2, so both tables
        // share colors, selection rules and column handling.
        tbl.setBackground(Colors.tableBackground());
        tbl.setGridColor(Colors.tableGrid());

        // don't let the code try to highlight an entire column:
        tbl.setColumnSelectionAllowed(false);
        // The JTable's row selection follows multipleRowSelectionAllowed at the time of the call;
        // enableRowSelection turns it on later for editable adapters.
        tbl.setRowSelectionAllowed(multipleRowSelectionAllowed);
        // Columns come only from rebuildTableObject and lockColumn, so setModel keeps the column
        // model already built.
        tbl.setAutoCreateColumnsFromModel(false);
        tbl.setDoubleBuffered(true);

        // Columns keep the widths set on them instead of being squeezed into the viewport, so wide
        // tables scroll horizontally.
        tbl.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // Put the table header on the table's column model
        TableColumnModel tcm = tbl.getColumnModel();
        if (tcm != null)
        {
            tbl.getTableHeader().setColumnModel(tcm);
        }

        columnOrderListener = new ColumnOrderListener();
        tbl.getColumnModel().addColumnModelListener(columnOrderListener);

    }

    /**
     * Builds a printable document of the table, split into pages by column
     * and row ranges, with the header text and a page number footer.
     * 
     * @param parent
     *            The component whose name titles the document
     * @param pf
     *            The page format to print with
     */
    protected IlvPrintableDocument createPrintableDocument(Component parent,
            PageFormat pf)
    {
        // Splits the table into pages, first into column ranges that fit the printable width and
        // then into row ranges that fit the height left under the headers, and gives every
        // combination a page with the column header, the table slice and a page number footer.
        IlvPrintableDocument doc = new IlvPrintableDocument(parent.getName(),
                pf);

        // The state must be a PBasedModel here; it supplies the header text and the header font
        // overrides, with TimesRoman, bold and 16 as the defaults.
        PBasedModel m = (PBasedModel) this.getState();

        // Prepare an header, by default with TimesRoman font, bold, 16 points.

        String headerText = NamedAttributeHelper
                .getHEADER_TEXTorOverride(m);
        double headerHeight = 0;

        // Falls back to the adapter's own name when the model gives no header text.
        if (null == headerText)
        {
            headerText = NamedAttributeHelper.getNAMEorOverride(this);
        }

        if (headerText != null)
        {
            String headerFont = (String) m.getProperty("-4206", true);
            Integer headerFontStyle = (Integer) m.getProperty("-4208", true);
            Integer headerFontSize = (Integer) m.getProperty("-4207", true);

            if (null == headerFont)
            {
                headerFont = "TimesRoman";
            }

            if (null == headerFontStyle)
            {
                headerFontStyle = new Integer(Font.BOLD);
            }

            if (null == headerFontSize)
            {
                headerFontSize = new Integer(16);
            }

            IlvHeader header = new IlvHeader(null, headerText, null);
            headerHeight = header.getHeight();

            header.setCenterSectionFont(new Font(headerFont, headerFontStyle
                    .intValue(), headerFontSize.intValue()));
            doc.setHeader(header);
        }

        // first thing to do is partition by columns
        TableColumnModel columnModel = this.tableHeader.getColumnModel();
        int numColumns = columnModel.getColumnCount();
        // printable width of a page
        double totalWidth = pf.getImageableWidth();
        ArrayList xRangeList = new ArrayList();

        int tablePrintingColumns = 0;
        int totalColumnWidth = 0;

        // Columns are packed into ranges by width, and a column only joins a range when the total
        // stays strictly below the page width. Example: page width 500 and columns 200, 200, 150
        // and 600 give the ranges (2 columns, 400), (1, 150) and (1, 500): the third column would
        // reach 550 and starts a new range, and the fourth is wider than the page.
        for (int i = 0; i < numColumns; i++)
        {
            int colWidth = columnModel.getColumn(i).getWidth();
            // A column wider than the page first flushes the range gathered so far, then gets a
            // range of its own printed at the page width.
            if (colWidth > totalWidth)
            {// a single column wider than the page
                if (0 != tablePrintingColumns)
                { // flush the columns gathered so far...
                    xRangeList.add(new Pair(new Integer(tablePrintingColumns),
                            new Double(totalColumnWidth)));
                }
                // ...and give the present column a page width of its own
                xRangeList.add(new Pair(new Integer(1),
                        new Double(totalWidth)));
                tablePrintingColumns = 0;
                totalColumnWidth = 0;
            } else if (totalColumnWidth + colWidth < totalWidth)
            {
                // add a column to the accumulator...
                totalColumnWidth += colWidth;
                tablePrintingColumns++;
            } else
            {
                // flush the gathered columns, start again with this one:
                xRangeList.add(new Pair(new Integer(tablePrintingColumns),
                        new Double(totalColumnWidth)));
                tablePrintingColumns = 1;
                totalColumnWidth = colWidth;
            }
        }

        if (tablePrintingColumns > 0)
        { // flush the last columns
            xRangeList.add(new Pair(new Integer(tablePrintingColumns),
                    new Double(totalColumnWidth)));
        }

        // now partition by rows
        JTableHeader tableHeader = this.table.getTableHeader();

        int tableHeaderHeight = tableHeader.getHeight();

        if (0 == tableHeaderHeight)
        {
            tableHeaderHeight = tableHeader.getPreferredSize().height;
        }

        int rows = this.table.getModel().getRowCount();
        // The usable height leaves out the document header, the table's column header and
        // headerHeight, the last of which reserves the footer strip at the bottom of each page.
        double totalHeight = pf.getImageableHeight()
                - doc.getHeader().getHeight() - tableHeaderHeight
                - headerHeight;
        ArrayList yRangeList = new ArrayList();
        int tablePrintingRows = 0;
        int totalRowHeight = 0;

        // Rows are packed like the columns. Example: usable height 100 and rows 30 high give
        // ranges of 3 rows (90 high), since a fourth row would reach 120.
        for (int i = 0; i < rows; i++)
        {
            int rowHeight = this.table.getRowHeight(i);
            if (rowHeight > totalHeight)
            { // a single row taller than the page
                if (0 != tablePrintingRows)
                {
                    // flush tablePrintingRows
                    yRangeList.add(new Pair(new Integer(tablePrintingRows),
                            new Double(totalRowHeight)));
                }
                yRangeList.add(new Pair(new Integer(1),
                        new Double(totalHeight)));
                tablePrintingRows = 0;
                totalRowHeight = 0;
            } else if (totalRowHeight + rowHeight < totalHeight)
            { // row fits, increment
                totalRowHeight += rowHeight;
                tablePrintingRows++;
            } else
            {
                yRangeList.add(new Pair(new Integer(tablePrintingRows),
                        new Double(totalRowHeight)));
                tablePrintingRows = 1;
                totalRowHeight = rowHeight;// start iterator over with 1 row
            }
        }
        if (tablePrintingRows > 0)
        { // flush the last rows
            yRangeList.add(new Pair(new Integer(tablePrintingRows),
                    new Double(totalRowHeight)));
        }
        int numXPages = xRangeList.size();
        int numYPages = yRangeList.size();

        // Pages run column range by column range: all row ranges of the first column range come
        // first. Example: 2 column ranges and 3 row ranges give 6 pages, the fourth holding column
        // range 2 with row range 1.
        IlvPage[] pages = new IlvPage[numXPages * numYPages];

        int currentColumn = 0;
        int currentIndex = 0;
        for (int xPageNo = 0; xPageNo < numXPages; ++xPageNo)
        {
            Pair xRange = (Pair) xRangeList.get(xPageNo);
            int colInc = ((Integer) xRange.first).intValue();
            double curXPageHeaderWidth = ((Double) xRange.second).doubleValue();

            // Range bounds are inclusive: with currentColumn 0 and colInc 3, columns 0 to 2 print
            // and the next range starts at column 3.
            int nextColumn = currentColumn + colInc - 1;
            // currentRow restarts at 0 for every column range, so each column range prints all
            // rows.
            int currentRow = 0;
            for (int yPageNo = 0; yPageNo < numYPages; ++yPageNo)
            {
                IlvPage page = new IlvPage();
                pages[currentIndex++] = page;

                double topX = pf.getImageableX();
                double topY = pf.getImageableY() + doc.getHeader().getHeight();

                // print the header on each page
                IlvUnit.Rectangle tableHeaderRect = new IlvUnit.Rectangle(
                        topX, topY, curXPageHeaderWidth, tableHeaderHeight,
                        IlvUnit.POINTS);
                IlvPrintableTableHeader rg = new IlvPrintableTableHeader(
                        tableHeader, tableHeaderRect, currentColumn,
                        nextColumn);
                page.addPrintableObject(rg);

                Pair yRange = (Pair) yRangeList.get(yPageNo);
                int rowInc = ((Integer) yRange.first).intValue();
                double curYPageHeaderHeight = ((Double) yRange.second)
                        .doubleValue();

                int nextRow = currentRow + rowInc - 1;

                IlvUnit.Rectangle tableRect = new IlvUnit.Rectangle(topX, topY
                        + tableHeaderHeight, curXPageHeaderWidth,
                        curYPageHeaderHeight, IlvUnit.POINTS);
                IlvPrintableTable pt = new IlvPrintableTable(this.table,
                        tableRect, currentColumn, nextColumn, currentRow,
                        nextRow);
                page.addPrintableObject(pt);

                currentRow = nextRow + 1;

                // The footer gets the 1-based column page and row page numbers and both page
                // counts.
                String footer = bundle.getString("KFWq0011", new Integer(xPageNo + 1), new Integer(yPageNo + 1), new Integer(numXPages), new Integer(numYPages));

                double footerY = pf.getImageableY() + pf.getImageableHeight() - headerHeight;
                IlvUnit.Rectangle footerRect = new IlvUnit.Rectangle(topX,
                        footerY, curXPageHeaderWidth, headerHeight,
                        IlvUnit.POINTS);

                IlvPrintableLabel label = new IlvPrintableLabel(footer,
                        footerRect);

                label.setFont(IlvHeaderFooter.getDefaultFont());
                page.addPrintableObject(label);

            }

            currentColumn = nextColumn + 1;// InclusiveRange

        }

        // append all the pages to the document

        doc.setPages(pages);
        return doc;
    }

    public Pair getSplitTableColumn(String colName)
    {
        // Looks up a column by identifier in the main table and then in table2, returning a Pair
        // of the table and the column, or null when neither has it. JTable.getColumn throws
        // IllegalArgumentException for an unknown identifier, which is why both lookups are
        // wrapped.
        Pair tableColumnPair = null;
        JTable tbl = null;
        TableColumn tableCol = null;
        if (table != null)
        {
            tbl = table;
            try
            {
                tableCol = table.getColumn(colName);
            }
            catch (IllegalArgumentException e) {}
            if ( null == tableCol)
            { // try the locked table
                tbl = table2;
                if (tbl != null)
                {
                    try
                    {
                        tableCol = tbl.getColumn(colName);
                    }
                    catch (IllegalArgumentException e) {}
                }
            }
        }
        if (tableCol != null)
        {
            tableColumnPair = new Pair(tbl, tableCol);
        }
        return tableColumnPair;
    }

    /**
     * Scans thru the rows in this JTable looking for one with matching
     * identifier. This is the value of a "-1020" property of the PBased rows
     * of the table model, compared as an Integer or as its String form.
     * 
     * @return The row index if found, else -1
     */
    public int getRowIndex(int idValue)
    {
        int rc = -1;
        JTable tbl = table; // main table

        TableModel tm2 = tbl.getModel();

        if (tm2 instanceof TableModelAdapter)
        {

            TableModelAdapter presModel = (TableModelAdapter) tm2;

            if (presModel != null)
            {

                Object idValueObj;
                Sequence seq;
                String compareToStr = Integer.toString(idValue);
                int rowlim = presModel.getRowCount();

                for (int ixRow = 0; ixRow < rowlim; ixRow++)
                {
                    seq = presModel.getRow(ixRow);

                    if (seq instanceof PBased)
                    {
                        PBased pb = (PBased) seq;

                        idValueObj = pb.getProperty("-1020");
                        if (idValueObj != null)
                        { // then test against it:
                            // Only Integer and String values are compared. Example: idValue 7
                            // matches an Integer 7 or the String "7", but not a Long 7; the first
                            // match in displayed order wins.
                            if (idValueObj instanceof Integer)
                            {
                                if (((Integer) idValueObj).intValue() == idValue)
                                {
                                    rc = ixRow;
                                    break;
                                }
                            } else if (idValueObj instanceof String)
                            {
                                if (((String) idValueObj).equals(compareToStr))
                                {
                                    rc = ixRow;
                                    break;
                                }
                            }

                        }
                    }
                }
            }

        }
        return rc;
    }

    /**
     * Works in conjunction with getRowIndex (above)- call it to get the row
     * number, it calls models RemoveRow, and asks for repaint
     * 
     * @param idValue
     *            The value of a "-1020" property to find and remove
     * @return The table row number the idValue was found at
     */

    public int removeRow(int idValue)
    {
        int rc = -1;
        TableModel tableModel;
        TableModelAdapter presModel;
        rc = getRowIndex(idValue);
        if (rc != -1)
        {
            tableModel = table.getModel();
            if (tableModel instanceof TableModelAdapter)
            {
                presModel = (TableModelAdapter) tableModel;
                if (presModel != null)
                {
                    // Removes by displayed index through the TableModelAdapter, then revalidates
                    // and repaints the panes and both tables.
                    presModel.removeRow(rc);
                    repaintTable();
                }
            }
        }
        return rc;
    }

    /**
     * Remove the row by number
     * 
     * @param rowNumber
     *            The table row number of the row we want to remove
     */
    public void removeRowAtIndex(int rowNumber)
    {
        TableModel tableModel = table.getModel();
        TableModelAdapter presModel;
        if (tableModel instanceof TableModelAdapter)
        {
            presModel = (TableModelAdapter) tableModel;
            if (presModel != null)
            {
                presModel.removeRow(rowNumber);
                repaintTable();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see candle.fw.pres.PresentationAdapter#getComponent()
     */
    public Object getComponent()
    {
        return table;
    }

    public JTable getTableComponent()
    {
        return table;
    }

    public JScrollPane getScrollPane()
    {
        return scrollPane;
    }

    public JTable getLockedTable()
    {
        return table2; // may be null
    }

    /**
     * Do everything necessary to get rid of the split-screen-capable second
     * presentation of the mainTable's model.
     */
    public void clearLockedTable()
    {
        // Only table2's listeners and columns are removed; table2 itself stays set, so
        // hasLockedColumns still returns true afterwards.
        if (table2 != null)
        {
            cleanUpLockedTable();
        }
    }

    /**
     * Returns the main table of this adapter.
     */
    public JTable getMainTable()
    {
        return getTableComponent();
    }

    public Object getLayoutComponent()
    {
        // The base pane, once setScrollPane has built it, is the component to lay out; before that
        // the bare table.
        Object comp = null;

        comp = table;
        if (basePane != null)
        {
            comp = basePane;
        }
        return comp;
    }

    /**
     * Convenience, for clients to be able to turn off reorderability
     * without having to futz directly with either the PresentationAdapter or
     * its configuration data and the model state.
     * 
     * @param b
     *            Whether or not the TableAdapter's JTableHeader allows
     *            reordering
     */
    public void setReorderingAllowed(boolean b)
    {
        table.getTableHeader().setReorderingAllowed(b);
    }

    /**
     * Just provided as a hook to be able to override reordering on a spec-by-spec basis.
     * @param candleManagedModel Model to consider
     * @return The Model
     */
    public PBasedModel reorderModelColumns(PBasedModel candleManagedModel)
    {
        return candleManagedModel;
    }

    public void updateComponentFromState()
    {
        // Restores the base pane and the sort saved under "-4050" then "-4059E": the SortFilter,
        // the threshold sort column and the glyph matching the filter's sequence. The saved filter
        // takes effect at the next updateComponentFromModel.
        MutablePBased state = getState();

        if (state != null && basePane != null)
        {
            basePane.updateComponentFromState();
        }

        if (state != null)
        {
            PBased sortState = (PBased) state
                    .getProperty("-4050");

            if (sortState != null)
            {
                PBased sortDetails = (PBased) sortState
                        .getProperty("-4059E");

                if (sortDetails != null)
                {
                    sortFilter = (SortFilter) sortDetails
                            .getProperty("SORTFILTER");

                    thresholdSortColumnId = (String) sortDetails
                            .getProperty("SORTTHRESH");

                    // The switch has no default, so a sequence other than 0, 1 or 2 keeps the
                    // previous glyph.
                    switch (sortFilter.getSequence())
                    {
                    case 0:
                        currentSortGlyph = null;
                        break;
                    case 1:
                        currentSortGlyph = _ascend;
                        break;
                    case 2:
                        currentSortGlyph = _descend;
                    }
                }
            }
        }
    }


	public void updateComponentFromModel(PBasedModel m) {
		// A null model empties the table and a model that is not a PBasedTable is ignored; a
		// PBasedTable may be sorted into a copy before it is shown. Each step runs inside
		// catch-all blocks, so a failure leaves the view as far as the update got.
		try {
			// Forgetting the seen extent makes the next stateChanged size columns again for the
			// new data.
			synchronized(sizerLock) {
				viewRowSeen = -1;
				viewColSeen = -1;
			}

			// With a null model the helper is told first, then an empty column model and an empty
			// table model replace the current ones.
			if (m==null && requestHelper != null)
				requestHelper.updateComponentFromModel(null);
			if (m==null) {
				table.setColumnModel(new DefaultTableColumnModel());
				table.setModel(new DefaultTableModel());
				table.revalidate();
				table.repaint();
				return;
			}
			if(!(m instanceof PBasedTable)) return;
			
			if (toolBar == null && requestHelper != null) {
				toolBar = requestHelper.buildToolBar();
			}

			// With a locked column saved under "-4059D", the update works on a new PBasedTable
			// built from m with true as second argument rather than on m itself.
			if(m!=null && dataColumnsAreLocked()) {
				m = new PBasedTable((PBasedTable)m, true);
			}

			PBasedTable t = null;
			t = (PBasedTable)m;
			if(t==null) {
				cleanUpTable();
				return;
			}


			try {
				// A saved plain sort whose column identifier is no longer among the columns turns
				// into an *UNSORTED* filter; a *THRESH* sort is kept as it is.
				if(sortFilter != null) {
					if(sortFilter.getId().equals("*THRESH*")) {
						
					} else {
						Object o = sortFilter.getId();
						Enumeration e = t.getColumns().elements();
						boolean foundIt = false;
						while(e.hasMoreElements()) {
							PBased p = (PBased)e.nextElement();
							if(p.getProperty("-1020").equals(o)) {
								foundIt = true;
								break;
							}
						}
						if(!foundIt) {
							sortFilter = new SortFilter("*UNSORTED*", 1);
						}
					}
				}
				
                // The sort reads from t and writes into a new PBasedTable given t's properties and
                // columns; t itself stays unsorted. isSizing is held meanwhile so width events
                // fired during the sort are not saved as user resizes.
                if(sortFilter != null) {
                    setIsSizing(true);

                    // temporary column holding the sort key
                    PBasedTable sortKeyColumn = null;
                    
                    int sortKeyMode = 1;
                    
                    // For threshold and unsorted sorts, a temporary key column is appended and
                    // filled. sortKeyMode 2 marks that the column must be removed after sorting.
                    if(sortFilter.getId().equals("*THRESH*")) {
                        sortKeyMode = 2;
                        sortKeyColumn = new PBasedTable("*THRESH*", "", "*THRESH*");
                        sortKeyColumn.putProperty("-16005", new Long(2));
                        // Notification from t stays suspended until resumeListenerNotification
                        // after the sort.
                        t.suspendListenerNotification();
                        t.addColumn(sortKeyColumn);
                        PBasedTable aPBT = t;
                        int numrows = t.getRowCount();
                        int theColumn = t.getColumnCount()-1;
                        TableColumnModel tcm = table.getColumnModel();
                        // A thresholdSortColumnId that is not (or not yet) a current column is
                        // read through a column of its own, so the update goes on.
                        int columnIndex = 0;
                        try {
                            columnIndex = tcm.getColumnIndex(thresholdSortColumnId) ;
                        } catch (IllegalArgumentException e) {
                            tcm = new DefaultTableColumnModel();
                            tcm.addColumn(new TableColumn());
                            tcm.getColumn(0).setIdentifier(thresholdSortColumnId);
                        }
                        TableColumn sortColumn = tcm.getColumn(columnIndex);
                        int modelIndex = sortColumn.getModelIndex();
                        // The rows are read in the unsorted table's order, through the current
                        // columns, so that each row's key is its own.
                        JTable unsortedView = new JTable(new TableModelAdapter(aPBT), tcm);
                        // Example: a cell whose state has severity level 3 gets key 3, and a cell
                        // without a state gets the level of the no-problem threshold, so a
                        // descending sort puts the most severe rows first.
                        for(int i = 0; i < numrows; i++) {
                            // Severity is read one cell per row in the sort column. It becomes an
                            // integer key for the sort.
                            Threshold cellState = getMostSevereState(unsortedView, columnIndex, columnIndex, i, i);
                            // translate the threshold to an integer
                            aPBT.setCell(i, theColumn, new Integer(cellState.severityLevel().intValue()));
                        }
                        // The temporary view is detached from the column model it borrowed and its
                        // adapter is cleaned up.
                        unsortedView.setColumnModel(new DefaultTableColumnModel());
                        ((TableModelAdapter) unsortedView.getModel()).cleanup();
                    } else if(sortFilter.getId().equals("*UNSORTED*")) {
                        // Each row's key is numrows - 1 - (Integer.MAX_VALUE - id) when its
                        // "-1020" value is a Number, otherwise its current index. Example: with 5
                        // rows, id Integer.MAX_VALUE - 1 gives key 3; getTableRow inverts the same
                        // arithmetic.
                        sortKeyMode = 2;
                        sortKeyColumn = new PBasedTable("*UNSORTED*", "", "*UNSORTED*");
                        sortKeyColumn.putProperty("-16005", new Long(2));
                        t.suspendListenerNotification();
                        t.addColumn(sortKeyColumn);
                        int numrows = t.getRowCount();
                        int theColumn = t.getColumnCount()-1;
                        for(int i = 0; i < numrows; i++) {
                            PBasedArray pBA = (PBasedArray) t.getRow(i);
                            Number n = null;
                            try {
                                n = (Number) pBA.getProperty("-1020");
                            } catch(Exception e) {
                                
                            }
                            
                            int pos = i;
                            if(n != null) {
                                pos = numrows - 1 - (Integer.MAX_VALUE - n.intValue());
                            }
                            
                            t.setCell(i, theColumn, new Integer(pos));
                        }
                    }
                    
                    // From here t is the sorted copy and unsortedTable the original; execute fills
                    // the copy from the original in filter order.
                    PBasedTable unsortedTable = t;
                    t = new PBasedTable();
                    t.setProperties(unsortedTable.getProperties());
                    t.setColumns(unsortedTable.getColumns());
                    
                    sortFilter.execute(unsortedTable, t);
                    
                    // The key column is taken out of both tables and notification resumed, so
                    // neither keeps the temporary column.
                    if(sortKeyMode == 2) {
                        unsortedTable.resumeListenerNotification();
                        unsortedTable.removeColumn(sortKeyColumn);
                        t.removeColumn(sortKeyColumn);
                        sortKeyColumn = null;
                    }
                    setIsSizing(false);
                }
	            
				// syncTableWithModel rebuilds the column model only when the columns differ;
				// reorderColumns then applies the saved column order to whatever column model is
				// now in place.
				syncTableWithModel(t);
				
				reorderColumns();
				
				// The adapter is created once and then reinitialized with each new table.
				if (tableModelAdapter==null) {
					tableModelAdapter = new TableModelAdapter(t);
				} else {
					tableModelAdapter.cleanup();
					tableModelAdapter.init(t);
				}
				// add the filtered table
				tableModelAdapter.setUnfilteredTable((PBasedTable)getModel());
				
				// The adapter shows the sorted copy but also keeps the model's own table, which
				// getTableRow uses to map a displayed row back to a model row.
				table.setModel(tableModelAdapter);

				TableColumnModel tcs = table.getColumnModel();
				if(tcs!=null) {
					tableHeader.setColumnModel(tcs);
				}

				// Each PredicateCellRenderer gets m, the table passed in or its copy made for
				// locked columns, rather than the sorted table.
				int nchild = table.getColumnCount();
				if(nchild>0) {
					for(int i=0;i<nchild;i++) {
						TableColumn child = tcs.getColumn(i);
						TableCellRenderer renderer =
							child.getCellRenderer();
						if(renderer instanceof PredicateCellRenderer) {
							((PredicateCellRenderer)renderer).setAdapterModel(m);
						}
					}
				}
				
				table.revalidate();
				table.repaint();
			} catch (Exception e) {
			}
			// The helper is told about the table actually shown, sorted or not.
			if (requestHelper != null)
				requestHelper.updateComponentFromModel(t);

			// Recomputes the threshold arrows and column sizes for the new rows at once, without
			// waiting for a scroll.
			if(scrollPane!=null) {
				stateChanged(new ChangeEvent(scrollPane.getViewport()));
			}

			// A link anchor for "TBLROW" with "-3010" true gives an image header with link tool
			// tips; otherwise a row header array in "-5500" gives an image header with row
			// selection; otherwise a header-less row header table is still built, and lockColumn
			// needs that table2.
			if (scrollPane != null) {
				TableRowHeaderArray ar = (TableRowHeaderArray)getProperty("-5500");
				PBased linkLabel = getLinkAnchor("TBLROW");
				if(linkLabel!=null && ((Boolean)linkLabel.getProperty("-3010")).booleanValue()) {
					// link label
					setRowHeaderIcon("KFWd042");
					// Tool tips and disabled anchors are set only when "-4064" is absent or false.
					Boolean eL = (Boolean)getProperty("-4064");
					if(eL==null || (eL!=null && !eL.booleanValue())) {
						Object linkid = linkLabel
							.getProperty("-10108");
						Link link = getLink(linkid);
						String tip;
						if(link!=null) {
							tip = bundle.getString("KFWn0011", link.getName());
						
						} else {
							// An error of sorts
							tip = bundle.getString("KFWn0012");
						}
						setRowHeaderToolTipText(tip);
						// With "-3011" false, its default being true, rows whose link target is
						// unavailable get disabled anchors.
						if(!((Boolean)linkLabel.getProperty("-3011", new Boolean(true))).booleanValue()) {
							disableUnavailableLinkAnchors(t, link);
						}
					}
					setRowHeader(scrollPane, IMAGE_HEADER, false);
				} else if(ar!=null) {
					// Show custom properties
					setRowHeader(scrollPane, IMAGE_HEADER, true);
				} else {
					setRowHeader(scrollPane, NO_HEADER, false);
				}
				// The "-5500" array is dropped once the header has been built from it, so per-row
				// header settings must be made again before the next update.
				removeProperty("-5500");
			}

			// The saved identifier marks the last locked column, and every column from the first
			// up to and including it is locked. Example: an identifier at index 2 locks 3 columns.
			String editText = null;
			PBased s = getState();
			if (s != null) {
				PBased state = (PBased) s.getProperty("-4050");
				if (state != null) {
					editText = (String)state.getProperty("-4059D");
				}
			}
			if (editText!=null) {
				try {
					int columnIndex = table.getColumnModel().getColumnIndex(editText);
					columnIndex += 1;
					lockColumns(columnIndex);
					
					TableModel tm = table.getModel();
					if (tm instanceof TableModelAdapter)
						((TableModelAdapter)tm).rebuildVisibilityArray();
				} catch(Exception e) {}
			}
			
			// Header adornment runs last, once the final columns of both tables are in place.
			doColumnHeaderAdornment();
		} catch (Exception e) {
		}

	}
	
	/**
	 * For each row, pushes the row as "kfw.CurrentObject" into the workspace's context pool
	 * between a bookmark and a pop, asks whether the link, or any link when link is null, is
	 * available, and otherwise disables that row's anchor and sets a tool tip. The pool is locked
	 * per row, and the loop sits between a pop and a push of the same bookmark. Without a
	 * workspace or context pool nothing happens.
	 */
	protected void disableUnavailableLinkAnchors(PBasedTable t, Link link) {
		PropertyContextPool contexts = null;
		Workspace w = getWorkspace();
		if (w != null)
			contexts = w.getModelContext();
		if (contexts==null)
			return;

		contexts.popContexts("kfw.CurrentSelection");
		int count = t.getRowCount();
		for(int index=0;index<count;index++) {
			synchronized(contexts) {
				contexts.pushBookmark("kfw.CurrentSelection");
				// Add selection contexts for current row
				pushCurrentContext();
				contexts.addChildContext("kfw.CurrentObject",
										 getTableRow(index));
				// Disable anchor unless target is available
				if((link!=null && !isLinkAvailable(link, true)) ||
				   link==null && !isAnyLinkAvailable(true)) {
					if(!isAlwaysShowRowHeaderEnabled()) {
						setRowHeaderEnabled(index, false);
						setRowHeaderToolTipText(index, bundle.getString("KFWn0013"));
					}
				}
				contexts.popContexts("kfw.CurrentSelection");
			}
		}
		contexts.pushBookmark("kfw.CurrentSelection");
	}
	
	/**
	 * Hook; returning true keeps anchors enabled even when the link target is unavailable.
	 */
	public boolean isAlwaysShowRowHeaderEnabled() { return false; }
	
	/**
	 * Maps a displayed row to a row of the model's own table, wrapped in PBasedTable.Row, or null
	 * without a model.
	 */
	protected PBasedTable.Row getTableRow(int index) {
		PBasedTable.Row r = null;
		Sequence s = ((TableModelAdapter)table.getModel()).getRow(index);

        int actualIndex = -1;
        int numrows = ((TableModelAdapter)table.getModel()).getUnfilteredTable().getRowCount();
        
        if(s instanceof PBased) {
            Object p = ((PBased)s).getProperty("-1020");
            if(p != null) {
                if(p instanceof Number) {
                    // Same arithmetic as the *UNSORTED* key. Example: 5 rows and id
                    // Integer.MAX_VALUE - 1 give index 3. A negative result, or a row without a
                    // Number "-1020", falls back to the displayed index.
                    actualIndex = numrows - 1 - (Integer.MAX_VALUE - ((Number)p).intValue());
                    if(actualIndex < 0)
                        actualIndex = -1;
                }
            }
        }
        
        if(actualIndex == -1)
            actualIndex = index;
		
		PBasedTable t = (PBasedTable)getModel();
		if(t!=null) {
			Object o = t.at(actualIndex);
			r = new PBasedTable.Row(t, o);
		}
		return r;
	}
	
    protected void setWidthCalcForFirst(int forFirst){
        this.widthCalcNumber = forFirst;
    }

	/**
	 * Rebuilds the column model only when the count of visible columns differs, or when a column
	 * whose model index equals its position has another identifier than the column object at that
	 * position; moved columns are not compared. Returns whether it rebuilt, and cleans up the
	 * temporary adapter either way.
	 */
	protected boolean syncTableWithModel(PBasedTable t) {
		boolean forceUpdate = false;
		TableModelAdapter ta = new TableModelAdapter(t);
		int n = ta.getColumnCount();
		if(n==table.getColumnCount()) {
			TableColumnModel tc = table.getColumnModel();
			for(int i=0;i<n;i++) {
				PBased p = (PBased)ta.getVisibleColumn(i);
				TableColumn tcc = tc.getColumn(i);
				boolean indexMatch = (tcc.getModelIndex()==i);
				if(!tcc.getIdentifier().equals(p.getProperty("-1020")) &&
				   indexMatch) {
					forceUpdate = true;
					break;
				}
			}
		} else {
			forceUpdate = true;
		}
		if(forceUpdate) {
			rebuildTableObject(t);
		}
		ta.cleanup();
		return forceUpdate;
	}
	
	/**
	 * Replaces all columns: cleanUpTable removes the old ones, table2's columns and the selection
	 * listeners, then one TableColumn per visible column of t is added in order with model indexes
	 * 0, 1, 2 and so on. Each gets a PredicateCellRenderer limited to "-16016D" characters
	 * (default TABLE_COLUMN_MAX) and knowing the widths saved under "-4059C", the shared editor,
	 * and the listener that saves user resizes.
	 */
	public void rebuildTableObject(PBasedTable t) {
		TableColumnModel tc = null;
		TableModelAdapter ta = new TableModelAdapter(t);
		cleanUpTable();
		int nn = 0;
		tc = table.getColumnModel();
		Enumeration en = ta.getColumnElements();
		PBased s = getState();
		Array persistedSizes = null;
		if (s != null)  s = (PBased) s.getProperty("-4050");
		if (s != null) persistedSizes = (Array) s.getProperty("-4059C");
		if (en != null) {
			while(en.hasMoreElements() && tc!=null) {
				PBased p = (PBased)en.nextElement();
		
	        	int _width = TABLE_COLUMN_MAX;
	        	
	        	Integer pw = (Integer)p.getProperty("-16016D");
	        	if (pw != null) _width = pw.intValue();
	
				PredicateCellRenderer pcr = new PredicateCellRenderer(table, _width);
				pcr.setPersistedSizes(persistedSizes);
	
				// The width argument is only a placeholder; adjustColumnHeading, called next, sets
				// the width from a saved value or from the heading's preferred width.
				TableColumn widget = new TableColumn(nn++, -1, pcr, cellEditor);
	
				setColumnSizeChangeListener(widget);
				pcr.setIsThresholdAware(isThresholdAware());
				tc.addColumn(widget);
				// Also sets the column identifier from "-1020" and returns the alignment used for
				// attribute cells.
				int align = adjustColumnHeading(table, widget, p);
	
				if(p instanceof Attribute){			
					pcr.setFormatter((Attribute)p);
					pcr.setHorizontalAlignment( align );
				}
			}
		}
		ta.cleanup();
	}
	
	private void syncTableWithLockedColumns() {
		int lockedColumnCount = getLockedColumnCount();
		if((lockedColumnCount>0)&&(lockedColumnCount<table.getColumnCount())) {
		    PBasedTable bt = (PBasedTable)((TableModelAdapter)table2.getModel()).getTable();
			int nch = bt.getColumnCount();
			for(int j = 0; j < nch; j++){
				bt.removeColumn(bt.getColumn(0));
			}
			setRowHeader(scrollPane, rowHeaderType, rowSelectionAllowed);	
			lockColumns(lockedColumnCount);
		}
	}
	/**
	 *  Adorns the table column headers with icons.
	 */
	protected void doColumnHeaderAdornment() {
		if (table != null)
		{
			int count = table.getColumnModel().getColumnCount();
			for(int i = 0; i < count; i++)
				adornColumnHeader(table, i);
			
			if (table2 != null) {
				count = table2.getColumnModel().getColumnCount();
				for(int i = 0; i < count; i++)
					adornColumnHeader(table2, i);
			}
						
			if (supportsColumnFunctions())
			{				
				attachColumnFunctionsListener();
							
			}			
		}
	}
	
	/**
	 * Sets one header's icon: the sort glyph when the column is the sorted one (for a threshold
	 * sort, the column in thresholdSortColumnId), the alternate image of the column's worst
	 * threshold state when there is one, both combined when both apply, and the subclass's
	 * function glyph over either when column functions are supported. isSizing is held so these
	 * width changes are not saved.
	 */
	void adornColumnHeader(JTable jtable, int col) {
		try {
			TableColumn tc = jtable.getColumnModel().getColumn(col);
			ToolTipHeader th = (ToolTipHeader)jtable.getTableHeader();

			MultiLabel r = (MultiLabel)tc.getHeaderRenderer();
			Threshold tt = getMostSevereState(jtable, col, col, 0, -1);

			Object comparer = null;
			if (sortFilter != null) {
				comparer =  sortFilter.getId();
			}

			if (comparer != null) {
				if(comparer.equals("*THRESH*")) {
					comparer = thresholdSortColumnId;
				}
			}

			if (r != null) {
				setIsSizing(true);
//				gap distance between text and image
				int gapDistance = r.getIconTextGap();

				// The column first loses the old glyph's width and gap, then gains the new one's,
				// so repeated adornment does not keep widening it. Example: width 100, gap 4 and
				// an old 16-pixel glyph give 80, and a new 16-pixel glyph brings it back to 100.
				AugmentedImageIcon oldGlyph = (AugmentedImageIcon)(r.getIcon());

				//reduces column by size of glyph if not null
				if (oldGlyph != null) {
//					calculate the new column width by reducing by glyph size. Take into account the gap between glyph and text
					int reducedWidth = tc.getWidth() - (oldGlyph.getIconWidth() + gapDistance);
					tc.setWidth(reducedWidth);
					tc.setPreferredWidth(reducedWidth);
				}

				AugmentedImageIcon glyph = null;

				if (comparer != null) {
					if ( tc.getIdentifier().equals( comparer ) ) {
						if(currentSortGlyph != null) {
							Image img = currentSortGlyph.getImage();
							glyph = new AugmentedImageIcon(img);
						}
					}
				}

				// A threshold glyph is tagged with the data *THRESH*; tableHeader_mouseMoved and
				// tableHeader_mouseClicked use that tag to tell it from the sort glyph.
				if(tt.equals(_nullThreshold)==false) {
					Image alt = tt.alternateImage();
					if(glyph == null)
						glyph = new AugmentedImageIcon(alt);
					else
						glyph.setGlyph(AugmentedImageIcon.createGlyph(tt.alternateImage(),
										   SwingConstants.WEST,
										   -11));//cosmetics
					// add data
					glyph.setData("*THRESH*");
				}
					
				// A function glyph replaces whatever glyph was chosen above.
				if (supportsColumnFunctions())
				{
					String columnName = getColumnName(tc.getModelIndex());
					if(getHeaderGlyph(columnName)!=null)
						glyph = new AugmentedImageIcon(getHeaderGlyph(columnName));
				}
				if (glyph != null) {					
//					calculate the new column width and make sure the glyph & gapDistance are accounted for.
					int newColumnWidth = tc.getWidth() + glyph.getIconWidth() + gapDistance;
					tc.setWidth(newColumnWidth);
					tc.setPreferredWidth(newColumnWidth);										
					
					// place the text to the right of the glyph
					r.setHorizontalTextPosition(SwingConstants.RIGHT);
				}
				
				r.setIcon(glyph);
				setIsSizing(false);
			}
		} catch(Exception e) {
		} finally {
			// The flag is cleared again in finally, because an exception skips the reset in the
			// body.
			setIsSizing(false);
		}
	}
	
	/**
	 * Hook giving a column's function glyph by column name; null means none.
	 */
	public Image getHeaderGlyph(String colName) {
		return null;
	}
	
	/**
	 *  Indicates whether column functions are supported by this adapter.
	 */
	public boolean supportsColumnFunctions() {
		return false;
	}

	/*
	 *  Indicates whether quick link is supported. Default to true.
	 */
	public boolean isReadyForQuickLink() {
	
		return true;
	
	}
	
		private int getCurrentIndex(){
			return currentIndex;
		}
		
		/**
		 * Hook for subclasses that support column functions; getColumnName reads the column's
		 * "-1020" through it.
		 */
		public PBasedTable getTable() { return null; }

		protected void setColumnSizeChangeListener(TableColumn l) {
			l.addPropertyChangeListener(colSizeChangeListener);
		}
			
		private String  getColumnName(int col){
			return (String)((Attribute)(getTable().getColumn(col))).getProperty("-1020");
		}
	
		/**
		 * Removing before adding keeps exactly one copy of each listener on the header however
		 * often adornment runs; both listeners only act while the adapter is editable.
		 */
		private void attachColumnFunctionsListener()
		{
			if (table != null)
			{
				ToolTipHeader th = (ToolTipHeader)table.getTableHeader();
				
				
				if (columnFunctionsMouseListener == null)
				{
					columnFunctionsMouseListener = new MouseListener() {
						public void mouseClicked(MouseEvent e){
							if (isEditable())
								columnGlygh_mouseClicked(e);
						}
						public void mouseEntered(MouseEvent e){
							
						}
						public void mouseExited(MouseEvent e){
							
						}
						public void mousePressed(MouseEvent e){
							
						}
						public void mouseReleased(MouseEvent e){
							
						}
					};
				}
				th.removeMouseListener(columnFunctionsMouseListener);
				th.addMouseListener(columnFunctionsMouseListener);
				
				if(columnFunctionsMouseMotionListener == null){
					columnFunctionsMouseMotionListener = new MouseMotionListener() {
						public void mouseDragged(MouseEvent e){
														
						}
						public void mouseMoved(MouseEvent e){
							if (isEditable())
								columnGlygh_mouseMoved(e);
						}
					};
				}
				
				
				th.removeMouseMotionListener(columnFunctionsMouseMotionListener);
				th.addMouseMotionListener(columnFunctionsMouseMotionListener);
			} else {
				
				// remove the mouse listeners
				if (columnFunctionsMouseListener != null)
					columnFunctionsMouseListener = null;
				
				
				if (sortMouseMotionListener != null)
					columnFunctionsMouseListener = null;
				
			
			}
		}
	
    /**
     * Shows the chosen functor's icon in the column's header and reports it through
     * updateColumnWithFunction; currentImage keeps the glyph now shown so the menu can tick it
     * next time.
     */
    public void setFunction(AbstractFunctor functor, int columnIndex){
		TableColumn tc = table.getColumnModel().getColumn(columnIndex);
			
		ToolTipHeader table_th = (ToolTipHeader)table.getTableHeader();
		MultiLabel r = (MultiLabel)tc.getHeaderRenderer();
		// Applying the same functor a second time clears the column's function and restores the
		// formula icon.
		currentImage = getHeaderGlyph(getColumnName(columnIndex));
		if(currentImage != null && currentImage.equals(functor.getSmallIcon().getImage())){
			r.setIcon(new ImageIcon(ResImage.getImage("FORMULAICON")));
			updateColumnWithFunction(null, getColumnName(columnIndex));	
			currentImage = ResImage.getImage("FORMULAICON");		
		}else{
			r.setIcon(functor.getSmallIcon());
			updateColumnWithFunction(functor, getColumnName(columnIndex));
			currentImage = functor.getSmallIcon().getImage();
		}		
		table_th.repaint();
	}
    
    /**
     * Hook called with the new functor of a column, or with null when its function was cleared.
     */
    public void updateColumnWithFunction(AbstractFunctor fnct, String colName) {
    }


    /**
     * Action listener for menu options under the header glyph.
     */
	private class funcMenuActionListener implements ActionListener {
		/**
		 * Looks up the functor by the item's index in validFunctors and applies it to the column
		 * recorded in currentIndex by the last header click.
		 */
		public void actionPerformed(ActionEvent anEvent) {
			myMenuItem mi = (myMenuItem) anEvent.getSource();
			AbstractFunctor af = (AbstractFunctor) validFunctors.at(mi.index);
			setFunction(af, currentIndex);
		}
	}

	// add a listener to the table header for mouse click events that will
	// set or remove functions (currently used to calculate column values).
	protected void columnGlygh_mouseClicked(MouseEvent e) {

        // On a left click on either header, builds a menu of numeric functors for the column under
        // the mouse and ticks the one whose icon is the column's current glyph.
        if (SwingUtilities.isLeftMouseButton(e)) {
        	TableColumnModel columnModel;
        	boolean onMainHeader = e.getSource() == table.getTableHeader();
		    JTable clickedTable = (onMainHeader) ? table : table2;
        	columnModel = clickedTable.getColumnModel();
            int col = columnModel.getColumnIndexAtX(e.getX());
            // the click was not on a column
            if (col < 0)
            	return;
            TableColumn column = columnModel.getColumn(col);
        	currentIndex = column.getModelIndex();
        	if (currentIndex >= 0) {

	        	currentImage = getHeaderGlyph(getColumnName(currentIndex));
	            JPopupMenu popup = new JPopupMenu();
	            popup.setLightWeightPopupEnabled(false);
	            funcMenuActionListener fal = new funcMenuActionListener();
	            myMenuItem mi = null;
	            // Only editable SituationFunctors remain, minus the one whose "-1022" equals the
	            // VALUE resource string; the filter walks backwards so a removal does not shift
	            // entries not yet visited.
	            validFunctors = FunctorMgr.getManager().getFunctorsByType("java.lang.Number");

				// take out the ones we don't want
				for(int i = validFunctors.size()-1; i >= 0; i--) {
					AbstractFunctor k = (AbstractFunctor) validFunctors.at(i);
					// take out non-situation and non-editable ones
					if(!(k instanceof SituationFunctor) || !k.isEditable())
						validFunctors.remove(i);
					// take out value one
					else if(k.getProperty("-1022").equals(
					               ResString.getString("VALUE")))
						validFunctors.remove(i);
				}
	            int count = validFunctors.size();
	            for(int i = 0; i < count; i++) {
	            	AbstractFunctor k = (AbstractFunctor) validFunctors.at(i);
	                try {
		            	mi = new myMenuItem(this, i, k.getDescription(), k.getSmallIcon());
	            		Image img = k.getSmallIcon().getImage();
	            		if (currentImage.equals(img))
		            		mi.setSelected(true);
	                } catch (Exception ex) {}
	            	popup.add(mi);
	            	mi.addActionListener(fal);
	            }
	            // Shown on the main table, 25 pixels above the click point.
	            popup.show((Component) getComponent(), e.getX(), e.getY() - 25);
	        }
        }
	}

	// set a tool tip on attributes that may be chosen for functions
	public void columnGlygh_mouseMoved(MouseEvent e) {
		// Puts a fixed tool tip on the header renderer of an attribute column under the mouse; the
		// renderer is the label installed by adjustColumnHeading.
		TableColumn column = null;
		TableAdapter.ToolTipHeader tth = (TableAdapter.ToolTipHeader) e.getSource();
		JTable clickedTable = tth.getTable();
		TableColumnModel tcm = clickedTable.getColumnModel();
		if(clickedTable.getModel() instanceof TableModelAdapter) {
			TableModelAdapter tma = (TableModelAdapter) clickedTable.getModel();
			int col = tcm.getColumnIndexAtX(e.getX());
			if(col >= 0) {
				column = tcm.getColumn(col);
				Object o = tma.getTable().getColumn(column.getModelIndex());
				if (o instanceof Attribute) {
	    			JLabel mline = (JLabel) column.getHeaderRenderer();
	    	        mline.setToolTipText(bundle.getString("KFWa0011"));
                }
			}
		}
	}

	public int adjustColumnHeading(JTable adjustTable, TableColumn column, PBased pb) {

		// Installs a bevelled MultiLabel renderer showing "-16009", or "-1022" when that is
		// missing, sets the identifier from "-1020", and for attributes chooses the cell alignment
		// and tool tip. The width comes from the saved "-4059C" entry for the identifier, or else
		// from the heading's preferred width when wider. Returns LEFT unless an attribute chooses
		// otherwise; a null argument changes nothing.
		boolean newColumn = false;
		int justification = SwingConstants.LEFT;
		setIsSizing(true);

		// nothing to adjust without a table, a column and an object
		if (adjustTable == null || column == null || pb == null) {
			setIsSizing(false);
			return justification;
		}

		// prefer the display name, fall back to the name
		String displayName = (String)pb.getProperty("-16009");
		if(displayName == null)
			displayName = (String) pb.getProperty("-1022");

		MultiLabel mline = new MultiLabel(displayName, SwingConstants.CENTER);
		mline.setBorder(BorderFactory.createRaisedBevelBorder());

        TableAdapter.ToolTipHeader myHeader = (TableAdapter.ToolTipHeader) adjustTable.getTableHeader();
        // For the locked table the header takes this heading's preferred height, and the main
        // header is raised to match when it is lower, so both headers have the same height.
        if(isTableLocked(adjustTable)) {
    		TableAdapter.ToolTipHeader myHeader2 = (TableAdapter.ToolTipHeader) table.getTableHeader();
        	Dimension size2 = myHeader2.getPreferredSize();
        	Dimension size = myHeader.getSize();
        	size.height = (int) mline.getPreferredSize().getHeight();
        	myHeader.setPreferredSize(size);
        	myHeader.setSize(size);
        	if(size2.getHeight() < size.getHeight()) {
	        	size2.height = size.height;
	        	myHeader2.setPreferredSize(size2);
	        	myHeader2.setSize(size2);
        	}
        }
		// install our renderer so we can change font size and
		// color more easily.
		if(myHeader != null) {
			mline.setForeground(myHeader.getForeground());
			mline.setBackground(myHeader.getBackground());
			mline.setFont(myHeader.getFont());
		}
		column.setHeaderRenderer(mline);
        String identifier = (String) pb.getProperty("-1020");

        // write time columns get their own tool tip
        boolean isUpdateTime = true;
        // A column whose identifier ends in WRITETIME gets a fixed tool tip instead of attribute
        // help.
        if(identifier == null || !identifier.endsWith("WRITETIME")) {
        	isUpdateTime = false;
        }

		if(isUpdateTime) newColumn = true;

		if(identifier != null) column.setIdentifier(identifier);

	    if(pb instanceof Attribute) {

	    	Attribute attr = (Attribute) pb;

			// Example: a non-enumerated attribute with "-16011" 1 is right aligned, with 2
			// centered, otherwise left; an alignment override of 0, 1 or 2 then wins, and a
			// negative override keeps that choice.
			Number numType = (Number) attr.getProperty("-16011");
			String prefix = (String) attr.getProperty("-16002");
			String strFunc = (String) attr.getProperty("-1022");
			String key = (String) attr.getProperty("-16004");

			// set justification according to data type
			if((!attr.isEnumerated()) && (numType != null)) {
				if(numType.longValue() == 1)
					justification = SwingConstants.RIGHT;
				else if(numType.longValue() == 2)
					justification = SwingConstants.CENTER;
			}

			// override justification when an alignment is set
			Number alignmentOverride = attr.getAlignmentOverride();
			if(alignmentOverride.longValue() >= 0) {
				if(alignmentOverride.longValue() == 1)
					justification = SwingConstants.RIGHT;
				else if(alignmentOverride.longValue() == 0)
					justification = SwingConstants.LEFT;
				else if(alignmentOverride.longValue() == 2)
					justification = SwingConstants.CENTER;
			}

            // register the tool tip label and set the column's tool tip
            if(tipLabel == null) {
                tipLabel = new JLabel();
                ToolTipManager.sharedInstance().registerComponent(tipLabel);
            }
            // The tip goes on the renderer and into "-16016B", which tableHeader_mouseMoved reads
            // back; an empty tip sets neither.
            String tipText = null;
            if(newColumn) tipText = bundle.getString("KFWz001406");
            else tipText = HelpManager.attributeHelpString(key, identifier);

            if(tipText != null && tipText.length() > 0) {
            	attr.putProperty("-16016B", tipText);
            	mline.setToolTipText(tipText);
            }
	    }

		// make the column wide enough to show its heading

		int pw = mline.getPreferredSize().width;
		boolean columnSized = false;

		// restore a saved width for this column, if there is one
		PBased tdbState = getState();
		if(tdbState != null) {
			PBased tblState = (PBased) tdbState.getProperty("-4050");
			if(tblState != null) {
				Array tableColumnsWidth = (Array) tblState.getProperty("-4059C");
				if(tableColumnsWidth != null) {
					// look up the column width by identifier
					String columnIdentifier = (String) column.getIdentifier();
					Object tdbIdentifier = null;
					int tdbWidth;
					int colCount = tableColumnsWidth.size();
					int colWidth = column.getWidth();
					// The loop stops only at a saved width that differs from the current one; an
					// equal saved width leaves columnSized false, so the heading width test below
					// still runs.
					for(int i = 0; i < colCount; i++) {
						Pair tdbColWidth = (Pair) tableColumnsWidth.at(i);
						tdbIdentifier = tdbColWidth.first;
						if(tdbIdentifier.equals(columnIdentifier)) {
							tdbWidth = ((Integer) tdbColWidth.second).intValue();
							if(tdbWidth != colWidth) {
								// set the width on the column
								column.setWidth(tdbWidth);
								column.setPreferredWidth(tdbWidth);
								columnSized = true;
								// bail out
								break;
							}
						}
					}
				}
			}
		}
		// Example: a heading 120 wide in a column 75 wide with maximum 100 raises the maximum to
		// 120 and sets the width to 120.
		if(!columnSized && pw > column.getWidth()) {
			// finally, if we didn't get a saved one or the widths were equal, set the size
			// of the column to be the preferred size that gives enough
			// room for the label in the column header.
			if (pw > column.getMaxWidth()) column.setMaxWidth(pw);
			if (pw < column.getMinWidth()) column.setMinWidth(pw);
			column.setWidth(pw);
			column.setPreferredWidth(pw);
		}
		setIsSizing(false);
		return justification;
	}

	/**
	 * Removes every main table column one at a time, detaching the size listeners first, then
	 * removes the selection listeners that enableColumnSelection or enableRowSelection attached,
	 * then clears table2 the same way. The selection listeners are dropped, so enabling selection
	 * again creates new ones.
	 */
	protected void cleanUpTable() {
		try {
			// remove each TableColumn one at a time
			if(table != null) {
				while(true) {
					if(table.getColumnCount() > 0) {
						TableColumn tCol = table.getColumnModel().getColumn(0);
						try {
							// remove the column size listeners
							if(columnChange != null) tCol.removePropertyChangeListener(columnChange);
						} catch(Exception xx) {}
                        try {
                            if(colSizeChangeListener != null) tCol.removePropertyChangeListener(colSizeChangeListener);
                        } catch(Exception ee) {}
						table.removeColumn(tCol);
					} else {
						break;
					}
				}
			}
		} catch (Exception ee2) { ; }

		// Column selection put the listeners on the header and the table, row-only selection only
		// on the table.
		if (columnSelectionAllowed) {
			tableHeader.removeMouseListener(selectMouseListener);
			tableHeader.removeKeyListener(selectKeyListener);
			tableHeader.removeMouseListener(tableHeaderMouseListener);
			table.removeMouseListener(selectMouseListener);
			table.removeKeyListener(selectKeyListener);
		}
		if (rowSelectionAllowed && !columnSelectionAllowed) {
			table.removeMouseListener(selectMouseListener);
			table.removeKeyListener(selectKeyListener);
		}

		cleanUpLockedTable();

   		selectMouseListener = null;
   		selectKeyListener = null;
   	}

	/**
	 * Removes table2's listeners and all its columns, the row header column included, but keeps
	 * table2 itself.
	 */
	protected void cleanUpLockedTable() {
		if(table2 != null) {
			removeLockedTableListeners();
			// remove each TableColumn one at a time
			while(true) {
				if(table2.getColumnCount() > 0) {
					TableColumn tCol = table2.getColumnModel().getColumn(0);
					try {
						tCol.removePropertyChangeListener(lockedTableViewportSizer);
					} catch(Exception xx) { ; }
                    try {
                        tCol.removePropertyChangeListener(lockedColumnSizeChangeListener);
                    } catch(Exception ee) {}					table2.removeColumn(tCol);
				} else {
					break;
	              }
			}
		}
	}

    /**
     * This releases the resources associated with the <code>Component</code>.
     */
	public void cleanup() {
		// Runs once: table is nulled near the end, so a second call returns here. Helpers go
		// first, then header and table listeners, models, scroll bars and columns, then the table
		// UIs and finally the fields; cleanUpTable and removeTableListeners need table still set.
		if(table == null) 
			return;

		super.cleanup();

	      if(actionList != null) {
	      	cleanupActionAdapters(actionList);
	      	actionList.removeAllElements();
	      	actionList = null;
	      }

	      if(toolBar != null) {
	      	toolBar.cleanup();
	      	toolBar = null;
	      }

	      if(requestHelper != null) {
	      	requestHelper.cleanup();
	      	requestHelper = null;
	      }

	      if(basePane != null) {
	      	basePane.cleanup();
	      	basePane = null;
	      }

			listenerList = null;
			tableSelectEvent = null;

			// headers 
			if (tableHeader != null) {
				if(editStopListener != null) tableHeader.removeMouseListener(editStopListener);
				if(sortMouseListener != null) tableHeader.removeMouseListener(sortMouseListener);
				if(sortMouseMotionListener != null) tableHeader.removeMouseMotionListener(sortMouseMotionListener);
				if(columnFunctionsMouseListener != null) tableHeader.removeMouseListener(columnFunctionsMouseListener);
				if(columnFunctionsMouseListener != null) tableHeader.removeMouseMotionListener(columnFunctionsMouseMotionListener);
				if(attrSelectListener != null) tableHeader.removeMouseListener(attrSelectListener);
				if(tableHeaderMouseListener != null) tableHeader.removeMouseListener(tableHeaderMouseListener);
				if(columnLockListener != null) tableHeader.removeMouseListener(columnLockListener);
				if(selectMouseListener != null) tableHeader.removeMouseListener(selectMouseListener);
				if(selectKeyListener != null) tableHeader.removeKeyListener(selectKeyListener);
			}

			// tables - remove listeners, clean up models
			removeTableListeners();
			removeLockedTableListeners();
			if(tableModelAdapter != null) tableModelAdapter.cleanup();
			if(lockedTableModelAdapter != null) lockedTableModelAdapter.cleanup();
			editStopListener = null;
			columnLockListener = null;
			sortMouseListener = null;
			sortMouseMotionListener = null;
			columnFunctionsMouseListener = null;
			columnFunctionsMouseMotionListener = null;
			attrSelectListener = null;
			tableHeaderMouseListener = null;
			selectMouseListener = null;
			cursoredObjectMouseListener = null;
			selectKeyListener = null;
			rowCursorMotionListener = null;
			rowCursorListener = null;
			lastRowCursorRect = null;
			lastRowCursorRect2 = null;
			// With sizerLock null, stateChanged and updateComponentFromModel can no longer run,
			// since both synchronize on it.
			sizerLock = null;
			sizerLabel = null;

			// scroll bars and their components
			if(horizScrollBarUI != null) {
				horizScrollBarUI.removeThresholdScrollBarArrowEventListener(scrollBarArrowListener);
				horizScrollBarUI.cleanup();
				horizScrollBarUI = null;
			}
			if(vertScrollBarUI != null) {
				vertScrollBarUI.removeThresholdScrollBarArrowEventListener(scrollBarArrowListener);
				vertScrollBarUI.cleanup();
				vertScrollBarUI = null;
			}
			if(horizScrollBar != null) {
				horizScrollBar.removeAll();
				horizScrollBar = null;
			}
			if(vertScrollBar != null) {
				vertScrollBar.removeAll();
				vertScrollBar = null;
			}
			if (this.scrollPane != null)
			{
				this.scrollPane.removeAll();
				this.scrollPane.setUI(null);
			}
			
			// release the state info blocks
			if(stateInfoBlocks != null) {
				for(int i = 0; i < stateInfoBlocks.length; i++)
					stateInfoBlocks[i] = null;
			}

			// free up the header of each column and remove the column
			cleanUpTable();
			
			// uninstall the table UIs
			if (table != null)
			{
				table.getUI().uninstallUI(table);
				table.setTableHeader(null);
				table.removeAll();
			}

			if (table2 != null)
			{
				table2.getUI().uninstallUI(table2);
				table2.setTableHeader(null);
				table2.removeAll();				
			}

			tableHeader = null;
			table = null;
			table2 = null;
			tableModelAdapter = null;
			lockedTableModelAdapter = null;
			sortFilter = null;
			columnChange = null;
			cellEditor = null;
			lockedColumnChange = null;
			buttonMargin = null;
			lastAttributeSelected = null;
			scrollPane = null;
			lockedTableScrollPane = null;
	        selectedCell = null;
	        colSizeChangeListener = null;
	        scrollBarArrowListener = null;
	        lockedTableViewportSizer = null;
	        lockedColumnSizeChangeListener = null;
	        
	        if(validFunctors != null) {
	        	validFunctors.clear();
	        	validFunctors = null;
	        }

			clearClipboard();
		}

		private void removeTableListeners() {
			// Removes the main table's listeners and releases the ToolTipTable's references to
			// this adapter.
			if(table != null) {
				if(columnOrderListener != null) {
					table.getColumnModel().removeColumnModelListener(columnOrderListener);
					columnOrderListener = null;
				}
				if(attrSelectListener != null) table.removeMouseListener(attrSelectListener);
				if(selectMouseListener != null) table.removeMouseListener(selectMouseListener);
				if(cursoredObjectMouseListener != null) table.removeMouseListener(cursoredObjectMouseListener);
				if(selectKeyListener != null) table.removeKeyListener(selectKeyListener);
				if(rowCursorMotionListener != null) table.removeMouseMotionListener(rowCursorMotionListener);
				if(rowCursorListener != null) table.removeMouseListener(rowCursorListener);
				((TableAdapter.ToolTipTable) table).cleanup();
			}
		}

		private void removeLockedTableListeners() {
			if(table2 != null) {
				if(attrSelectListener != null) table2.removeMouseListener(attrSelectListener);
				if(editStopListener != null)table2.removeMouseListener(editStopListener);
				if(isColumnLockingSupported()) {
					if(columnLockListener != null) {
						JTableHeader jth = table2.getTableHeader();
						if(jth != null)
							jth.removeMouseListener(columnLockListener);
					}
				}
				if(selectKeyListener != null) table2.removeKeyListener(selectKeyListener);
				if(selectMouseListener != null) table2.removeMouseListener(selectMouseListener);
				// mouseListener comes from the base class; setRowHeader adds it to table2.
				if(mouseListener != null) table2.removeMouseListener(mouseListener);
				if(cursoredObjectMouseListener != null) table2.removeMouseListener(cursoredObjectMouseListener);
				if(rowCursorMotionListener != null) table2.removeMouseMotionListener(rowCursorMotionListener);
				if(rowCursorListener != null) table2.removeMouseListener(rowCursorListener);
				((TableAdapter.ToolTipTable) table2).cleanup();
			}
		}
		
		/**
		 * Adds listeners to component.
		 */
		public void registerComponentListeners() {
			// The cursored object listener goes on the table and on the layout component, which is
			// the base pane once that exists.
			table.addMouseListener(cursoredObjectMouseListener);
			((Component) getLayoutComponent()).addMouseListener(cursoredObjectMouseListener);

			super.registerComponentListeners();
			if ( basePane != null) basePane.registerComponentListeners();
		}

		/**
		 * Removes listeners from component.
		 */
		public void deregisterComponentListeners() {
			if (table != null && cursoredObjectMouseListener != null) table.removeMouseListener(cursoredObjectMouseListener);
			if (cursoredObjectMouseListener != null)((Component) getLayoutComponent()).removeMouseListener(cursoredObjectMouseListener);

			super.deregisterComponentListeners();
			if ( basePane != null) basePane.deregisterComponentListeners();
		}


    protected void tableHeader_mouseMoved(MouseEvent e) {

        // Picks the header tool tip by what is under the mouse: the threshold glyph, another glyph
        // such as the sort glyph, or the attribute's stored tip in "-16016B", or none.
        ToolTipHeader header = (ToolTipHeader)e.getSource();
        JTable table = header.getTable();
        TableColumnModel columnModel = table.getColumnModel();

        if (table.getModel() instanceof TableModelAdapter) {
            TableModelAdapter model = (TableModelAdapter)table.getModel();

            int col = columnModel.getColumnIndexAtX(e.getX() );

            if (col >= 0) {
                TableColumn tcol0 = columnModel.getColumn(col);
                Object tcolData = model.getTable().getColumn(tcol0.getModelIndex());

                if (tcolData instanceof Attribute) {

                    JLabel label = (JLabel)tcol0.getHeaderRenderer();
                    Dimension dim = label.getPreferredSize();

                    Rectangle rect = header.getHeaderRect(col);

                    int halfWidth = rect.width / 2;
                    int halfHeight = rect.height / 2;
                    AugmentedImageIcon icon = (AugmentedImageIcon)label.getIcon();
                    if (icon != null) {
                        dim.height = label.getIcon().getIconHeight();
                    }
                    // The label's preferred size, with the icon height as height when there is an
                    // icon, is centred in the header cell. Example: a cell at x 200, 100 wide and
                    // 20 high, and a 60 by 16 label give a test rectangle at x 220, y 2, 60 by 16.
                    boolean overGlyph = FW_Utility.pointOverLabelImage(label,
                        new Rectangle(rect.x + halfWidth - (dim.width / 2),
                        halfHeight - (dim.height / 2),
                        dim.width, dim.height),
                            e.getPoint() );

                    boolean overThresholdGlyph = false;
                    if ((overGlyph) && (icon != null)) {
                        Object data = icon.getData();
                        if ( (data != null) && (((String)data).equals("*THRESH*")) ) {
                            overThresholdGlyph = true;
                        }
                    }

                    if (overThresholdGlyph) {
                        label.setToolTipText(bundle.getString("KFWa0003"));
                    } else if (overGlyph) {
                        label.setToolTipText(bundle.getString("KFWa0004"));
                    } else {
                        String attributeDisplayName = (String)((Attribute)tcolData).getProperty("-16016B");
                        if (attributeDisplayName != null) {
                            label.setToolTipText(attributeDisplayName);
                        } else {
                            label.setToolTipText(null);
                        }
                    }
                }
            }
        }
    }

    protected void tableHeader_mouseClicked(MouseEvent e)
    {
        // A left click on either header steps that column's sort and reruns
        // updateComponentFromModel with the new filter. The glyph test matches
        // tableHeader_mouseMoved, and only a glyph tagged *THRESH* makes it a threshold sort.
        if ( (SwingUtilities.isLeftMouseButton(e)) ) {
            JTable itable = null;

            boolean isPrimaryTable = (e.getSource() == table.getTableHeader());

            if (isPrimaryTable) {
                itable = table;
            } else {
                itable = table2;
            }

            TableColumn tcol0 = null;
            int col = itable.getColumnModel().getColumnIndexAtX(e.getX());

            if (col >= 0) {
                Rectangle rect = itable.getTableHeader().getHeaderRect(col);
                int halfWidth = rect.width / 2;
                int halfHeight = rect.height / 2;

                tcol0 = itable.getColumnModel().getColumn(col);

                MultiLabel label = (MultiLabel)tcol0.getHeaderRenderer();
                if (label != null) {
                    Dimension dim = label.getPreferredSize();
                    AugmentedImageIcon icon = (AugmentedImageIcon)label.getIcon();
                    if (icon != null) {
                        dim.height = label.getIcon().getIconHeight();
                    }

                    // Only a click on the threshold glyph counts as a threshold sort
                    boolean thresholdGlyphClicked = FW_Utility.pointOverLabelImage(label,
                        new Rectangle(rect.x + halfWidth - (dim.width / 2),
                        halfHeight - (dim.height / 2),
                        dim.width, dim.height),
                            e.getPoint() );

                    if (thresholdGlyphClicked) {
                        Object data = icon.getData();
                        if ( (data == null) || (!((String)data).equals("*THRESH*")) ) {
                            thresholdGlyphClicked = false;
                        }
                    }

                    try {
                        UIFeedbackMgr.setForegroundBusy((java.awt.Component) getComponent(), true, true, false);

                        // The current step is read from the filter only when it belongs to this
                        // column, a threshold sort matching through thresholdSortColumnId; any
                        // other column, or an *UNSORTED* filter, starts from 0.
                        int sortSequence = 0;
                        Object columnId = tcol0.getIdentifier();
                        thresholdSort = thresholdGlyphClicked;
                        if (sortFilter != null) {
                            if (sortFilter.getId().equals("*UNSORTED*")) {
                                sortSequence = 0;
                            } else {
                                Object identifier = columnId;
                                if (identifier.equals(thresholdSortColumnId)) {
                                    identifier = "*THRESH*";
                                }
                                if (sortFilter.getId().equals( identifier )) {
                                    sortSequence = sortFilter.getSequence();
                                } else {
                                    sortSequence = 0;
                                }
                            }
                        }
                        // Advance the sort sequence: 0 unsorted, 1 ascending, 2 descending
                        switch (sortSequence) {
                            // Plain clicks cycle ascending, descending, unsorted; threshold glyph
                            // clicks cycle descending, ascending, unsorted, so the first click
                            // puts the most severe rows on top.
                            case 0:
                                if (thresholdGlyphClicked) {
                                    sortSequence = 2;
                                    currentSortGlyph = _descend;
                                } else {
                                    sortSequence = 1;
                                    currentSortGlyph = _ascend;
                                }
                                break;
                            case 1:
                                if (thresholdGlyphClicked) {
                                    sortSequence = 0;
                                    currentSortGlyph = null;
                                } else {
                                    sortSequence = 2;
                                    currentSortGlyph = _descend;
                                }
                                break;
                            case 2:
                                if (thresholdGlyphClicked) {
                                    sortSequence = 1;
                                    currentSortGlyph = _ascend;
                                } else {
                                    sortSequence = 0;
                                    currentSortGlyph = null;
                                }
                                break;
                        }
                        if (sortSequence == 0) {
                            sortFilter = new SortFilter("*UNSORTED*", 1);
                        } else {
                            if (thresholdGlyphClicked) {
                                    sortFilter = new SortFilter("*THRESH*", sortSequence);
                                    thresholdSortColumnId = columnId;
                            } else {
                                sortFilter = new SortFilter(columnId, sortSequence);
                                thresholdSortColumnId = null;
                            }
                        }


                        // The new filter is stored as a fresh PropertySet under "-4059E", which
                        // updateComponentFromState reads back.
                        if (canSortBePersisted()) {
                            MutablePBased tableState = getState();
                            if (tableState != null) {
                                MutablePBased uiState = (MutablePBased)tableState.getProperty("-4050");
                                if (uiState == null){
                                    uiState = new PropertySet();
                                    tableState.putProperty("-4050", uiState);
                                }

                                // Replace the stored sort filter in the table's UI state.
                                MutablePBased sortFilterProp = new PropertySet();
                                sortFilterProp.putProperty("SORTFILTER", sortFilter);
                                if (thresholdSortColumnId != null)
                                    sortFilterProp.putProperty("SORTTHRESH", thresholdSortColumnId);

                                uiState.putProperty("-4059E", sortFilterProp);
                            }
                        }

                        // Reruns the whole update, which sorts, rebuilds and re-adorns the
                        // headers.
                        updateComponentFromModel();

                    } catch (Exception ex) {
                        // a failed sort leaves the table as it is
                    } finally {
                        // The busy state is refreshed in finally, also when the sort fails.
                        UIFeedbackMgr.refreshForegroundBusy((java.awt.Component) getComponent(), true);
                    }
                }
            }
        }
    }

    final public void sortCanBePersisted(boolean b) {
        persistSort = b;
    }

    final public boolean canSortBePersisted() {
        return persistSort;
    }

    public boolean isSortable() {
        boolean sortEnabled = false;
        if (sortMouseListener != null) {
            sortEnabled = true;
        }
        return sortEnabled;
    }

    /**
     * Does nothing until table exists. Listeners are created once and reused. The click listener
     * is added to and removed from the locked header too, when there is one.
     */
    public void setSortable(boolean b) {

        if (table != null) {
            ToolTipHeader header = (ToolTipHeader)table.getTableHeader();

            if (b) {
                if (sortMouseListener == null) {
                    sortMouseListener = new MouseListener()
                    {
                        public void mouseReleased(MouseEvent e) {
                        }

                        public void mousePressed(MouseEvent e) {
                        }

                        public void mouseExited(MouseEvent e) {
                        }

                        public void mouseEntered(MouseEvent e) {
                        }

                        public void mouseClicked(MouseEvent e) {
                            tableHeader_mouseClicked(e);
                        }
                    };
                }

                // Removing before adding keeps one copy per header even when sorting is enabled
                // twice; the locked header gets only the click listener, not the motion listener.
                header.removeMouseListener(sortMouseListener);
                header.addMouseListener(sortMouseListener);
                if (table2 != null) {
                    table2.getTableHeader().removeMouseListener(sortMouseListener);
                    table2.getTableHeader().addMouseListener(sortMouseListener);
                }
                if (sortMouseMotionListener == null) {
                    sortMouseMotionListener = new MouseMotionListener()
                    {
                        public void mouseMoved(MouseEvent e) {
                            tableHeader_mouseMoved(e);
                        }

                        public void mouseDragged(MouseEvent e) {
                        }
                    };
                }
                header.removeMouseMotionListener(sortMouseMotionListener);
                header.addMouseMotionListener(sortMouseMotionListener);

            } else {
                if (sortMouseListener != null) {
                    header.removeMouseListener(sortMouseListener);
                    if (table2 != null) table2.getTableHeader().removeMouseListener(sortMouseListener);
                    sortMouseListener = null;
                }
                if (sortMouseMotionListener != null) {
                    header.removeMouseMotionListener(sortMouseMotionListener);
                    sortMouseMotionListener = null;
                }
            }
        }
    }

    public void addTableSelectionListener(TableSelectionListener listener) {
        listenerList.add(TableSelectionListener.class, listener);
    }

    public void removeTableSelectionListener(TableSelectionListener listener) {
        listenerList.remove(TableSelectionListener.class, listener);
    }

    public void addAttributeSelectionListener(AttributeSelectionListener listener) {
        listenerList.add(AttributeSelectionListener.class, listener);
    }

    public void removeAttributeSelectionListener(AttributeSelectionListener listener) {
        listenerList.remove(AttributeSelectionListener.class, listener);
    }

    /**
     * Pairs in the listener array are (class, listener), walked from the end. The first argument is
     * the kind (0 row, 1 column). An event object is created for a kind and reused while calls keep
     * that kind, changing only its selection. Listeners must not keep it.
     */
    protected void fireTableSelectionListener(int kind, int selection) {

        Object[] temp = listenerList.getListenerList();
        TableSelectionListener listener;

        for (int i = temp.length - 2; i >= 0; i -= 2) {
            if (temp[i] == TableSelectionListener.class) {
                listener = (TableSelectionListener)temp[i + 1];
                if (tableSelectEvent == null || tableSelectEvent.getKind() != kind) {
                    tableSelectEvent = new TableSelectionEvent(table, kind);
                }
                tableSelectEvent.setSelection(selection);
                listener.rowOrColumnSelected(tableSelectEvent);
            }
        }
    }

    protected void fireAttributeListener(Attribute attr, int clickCount) {

        // A new event is built for each call and shared by every attribute listener; listeners are
        // called in reverse order of registration.
        Object[] temp = listenerList.getListenerList();
        AttributeSelectionListener listener;

        AttributeSelectionEvent event = new AttributeSelectionEvent(attr, clickCount);

        for (int i = temp.length - 2; i >= 0; i -= 2) {
            if (temp[i] == AttributeSelectionListener.class) {
                listener = (AttributeSelectionListener)temp[i + 1];
                listener.attributeSelected(event);
            }
        }
    }

    public void setRowSelectionAllowed(boolean b) {

        // Sets only the JTable flags; the adapter's rowSelectionAllowed field and its listeners
        // stay as they are.
        if (table != null) {
            table.setRowSelectionAllowed(b);
        }
        if (table2 != null) {
            table2.setRowSelectionAllowed(b);
        }
    }

    public void setColumnSelectionAllowed(boolean b) {

        if (table != null) {
            table.setColumnSelectionAllowed(b);
        }
        if (table2 != null) {
            table2.setColumnSelectionAllowed(b);
        }
    }

    public void enableColumnSelection() {

        // Only for editable adapters. The main table selects one column at a time and the
        // selection listeners go on the header, and on the table unless row selection has already
        // put them there, so a press is handled once.
        if (isEditable()) {

            if (tableHeader == null) {
                tableHeader = (TableAdapter.ToolTipHeader)table.getTableHeader();
            }

            table.setColumnSelectionAllowed(true);
            table.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            if (selectMouseListener == null) {
                selectMouseListener = new SelectionMouseListener();
            }
            if (selectKeyListener == null) {
                selectKeyListener = new SelectionKeyListener();
            }

            if (rowSelectionAllowed == false) {
                table.addMouseListener(selectMouseListener);
                table.addKeyListener(selectKeyListener);
            }
            tableHeader.addMouseListener(selectMouseListener);
            tableHeader.addKeyListener(selectKeyListener);

            columnSelectionAllowed = true;
        }
    }

    public void setRowHeader(JScrollPane scrollPane, int type, boolean rowSelectsAllowed)
    {
        // Builds the row header for the main model's current row count.
        setRowHeader(scrollPane, type, rowSelectsAllowed, table.getModel().getRowCount());
    }

    public void setRowHeader(JScrollPane scrollPane, int type, boolean rowSelectsAllowed, int rows)
    {

        // Builds table2 from scratch: a one-column PBasedTable of TableRowHeader cells, one per
        // row, wrapped in lockedTableModelAdapter and shown as the scroll pane's row header view.
        // Any previous table2 is cleared and its UI uninstalled first, so its locked columns are
        // gone and must be locked again; updateComponentFromModel does so from "-4059D".
        PBasedTable headerTable = null;
        PBasedArray rowData = null;
        int currentWidth;
        Icon icon = null;
        String tip = null;

        rowHeaderType = type;

        int overallWidth = 0;

        if (table == null) {
            table = (TableAdapter.ToolTipTable)getTableComponent();
        }
        headerTable = new PBasedTable();
        JButton button = new JButton();
        // The default width fits four '8' digits plus 5 pixels. Example: an '8' 7 pixels wide
        // gives 33. An IMAGE_HEADER widens it to the icon width plus 2 when that is larger.
        overallWidth = 4 * button.getFontMetrics(button.getFont()).charWidth('8') + 5;

        PBasedModel headerColumn = new PBasedModel("RowHeaderColumn", "", "");
        headerColumn.putProperty("-16005", new Long(4));
        headerColumn.putProperty("-16002", "LockedTable");
        headerColumn.putProperty("-16003","HeaderColumn");
        if (rowHeaderType == NO_HEADER) {
            headerColumn.putProperty("-16026", true);
        }

        Attribute attr = null;
        // The column is an Attribute built from the model when that works, or else the plain
        // model.
        try {
            attr = new Attribute(headerColumn);
            headerTable.addColumn(attr);
        } catch (Exception ex) {
            headerTable.addColumn(headerColumn);
        }

        for (int i = 0; i < rows; i++) {
            rowData = new PBasedArray();

            TableRowHeader header = null;

            if (rowHeaderType == IMAGE_HEADER) {

                icon = getRowHeaderIcon();

                if (icon != null) {
                    currentWidth = icon.getIconWidth() + 2;
                    if (currentWidth > overallWidth) {
                        overallWidth = currentWidth;
                    }
                    header = new TableRowHeader(this, icon);
                } else {
                    header = new TableRowHeader(this, "");
                }

            } else {
                if (rowHeaderType == NUMBERED_HEADER) {
                    header = new TableRowHeader(this, Integer.toString(i + 1));
                } else {
                    header = new TableRowHeader(this, "");
                    String headerText = getRowHeaderText(i);
                    if (headerText != null) {
                        header.setText(headerText);
                    }
                }
            }

            // Per-row settings from "-5500" override the defaults: enabled state, icon and tool
            // tip, with the array's shared tip for rows without their own.
            Boolean enabled = isRowHeaderEnabled(i);
            if (enabled != null) {
                header.setEnabled(enabled.booleanValue());
            }
            icon = getRowHeaderIcon(i);
            if (icon != null) {
                header.setIcon(icon);
            }

            tip = getRowHeaderToolTipText(i);
            if (tip != null) {
                header.setToolTipText(tip);
            } else {
                header.setToolTipText(getRowHeaderToolTipText());
            }

            rowData.add(header);
            headerTable.addRow(rowData);
        }

         // The adapter is reused like tableModelAdapter and made editable.
         if (lockedTableModelAdapter == null) {
            lockedTableModelAdapter = new TableModelAdapter(headerTable);
        } else {
            lockedTableModelAdapter.cleanup();
            lockedTableModelAdapter.init(headerTable);
        }
        lockedTableModelAdapter.setEditable(true);

        // Detach and dispose of any previous locked table.
        if (table2 != null) {
            clearLockedTable();
            if (table2.getUI() != null) {
                try {
                    table2.getUI().uninstallUI(table2);
                } catch (Exception e) {
                }
            }
            table2.setTableHeader(null);
            table2.removeAll();
        }

        // The new table2 becomes the locked table in setLockedTable, which also names it and
        // stores the scroll pane.
        table2 = new TableAdapter.ToolTipTable(this, lockedTableModelAdapter);
        ((ToolTipTable)table2).setTableAdapter(this);
        table2.setMinimumSize(new Dimension(0, 0));

        prepTable(table2);

        table2.addMouseListener(editStopListener);
        table2.addMouseListener(mouseListener);
        table2.addMouseListener(cursoredObjectMouseListener);

        if (rowCursorMotionListener != null) {
            table2.addMouseMotionListener(rowCursorMotionListener);
        }
        if (rowCursorListener != null) {
            table2.addMouseListener(rowCursorListener);
        }

        setLockedTable(scrollPane, table2);

        if ( (rowSelectsAllowed) && (rowHeaderType != NO_HEADER) ) {
            enableRowSelection(scrollPane);
        }

        // The row header column gets a renderer with filter and threshold display switched off,
        // and a fixed width users cannot resize.
        if (rowHeaderType != NO_HEADER) {
            TableColumn tcol0 = table2.getColumnModel().getColumn(0);

            PredicateCellRenderer renderer = new PredicateCellRenderer(table2);
            renderer.setIsFilter(false);
            renderer.setIsThreshold(false);
            renderer.setIsThresholdAware(isThresholdAware());
            tcol0.setCellRenderer(renderer);

            tcol0.setWidth(overallWidth);
            tcol0.setPreferredWidth(overallWidth);
            tcol0.setResizable(false);
            tcol0.setHeaderValue("");
        }

        table2.setTableHeader(new ToolTipHeader(this, table2.getColumnModel()));
        table2.getTableHeader().setResizingAllowed(false);
        table2.getTableHeader().setReorderingAllowed(false);

        ToolTipHeader th = (ToolTipHeader)table2.getTableHeader();

        if (isColumnLockingSupported()) {
            th.addMouseListener(columnLockListener);
        }

        if (isSortable()) {
            th.addMouseListener(sortMouseListener);
        }

        // The row header view takes table2's full preferred width so none of its columns is
        // clipped.
        table2.setPreferredScrollableViewportSize(table2.getPreferredSize());
        lockedTableScrollPane.setRowHeaderView(table2);
        lockedTableScrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, table2.getTableHeader());

    }


    
	public void enableRowSelection(JScrollPane sPane)
	{
		// enable row selection if table is editable
		if(isEditable())
		{
			// Only for editable adapters. With table2 present both tables get the same selection
			// mode, lose any selection and get the selection listeners, the main table only when
			// column selection has not already attached them. Without table2 it builds a numbered
			// row header with selection, which calls back here once table2 exists.
			int maxRowPos = table.getRowCount() - 1;

			if (table2 != null)
			{
                table2.setRowSelectionAllowed(true);
                if(isMultipleRowSelectionAllowed())
                {
                    table2.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                }
                else
                {
                    table2.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                }
                if (maxRowPos >= 0)
                {
                    // The main table's row count is used for both tables, since they show the same
                    // rows.
                    table2.removeRowSelectionInterval(0,maxRowPos);
                }
                if (selectMouseListener == null)
				{
					selectMouseListener = new SelectionMouseListener();
				}
				if (selectKeyListener == null)
				{
					selectKeyListener = new SelectionKeyListener();
				}
                table2.addMouseListener(selectMouseListener);
				table2.addKeyListener(selectKeyListener);

				
				table.setRowSelectionAllowed(true);
                if(isMultipleRowSelectionAllowed())
                {
                    table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                }
                else
                {
                    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                }
                if (maxRowPos >= 0)
                {
                    table.removeRowSelectionInterval(0,maxRowPos);
                }

				if (!columnSelectionAllowed)
				{
					table.addMouseListener(selectMouseListener);
					table.addKeyListener(selectKeyListener);
				}
                rowSelectionAllowed = true;
            }
            else
            {
				setRowHeader(sPane, NUMBERED_HEADER, true);
			}
		}
	}

	/**
	 * Special treatment for Row Selection of a TABLE - when a new object is selected we
	 * should also set the selected row to -1 (nothing).
	 * @param aPModel - the new selection
	 */
	public void setCursoredObject(Object aPModel)
	{
		super.setCursoredObject(aPModel);

		if(aPModel == null)
		{
			this.selectedRow = -1;
		}

		if(table != null)
		{
			table.repaint();
		}
	}

    public void setMultipleRowSelectionAllowed(boolean multipleRowSelectionAllowed)
    {
        this.multipleRowSelectionAllowed = multipleRowSelectionAllowed;
    }

	/**
	 * Override the view method of PresentationAdapter to know if
	 * the Object passed is the Object same as the one selected.
	 * The object passed should be a row index (Integer) of a table.
	 * @param anObject Object to check if selected
	 * @return boolean indicating if object is the same as the one in the selected row
	 */
	public boolean isCursoredObject(Object anObject)
	{
		boolean found = false;

		if (anObject instanceof Integer) // Table row index
		{
			found = ((Integer) anObject).intValue() == this.selectedRow;
		}
		return found;
	}
    
	
    // A click in column 0 of a locked table is a click on the row header
	protected boolean isRowHeaderClick(MouseEvent me)
	{
		boolean rowHeaderClick = false;
		ToolTipTable rtable;

		Component compo = me.getComponent();
		if (compo instanceof  ToolTipTable)
		{
			rtable = (ToolTipTable)compo;
			if (rtable != null && isTableLocked(rtable))
			{
				if (rtable.getColumnModel().getColumnIndexAtX(me.getX()) == 0)
				{
					rowHeaderClick = true;
				}
				else
				{
					rowHeaderClick = false;
				}
			}
		}
		return rowHeaderClick;
	}

    /**
	 * Retrieve the InRowHeader attribute
	 * @return boolean indicatiing if the mouse cursor is over or last known position of the mouse
	 */
	protected boolean isOverRowHeader() {
		return this.inRowHeader;
	}

	protected boolean isOverColumnHeader() {
		return this.inColumnHeader;
	}

	// Called internally to select a row
	public void setRowSelection(int row, boolean selected)
	{
		// Does nothing until table2 exists. Selecting puts the same single row on both tables;
		// unselecting removes only the first selected row of each table, so in multiple selection
		// mode other selected rows stay, and the row argument is then ignored.
		if (table != null && table2 != null)
		{
			// Select a valid row
			if (selected && row != -1)
			{
				table.setRowSelectionInterval(row, row);
                table2.setRowSelectionInterval(row, row);
				this.selectedRow = row;
			}
			else // Unselect any row
			{
				int selId = table.getSelectedRow();
				if (selId >= 0)
				{
					table.removeRowSelectionInterval(selId, selId);
				}
                selId = table2.getSelectedRow();
                if (selId >= 0)
                {
                    table2.removeRowSelectionInterval(selId, selId);
                }
                this.selectedRow = -1;
			}
		}
	}

	// Called internally to select a column
	public void setColumnSelection(int col, boolean selected)
	{
		// Selection only touches the main table; unselecting also clears table2's first selected
		// column, and the col argument is then ignored.
		if (table != null)
		{
			// Select a valid column
			if (selected && col != -1)
			{
				table.setColumnSelectionInterval(col, col);
				this.selectedColumn = col;
			}
			else // Unselect any column
			{
				int selId = table.getSelectedColumn();
				if (selId >= 0)
				{
					table.removeColumnSelectionInterval(selId, selId);
				}

                if (table2 != null)
                {
                    selId = table2.getSelectedColumn();
                    if (selId >= 0)
                    {
                        table2.removeColumnSelectionInterval(selId, selId);
                    }
                }
                this.selectedColumn = -1;
			}
		}
	}

	private int getColumnAtX(int xLoc)
	{
		int col = -1;
		if (table != null)
		{
			col = table.getColumnModel().getColumnIndexAtX(xLoc);
		}
		return col;
	}
	
	public void stopCellEditing()
	{
		// Stops the editor set on the editing column of each table, when a cell of that table is
		// being edited.
		int row = table.getEditingRow();
		int col = table.getEditingColumn();
		TableColumn tc = null;
		TableCellEditor ce = null;

		if (col >=0 && row >=0)
		{
			tc = table.getColumnModel().getColumn(col);
			if (tc != null)
			{
				ce = tc.getCellEditor();
				if (ce != null)
				{
					ce.stopCellEditing();
				}
			}
		}
		if (table2 != null)
		{
			row = table2.getEditingRow();
			col = table2.getEditingColumn();
            if (col >=0 && row >=0)
            {
			    tc = table2.getColumnModel().getColumn(col);
			    if (tc != null)
			    {
				    ce = tc.getCellEditor();
				    if (ce != null)
				    {
					    ce.stopCellEditing();
				    }
			    }
            }
        }
		tc = null;
		ce = null;
    }
    
    public void buildPopup(MenuDefinition popup, ActionDispatcher dispatcher, AdapterInputEvent source)
    {
        // Actions are collected in actionList for cleanup. A right click on a locked row header
        // with a "TBLROW" anchor gets only links and anchor actions; a read-only adapter outside
        // multiple selection gets only base actions; otherwise six edit actions follow, enabled by
        // where the click landed.
        if(actionList == null)
        {
            actionList = new Vector();
        }
        if(source.getEvent() instanceof MouseEvent)
        {
            Object o = source.getSource();
            if(o != null && o instanceof TableAdapter)
            {
                MouseEvent me = (MouseEvent)source.getEvent();
                Object o2 = me.getSource();
                if(o2 != null && o2 instanceof JTable)
                {
                    clickTable = (JTable) ((MouseEvent)source.getEvent()).getSource();
                }
                else
                {
                    clickTable = this.table;
                }
                
                int curRow;
                int curCol;
                boolean cellSelected;
                // check to make sure the click is not on a row header if this is a locked table - TBLROW is valid
                if(!isRowHeaderClick(me) && !inColumnHeader)
                {
                    if(multipleRowSelectionAllowed)
                    {
                        //only allow context menu's on selected rows in multi selection mode
                        boolean menuOperationAllowed=false;//flag which indiactes if user has right clicked on a selected row or another
                        // The clicked row counts as selected when its row object equals the table
                        // row at one of the selected indexes; then the base actions apply to all
                        // selected rows.
                        int[] rowIndices=clickTable.getSelectedRows();
                        TableModel tm=clickTable.getModel();
                        PBasedTable pt = null;
                        TableModelAdapter tma=null;
                        Object r=null;
                        Object o1=null,obj=null;
                        if(tm!=null)
                        {
                            if((tm instanceof TableModelAdapter))
                            {
                                menuOperationAllowed=true;
                                tma=(TableModelAdapter)clickTable.getModel();
                            }
                        }
                        if(menuOperationAllowed)
                        {
                            //get the row on the table on which the cursor is
                            pt=tma.getTable();
                            o1=this.getObjectUnderMouse(((MouseEvent)source.getEvent()).getX(),((MouseEvent)source.getEvent()).getY());
                            obj=null;
                            if(o1 instanceof PBasedTable.Row)
                            {
                                obj=((PBasedTable.Row)o1).getObject();
                            }
                            menuOperationAllowed=false;
                            if(obj!=null)
                            {
                                for(int i=0;i<rowIndices.length;i++)
                                {
                                    r=null;
                                    r=pt.at(rowIndices[i]);//get the rows from the selected indices
                                    if(r.equals(obj))
                                    {
                                        menuOperationAllowed=true;
                                        break;
                                    }
                                }
                            }
                        }
                        if(menuOperationAllowed)
                        {   //user has rt clicked on a selected row
                            super.buildPopup(popup, dispatcher, source, (candle.kjr.util.Typed[])getSelectedObjects());
                        }
                        else
                        {   //user has rt clicked but not on the selected rows
                            super.buildPopup(popup, dispatcher, source);
                        }
                    }
                    else
                    {
                        if(!this.isEditable())
                        {
                            super.buildPopup(popup, dispatcher, source);
                            return;
                        }
                    }    
                    // For data cell clicks the cell comes from selectedCell and rowSelected and
                    // cellSelected are false, so only supportsExtendedEdit can enable cell
                    // actions.
                    curRow = ((Integer)this.selectedCell.first).intValue();
                    curCol = ((Integer)this.selectedCell.second).intValue();
                    rowSelected = false;
                    cellSelected = false;
                }
                else
                {
                    // Only a row header click reaches this branch together with a column header
                    // click; the link anchor case returns before any edit action is added.
                    if(isRowHeaderClick(me) && getLinkAnchor("TBLROW") != null)
                    {
                        buildLinksMenu(popup, dispatcher);
                        if(!popup.isEmpty())
                        {
                            popup.addSeparator();
                        }
                        PropertySet tempPropMgr = new PropertySet();
                        tempPropMgr.putProperty("-1021A", "kfw.LinkAnchor");
                        candle.fw.pres.ObjectTypeMgr.addObjectActions(getActionContext(), popup, dispatcher, tempPropMgr, false);
                        return;
                    }
                    curRow = -1;
                    curCol = -1;
                    if(!this.isEditable())
                    {
                        super.buildPopup(popup, dispatcher, source);
                        rowSelected = false;
                        return;
                    }
                    // A press on a ToolTipTable here is a row header click: rowIsSelected records
                    // the row in popUpAtRowCol and tells whether it is the selected row; otherwise
                    // the click was on a column header and columnIsSelected records the column.
                    if(me.getComponent() instanceof ToolTipTable)
                    {
                        cellSelected = this.rowIsSelected(me);
                        rowSelected = true;
                    }
                    else
                    {
                        cellSelected = this.columnIsSelected(me);
                        rowSelected = false;
                    }
                }
                // Cut, and delete of a row, are disabled when the table has a single row.
                boolean hasOneRowOnly = false;
                if(clickTable.getRowCount() == 1)
                {
                    hasOneRowOnly = true;
                }
                
                // Example: a right click on the selected row's header of a 3-row table gives
                // cellSelected, rowSelected and inRowHeader true, so cut, copy, insert, delete and
                // clear are enabled and paste only with a row on the clipboard.
                ActionAdapter cutAction = new ActionAdapter(dispatcher, TABLE_CUT, new ResourceGroup("CUT"));
                popup.addAction(TABLE_CUT);
                cutAction.setEnabled(((!inColumnHeader) && ((cellSelected && rowSelected) || (!inRowHeader && supportsExtendedEdit(clickTable, curRow, curCol)))) && !hasOneRowOnly);
                dispatcher.addAction(cutAction);
                actionList.addElement(cutAction);

                ActionAdapter copyAction = new ActionAdapter(dispatcher, TABLE_COPY, new ResourceGroup("COPY"));
                popup.addAction(TABLE_COPY);
                copyAction.setEnabled(((!inColumnHeader) && ((cellSelected && rowSelected) || (!inRowHeader && supportsExtendedEdit(clickTable, curRow, curCol)))));
                dispatcher.addAction(copyAction);
                actionList.addElement(copyAction);

                ActionAdapter pasteAction = new ActionAdapter(dispatcher, TABLE_PASTE, new ResourceGroup("PASTE"));
                popup.addAction(TABLE_PASTE);
                pasteAction.setEnabled(((!inColumnHeader) && rowSelected && dataIsOnClipboard(ROW_DATA)) || (!inRowHeader && dataIsOnClipboard(CELL_DATA) && supportsExtendedEdit(clickTable, curRow, curCol)));
                dispatcher.addAction(pasteAction);
                actionList.addElement(pasteAction);

                popup.addSeparator();

                ActionAdapter insertAction = new ActionAdapter(dispatcher, TABLE_INSERT, new ResourceGroup("INSERT"));
                popup.addAction(TABLE_INSERT);
                insertAction.setEnabled(cellSelected && inRowHeader);
                dispatcher.addAction(insertAction);
                actionList.addElement(insertAction);

                ActionAdapter deleteAction = new ActionAdapter(dispatcher, TABLE_DELETE, new ResourceGroup("DELETE"));
                deleteAction.setEnabled(inColumnHeader || (cellSelected && inRowHeader && !hasOneRowOnly));
                popup.addAction(TABLE_DELETE);
                dispatcher.addAction(deleteAction);
                actionList.addElement(deleteAction);

                ActionAdapter clearAction = new ActionAdapter(dispatcher, TABLE_CLEAR, new ResourceGroup("CLEAR"));
                clearAction.setEnabled(cellSelected || (!inRowHeader && supportsExtendedEdit(clickTable, curRow, curCol)));
                popup.addAction(TABLE_CLEAR);
                dispatcher.addAction(clearAction);
                actionList.addElement(clearAction);
            }
            else 
            {
                return;
            }
        }
    }
    
    // helper method to return an object array that consists of the objects corresponding to the rows selected
    //in Multi Selection mode
    public Object[] getSelectedObjects()
    {
        // Wraps each selected row of the main table's displayed table in a PBasedTable.Row, in
        // selection order; the array's element type is Typed, as buildPopup's cast needs.
        PBasedTable pt=null;
        Object[] objs=null;
        pt = ((TableModelAdapter)table.getModel()).getTable();
        int[] rowIndices=table.getSelectedRows();
        objs=new candle.kjr.util.Typed[rowIndices.length];
        
        for(int i=0;i<rowIndices.length;i++)
        {
            //get the rows from the selected indices
            objs[i]= new PBasedTable.Row(pt, pt.getRow(rowIndices[i]));
        }
        pt=null;
        return objs;
    }
    
    public ToolBarAdapter buildToolBar()
	{
		if(requestHelper != null)
		{
			toolBar = requestHelper.buildToolBar();
		}
		return toolBar;
	}

	public void actionPerformed(ActionAdapterEvent e)
	{
		boolean select = true;
		switch(e.getAction())
		{
		  // Cut is a copy followed, when the copy succeeded, by a clear of the cell or a delete of
		  // the row; cell actions work on selectedCell, row actions on popUpAtRowCol.
		  case TABLE_CUT:
			if (!inRowHeader)
			{
				cellToClipboard(selectedCell);
				if (dataIsOnClipboard(CELL_DATA))
					clearTableCell(selectedCell);
			}
			else if (rowSelected)
			{
				tableRowToClipboard();
				if (dataIsOnClipboard(ROW_DATA))
					deleteTableRow();
			}
			break;

		  // Copy, paste and clear act on selectedCell unless the popup was raised in the row
		  // header; then they act on row popUpAtRowCol, but only when rowSelected.
		  case TABLE_COPY:
			if (!inRowHeader)
			{
				cellToClipboard(selectedCell);
			}
			else if (rowSelected)
			{
				tableRowToClipboard();
			}
			break;
			
		  case TABLE_PASTE:
			if (!inRowHeader)
			{
				pasteCellFromClipboard(selectedCell);
			}
			else if (rowSelected)
			{
				pasteRowFromClipboard();
			}
			break;

		  // select is true, so a row goes in at popUpAtRowCol rather than at the end; without a
		  // row header selection the column hook insertTableCol runs.
		  case TABLE_INSERT:
			if(rowSelected)
			{
				insertTableRow(select);
			}
			else
			{
				insertTableCol(select);
			}
			break;

		  case TABLE_DELETE:
			if (rowSelected)
			{
				deleteTableRow();
			}
			else
			{
				deleteTableCol();
			}
			// Every delete empties the clipboard.
			clearClipboard();
			break;
			
		  case TABLE_CLEAR:
			// A column header popup clears the column first; a data cell clears the cell; a
			// selected row header clears the row.
			if (inColumnHeader)
			{
				clearTableCol();
			}
			else if (!inRowHeader)
			{
				clearTableCell(selectedCell);
			}
			else if (rowSelected)
			{
				clearTableRow();
			}
			break;
			
		  default:	// pass to our base class
			super.actionPerformed(e);
			break;
		}
	}

	// Clear every cell of the row the popup was raised on
	private void clearTableRow()
	{
		// Clears columns 0 to n-1 of row popUpAtRowCol; an exception stops at that cell, and the
		// table is repainted either way.
		TableModelAdapter tma = null;
		PBasedTable pt = null;
		int numCols = 0;
		
		tma = (TableModelAdapter) table.getModel();
		pt = tma.getTable();
		numCols = pt.getColumnCount();

		if (numCols > 0)
		{
			try
			{
				// clear each cell in the row
				for (int col = 0; col < numCols; col++)
				{
					clearCell(tma, pt, popUpAtRowCol, col);
				}
			}
			catch (Exception e)
			{
				pt = null;
				tma = null;
			}
			table.repaint();	// do not assume the changed state of the model will trigger the repaint
		}
	}

	// Clear every clearable cell of the column the popup was raised on
	private void clearTableCol()
	{
		// Asks isCellClearable for each row before clearing the cell of column popUpAtRowCol.
		int numRows = 0;
		TableModelAdapter tma = null;
		PBasedTable pt = null;
		
		tma = (TableModelAdapter) table.getModel();
		pt = tma.getTable();
		numRows = pt.getRowCount();

		if (numRows > 0)
		{
			try
			{
				// clear each cell in the column
				for (int row = 0; row < numRows; row++)
				{
					if (isCellClearable(row))
					{
						clearCell(tma, pt, row, popUpAtRowCol);
					}
				}
			}
			catch (Exception e)
			{
				pt = null;
				tma = null;
			}
			table.repaint();	// do not assume the changed state of the model will trigger the repaint
		}
	}

	// A chance for extenders to indicate the allowable parts of a column fo clear
	// WARNING:  This method is highly dependent on the way clearTableCol() is implemented above.
	//  If the implementation of clearTableCol changes, then this method needs to change too!!!
	protected boolean isCellClearable(int row)
	{
		return true;
	}

	private void clearTableCell(Pair cell)
	{
		TableModelAdapter tma = null;
        int row = -1, col = -1;
        PBasedTable pt = null;

		tma = (TableModelAdapter) table.getModel();
        pt = tma.getTable();
		row = ((Integer) cell.first).intValue();
		col = ((Integer) cell.second).intValue();
		clearCell(tma, pt, row, col);
		table.repaint();	// do not assume the changed state of the model will trigger the repaint
	}

	// An extender might want to do something with its data other than pass it to the model - like put it in another datamodel
	//  this installs a way for that sort of thing to happen
	//  WARNING:  Currently, we are assuming that the clearCell call is always made from clearTableRow/Col/Cell.
	protected void cellCleared(TableModelAdapter tma, PBasedTable pt, int row, int col)
	{
		return;
	}

	// Clear the specified cell of this model
	private void clearCell(TableModelAdapter tma, PBasedTable pt, int row, int col)
	{
		// Writes an empty string through the JTable, which maps view column col to its model
		// column, removes the row's threshold pair keyed by the column identifier so the cell's
		// highlight goes too, and then calls the cellCleared hook.
		table.setValueAt("", row, col);

		String attName = (String)(table.getColumnModel().getColumn(col).getIdentifier());
		
		// need to clear the cell's threshold highlighting
		Pair psPair = new Pair(attName, new Pair(new Integer(0), new String()));
		tma.removeThresholdProperty(row, psPair);
		psPair = null;

		// this is where specifics can finalize the clear for the cell
		cellCleared(tma, pt, row, col);
	}

	// Delete the row the popup was raised on from both tables
	private void deleteTableRow()
	{
		// Unselects the row before removing it, then removes the same index from the primary table
		// and from the row-header table, if any, so both keep the same row count and stay aligned;
		// popUpAtRowCol must already hold the row to delete.
		PBasedTable pt = null;
		TableModelAdapter tma = null;
		Sequence theRow = null;

		setRowSelection(popUpAtRowCol, false);
		
		tma = (TableModelAdapter) table.getModel();
		pt = tma.getTable();
		theRow = pt.getRow(popUpAtRowCol);
		pt.remove(popUpAtRowCol, popUpAtRowCol, theRow);
		
        if (table2 != null)
        {
            tma = (TableModelAdapter) table2.getModel();
            pt = tma.getTable();
            theRow = pt.getRow(popUpAtRowCol);
            pt.remove(popUpAtRowCol, popUpAtRowCol, theRow);
            // Numbered headers are renumbered from the deleted index on, since the rows below
            // moved up one.
            sequenceRowHeader(popUpAtRowCol);
        }
	    theRow = null;

		table.invalidate();
		table.validate();
		table.repaint();
        if (table2 != null)
        {
            table2.invalidate();
            table2.validate();
            table2.repaint();
            /*
			 * Give the repaint messages to the viewport
			 */
			if(lockedTableScrollPane != null)
			{
				lockedTableScrollPane.getViewport().invalidate();
				lockedTableScrollPane.validate();
				lockedTableScrollPane.repaint();
			}
		}
	}

	// Hook for extenders to add a column; the base class adds none
	protected Attribute insertTableCol(boolean select)
	{
		return null;
	}

	// Adds a row to the table, inserted at the popup row when select is set, otherwise appended
	private void insertTableRow(boolean select)
	{
		TableModelAdapter tm = null;
		PBasedTable pt = null;
		PBasedArray newRow = null;
		PBasedArray newHeaderRow = null;
		TableRowHeader rowHeader = null;
		int numCols = 0;

		if(table.getColumnCount() == 0)
		{
			return;
		}

		// The row is unselected first; popUpAtRowCol -1, no row, becomes 0, so the new row goes
		// before the first row.
		setRowSelection(popUpAtRowCol, false);	// Remove the row highlighting
		if (popUpAtRowCol == -1)
		{
			// If no row is selected, insert before the first row
			popUpAtRowCol = 0;
		}

		Object pModelRow = null;
		Attribute attr = null;
		int typeID = 0;

		if(table2 != null)
		{
			tm = (TableModelAdapter) table2.getModel();
			pt = ((TableModelAdapter) table2.getModel()).getTable();

			numCols = pt.getColumnCount();

			// The header row holds a new TableRowHeader and an empty string for each locked column
			// after it, matching table2's column count.
			rowHeader = new TableRowHeader(this, ""); // create a row where all fields are set with the rowheader, but contains nothing

			newHeaderRow = new PBasedArray();
			newHeaderRow.add(rowHeader);

			for(int i =1; i< numCols; i++)
			{
				newHeaderRow.add(new String());	// Add the attribute value
			}

			// allow the significant table pre-populate this row
			newHeaderRow = prepNewRowHeader(newHeaderRow);
			// Into an empty table the row is appended and popUpAtRowCol set to -1, which makes
			// sequenceRowHeader renumber from row 0.
			if (pt.getRowCount() == 0)
			{
				pt.addRow(newHeaderRow);
				popUpAtRowCol = -1; // this will put the row at the end
			}
			else if(select)
			{
				pt.insertRow(popUpAtRowCol, newHeaderRow);
			}
			else
			{
				pt.addRow(newHeaderRow);
			}
			// Renumbers numbered headers from the insert point on.
			sequenceRowHeader(popUpAtRowCol);
		}

		tm = (TableModelAdapter) table.getModel();
		pt = ((TableModelAdapter) table.getModel()).getTable();

		numCols = pt.getColumnCount();

		newRow = new PBasedArray();

		for(int i = 0; i< numCols; i++)
		{
			newRow.add(new String());	// Add the attribute value
		}

		// allow the significant table pre-populate this row
		newRow = prepNewRow(newRow);
		if (pt.getRowCount() == 0)
		{
			pt.addRow(newRow);
			popUpAtRowCol = -1; // this will put the row at the end
		}
		else if(select)
		{
			pt.insertRow(popUpAtRowCol, newRow);
		}
		else
		{
			pt.addRow(newRow);
		}

		table.invalidate();
		table.validate();
		table.repaint();

		if (table2 != null)
		{
			table2.invalidate();
			table2.validate();
			table2.repaint();
            /*
			 * Give the repaint messages to the viewport
			 */
			if(lockedTableScrollPane != null)
			{
				lockedTableScrollPane.getViewport().invalidate();
				lockedTableScrollPane.validate();
				lockedTableScrollPane.repaint();
			}
		}
	}
	/**
	 * Let extenders allow a meaningful insert of a significant Table type
	 * @param data sequence to add as the new row
	 * @return PBasedArray augmented with new row data
	 */
	protected PBasedArray prepNewRow(PBasedArray data)
	{
		return (data);
	}

	/**
	 * Let extenders allow a meaningful insert of a significant Table type
	 * @param data sequence to add as the new row
	 * @return PBasedArray augmented with new row header
	 */
	protected PBasedArray prepNewRowHeader(PBasedArray data)
	{
		return (data);
	}

	/**
	 * Revalidate and repaint the scroll pane, the tables and the base pane
	 */
	protected void repaintTable()
	{
            /*
			 * Give the repaint calls to the viewport
			 */
			if(scrollPane != null)
			{
				scrollPane.getViewport().invalidate();
				scrollPane.validate();
				scrollPane.repaint();
			}

			if (table != null)
			{
				table.invalidate();
				table.validate();
				table.repaint();
			}

			if (table2 != null)
			{
				table2.invalidate();
				table2.validate();
				table2.repaint();
			}
		if (basePane != null)
		{
			basePane.repaint();
        }
		return;
	}
	/*
	 * Clipboard processing for ROW_DATA.
	 */

	private void tableRowToClipboard()
	{
		TableModelAdapter tma = null;
		PBasedTable pt = null;

		tma = (TableModelAdapter) table.getModel();
		pt = tma.getTable();

		try
		{
			// Deep-copies the row so later edits to the table do not change what sits on the
			// clipboard; if copying fails the clipboard is emptied.
			Sequence row = (Sequence) ObjectCloneHelper.cloneDeep(pt.getRow(popUpAtRowCol));
			putToClipboard(ROW_DATA, row);
		}
		catch (Exception e)
		{
			pt = null;
			tma = null;
			clearClipboard();
		}
	}

	/**
	 * Let some one do some extra processing before a paste occurs.
	 */
	protected Object filterPasteData(Object data, DataFlavor flavor)
	{
		// most extender just need the data without any processing
		return data;
	}

/**
 * Editor that refuses every edit: isCellEditable is false, no component is returned and
 * stopCellEditing reports false. lockColumn installs it on columns moved to the locked table of a
 * read-only adapter.
 */
private class LockedTableCellEditor implements TableCellEditor {
	public LockedTableCellEditor () {
	}
	public Component getTableCellEditorComponent(JTable table, Object value, 
		boolean isSelected, int row, int col) {
		return null;
	}
	public boolean isCellEditable(EventObject anEvent) {
		return false;
	}
	public Object getCellEditorValue() {
		return null;
	}
	public boolean shouldSelectCell(EventObject anEvent) {
		return false;
	}
	public boolean stopCellEditing() {
		return false;
	}
	public void cancelCellEditing() {
	}
	
	public void addCellEditorListener(final CellEditorListener listener) {
	}
	public void removeCellEditorListener(final CellEditorListener listener) {
	}
}
/**
 * Clipboard contents of one value in one flavor. Both flavors are listed, but only the one it was
 * built with is supported and returned, so dataIsOnClipboard(flavor) is true only for that flavor:
 * a copied row does not enable a cell paste.
 */
class TableTransfer implements Transferable, ClipboardOwner {
	private Object data;
	private DataFlavor flavor;
	public TableTransfer (final DataFlavor flavor, final Object data) {
		this.flavor = flavor;
		this.data  = data;
	}
	// Transferable
	public DataFlavor[] getTransferDataFlavors () {
		return new DataFlavor[] { ROW_DATA, CELL_DATA };
	}
	// Transferable
	public boolean isDataFlavorSupported(final DataFlavor flavor) {
		return flavor.equals(this.flavor);
	}
	// Transferable
	public Object getTransferData(final DataFlavor df)
		throws UnsupportedFlavorException {
		 if (df.equals(flavor)) return data;
		 else throw new UnsupportedFlavorException(df);
	}
	// ClipboardOwner
	public void lostOwnership (final Clipboard cb, final Transferable tr) {
		// Called when a later copy replaces these contents on the clipboard.
		data = null;
	}
}
private void pasteRowFromClipboard () {
	// Deep-copies the clipboard row, lets filterPasteData change or refuse it with null, and puts
	// it over row popUpAtRowCol of the main table's displayed table, replacing that row; any
	// failure leaves the table unchanged.
	Object datum = null;
	final PBasedTable pbData = ((TableModelAdapter) table.getModel()).getTable();
	final Transferable tr = clipboard.getContents(this);
	if (tr != null) {
		try {
			datum = ObjectCloneHelper.cloneDeep (tr.getTransferData(ROW_DATA));
			datum = filterPasteData(datum, ROW_DATA);
			if (datum != null) {
				pbData.put(popUpAtRowCol, (Sequence)datum);
				table.invalidate();
				table.validate();
				table.repaint();
			}
		} catch (final Exception e) {
		}
	}
}

/**
 * Copies the displayed value through the JTable, in view coordinates, deep-copied so later edits
 * do not change it; a failure empties the clipboard.
 */
private void cellToClipboard (final Pair cellData) {
	Object datum = null;
	final int row = ((Integer)cellData.first).intValue();
	final int col = ((Integer)cellData.second).intValue();
	try {
		datum = table.getValueAt(row, col);
		datum = ObjectCloneHelper.cloneDeep(datum);
		putToClipboard(CELL_DATA, datum);
	} catch (final Exception e) { clearClipboard(); }
}

/**
 * Pastes only where supportsExtendedEdit allows the cell of clickTable; the value is deep-copied
 * and filtered like a row paste.
 */
private void pasteCellFromClipboard (final Pair cellData) {
	Object datum = null;
	final int row = ((Integer)cellData.first).intValue();
	final int col = ((Integer)cellData.second).intValue();
	
	if (supportsExtendedEdit (clickTable, row, col)) {
		final Transferable tr = clipboard.getContents(this);
		if (tr != null) {
			try {
				datum = ObjectCloneHelper.cloneDeep(tr.getTransferData(CELL_DATA));
				datum = filterPasteData(datum, CELL_DATA);
				if (datum != null) {
					final TableModelAdapter tableModeler =  (TableModelAdapter) table.getModel();
					final PBasedTable pbData = tableModeler.getTable();

					// A pasted ExpressionPredicate is rebound to the attribute of the target
					// column before being set.
					if (datum instanceof ExpressionPredicate) {
						final PBased element = tableModeler.getVisibleColumn(col);

						if (element instanceof Attribute) {
							final Attribute typeAndDB = (Attribute) element;
							((ExpressionPredicate)datum).replaceAttribute(typeAndDB);
						}
					}
				
					table.setValueAt(datum, row, col);
				
					// After setting the value, an editor is opened on the cell with a synthetic
					// mouse event and stopped again at once.
					final MouseEvent event = new MouseEvent(table, 0, 0L, 0, 0, 0, 0, false);
				
					table.editCellAt(row, col, event);
					stopCellEditing();
					table.invalidate();
					table.validate();
					table.repaint();
				}
			} catch (final Exception e) {
			}
		}
	}
}

private void deleteTableCol () {
	deleteTableCol (popUpAtRowCol);
}

/**
 * Removes view column col from the main column model and its model column from the data, then
 * lowers by one every remaining model index at or past it. Example: removing model column 2 turns
 * model indexes 3 and 4 into 2 and 3.
 */
protected void deleteTableCol (final int col) {
	PBased datum = null;
	
	setColumnSelection (col, false);
	
	final TableColumnModel myCM = table.getColumnModel();
	final TableColumn rtc = myCM.getColumn(col);
	final int modelIndex = rtc.getModelIndex();
	
	myCM.removeColumn(rtc);
	final TableModelAdapter tableModeler =  (TableModelAdapter) table.getModel();
	final PBasedTable aTable = tableModeler.getTable();
	aTable.removeColumn(modelIndex);
	syncModelIndiciesDown (modelIndex);
}

private void tableColToClipboard () {
}

private void pasteColFromClipboard () {
}

/**
 * True when the private clipboard holds data readable as flavor; TableTransfer throws for any
 * other flavor, which counts as false.
 */
protected boolean dataIsOnClipboard(final DataFlavor flavor) {
	Transferable tr = null;
	boolean result = false;
	if (clipboard == null) return result;
	tr = clipboard.getContents(this);
	if (tr != null) {
		try {
			final Object datum = tr.getTransferData(flavor);
			result = true;
		} catch (final Exception e) {
			result = false;
		} 
	}
	return result;
}

/**
 * Drops the whole clipboard object; putToClipboard makes a new one on the next copy.
 */
protected void clearClipboard () {
	clipboard = null;
}

protected void putToClipboard (final DataFlavor flavor, final Object datum) {
	if (clipboard == null) clipboard = new Clipboard("CMW.TableAdapter.Clipboard");
	
	final TableTransfer clipboardContents = new TableTransfer(flavor, datum);
	clipboard.setContents(clipboardContents, clipboardContents);
}

// numbers the row headers from the given row on (-1 means from the first row)
protected void sequenceRowHeader(final int start) {
	final int firstRow = (start == -1 ? 0 : start);
	// Only numbered headers are rewritten, each with a new header carrying its 1-based number and
	// the row's icon from "-5500". Example: start 3 on 6 rows writes 4, 5 and 6 into rows 3 to 5.
	if (rowHeaderType == NUMBERED_HEADER) {
		final TableModelAdapter tableModeler = (TableModelAdapter) table2.getModel();
		final PBasedTable aTable = tableModeler.getTable();
		final int myLength = tableModeler.getRowCount();
		for (int i = firstRow; i < myLength; i++) {
			final TableRowHeader rowHeader = new TableRowHeader(this, Integer.toString(i + 1));
			final Icon icon = getRowHeaderIcon(i);
			if (icon != null) rowHeader.setIcon(icon);
			
			aTable.setCell(i, 0, rowHeader);
		}
	}
}

/**
 * After a model column is inserted at insertedIndex, raises by one every other column's model
 * index at or past it; view column insertedIndex is skipped as the new column. Example: inserting
 * at 1 turns model indexes 1 and 2 into 2 and 3.
 */
public void syncModelIndiciesUp(final int insertedIndex) {
	final int idx = insertedIndex;
	final int columnCount = table.getColumnCount();
	final TableColumnModel oCM = table.getColumnModel();
    
	for (int i = 0; i < columnCount; i++) {
		if (i != idx) {
			final TableColumn col = oCM.getColumn(i);
			final int modelIndex = col.getModelIndex();
			if (modelIndex >= idx) {
				col.setModelIndex(modelIndex + 1);
			}
		}
	}
}

/**
 * Counterpart of syncModelIndiciesUp for a removed model column; every column at or past
 * removedIndex moves down one.
 */
public void syncModelIndiciesDown(final int removedIndex) {
	final int idx = removedIndex;
	final int columnCount = table.getColumnCount();
	final TableColumnModel oCM = table.getColumnModel();

	for (int i = 0; i < columnCount; i++) {
		final TableColumn col = oCM.getColumn(i);
		final int modelIndex = col.getModelIndex();
		if (modelIndex >= idx) {
			col.setModelIndex(modelIndex - 1);
		}
	}
}

/**
 * Stores the row under the mouse in popUpAtRowCol, which later row actions read, and reports
 * whether it is the selected row; other sources leave popUpAtRowCol unchanged.
 */
public boolean rowIsSelected(final java.awt.event.MouseEvent e) {
	boolean result = false;
	
	if (e.getComponent() instanceof ToolTipTable) {
		popUpAtRowCol = ((ToolTipTable)e.getComponent()).rowAtPoint(e.getPoint());
		result = (popUpAtRowCol == selectedRow);
	}
	return result;
}

/**
 * For a header press, stores the main table's column at x in popUpAtRowCol and reports whether it
 * is the selected column.
 */
public boolean columnIsSelected(final java.awt.event.MouseEvent e) {
	boolean result = false;
	
	if (!(e.getComponent() instanceof ToolTipTable)) {
		popUpAtRowCol = getColumnAtX(e.getX());
		result = (popUpAtRowCol == selectedColumn);
	}
	return result;
}

public int popUpAt() {
	return popUpAtRowCol;
}

/**
 * Locks the first {@code count} columns of the main table.
 */
public void lockColumns(final int count) {
	if ((count > 0) && (count <= table.getColumnCount())) {
		// Always locks view column 0, because each lock takes that column out of the main table
		// and the next one moves into position 0. Example: count 3 moves the first three columns
		// in order. A count of 0 or more than the columns throws.
		for (int i = 0; i < count; i++) lockColumn (0);
	} else {
		throw new IllegalArgumentException("Column count: " + count + ", must be > 0, and less than mainTable column count: " + table.getColumnCount());
	}
}

/**
 * Locks columns one at a time by identifier; an identifier missing from the main table makes
 * getColumnIndex throw IllegalArgumentException.
 */
public void lockColumns(Array identifiers) {
	Enumeration elements;
	for (elements = identifiers.elements(); elements.hasMoreElements(); ) {
		lockColumn ((String) elements.nextElement ());
	}
}

public void lockColumn(final String identifier) {
	// find the named column in this table then safely call the int version
	final int index = table.getColumnModel().getColumnIndex(identifier);
	lockColumn (index);
}

/**
 * Moves one column to table2: the TableColumn moves to table2's column model, the column object
 * and each row's value and threshold pair are copied to table2's data, and the column is hidden
 * from the main adapter. Both adapters then rebuild their visibility arrays, and every column's
 * model index is looked up again by identifier because hiding a column shifts them. Needs table2
 * from setRowHeader; an index out of range is ignored.
 */
public void lockColumn(final int col) {
	TableColumnModel tcm1;
	TableColumn column;
	PBased cx = null;
	int sindx;
	
	if (table2 == null) {
		throw new NullPointerException ("RowHeader not yet established");
	}
	if ((col < 0) || (col >= table.getColumnCount())) {
		return;
	}
	final TableModelAdapter tableModeler =  (TableModelAdapter) table.getModel();
	final TableModelAdapter table2Modeler =  (TableModelAdapter) table2.getModel();
	final PBasedTable table2Data = table2Modeler.getTable();
	
	final String identifier = (String) table.getColumnModel().getColumn(col).getIdentifier();
	// move our column from Table Model 1 to Table Model 2
	
	final TableColumnModel tcm = table.getColumnModel();
	tcm1 = table2.getColumnModel();
	
	final TableColumn tc1 = tcm.getColumn(col);
	// sindx is the column's model position found by identifier, not the view position col; the two
	// differ once columns have been moved.
	sindx = tableModeler.getColumnIDIndex(identifier);
	
	//Block user from editing within locked column cells
	if (!this.isEditable() && (tc1.getCellEditor() instanceof DefaultCellEditor)) {
		tc1.setCellEditor(new LockedTableCellEditor());
	}
	
	tcm1.addColumn(tc1);
	tcm.removeColumn(tc1);
	
	cx = tableModeler.getVisibleColumn(sindx);

	if (cx instanceof PBased) {
		table2Data.addColumn(cx);
		final int newColumn = table2Modeler.getColumnCount() - 1;
		// Values are copied by row so each locked value stays with its row; threshold pairs are
		// moved rather than copied, so each state is reported by one table only.
		for (int i = 0, lx = tableModeler.getRowCount(); i < lx; i++) {
			table2Modeler.setValueAt(tableModeler.getValueAt(i, sindx), i, newColumn);
			final Pair propPair1 = tableModeler.getThresholdProperty (i, (String) cx.getProperty("-1020"));
			if (propPair1 != null) {
				table2Modeler.setThresholdProperty (i, propPair1);
				tableModeler.removeThresholdProperty (i, propPair1);
			}
		}
		
		tableModeler.removeVisibleColumn(sindx);
	}
	
	//swap the column's size listeners for the locked table's viewport sizer
	
	prepLockedColumnListeners (tc1);
	
	// do index adjuster
	final int hxCount = tcm.getColumnCount();
	tableModeler.rebuildVisibilityArray (); // rebuild the visibility array
	table2Modeler.rebuildVisibilityArray ();
	// Realigns each column's model index with its position in the rebuilt visibility array, by
	// identifier; identifiers no longer found keep their index.
	for (int i1 = 0, ix1 = 0; i1 < hxCount; i1++) {
		column = tcm.getColumn(i1);
		if ((ix1 = tableModeler.getColumnIDIndex(column.getIdentifier())) >= 0) {
			column.setModelIndex(ix1);
		}
	}
	
	final int hxCount2 = tcm1.getColumnCount();
	for (int i1 = 0, ix1 = 0; i1 < hxCount2; i1++) {
		column = tcm1.getColumn(i1);
		if ((ix1 = table2Modeler.getColumnIDIndex(column.getIdentifier())) >= 0) {
			column.setModelIndex(ix1);
		}
	}
	if (tcm != null) table.getTableHeader().setColumnModel(tcm);
	if (tcm1 != null) table2.getTableHeader().setColumnModel(tcm1);

	adjustColumnHeading (table2, tc1, cx);
	table2.setBackground(table.getBackground());
	table.revalidate();
	table.repaint();
	table2.revalidate();
	table2.repaint();

	// The locked area is resized to table2's new preferred size and revalidated so the moved
	// column shows at once.
	Dimension aDim = table2.getPreferredSize();
	table2.setPreferredScrollableViewportSize(aDim);
	
	lockedTableScrollPane.setRowHeaderView(table2);
	lockedTableScrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, table2.getTableHeader());
	lockedTableScrollPane.getViewport().invalidate();
	lockedTableScrollPane.getViewport().validate();
	lockedTableScrollPane.getViewport().repaint();
}

/**
 * Aquire information about LockedTablePane and store
 */
private void setLockedTable (final JScrollPane lockedPane, final JTable tableToLock) {
	TableColumnModel tcm;
		
	table2 = (ToolTipTable) tableToLock;
	table2.setName("ColumnLocker");
	
	lockedTableScrollPane = lockedPane;
	lockedTableViewportSizer = this.new LockedTableViewportSizer ();	
	lockedColumnSizeChangeListener = this.new LockedColumnSizeChangeListener();

	prepTable(table2);
}

/**
 * Locked columns stop saving their widths: both main table size listeners are removed, and only
 * the viewport sizer listens.
 */
private void prepLockedColumnListeners (final TableColumn column) {
	if (this.columnChange != null) {
		try {
			column.removePropertyChangeListener(this.columnChange);
		} catch (final Exception e) {
		}
	}
	
	if (this.colSizeChangeListener != null) {
		try {
			column.removePropertyChangeListener(this.colSizeChangeListener);
		} catch (final Exception e) {
		}
	}

	column.addPropertyChangeListener(this.lockedTableViewportSizer);
}

/**
 * Returns the number of locked columns.
 */
public int getLockedColumnCount() {
	// Counts table2's model columns, which include the row header column; 0 without table2.
	// Example: a row header and two locked columns give 3.
	int result = 0;
	if (table2 != null) result = table2.getModel().getColumnCount();
	return result;
}

public boolean hasLockedColumns () { 
// we have locked columns if table2 is not null
	return (table2 != null);
}

/**
 * Returns the JScrollPane for the locked table.
 * @return the the locked table's JScrollPane
 */
public JScrollPane getLockedTableScrollPane() {
	 return lockedTableScrollPane;
}

// hook for subclasses; does nothing by default
protected void columnAdded (final JTable table, final int index, final TableColumn column, final PBased visibleColumn) {}

/**
 * Row header settings live in a TableRowHeaderArray stored as "-5500" and read by the next
 * setRowHeader. Each setter creates the array if missing, reuses or creates the row's header,
 * grows the array with empty headers up to that row and stores the array back; errors are
 * swallowed.
 */
public void setRowHeaderText (final int rowHeader, final String headerText) {
	TableRowHeaderArray rowHeaders = (TableRowHeaderArray) getProperty("-5500");
	
	if (rowHeaders == null) {
		rowHeaders = new TableRowHeaderArray(this);
	}
	
	TableRowHeader header = null;
	
	try {
		if (rowHeaders.size() > rowHeader) {
			header = rowHeaders.getRowHeader (rowHeader);
		}
		if (header == null) {
			header = new TableRowHeader(this, headerText);
		} else {
			header.setText (headerText);
		}
		
		rowHeaders.setRowHeader (rowHeader, header);
		
	} catch (final Exception e) {
	}
	
	putProperty ("-5500", rowHeaders);
}

/**
 * Stores only the icon's name; getRowHeaderIcon() loads the image from the bundle when the header
 * is built.
 */
public void setRowHeaderIcon (final String icon) {
	TableRowHeaderArray rowHeaders = (TableRowHeaderArray) getProperty("-5500");
	
	if (rowHeaders == null) {
		rowHeaders = new TableRowHeaderArray(this);
	}
	
	try {
		rowHeaders.putProperty ("-3007", icon);
	} catch (final Exception e) {
	}
	
	putProperty ("-5500", rowHeaders);
}

/**
 * Per-row icon, which setRowHeader and sequenceRowHeader place on that row's header.
 */
public void setRowHeaderIcon (final int rowHeader, final Icon headerIcon) {
	TableRowHeaderArray rowHeaders = (TableRowHeaderArray) getProperty("-5500");
	
	if (rowHeaders == null) {
		rowHeaders = new TableRowHeaderArray(this);
	}
	
	TableRowHeader header = null;
	
	try {
		if (rowHeaders.size() > rowHeader) {
			header = rowHeaders.getRowHeader (rowHeader);
		}
		if (header == null) {
			header = new TableRowHeader(this, headerIcon);
		} else {
			header.setIcon (headerIcon);
		}
		
		rowHeaders.setRowHeader (rowHeader, header);
		
	} catch (final Exception e) {
	}
	
	putProperty ("-5500", rowHeaders);
}

/**
 * Shared tip, used by setRowHeader for rows without a tip of their own.
 */
public void setRowHeaderToolTipText (final String headerToolTip) {
	TableRowHeaderArray rowHeaders = (TableRowHeaderArray) getProperty("-5500");
	
	if (rowHeaders == null) {
		rowHeaders = new TableRowHeaderArray(this);
	}
	
	try {
		rowHeaders.setToolTipText(headerToolTip);
	} catch (final Exception e) {
	}
	
	putProperty ("-5500", rowHeaders);
}

public void setRowHeaderToolTipText (final int rowHeader, final String headerToolTip) {
	TableRowHeaderArray rowHeaders = (TableRowHeaderArray) getProperty("-5500");
	
	if (rowHeaders == null) {
		rowHeaders = new TableRowHeaderArray(this);
	}
	
	TableRowHeader header = null;
	
	try {
		if (rowHeaders.size() > rowHeader) {
			header = rowHeaders.getRowHeader (rowHeader);
		}
		if (header == null) {
			header = new TableRowHeader(this);
		}
		
		header.setToolTipText (headerToolTip);
		rowHeaders.setRowHeader (rowHeader, header);
		
	} catch (final Exception e) {
	}
	
	putProperty ("-5500", rowHeaders);
}

public void setRowHeaderEnabled (final int rowHeader, final boolean enabled) {
	TableRowHeaderArray rowHeaders = (TableRowHeaderArray) getProperty("-5500");
	
	if (rowHeaders == null) {
		rowHeaders = new TableRowHeaderArray(this);
	}
	
	TableRowHeader header = null;
	
	try {
		if (rowHeaders.size() > rowHeader) {
			header = rowHeaders.getRowHeader (rowHeader);
		}
		if (header == null) {
			header = new TableRowHeader(this);
		}
		
		header.setEnabled (enabled);
		rowHeaders.setRowHeader (rowHeader, header);
		
	} catch (final Exception e) {
	}
	
	putProperty ("-5500", rowHeaders);
}

/**
 * The property goes on the row's header itself, where getRowHeaderProperty reads it back as a
 * Boolean.
 */
public void setRowHeaderProperty (final int rowHeader, final String propertyName, final boolean propertyValue) {
	TableRowHeaderArray rowHeaders = (TableRowHeaderArray) getProperty("-5500");
	
	if (rowHeaders == null) {
		rowHeaders = new TableRowHeaderArray(this);
	}
	
	TableRowHeader header = null;
	
	try {
		if (rowHeaders.size() > rowHeader) {
			header = rowHeaders.getRowHeader (rowHeader);
		}
		if (header == null) header = new TableRowHeader(this);
		
		header.putProperty (propertyName, propertyValue);
		rowHeaders.setRowHeader (rowHeader, header);
		
	} catch (final Exception e) {
	}
	
	putProperty ("-5500", rowHeaders);
}

public String getRowHeaderText (final int rowHeader) {
	// Each getter returns null when the array is missing or the row lies beyond its size.
	String result = null;
	final TableRowHeaderArray rowHeaders = (TableRowHeaderArray) getProperty("-5500");
	
	if (rowHeaders != null) {
		TableRowHeader header = null;
		
		try {
			if (rowHeaders.size() > rowHeader) {
				header = rowHeaders.getRowHeader (rowHeader);
				if (header != null) result = header.getText();
			}
		} catch (final Exception e) {
		}
	}
	
	return result;
}

/**
 * Loads the image named by "-3007" through the bundle on every call; an exception gives null.
 */
public Icon getRowHeaderIcon () {
	Icon result = null;
	final TableRowHeaderArray rowHeaders = (TableRowHeaderArray) getProperty("-5500");
	
	if (rowHeaders != null) {
		try {
			final String iconName = (String) rowHeaders.getProperty("-3007");
			result = new ImageIcon (bundle.getImage (iconName));
		} catch (final Exception e) {
		}
	}
	
	return result;
}

public Icon getRowHeaderIcon (final int rowHeader) {
	Icon result = null;
	final TableRowHeaderArray rowHeaders = (TableRowHeaderArray) getProperty("-5500");
	
	if (rowHeaders != null) {
		TableRowHeader header = null;
		
		try {
			if (rowHeaders.size() > rowHeader) {
				header = rowHeaders.getRowHeader (rowHeader);
				if (header != null) {
					result = header.getIcon();
				} 
			}
		} catch (final Exception e) {
		}
	}
	
	return result;
}

public String getRowHeaderToolTipText() {
	String result = null;
	final TableRowHeaderArray rowHeaders = (TableRowHeaderArray) getProperty("-5500");
	
	if (rowHeaders != null) {
		try {
			result = rowHeaders.getToolTipText();
		} catch (final Exception e) {
		}
	}
	
	return result;
}

/**
 * Falls back to the shared tip only when reading the row's tip throws, as when the slot holds no
 * header; a header without its own tip gives null, and setRowHeader then uses the shared tip.
 */
public String getRowHeaderToolTipText(final int rowHeader) {
	String result = null;
	final TableRowHeaderArray rowHeaders = (TableRowHeaderArray) getProperty("-5500");
	
	if (rowHeaders != null) {
		TableRowHeader header = null;
			
		try {
			if (rowHeaders.size() > rowHeader) {
				header = rowHeaders.getRowHeader (rowHeader);
				result = header.getToolTipText();
			}
		} catch (final Exception e) {
			result = rowHeaders.getToolTipText (); //try default
		}
	}
	
	return result;
}

public Boolean isRowHeaderEnabled (final int rowHeader) {
	Boolean result = null;
	final TableRowHeaderArray rowHeaders = (TableRowHeaderArray) getProperty("-5500");
	
	if (rowHeaders != null) {
		TableRowHeader header = null;
		
		try {
			if (rowHeaders.size() > rowHeader) {
				header = rowHeaders.getRowHeader (rowHeader);
				if (header != null) {
					result = header.isEnabled();
				} 
			}
		} catch (final Exception e) {
		}
	}
	
	return result;
}


    /**
     * Inner class that stores the column order and keeps the scroll position
     * when the user moves a table column.
     */
    private class ColumnOrderListener implements TableColumnModelListener {

        public void columnAdded(TableColumnModelEvent e) {}

        public void columnMarginChanged(ChangeEvent ce) {}

        /**
         * Saves the whole column order under "-4059B": table2's identifiers, trimmed and without
         * the row header column, then the main table's, and marks the workspace changed.
         */
        public void columnMoved(TableColumnModelEvent e) {
            int from = e.getFromIndex();
            int to = e.getToIndex();

            // Moves made by reorderColumns are skipped, as are events whose from and to indexes
            // are equal, which Swing fires while a column is dragged within its own slot.
            if( reordering || (from == to)) {
                return;
            }

            Array curColOrder = null;
            if( table2 != null ) {
                TableColumnModel tcm = table2.getColumnModel();
                TableColumn tableColumn;
                String identifier;
                curColOrder = new Array();
                Enumeration e2 = tcm.getColumns();
                while( e2.hasMoreElements() ) {
                    tableColumn = (TableColumn)e2.nextElement();
                    identifier = ((String)tableColumn.getIdentifier()).trim();
                    if( !identifier.equals("RowHeaderColumn") &&
                        identifier.length() > 0 ) {
                        curColOrder.pushBack(identifier);
                    }
                }
            }

            TableColumnModel tcm = table.getColumnModel();
            int columnCount = tcm.getColumnCount();
            TableColumn tableColumn;
            Object identifier;

            if( curColOrder == null ) {
                curColOrder = new Array();
            }

            Enumeration e2 = tcm.getColumns();
            while( e2.hasMoreElements() ) {
                tableColumn = (TableColumn)e2.nextElement();
                identifier = tableColumn.getIdentifier();
                curColOrder.pushBack(identifier);
            }

            MutablePBased mpb = getState();
            MutablePBased colSet = (MutablePBased)mpb.getProperty("-4050");
            if( colSet == null ) {
                colSet = new PropertySet();
                mpb.putProperty("-4050", colSet);
            }
            colSet.putProperty("-4059B", curColOrder);

            // mark workspace as dirty
            Workspace ws = getWorkspace();
            if( ws != null ) {
                ws.setWorkspaceChanged(true);
            }


            JViewport viewport = null;
            if( scrollPane != null ) {
                viewport = scrollPane.getViewport();
            }
            if( viewport != null ) {
                Rectangle r = null;
                r = viewport.getViewRect();
                if( r != null ) {

                    Point p0 = new Point(r.x, r.y);
                    Point p1 = new Point(r.x + r.width, r.y);
                    int firstCol = table.columnAtPoint(p0);
                    int lastCol = table.columnAtPoint(p1);
                    if( lastCol == -1 ) {
                        lastCol = table.getColumnCount() - 1;
                    }
                    if( firstCol == -1 || lastCol == -1 ) {
                        return;
                    }

                    //
                    // Execute horizontal scroll so we remain in the same relative position
                    // when the user dragged.
                    //
                    int newFirstCol = firstCol;
                    int offset = 0;
                    // Scrolls one column when the moved column reaches an edge of the view: right
                    // when it lands on or past the last visible column, left when on or before the
                    // first. Example: with columns 4 to 9 in view, a move to 9 shifts the view
                    // start to column 5.
                    if( to > from ) {
                        if( to >= (lastCol - offset)) {
                            ++newFirstCol;
                        }
                    } else {
                        if( to <= (firstCol + offset)) {
                            --newFirstCol;
                        }
                    }

                    // Keeps the new first column within 0 and the column count.
                    if( newFirstCol < 0 ) {
                        newFirstCol = 0;
                    } else if( newFirstCol > columnCount ) {
                        newFirstCol = columnCount;
                    }

                    Rectangle pos = table.getCellRect(0, newFirstCol, false);
                    r.x = pos.x;
                    Point vp = new Point(r.x, r.y);
                    viewport.setViewPosition(vp);

                    // Pauses the event thread for 100 ms after moving the view, then repaints.
                    try {
                        Thread.sleep(100);
                    } catch( Exception ex ) {
                    }

                    table.invalidate();
                    table.repaint();
                }
            }
        }

        public void columnRemoved(TableColumnModelEvent e) {}

        public void columnSelectionChanged(ListSelectionEvent lse) {}
    }


    /**
     * Table with multi-line tooltips that outlines the last cursor row.
     */
    public static class ToolTipTable extends JTable {

        /**
         * isCellEditable asks adapter when it is a TableAdapter, asks tableAdapter only when
         * adapter is unset, and otherwise answers false.
         */
        private transient PresentationAdapter adapter;
        private transient TableAdapter tableAdapter;
        private final TableAdapter owner;

        public ToolTipTable(TableAdapter owner) {
            super();
            this.owner = owner;
        }

        public ToolTipTable(TableAdapter owner, TableModel tableModel) {
            super(tableModel);
            this.owner = owner;
        }

        private void setTableAdapter(TableAdapter adapter) {
            tableAdapter = adapter;
        }

        protected JTableHeader createDefaultTableHeader() {
            return new ToolTipHeader( owner, this.getColumnModel() );
        }

        public void setAdapter(PresentationAdapter newAdapter) {
            adapter = newAdapter;
        }

        public PresentationAdapter getAdapter() {
            return adapter;
        }

        /**
         * Given row and column indexes (zero based), return cell editable flag.
         *
         * @param row the row index (0 based)
         * @param column the column index (0 based)
         * @return the cell editable flag
         */
        @Override
        public boolean isCellEditable(int row, int column) {
            boolean retval = false;
            if( adapter != null && adapter instanceof TableAdapter ) {
                retval = ((TableAdapter)adapter).isCellEditable(row, column);
            }
            if( adapter == null && tableAdapter != null) {
                retval = tableAdapter.isCellEditable(row, column);
            }

            return retval;
        }

        public JToolTip createToolTip() {
            return new MultiLineToolTip(64);
        }

        /**
         * Draws the row cursor outline again after normal painting so a repaint does not wipe it;
         * the rectangle is the one drawCursor stored for this table.
         */
        public void paint(Graphics g) {
            if (g != null) {
                super.paint(g);
                if ( tableAdapter != null ) {
                    Rectangle rect = null;
                    if( this == tableAdapter.table ) {
                        rect = tableAdapter.lastRowCursorRect;
                    } else {
                        rect = tableAdapter.lastRowCursorRect2;
                    }
                    if ( rect != null ) {
                        g.setColor(Colors.tableGrid());
                        g.drawRect(rect.x, rect.y, rect.width, rect.height-1);
                    }
                }
            }
        }

        /**
         * Drops both adapter references so the table no longer reaches the adapter.
         */
        public void cleanup() {
            adapter = null;
            tableAdapter = null;
        }
    } // end class ToolTipTable


    /**
     * Table header that shows multi-line tooltips.
     */
    private static class ToolTipHeader extends JTableHeader {

        private final TableAdapter owner;

        public ToolTipHeader(TableAdapter owner) {
            this.owner = owner;
        }

        public ToolTipHeader(TableAdapter owner, TableColumnModel colModel) {
            super(colModel);
            this.owner = owner;
        }

        public JToolTip createToolTip() {
            return new MultiLineToolTip(64);
        }
    } // end class ToolTipHeader


    /**
     * This method resizes columns to fit their contents.
     *
     * @param startRow the starting row to investigate (index)
     * @param endRow the ending row to investigate (index)
     * @param startColumn the starting column to resize (index)
     * @param endColumn the ending column to resize (index)
     */
    public void resizeColumns(int startRow, int endRow,
                              int startColumn, int endColumn) {
        resizeColumns(table, startRow, endRow, startColumn, endColumn);
    }

    /**
     * This method resizes columns to fit their contents.
     *
     * @param table the JTable to resize
     * @param startRow the starting row to investigate (index)
     * @param endRow the ending row to investigate (index)
     * @param startColumn the starting column to resize (index)
     * @param endColumn the ending column to resize (index)
     */
    public void resizeColumns(JTable table, int startRow, int endRow,
                              int startColumn, int endColumn) {
        resizeColumns(table, startRow, endRow, startColumn, endColumn, true);
    }

    /**
     * This method resizes columns to fit their contents.
     *
     * @param table the JTable to resize
     * @param startRow the starting row to investigate (index)
     * @param endRow the ending row to investigate (index)
     * @param startColumn the starting column to resize (index)
     * @param endColumn the ending column to resize (index)
     * @param shouldHoldSizing whether to mark the adapter as sizing until
     * the pending events have been processed
     */
    public void resizeColumns(JTable table, int startRow, int endRow,
                              int startColumn, int endColumn,
                              boolean shouldHoldSizing) {
        // An absent or empty table is left alone and the sizing flag is not touched.
        if( table == null ) {
            return;
        }
        final int rows = table.getRowCount();
        final int columns = table.getColumnCount();
        if( rows == 0 || columns == 0 ) {
            return;
        }

        if( shouldHoldSizing ) {
            setIsSizing(true);
        }

        // A saved width in "-4059C" takes precedence: a column with an entry gets that width and
        // is not measured.
        Array colSizes = null;
        MutablePBased mpb = getState();
        if( mpb != null ) {
             PBased colSet
                 = (PBased)mpb.getProperty("-4050");
             if( colSet != null ) {
                 colSizes
                     = (Array)colSet.getProperty("-4059C");
             }
        }
        TableColumnModel tcm = table.getColumnModel();

        // A -1 bound means the first or the last row or column.
        if( startRow == -1 ) { startRow = 0; }
        if( endRow == -1 ) { endRow = rows - 1; }
        if( startColumn == -1 ) { startColumn = 0; }
        if( endColumn == -1 ) { endColumn = columns - 1; }

        for( int column = startColumn; column <= endColumn; column++ ) {
            int columnWidth = 0, maxWidth = 0;
            TableColumn tableColumn = tcm.getColumn(column);
            TableCellRenderer cellRenderer = tableColumn.getCellRenderer();
            // The widest text allowed is maxColStringLength characters of X in the cell font: 48
            // by default, or the PredicateCellRenderer's own column maximum when non-zero.
            int maxColStringLength = TABLE_COLUMN_MAX;  // default max column characters
            if( cellRenderer instanceof PredicateCellRenderer ) {
                int qtlColumnLength
                    = ((PredicateCellRenderer)cellRenderer).getColumnMax();
                if( qtlColumnLength != 0 ) {
                   maxColStringLength = qtlColumnLength;
                }
            }

            boolean applyDefaultSizing = true;
            if( colSizes != null ) {
                final String identifier = (String)tableColumn.getIdentifier();
                final int count = colSizes.size();

                for( int j = 0; j < count; j++ ) {
                    Pair val = (Pair)colSizes.at(j);
                    if( val.first.equals(identifier) ) {
                        columnWidth = ((Integer)val.second).intValue();
                        tableColumn.setWidth(columnWidth);
                        tableColumn.setPreferredWidth(columnWidth);
                        applyDefaultSizing = false;
                        break;
                    }
                }
            }

            if( applyDefaultSizing == true ) {
                columnWidth = 0;
                maxWidth = 0;
                int maxStringWidth = 0;
                try {
                    boolean isNative = true;
                    // Each row's renderer component is measured by kind: combo, state label and
                    // label by preferred width plus icon width, a panel with no preferred width by
                    // its text in sizerLabel, a button like a label, anything else by preferred
                    // width. Labels and buttons with blank text are not counted.
                    for( int row = startRow; row <= endRow; row++ ) {
                        Object value = table.getValueAt(row, column);
                        Component c = cellRenderer.getTableCellRendererComponent(table, value, false, false, row, column);

                        // widest text the column may show
                        String s0 = TABLE_COLUMN_MAX_METRICS;
                        s0 = s0.substring(0, maxColStringLength);
                        FontMetrics fm = c.getFontMetrics( c.getFont() );
                        maxStringWidth = fm.stringWidth( s0 );

                        if( c instanceof EventConsoleImpactTreeCombo ) {
                            isNative = false;
                            EventConsoleImpactTreeCombo jcb
                                = (EventConsoleImpactTreeCombo)c;
                            columnWidth = jcb.getPreferredSize().width;
                            jcb.cleanup();
                        } else if( c instanceof StateLabel ) {
                            StateLabel sl = (StateLabel)c;
                            String text = sl.getText().trim();
                            if (text.length() > 0) {
                                isNative = false;
                                columnWidth = sl.getPreferredSize().width;
                                StateLabel.colorBox icon = (StateLabel.colorBox)sl.getIcon();
                                if (icon != null) {
                                    columnWidth += icon.getIconWidth();
                                }
                            }
                        } else if( c instanceof JLabel ) {
                            JLabel l = (JLabel)c;
                            String s = l.getText().trim();
                            if( s.length() > 0 ) {
                                isNative = false;
                                columnWidth = l.getPreferredSize().width;
                                ImageIcon icon = (ImageIcon)l.getIcon();
                                if( icon != null ) {
                                    columnWidth += icon.getIconWidth();
                                }

                            }
                        } else if( c instanceof JPanel ) {
                            isNative = false;
                            JPanel p = (JPanel)c;
                            columnWidth = p.getPreferredSize().width;
                            if( columnWidth == 0 ) {
                                String s = "";
                                if( value instanceof ExpressionPredicate ) {
                                    ExpressionPredicate ref
                                        = (ExpressionPredicate)value;
                                    s = ref.formPredicate(false, true, true, true);
                                } else {
                                    s = value.toString();
                                }
                                sizerLabel.setText(s.trim());
                                columnWidth = sizerLabel.getPreferredSize().width;
                            }
                        } else if( c instanceof JButton ) {
                            JButton btn = (JButton)c;
                            String s = btn.getText().trim();
                            if( s.length() > 0 ) {
                                isNative = false;
                                columnWidth = btn.getPreferredSize().width;
                                ImageIcon icon = (ImageIcon)btn.getIcon();
                                if( icon != null ) {
                                    columnWidth += icon.getIconWidth();
                                }
                            }
                        } else if( c != null ) {
                            isNative = false;
                            columnWidth = c.getPreferredSize().width;
                        }

                        if( columnWidth > maxWidth ) {
                            maxWidth = columnWidth;
                        }

                        columnWidth = 0;
                    }

                    // Columns only grow: a widest cell not above the current width changes
                    // nothing, and a column whose cells were all blank is left alone. Example: a
                    // widest cell of 300 under a cap of 250 gives 260 with the 10 of padding, and
                    // a widest cell of 80 in a column 100 wide leaves it.
                    if( !isNative && maxWidth > tableColumn.getWidth() ) {

                        if( maxWidth > maxStringWidth ) {
                            maxWidth = maxStringWidth;
                        }
                        maxWidth += 10;  // keep from truncating
                        tableColumn.setPreferredWidth(maxWidth);
                        tableColumn.setWidth(maxWidth);
                    }
                } catch( Exception ex ) {
                }
            }
        } // column sizing loop

        // Sizing the main table also sizes every column of table2 for the same rows, without
        // touching the flag the outer call holds.
        if( table == this.table ) {
            if( table2 != null ) {
                resizeColumns(table2, startRow, endRow, 0, -1, false);
            }
        }

        // The flag is cleared later on the event queue, so width events still pending from this
        // sizing are not saved as user resizes.
        if( shouldHoldSizing ) {
            final TableAdapter adapter = this;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    adapter.setIsSizing(false);
                }
            });
        }
    } // end resizeColumns method

     /**
     * This method reorders the columns per the stored column order.
     */
    protected void reorderColumns()  {

        PBased colSet = (PBased)getState().getProperty("-4050");
        if( colSet != null ) {

            Array colOrder = (Array)colSet.getProperty("-4059B");
            if( colOrder == null ) { return; }

            // reordering mutes ColumnOrderListener while this method moves columns.
            reordering = true;
            TableColumnModel tcm = table.getColumnModel();
            int count = colOrder.size();

            // prefix of the first column identifier,
            // used to build the WRITETIME column identifier
            String firstColumnQtl = null, writeTimeName = null;
            boolean containsWriteTime = false;
            // Example: a first identifier "Q.A" gives prefix "Q" and the write time name
            // "Q.WRITETIME". If the saved order lacks it but the table has it, it is put first; if
            // the order has it but the table does not, it is removed.
            for( int i = 0; i < count; i++ ) {
                 String valName = (String)colOrder.at(i);
                 if( firstColumnQtl == null ) {
                     int dotPos = valName.indexOf('.');
                     firstColumnQtl = valName.substring(0, dotPos);
                 }
                 if( valName.endsWith(".WRITETIME") ) {
                     containsWriteTime = true;
                     break;
                 }
            }

            StringBuffer qtlField = new StringBuffer(firstColumnQtl);
            qtlField.append(".WRITETIME");
            writeTimeName = qtlField.toString();

            // if the column order lacks a writetime column but the table has one, put it first
            if( containsWriteTime == false ) {
                try {
                    table.getColumn(writeTimeName);
                    colOrder.pushFront(writeTimeName);
                } catch( Exception ex ){
                }
            } else {
                // if query now has no writetime column, delete it from column order
                try {
                    table.getColumn(writeTimeName);
                } catch( Exception ex ){
                    colOrder.remove(writeTimeName);
                }
            }

            count = colOrder.size();
            // Moving each saved identifier to the next position in turn rebuilds the saved order
            // from left to right. getColumnIndex throws for identifiers not in the model, and those
            // entries are skipped without taking a position.
            int pos = 0;
            for( int i = 0; i < count; i++ ) {
                 Object valName = colOrder.at(i);
                 try {
                     int curPosition = tcm.getColumnIndex(valName);
                     if( curPosition >= 0 ) {
                         tcm.moveColumn(curPosition, pos++);
                     }
                 } catch( Exception ex ){
                     continue;   // column has been removed from view
                 }
            }

            // rebuild the visibility array for retained columns
            TableModel tm = table.getModel();
            // The adapter's visibility array is rebuilt for the new column order.
            if( tm instanceof TableModelAdapter ) {
                TableModelAdapter tma = (TableModelAdapter)tm;
                tma.rebuildVisibilityArray();
            }

            reordering = false;
        }
    } // end reorderColumns method

    // This method resyncs column size parameters with the model
    private void resyncColumnSize(PropertyChangeEvent pce,
                                  JTable table,
                                  JScrollPane scrollPane) {
        // Saves a user width change: width and preferredWidth events become an (identifier, width)
        // Pair in the "-4059C" Array, replacing an existing entry or appended, and the workspace
        // is marked changed.
        final String propertyName = pce.getPropertyName();
        if ((propertyName.equals("width") ||
             propertyName.equals("preferredWidth"))) {

            final TableColumn column = (TableColumn)pce.getSource();
            // Events while isSizing is true come from the adapter's own sizing and are not saved.
            if( isSizing() ) {
                return;
            }

            MutablePBased mpb = getState();
            MutablePBased colSet
                = (MutablePBased)mpb.getProperty("-4050");
            if( colSet == null ) {
                 colSet = new PropertySet();
                 mpb.putProperty("-4050", colSet);
            }

            boolean found = false;
            Array v = (Array)colSet.getProperty("-4059C");
            if( v == null ) {
                v = new Array();
            }

            final String identifier  = (String)column.getIdentifier();
            final int newColWidth = column.getWidth();
            final Pair val = new Pair(identifier, new Integer(newColWidth));
            final int count = v.size();

            // Example: after column X is dragged to 140, its entry (X, 90) becomes (X, 140); a
            // second event with width 140 finds the entry unchanged and appends nothing.
            for( int i = 0; i < count; i++ ) {
                final Pair getVal = (Pair)v.at(i);
                if( getVal.first.equals(identifier) ) {
                    found = true;
                    if( ((Integer)getVal.second).intValue() != newColWidth ) {
                        v.put(i, val);
                        break;
                    }
                }
            }

            if( found == false ) {
                v.pushBack(val);
            }

            colSet.putProperty("-4059C", v);

            // mark workspace as dirty
            Workspace ws = getWorkspace();
            if( ws != null ) {
                 ws.setWorkspaceChanged(true);
            }
        }
    } // end resyncColumnSize method

    /**
     * Inner class that stores column size changes in the adapter state.
     */
    private class ColumnSizeChangeListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent pce) {
            resyncColumnSize(pce, getTableComponent(), getScrollPane());
        }
    }


    /**
     * Inner class that ignores size changes of locked columns.
     */
    private class LockedColumnSizeChangeListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent pce) {
            return;
        }
    }

    /**
     * A missing array, row, property or a non-Boolean value all read as false.
     */
    public boolean getRowHeaderProperty(int row, String property) {
        TableRowHeaderArray trha
            = (TableRowHeaderArray)getProperty("-5500");
        boolean value = false;

        if( trha != null ) {
            Object obj = null;
            try {
                if( trha.size() > row ) {
                    obj = trha.getRowHeader(row).getProperty(property);
                    value = ((Boolean)obj).booleanValue();
                }
            } catch(Exception ex) {
            }
        }

        return value;
    }

    public void removeRowHeaderText(int row) {
        TableRowHeaderArray trha
            = (TableRowHeaderArray)getProperty("-5500");
        if( trha != null ) {
            try {
                if( trha.size() > row ) {
                    trha.getRowHeader(row).removeText();
                }
            } catch(Exception ex) {
            }
        }
    }

    public void removeRowHeaderIcon(int row) {
        TableRowHeaderArray trha
            = (TableRowHeaderArray)getProperty("-5500");
        if( trha != null ) {
            try {
                if( trha.size() > row ) {
                    trha.getRowHeader(row).removeIcon();
                }
            } catch(Exception ex) {
            }
        }
    }

    /**
     * Unlike the two removers above, this creates the array and the row's header when missing, so
     * the row exists afterwards.
     */
    public void removeRowHeaderProperty(int row, String property) {
        TableRowHeaderArray trha
            = (TableRowHeaderArray)getProperty("-5500");
        if( trha == null ) {
            trha = new TableRowHeaderArray(this);
        }

        TableRowHeader trh = null;
        try {
            if( trha.size() > row ) {
                trh = trha.getRowHeader(row);
            }
            if( trh == null ) {
                trh = new TableRowHeader(this);
            }
            trh.removeProperty(property);
            trha.setRowHeader(row, trh);
        } catch(Exception ex) {
        }

        putProperty("-5500", trha);
    }


    /**
     * Returns true when the state holds locked data columns.
     */
    public final boolean dataColumnsAreLocked() {
        boolean retVal = false;
        PBased pb = getState();
        if( pb != null ) {
            PBased addOns = (PBased)pb.getProperty("-4050");
            if( addOns != null ) {
                Object testIt = addOns.getProperty("-4059D");
                if( testIt != null ) {
                    retVal = true;
                }
            }
        }
        return retVal;
    }

    /**
     * Return flag for whether cell is editable.
     * @param row int, the row number (zero based) to execute the test
     * @param column int, the column number (zero based) to execute the test
     * @return boolean, true if the cell is editable, otherwise false
     */
    public boolean isCellEditable(int row, int column) {
        // Every cell follows the adapter's editable flag; ToolTipTable asks here.
        return isEditable;
    }

    /**
     * Menu item for a function, shown with an icon or a text icon.
     */
    private static class myMenuItem extends JCheckBoxMenuItemAdapter {
        public int index;
        public String text;
        public String textIcon;
        public ImageIcon icon;
        public boolean checked;
        private final TableAdapter owner;

        myMenuItem(TableAdapter owner, int index, String text, ImageIcon icon) {
            this.owner = owner;
            this.index = index;
            this.text = text;
            this.icon = icon;
            textIcon = null;
            // SwingConstants.RIGHT places the text right of the icon.
            setHorizontalTextPosition(SwingConstants.RIGHT);
            _init();
        }

        myMenuItem(TableAdapter owner, int index, String text, String textIcon) {
            this.owner = owner;
            this.index = index;
            this.text = text;
            icon = null;
            this.textIcon = textIcon;
            _init();
        }

        private void _init() {
            // Items are left-aligned.
            setHorizontalAlignment(SwingConstants.LEFT);
            setMargin(new Insets(0, 0, 0, 0));
            // A text icon is shown as a prefix before a dash and the description.
            if( textIcon != null ) {
                setText(textIcon + " - " + text);
            } else {
                setText(text);
            }
            if( icon != null ) {
                setIcon(icon);
            }
        }

        public String toString() {
            String s;
            if( textIcon != null ) {
                s = textIcon + " " + text;
            } else {
                s = new String(text);
            }
            return s;
        }
    }

    /**
     * Scrolls so the row numberOfRows below the selected row is visible, keeping the selected
     * column; zero or a negative count scrolls to the selected row itself. Example: selected row
     * 10 and count 5 bring row 15 into view.
     */
    public void scrollToTableRow(int numberOfRows) {
        Rectangle cellRect = null;
        if( numberOfRows > 0 ) {
            cellRect = table.getCellRect( selectedRow + numberOfRows, selectedColumn, false );
        } else {
            cellRect = table.getCellRect( selectedRow, selectedColumn, false );
        }
        table.scrollRectToVisible( cellRect );
    }


	/**
	 * Header for a single table row, holding its text, icon, tooltip and enabled state.
	 */
	public static class TableRowHeader extends PBasedModel
	{
		/**
		 * Tip and enabled state sit in transient fields, while text and icon are stored as the
		 * properties "-1022" and "-3007".
		 */
		private	transient	String tipText;
		private	transient	Boolean enabled;

		private final TableAdapter adapter; 

		public TableRowHeader(TableAdapter adapt)
		{
			adapter = adapt;
		}

		public TableRowHeader(TableAdapter adapt, String text) 
		{
			adapter = adapt;
			putProperty("-1022", text);
		}

		public TableRowHeader(TableAdapter adapt, Icon icon)
		{
			adapter = adapt;
			putProperty("-3007", icon);
		}

		public TableRowHeader(TableAdapter adapt, String text, Icon icon)
		{
			adapter = adapt;
			putProperty("-1022", text);
			putProperty("-3007", icon);
		}

		public void setText(String text)
		{
			putProperty("-1022", text);
		}

		public void setIcon(Icon icon)
		{
			putProperty("-3007", icon);
		}

		public void setToolTipText(String text)
		{
			tipText = text;
		}

		public void setEnabled(boolean enable)
		{
			enabled = new Boolean(enable);
		}

		public String getText()
		{
			return (String)getProperty("-1022");
		}

		public Icon getIcon()
		{
			return (Icon)getProperty("-3007");
		}

		public String getToolTipText()
		{
			return tipText;
		}

		public Boolean isEnabled()
		{
			return enabled;
		}

		public void removeText()
		{
			removeProperty("-1022");
		}

		public void removeIcon()
		{
			removeProperty("-3007");
		}

	} // END OF CLASS TableRowHeader


	/**
	 * Array of row headers, indexed by row.
	 */
	public static class TableRowHeaderArray extends PBasedArray
	{
		private	transient	String tipText;

		private final TableAdapter adapter; 

		public TableRowHeaderArray(TableAdapter adapt)
		{
			super("-5500");

			adapter = adapt;
		}

		/**
		 * Returns null for an index outside the array instead of throwing.
		 */
		TableRowHeader getRowHeader(int rowNum) 
		{
			TableRowHeader t = null;

			try
			{
				t = (TableRowHeader)at(rowNum);
			}
			catch (Exception e) {}

			return t;
		}

		void setRowHeader(int row, TableRowHeader t)
		{
			int size = size();

			// pad with empty headers up to the requested row
			if (size <= row)
			{
				int at = size;

				// Every padded slot receives an empty TableRowHeader of its own. For example, with
				// size 2 and row 4, three inserts at index 2 grow the array to 5, then slot 4 is
				// overwritten with t.
				while (row >= size)
				{
					TableRowHeader s = new TableRowHeader(adapter);
					insert(at, s);

					size++;
				}
			}

			put(row, t);
		}

		void setToolTipText(String text)
		{
			tipText = text;
		}

		String getToolTipText()
		{
			return tipText;
		}

	} // END OF CLASS TableRowHeaderArray

	/**
	 * Handles selection triggering
	 */
	class SelectionMouseListener implements MouseListener
	{
		/**
		 * Classifies the press as row header, column header or data cell, updates selection and
		 * the in-header flags, notifies table selection listeners and raises the popup on a
		 * right-button popup trigger unless one is active. Both flags are reset first, so they
		 * always describe the latest press.
		 */
		public void mousePressed(MouseEvent e)
		{
			Object obj = null;
			Point pnt = e.getPoint();
			ToolTipTable tbl = null;
			ToolTipHeader header = null;
			ToolTipTable mainTable = (ToolTipTable)getTableComponent();
			ToolTipTable lockedTable = (ToolTipTable)getLockedTable();
			int row;
			boolean rmb = SwingUtilities.isRightMouseButton(e);

			Component src = e.getComponent();

			if (src instanceof ToolTipTable)
				tbl = (ToolTipTable)src;
			else
			if (src instanceof ToolTipHeader)
				header = (ToolTipHeader)src;

			inRowHeader = false;
			inColumnHeader = false;

			//
			// check the row header
			//
			if (tbl != null && isTableLocked(tbl) && tbl.getColumnModel().getColumnIndexAtX(e.getX()) == 0)
			{
				// Row header press: any column selection is cleared, an edit is stopped, the row
				// is selected on both tables and listeners get kind 0 with the row.
				inRowHeader = true;

				setColumnSelection(0, false);

				stopCellEditing();

				row = tbl.rowAtPoint(pnt);

				setRowSelection(row, true);

				fireTableSelectionListener(0, row);

				if (rmb && e.isPopupTrigger() && !popupRequestIsActive())
				{
					setPopupRequestIsActive(true);

					AdapterInputEvent evt = new AdapterInputEvent(TableAdapter.this, e);

					popupRequested(evt);
				}
			}

			if (header != null)
			{
				// Header press: any row selection is cleared, the column is taken from the main
				// table's columns at x even on table2's header, and listeners get kind 1 with that
				// column.
				inColumnHeader = true;

				setRowSelection(0, false);

				selectedColumn = getColumnAtX(e.getX());

				stopCellEditing();

				header.requestFocus();

				fireTableSelectionListener(1, selectedColumn);

				if (rmb && e.isPopupTrigger() && !popupRequestIsActive())
				{
					setPopupRequestIsActive(true);

					AdapterInputEvent evt = new AdapterInputEvent(TableAdapter.this, e);

					popupRequested(evt);
				}
			}

			if (!inRowHeader && !inColumnHeader && tbl != null)
			{
				// Data cell press clears both selections and records the cell; before a popup an
				// open edit is stopped.
				setRowSelection(0, false);

				setColumnSelection(0, false);

				lastColumnClick = getColumnAtX(e.getX());

				Point point = e.getPoint();

				selectedCell.first = new Integer(tbl.rowAtPoint(point));
				selectedCell.second = new Integer(tbl.columnAtPoint(point));

				if (rmb && e.isPopupTrigger() && !popupRequestIsActive())
				{
					stopCellEditing();

					setPopupRequestIsActive(true);

					AdapterInputEvent evt = new AdapterInputEvent(TableAdapter.this, e);

					popupRequested(evt);
				}
			}
		}

		public void mouseReleased(MouseEvent e)
		{
			// The cell is recorded again at release, where some platforms report the popup
			// trigger; the source is cast to ToolTipTable, as for data cell presses.
			boolean someSelection = !inRowHeader && !inColumnHeader;

			if (someSelection)
			{
				Point point = e.getPoint();
				ToolTipTable tbl = (ToolTipTable)e.getComponent();

				selectedCell.first = new Integer(tbl.rowAtPoint(point));
				selectedCell.second = new Integer(tbl.columnAtPoint(point));
			}

			if (e.isPopupTrigger() && !popupRequestIsActive())
			{
					stopCellEditing();

					setPopupRequestIsActive(true);

					AdapterInputEvent evt = new AdapterInputEvent(TableAdapter.this, e);

					popupRequested(evt);
			}
		}

		public void mouseClicked(MouseEvent e) {}
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e)  {}
	}

	class CursoredObjectMouseListener implements MouseListener
	{
		public void mousePressed(MouseEvent e) {}
		public void mouseClicked(MouseEvent e) {}
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e)  {}

		/**
		 * On release, makes the row under the mouse the cursored object and adds it to the
		 * workspace's model context as "kfw.CurrentObject", or makes the adapter itself cursored
		 * when no row is there. It stores "TBLROW" or "OTHER" in "-4302" and follows a link anchor
		 * after a row header release when ready for quick links; nothing happens without a
		 * workspace.
		 */
		public void mouseReleased(MouseEvent e) 
		{
			Object obj = null;
			PropertyContextPool parent = null;
			Workspace root = getWorkspace();
	
			if (root == null)
				return;

			try
			{
				parent = root.getModelContext();
			}
			catch (Exception xcp) {}

			PBasedTable.Row currentRow = null;

			pushCurrentContext();

			int rowAtPt = -1;

			// Row and column are taken in the main table's coordinates, also for events from
			// table2 or the layout component.
			rowAtPt = table.rowAtPoint(new Point(e.getX(), e.getY()));

			int colAtPt = table.columnAtPoint(new Point(e.getX(), e.getY()));

			selectedRow = rowAtPt;

			// A row header click keeps the previously selected column.
			if (!isRowHeaderClick(e))
			{
				selectedColumn = colAtPt;
			}

			if (rowAtPt != -1) // current row
			{
				currentRow = getTableRow(rowAtPt);

				if (parent != null && currentRow != null)
				{
					parent.addChildContext("kfw.CurrentObject", currentRow);
				}

				setCursoredObject(currentRow);
			}
			else setCursoredObject(TableAdapter.this);

			String cursoredObjectType = "OTHER";

			if (currentRow != null)
				cursoredObjectType = "TBLROW";

			putProperty("-4302", cursoredObjectType);

			//
			// Quick-link from the table's row header when the adapter is ready for it.
			//
			boolean manualQuickLink = (isRowHeaderClick(e) && isReadyForQuickLink());

			if (manualQuickLink)
			{
				linkFromLinkAnchor(e, TableAdapter.this, cursoredObjectType, root, parent);
			}
		}
	}

	class ColumnLockListener implements MouseListener
	{
		public void mousePressed(MouseEvent e) {}
		/**
		 * A right click on a header opens a menu with Lock for the clicked column and Unlock while
		 * a column is locked. Either choice stores or removes the identifier under "-4059D" and
		 * rebuilds, which relocks every column up to the stored one.
		 */
		public void mouseClicked(MouseEvent e)
		{
			if (!SwingUtilities.isRightMouseButton(e)
				|| getState() == null)
			{
				return;
			}

			JPopupMenu jmenu = new JPopupMenu();
			boolean jmenuPopulated = false;

			final boolean inMainTable = e.getSource() == table.getTableHeader();

			int colR = inMainTable ? table.columnAtPoint(e.getPoint()) : table2.columnAtPoint(e.getPoint());

			final JPopupMenu jpmR = jmenu;

			// Should we offer "lock" menu item?
			boolean offerLock = true;

			// Lock is offered only while the horizontal scroll bar is visible, and never for the
			// main table's last column.
			if (scrollPane == null)
				offerLock = false;
			else
				if (scrollPane != null)
				{
					JScrollBar sb = scrollPane.getHorizontalScrollBar();

					if (sb == null)
						offerLock = false;
					else
						offerLock = sb.isVisible();
				}

			// Don't offer "lock" option on right if it's the last column of the table
			if (offerLock && inMainTable && colR >= table.getColumnCount() - 1)
			{
				offerLock = false;
			}

			if (offerLock)
			{
				JMenuItem lock = new JMenuItem(bundle.getString("LOCK_COL"));

				lock.setIcon(_lock);

				lock.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e2) 
					{
						// Each menu item removes its own listener after one use; a new menu is
						// built for every click.
						handleLockUnlock(jpmR, colR, inMainTable, true);

						((JMenuItem)e2.getSource()).removeActionListener(this);
						}
					}
				);

				jmenu.add(lock);

				jmenuPopulated = true;
			}

			if (dataColumnsAreLocked())
			{
				JMenuItem unlock = new JMenuItem(bundle.getString("UNLOCK_COL"));

				unlock.setIcon(_unlock);

				unlock.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e2) 
					{
						handleLockUnlock(jpmR, colR, inMainTable, false);

						((JMenuItem)e2.getSource()).removeActionListener(this);
					}
				});

				jmenu.add(unlock);

				jmenuPopulated = true;
			}

			if (jmenuPopulated)
			{
				Point pt = e.getPoint();

				jmenu.show((Component)e.getSource(), (int)pt.getX(), (int)pt.getY());
			}
		}

		/**
		 * The rebuild starts from unlocked columns, so the stored identifier alone decides how
		 * many columns end up locked; the workspace is then marked changed.
		 */
		private void handleLockUnlock(JPopupMenu jpm, int atCol, boolean inMainTable, boolean doLock)
		{
			jpm.setVisible(false);

			MutablePBased model = getState();
			MutablePBased lock = (MutablePBased)model.getProperty("-4050");

			if (lock == null)
			{
				lock = new PropertySet();
				model.putProperty("-4050", lock);
			}

			if (doLock)
			{
				TableColumn tc;

				if (inMainTable)
					tc = table.getColumnModel().getColumn(atCol);
				else
					tc = table2.getColumnModel().getColumn(atCol);

				lock.putProperty("-4059D", tc.getIdentifier());
			}
			else
			{
				lock.removeProperty("-4059D");
			}

			updateComponentFromModel();

			Workspace workspace = getWorkspace();

			if (workspace != null)
			{
				workspace.setWorkspaceChanged(true);
			}
		}

		public void mouseReleased(MouseEvent e) {}
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e)  {}
	}

	class AttributeSelectionMouseListener implements MouseListener
	{
		/**
		 * Finds the column under x in the main table's column model, maps it to the model's column
		 * object through its model index, and fires an attribute event with click count 0 when
		 * that is an Attribute other than the last one reported.
		 */
		public void mousePressed(MouseEvent e)
		{
			Object obj = null;

			int index = getColumnAtX(e.getX());
			
			PBasedTable t = (PBasedTable)getModel();

			if (t == null)
				return;

			int maxLength = t.getColumnCount();

			if (index >= 0  && maxLength > 0 && index < maxLength)
			{
				obj = (PBased)t.getColumn(table.getColumnModel().getColumn(index).getModelIndex());
			}
			else
				return;


			if (obj instanceof Attribute)
			{
				Attribute a = (Attribute)obj;

				// notify listeners only when the selected attribute changes
				if ( lastAttributeSelected == null
					|| !(lastAttributeSelected.equals(a)) )
				{
					lastAttributeSelected = a;

					fireAttributeListener(a, 0);
				}
			} 
		}

		public void mouseClicked(MouseEvent e) {}
		public void mouseReleased(MouseEvent e) {}
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}
	}

	/**
	 * Keeps a PredicateCellEditor on its cell while columns are resized during an edit: a width
	 * change of the editing column or of the column left of it moves the editor to the new cell
	 * rectangle; other width changes, or changes with nothing being edited, are ignored.
	 */
	class ColumnSizeListener implements PropertyChangeListener
	{
		JTable _table;

		ColumnSizeListener (JTable table)
		{
			_table = table;
		}

		public void propertyChange(PropertyChangeEvent evt)
		{
			Object obj = null;

			obj = evt.getSource();

			String propType = evt.getPropertyName();

			boolean isWidth = propType.equals("width") || propType.equals("preferredWidth");

			if (isWidth)
			{
				TableColumn tc = (TableColumn)obj;
				int colInEditor = _table.getEditingColumn();
				int editCol = -1;
				int leftCol = -1;
				int row;

				row = _table.getEditingRow();

				//
				// the resized column may be the editing column or the one to its left
				//
				editCol = colInEditor;

				if (editCol == -1 || row == -1)
					return;

				leftCol = colInEditor - 1;

				TableColumn t1 = _table.getColumnModel().getColumn(editCol);
				TableColumn t2 = (leftCol >= 0) ? _table.getColumnModel().getColumn(leftCol) : null;

				if (tc == t1 || tc == t2)
				{	
					TableCellEditor tce = t1.getCellEditor();
					Rectangle rect = _table.getCellRect(row, editCol, false);

					if (tce instanceof PredicateCellEditor)
						((PredicateCellEditor)tce).setBounds(rect);
				}
			}
		}
	}
}
