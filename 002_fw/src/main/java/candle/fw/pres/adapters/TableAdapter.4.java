package candle.fw.pres.adapters;

import candle.fw.functions.AbstractFunctor;
import candle.fw.functions.FunctorMgr;
import candle.fw.functions.SituationFunctor;
import candle.fw.model.Attribute;
import candle.fw.model.PBased;
import candle.fw.model.filters.SortFilter;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResString;
import candle.fw.resources.KfwBundle;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.MultiLabel;
import candle.kjr.swing.MultiLineToolTip;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TableAdapter extends PresentationAdapter
    implements GridCellEditor, ChangeListener {

	private static final Bundle bundle =
                    KfwBundle.getBundle();

	private SortFilter sortFilter;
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
	private DefaultCellEditor cellEditor;
	private ColumnSizeListener lockedColumnChange;
	private Attribute lastAttributeSelected;
	private ColumnSizeChangeListener colSizeChangeListener = null;
	private LockedColumnSizeChangeListener lockedColumnSizeChangeListener = null;
	private LockedTableViewportSizer lockedTableViewportSizer = null;
	private MouseMotionListener rowCursorMotionListener = null;
	private MouseListener rowCursorListener = null;
	private Rectangle lastRowCursorRect = null;
	private Rectangle lastRowCursorRect2 = null;

	private boolean columnSelectionAllowed;
	private boolean rowSelectionAllowed;

	TableAdapter.ToolTipHeader tableHeader;
	private MouseListener tableHeaderMouseListener;
	private ScrollBarArrowListener scrollBarArrowListener;
	private Array validFunctors;
	private int currentIndex;
	private Image currentImage;
	private Object sizerLock = new Object();
	private JLabel sizerLabel = new JLabel();

	protected CursoredObjectMouseListener cursoredObjectMouseListener;
	private SelectionMouseListener selectMouseListener;
	private SelectionKeyListener selectKeyListener;
	private EditStopListener editStopListener;
	private EventListenerList listenerList;
	private TableSelectionEvent tableSelectEvent;
	private Insets buttonMargin;
	private Pair selectedCell;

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

    /**
     * Action listener for menu options under the header glyph.
     */
	private class funcMenuActionListener implements ActionListener {
		public void actionPerformed(ActionEvent anEvent) {
			myMenuItem mi = (myMenuItem) anEvent.getSource();
			// mi.index is a position in validFunctors as filtered when the popup was built.
			// currentIndex is the model index of the clicked column.
			AbstractFunctor af = (AbstractFunctor) validFunctors.at(mi.index);
			setFunction(af, currentIndex);
		}
	}

    /**
     * Table header that shows multi-line tool tips.
     */
	private static class ToolTipHeader extends JTableHeader {

		/**
		 * The adapter that owns this header.
		 */
		private final TableAdapter owner;

		/**
		 * Constructor for the object
		 *
		 * @param adapter  the owning table adapter
		 */
		public ToolTipHeader(TableAdapter adapter) {
			owner = adapter;
		}

		/**
		 * Constructor for the object
		 *
		 * @param adapter  the owning table adapter
		 * @param cm       the column model
		 */
		public ToolTipHeader(TableAdapter adapter, TableColumnModel cm) {
			owner = adapter;
		}

		/**
		 * Create and return a new multi-line tool tip.
		 *
		 * @return    the tool tip
		 */
		public JToolTip createToolTip() {
			MultiLineToolTip ttip = new MultiLineToolTip(64);
			return (JToolTip) ttip;
		}
	}

	// add a listener to the table header for mouse click events that will
	// set or remove functions (currently used to calculate column values).
	protected void columnGlygh_mouseClicked(MouseEvent e) {

        if (SwingUtilities.isLeftMouseButton(e)) {
        	TableColumnModel columnModel;
        	// The header that sent the event decides which column model maps the x position. Any
        	// source other than table's header is treated as table2.
        	boolean lockedMode = e.getSource() == table.getTableHeader();
		    JTable clickedTable = (lockedMode) ? table : table2;
        	columnModel = clickedTable.getColumnModel();
            int col = columnModel.getColumnIndexAtX(e.getX());
            // the click was not on a column
            if (col < 0)
            	return;
            TableColumn column = columnModel.getColumn(col);
        	// The model index is kept rather than the view index, so the choice still refers to
        	// the same column after the user reorders columns.
        	currentIndex = column.getModelIndex();
        	if (currentIndex >= 0) {

	        	currentImage = getHeaderGlyph(getColumnName(currentIndex));
	            JPopupMenu popup = new JPopupMenu();
	            // This forces a heavyweight popup window so that heavyweight components cannot
	            // cover the menu.
	            popup.setLightWeightPopupEnabled(false);
	            funcMenuActionListener fal = new funcMenuActionListener();
	            myMenuItem mi = null;
	            // validFunctors is rebuilt on every click. funcMenuActionListener looks entries up
	            // by menu item index, so the filtered list must keep the order used when the items
	            // were numbered below.
	            validFunctors = FunctorMgr.getManager().getFunctorsByType("java.lang.Number");

				// take out the ones we don't want
				for(int i = validFunctors.size()-1; i >= 0; i--) {
					AbstractFunctor k = (AbstractFunctor) validFunctors.at(i);
					// take out non-situation and non-editable ones
					if(!(k instanceof SituationFunctor) || !k.isEditable())
						validFunctors.remove(i);
					// take out value one
					if(k.getProperty("-1022").equals(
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
	            // The popup opens 25 pixels above the click point, relative to getComponent().
	            popup.show((Component) getComponent(), e.getX(), e.getY() - 25);
	        }
        }
	}

	// set a tool tip on attributes that may be chosen for functions
	public void columnGlygh_mouseMoved(MouseEvent e) {
		TableColumn column = null;
		// Every header that reports motion here must be a ToolTipHeader, or this cast throws.
		TableAdapter.ToolTipHeader tth = (TableAdapter.ToolTipHeader) e.getSource();
		JTable clickedTable = tth.getTable();
		TableColumnModel tcm = clickedTable.getColumnModel();
		if(clickedTable.getModel() instanceof TableModelAdapter) {
			TableModelAdapter tma = (TableModelAdapter) clickedTable.getModel();
			int col = tcm.getColumnIndexAtX(e.getX());
			if(col >= 0) {
				column = tcm.getColumn(col);
				Object o = tma.getTable().getColumn(col);
				if (o instanceof Attribute) {
	    			// The cast requires the header renderer to be a JLabel.
	    			JLabel mline = (JLabel) column.getHeaderRenderer();
	    	        mline.setToolTipText(bundle.getString("KFWa0011"));
                }
			}
		}
	}

	/**
	 * Builds and installs the header renderer for a column, sets its identifier and tool tip,
	 * restores or fits its width, and returns the horizontal alignment for the column's cells.
	 */
	public int adjustColumnHeading(JTable adjustTable, TableColumn column, PBased pb) {

		boolean newColumn = false;
		int justification = SwingConstants.LEFT;
		// Every return path must call setIsSizing(false) again, as both the early return and the
		// end of this method do.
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
        // For the locked table, its header is set to the label's height. The other table's header
        // is grown to match when it is shorter, so both header rows line up; it is never shrunk.
        // Example: a 40 px label against a 24 px header makes both 40; against a 48 px header,
        // that one stays 48.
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
        // Only identifiers ending in "WRITETIME" take the fixed bundle tip. All others use the
        // help lookup.
        if(identifier == null || !identifier.endsWith("WRITETIME")) {
        	isUpdateTime = false;
        }

		if(isUpdateTime) newColumn = true;

		if(identifier != null) column.setIdentifier(identifier);

	    if(pb instanceof Attribute) {

	    	Attribute attr = (Attribute) pb;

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
            String tipText = null;
            if(newColumn) tipText = bundle.getString("KFWz001406");
            else tipText = HelpManager.attributeHelpString(key, identifier);

            // Empty or null tips are neither shown nor stored on the attribute.
            if(tipText != null && tipText.length() > 0) {
            	attr.putProperty("-16016B", tipText);
            	mline.setToolTipText(tipText);
            }
	    }

		// make the column wide enough to show its heading

		int pw = (int) mline.getPreferredSize().width;
		boolean columnSized = false;

		// restore a saved width for this column, if there is one
		PBased tdbState = (PBased) getState();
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
					for(int i = 0; i < colCount; i++) {
						Pair tdbColWidth = (Pair) tableColumnsWidth.at(i);
						tdbIdentifier = tdbColWidth.first;
						if(tdbIdentifier.equals(columnIdentifier)) {
							tdbWidth = ((Integer) tdbColWidth.second).intValue();
							// Only a saved width that differs from the current one counts as
							// sized. If they are equal the loop keeps going and columnSized stays
							// false, so the label width can still widen the column: saved 80,
							// current 80, label 120 gives 120.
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
		// This branch only widens and never narrows. TableColumn.setWidth clamps to the min/max
		// range, so the maximum is raised first; for example, a label width of 150 with a max of
		// 100 sets the max to 150 and then the width to 150.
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
	 * Removes every column of the main table, detaching the size listeners first, then the
	 * selection listeners that match the selection flags. When only row selection is allowed,
	 * listeners are removed from the table alone.
	 */
	protected void cleanUpTable() {
		try {
			// remove each TableColumn one at a time
			if(table != null) {
				// Column 0 is taken each time because the model shrinks with every removal.
				while(true) {
					if(table.getColumnCount() > 0) {
						TableColumn tCol = (TableColumn) table.getColumnModel().getColumn(0);
						// Failures while detaching are ignored so that the column is still
						// removed.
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
	 * Does nothing when there is no table2. Otherwise it detaches the listeners and removes every
	 * column the same way as cleanUpTable.
	 */
	protected void cleanUpLockedTable() {
		if(table2 != null) {
			removeLockedTableListeners();
			// remove each TableColumn one at a time
			while(true) {
				if(table2.getColumnCount() > 0) {
					TableColumn tCol = (TableColumn) table2.getColumnModel().getColumn(0);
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
		// cleanup() ends by setting table to null, so a repeated call returns here.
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
			// After this, anything that synchronizes on sizerLock would throw a
			// NullPointerException.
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
				// The UI is uninstalled while the header is still attached.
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
			// Requires table to be built. deregisterComponentListeners checks for null, so it can
			// still run after cleanup.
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


}
