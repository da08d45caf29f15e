package candle.fw.pres.adapters;
import candle.fw.functions.AbstractFunctor;
import candle.fw.model.Attribute;
import candle.fw.model.Link;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.filters.SortFilter;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResImage;
import candle.fw.pres.ThresholdMap;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.AugmentedImageIcon;
import candle.kjr.swing.MultiLabel;
import candle.kjr.swing.MultiLineToolTip;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * The TableAdapter is the adapter for displaying
 * data that supports the JTable component.
 *
 */
public class TableAdapter extends PresentationAdapter implements GridCellEditor, ChangeListener
{
	private static final Bundle bundle = KfwBundle.getBundle();
	
	// The no-problem threshold
	private static final Threshold _nullThreshold = ThresholdMap.getNullThreshold();
	protected int widthCalcNumber = 0;
	
	private SortFilter sortFilter;

	protected Object thresholdSortColumnId = null;
	
	// The sort glyph (if any) currently in place
	protected AugmentedImageIcon currentSortGlyph = null;
	
	protected MouseMotionListener sortMouseMotionListener;

	/*
	 *  Represents the listeners added to the column functions.
	 */
	protected MouseListener columnFunctionsMouseListener;

	protected MouseMotionListener columnFunctionsMouseMotionListener;

	/**
	 * Holds the value of property scrollPane.
	 */
	private JScrollPane scrollPane;

	private TableModelAdapter tableModelAdapter;
	private JTable table;
	private JTable table2;
	private DefaultCellEditor cellEditor;
	private ColumnSizeChangeListener colSizeChangeListener = null;
	private boolean rowSelectionAllowed;
	ToolTipHeader tableHeader;//provides glyph tool tip text.
	private int currentIndex;
	private Image currentImage;
	private int viewColSeen = -1;
	private int viewRowSeen = -1;
	private Object sizerLock = new Object();
	private int rowHeaderType;
	private boolean isEditable;
	private boolean isThresholdAware;
	private RequestHelper requestHelper = null;
	private ToolBarAdapter toolBar = null;

	private static class ToolTipHeader extends JTableHeader {
		private final TableAdapter owner;

		public ToolTipHeader(TableAdapter owner) {
			this.owner = owner;
		}

        public ToolTipHeader(TableAdapter owner, TableColumnModel cm) {
            this.owner = owner;
        }

        public JToolTip createToolTip() {
            // Header tool tips wrap across lines.
            return new MultiLineToolTip(64);
		}
	}

	public static class TableRowHeaderArray extends PBasedArray {
		private transient String tipText;
		private final TableAdapter owner;

		public TableRowHeaderArray(TableAdapter parent) {
			super("-5500");
			this.owner = parent;
		}

		TableRowHeader getRowHeader(int index) {
			TableRowHeader rh = null;
			try {
				// Returns null when the index is out of range or the element is not a
				// TableRowHeader.
				rh = (TableRowHeader)at(index);
			} catch(Exception e) {}
			return rh;
		}

		void setRowHeader(int index, TableRowHeader rh) {
			int size = size();
			if(size<=index) {
				TableRowHeader pb = new TableRowHeader(owner);
				int insertIndex = size;
				// Pads the array up to index with placeholder headers, all inserted at the old
				// end. For example, size 2 and index 4 inserts three placeholders, giving size 5,
				// and then slot 4 is replaced. Every padded slot holds the same placeholder
				// instance.
				while(index>=size) {
					insert(insertIndex, pb);
					size++;
				}
			}
			put(index, rh);
		}

		void setToolTipText(String s) {
			tipText = s;
		}

		String getToolTipText() {
			return tipText;
		}
	}

	public void updateComponentFromModel(PBasedModel m) {
		try {
			synchronized(sizerLock) {
				viewRowSeen = -1;
				viewColSeen = -1;
			}

			// A null model clears the view with empty column and data models.
			if (m==null && requestHelper != null)
				requestHelper.updateComponentFromModel(null);
			if (m==null) {
				table.setColumnModel(new DefaultTableColumnModel());
				table.setModel(new DefaultTableModel());
				table.revalidate();
				table.repaint();
				return;
			}
			// Models that are not tables are ignored, and the current display stays.
			if(!(m instanceof PBasedTable)) return;
			
			if (toolBar == null && requestHelper != null) {
				toolBar = requestHelper.buildToolBar();
			}

			// With locked data columns, the rest of the update works on a PBasedTable built from
			// the given one.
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
				if(sortFilter != null) {
					// A threshold sort is always kept. Any other sort whose column id is no longer
					// among the table's "-1020" column ids falls back to "*UNSORTED*".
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
				
                if(sortFilter != null) {
                    setIsSizing(true);

                    // temporary column holding the sort key
                    PBasedTable alreadyPopulatedColumnModel = null;
                    
                    int aPeskyNumber = 1;
                    
                    // For threshold and unsorted sorts, a temporary key column is appended and
                    // filled. aPeskyNumber 2 marks that the column must be removed after sorting.
                    if(sortFilter.getId().equals("*THRESH*")) {
                        aPeskyNumber = 2;
                        alreadyPopulatedColumnModel = new PBasedTable("*THRESH*", "", "*THRESH*");
                        alreadyPopulatedColumnModel.putProperty("-16005", new Long(2));
                        // Listener notification stays suspended while the temporary column exists.
                        // It is resumed only after the sort.
                        t.suspendListenerNotification();
                        t.addColumn(alreadyPopulatedColumnModel);
                        PBasedTable aPBT = (PBasedTable) t;
                        int numrows = t.getRowCount();
                        int theColumn = t.getColumnCount()-1;
                        TableColumnModel tcm = table.getColumnModel();
                        // DefaultTableColumnModel.getColumnIndex throws if thresholdSortColumnId
                        // is not a current column. The outer catch then skips the rest of the
                        // table update.
                        int columnIndex = tcm.getColumnIndex(thresholdSortColumnId) ;
                        TableColumn theColumnBaby = tcm.getColumn(columnIndex);
                        int modelIndex = theColumnBaby.getModelIndex();
                        for(int i = 0; i < numrows; i++) {
                            // Severity is read from the table as currently displayed, one cell per
                            // row in the sort column. It becomes an integer key for the sort.
                            Threshold tThing = getMostSevereState(table, modelIndex, modelIndex, i, i);
                            // translate the threshold to an integer
                            aPBT.setCell(i, theColumn, new Integer(tThing.severityLevel().intValue()));
                        }
                    } else if(sortFilter.getId().equals("*UNSORTED*")) {
                        aPeskyNumber = 2;
                        alreadyPopulatedColumnModel = new PBasedTable("*UNSORTED*", "", "*UNSORTED*");
                        alreadyPopulatedColumnModel.putProperty("-16005", new Long(2));
                        t.suspendListenerNotification();
                        t.addColumn(alreadyPopulatedColumnModel);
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
                                // Maps a row's "-1020" id back to its original position, with ids
                                // counted down from Integer.MAX_VALUE. With 5 rows, id MAX_VALUE-2
                                // gives 5-1-2 = 2, and id MAX_VALUE gives 4. Rows without a
                                // numeric id keep their current index.
                                pos = numrows - 1 - (Integer.MAX_VALUE - n.intValue());
                            }
                            
                            t.setCell(i, theColumn, new Integer(pos));
                        }
                    }
                    
                    // The sort writes into a fresh table that takes the unsorted table's
                    // properties and column list. The unsorted table keeps its original row order.
                    PBasedTable unsortedTable = t;
                    t = new PBasedTable();
                    t.setProperties(unsortedTable.getProperties());
                    t.setColumns(unsortedTable.getColumns());
                    
                    sortFilter.execute(unsortedTable, t);
                    
                    if(aPeskyNumber == 2) {
                        unsortedTable.resumeListenerNotification();
                        // The temporary key column is taken off both tables, so it never reaches
                        // the view.
                        unsortedTable.removeColumn(alreadyPopulatedColumnModel);
                        t.removeColumn(alreadyPopulatedColumnModel);
                        alreadyPopulatedColumnModel = null;
                    }
                    setIsSizing(false);
                }
	            
				syncTableWithModel(t);
				
				reorderColumns();
				
				if (tableModelAdapter==null) {
					tableModelAdapter = new TableModelAdapter(t);
				} else {
					tableModelAdapter.cleanup();
					tableModelAdapter.init(t);
				}
				// add the filtered table
				tableModelAdapter.setUnfilteredTable((PBasedTable)getModel());
				
				table.setModel(tableModelAdapter);

				TableColumnModel tcs = table.getColumnModel();
				if(tcs!=null) {
					tableHeader.setColumnModel(tcs);
				}

				int nchild = table.getColumnCount();
				if(nchild>0) {
					for(int i=0;i<nchild;i++) {
						TableColumn child = tcs.getColumn(i);
						TableCellRenderer renderer =
							child.getCellRenderer();
						// Predicate renderers get the model as it was passed in or rebuilt for
						// locked columns, not the sorted table.
						if(renderer instanceof PredicateCellRenderer) {
							((PredicateCellRenderer)renderer).setAdapterModel(m);
						}
					}
				}
				
				table.revalidate();
				table.repaint();
			} catch (Exception e) {
			}
			if (requestHelper != null)
				requestHelper.updateComponentFromModel(t);

			if(scrollPane!=null) {
				stateChanged(new ChangeEvent(scrollPane.getViewport()));
			}

			if (scrollPane != null) {
				TableRowHeaderArray ar = (TableRowHeaderArray)getProperty("-5500");
				PBased linkLabel = getLinkAnchor("TBLROW");
				// "-3010" must hold a Boolean on a link anchor. Otherwise the cast fails and the
				// outer catch ends the update here.
				if(linkLabel!=null && ((Boolean)linkLabel.getProperty("-3010")).booleanValue()) {
					// link label
					setRowHeaderIcon("KFWd042");
					Boolean eL = (Boolean)getProperty("-4064");
					// A missing "-4064" counts as false.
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
						// Anchors are checked row by row only when "-3011" is explicitly false. It
						// defaults to true.
						if(!((Boolean)linkLabel.getProperty("-3011", new Boolean(true))).booleanValue()) {
							disableUnavailableLinkAnchors(t, link);
						}
					}
					setRowHeader(scrollPane, 3, false);
				} else if(ar!=null) {
					// Show custom properties
					setRowHeader(scrollPane, 3, true);
				} else {
					setRowHeader(scrollPane, 0, false);
				}
				// The custom row header array is used for one update only.
				removeProperty("-5500");
			}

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
					// The edit column index becomes a column count, so the columns up to and
					// including it are locked. An edit column at index 2 locks 3 columns.
					columnIndex += 1;
					lockColumns(columnIndex);
					
					TableModel tm = table.getModel();
					if (tm instanceof TableModelAdapter)
						((TableModelAdapter)tm).rebuildVisibilityArray();
				} catch(Exception e) {}
			}
			
			doColumnHeaderAdornment();
		} catch (Exception e) {
		}

	}
	
	protected void disableUnavailableLinkAnchors(PBasedTable t, Link link) {
		PropertyContextPool contexts = null;
		Workspace w = getWorkspace();
		if (w != null)
			contexts = w.getModelContext();
		if (contexts==null)
			return;

		// Each row is evaluated inside its own bookmark of the current-selection context, which is
		// popped again afterwards. The loop ends with a fresh bookmark pushed.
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
					// Subclasses returning true here keep every row anchor enabled.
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
	
	public boolean isAlwaysShowRowHeaderEnabled() { return false; }
	
	protected PBasedTable.Row getTableRow(int index) {
		PBasedTable.Row r = null;
		Sequence s = ((TableModelAdapter)table.getModel()).getRow(index);

        int actualIndex = -1;
        int numrows = ((TableModelAdapter)table.getModel()).getUnfilteredTable().getRowCount();
        
        if(s instanceof PBased) {
            Object p = ((PBased)s).getProperty("-1020");
            if(p != null) {
                if(p instanceof Number) {
                    // Same id-to-position mapping used when the "*UNSORTED*" sort column is
                    // filled, counted against the unfiltered table's row count. A negative result
                    // falls back to the view index.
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

	protected boolean syncTableWithModel(PBasedTable t) {
		boolean forceUpdate = false;
		TableModelAdapter ta = new TableModelAdapter(t);
		int n = ta.getColumnCount();
		// A rebuild is forced when the column count differs. It is also forced when a column still
		// at its model position has a different identifier than the model column. Columns moved
		// away from their model position are not compared.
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
	
	public void rebuildTableObject(PBasedTable t) {
		TableColumnModel tc = null;
		TableModelAdapter ta = new TableModelAdapter(t);
		cleanUpTable();
		int nn = 0;
		tc = table.getColumnModel();
		Enumeration en = (Enumeration)ta.getColumnElements();
		PBased s = getState();
		Array persistedSizes = null;
		if (s != null)  s = (PBased) s.getProperty("-4050");
		if (s != null) persistedSizes = (Array) s.getProperty("-4059C");
		if (en != null) {
			while(en.hasMoreElements() && tc!=null) {
				PBased p = (PBased)en.nextElement();
		
	        	// The renderer width defaults to 48 unless the column's "-16016D" property gives
	        	// one.
	        	int _width = 48;
	        	
	        	Integer pw = (Integer)p.getProperty("-16016D");
	        	if (pw != null) _width = pw.intValue();
	
				PredicateCellRenderer pcr = new PredicateCellRenderer(table, _width);
				pcr.setPersistedSizes(persistedSizes);
	
				// Model indexes are assigned in column order starting at 0, matching the check in
				// syncTableWithModel.
				TableColumn widget = new TableColumn(nn++, -1, pcr, cellEditor);
	
				setColumnSizeChangeListener(widget);
				pcr.setIsThresholdAware(isThresholdAware());
				tc.addColumn(widget);
				int align = adjustColumnHeading(table, widget, p);
	
				if(p instanceof Attribute){			
					pcr.setFormatter((Attribute)p);
					pcr.setHorizontalAlignment( align );
				}
			}
		}
		ta.cleanup();
	}
	
	private void SyncTableWithLockedColumns() {
		int lockedColumnCount = getLockedColumnCount();
		// Resyncing requires at least one locked column and at least one unlocked one. The locked
		// table is emptied by removing column 0 once per column, and then rebuilt.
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
				// For a threshold sort, the sort glyph goes on the column named by
				// thresholdSortColumnId.
				if(comparer.equals("*THRESH*")) {
					comparer = thresholdSortColumnId;
				}
			}

			if (r != null) {
				setIsSizing(true);
//				gap distance between text and image
				int gapDistance = r.getIconTextGap();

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

				// A non-null threshold adds its image. If a sort glyph is already there, the image
				// is layered onto it on the west side instead. The "*THRESH*" data tags the icon
				// as threshold-bearing.
				if(tt.equals(_nullThreshold)==false) {
					Image alt = tt.alternateImage();
					if(glyph == null)
						glyph = new AugmentedImageIcon(alt);
					else
						glyph.setGlyph(AugmentedImageIcon.createGlyph(tt.alternateImage(),
										   SwingConstants.WEST,
										   -11));//cosmetics
					// add data
					String o = "*THRESH*";
					glyph.setData(new String(o));
				}
					
				// A subclass header glyph replaces any sort or threshold glyph chosen above.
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
			// Sizing is reset even when adornment fails partway.
			setIsSizing(false);
		}
	}
	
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
		
		public PBasedTable getTable() { return null; }

		protected void setColumnSizeChangeListener(TableColumn l) {
			l.addPropertyChangeListener(colSizeChangeListener);
		}
			
		private String  getColumnName(int col){
			// getTable returns null here, so this needs a subclass override. It is reached only
			// when supportsColumnFunctions returns true.
			return (String)((Attribute)(getTable().getColumn(col))).getProperty("-1020");
		}
	
		private void attachColumnFunctionsListener()
		{
			if (table != null)
			{
				table.getColumnModel();
				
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
				
				
				th.addMouseMotionListener(columnFunctionsMouseMotionListener);
			} else {
				
				// remove the mouse listeners
				if (columnFunctionsMouseListener != null)
					columnFunctionsMouseListener = null;
				
				
				if (sortMouseMotionListener != null)
					columnFunctionsMouseListener = null;
				
			
			}
		}
	
    public void setFunction(AbstractFunctor functor, int columnIndex){
		TableColumn tc = table.getColumnModel().getColumn(columnIndex);
			
		ToolTipHeader table_th = (ToolTipHeader)table.getTableHeader();
		MultiLabel r = (MultiLabel)tc.getHeaderRenderer();
		// Applying the same functor a second time clears the column's function and restores the
		// formula icon. currentImage must be set before the first call.
		if(currentImage.equals(functor.getSmallIcon().getImage())){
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
    
    public void updateColumnWithFunction(AbstractFunctor fnct, String colName) {
    }
}
