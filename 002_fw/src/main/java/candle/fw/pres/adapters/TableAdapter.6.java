package candle.fw.pres.adapters;
import candle.fw.model.Attribute;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResourceGroup;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;
import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class TableAdapter
	extends PresentationAdapter
    implements GridCellEditor, ChangeListener
{
	// Clipboard flavors for whole rows and single cells
	public static final DataFlavor ROW_DATA = new DataFlavor(Sequence.class, "TableAdapter.ROW");
	public static final DataFlavor CELL_DATA = new DataFlavor(Object.class, "TableAdapter.CELL");

	private AdapterExtender basePane;
	private JScrollPane scrollPane;
	private JScrollPane lockedTableScrollPane;
	private JTable table;
	private JTable table2;
	private JTable clickTable = null;
	
	private javax.swing.DefaultCellEditor cellEditor;
    
	// Variables to keep track of row and column selection	
	protected int selectedRow;// selected row in primary table
	protected int selectedColumn;	// selected column in primary table
	private boolean columnSelectionAllowed;
	private boolean rowSelectionAllowed;
    private boolean rowSelected;
	private boolean inRowHeader = false;
	private boolean inColumnHeader = false;

    // variables to support clicking on a row or col header to select a row/col
    private SelectionMouseListener selectMouseListener;
    private SelectionKeyListener selectKeyListener;

	// The PBasedTable row or column we last used to trigger a popup for, so that
	//  things like insert row and delete row know which row to insert or delete
	private int popUpAtRowCol;
    private Pair selectedCell;

	private boolean isEditable;
	private RequestHelper requestHelper = null;
	private ToolBarAdapter toolBar = null;

	private Vector actionList;
	private boolean multipleRowSelectionAllowed;

	class SelectionKeyListener implements java.awt.event.KeyListener
	{
		public void		keyPressed(KeyEvent e)
			{
				switch (e.getKeyCode())
				{
				  // Delete removes the selected row, or the selected column when no row is
				  // selected; the delete methods read popUpAtRowCol, so it is set first.
				  case KeyEvent.VK_DELETE:
					if (selectedRow != -1)
					{
						popUpAtRowCol = selectedRow;
						deleteTableRow();
						
					}
					else if (selectedColumn != -1)
					{
						popUpAtRowCol = selectedColumn;
						deleteTableCol();
					}
					break;
			   
				  default:
					break;
				}
			}// end keyPressed

		public void		keyReleased(KeyEvent e) {}
		public void		keyTyped(KeyEvent e) {}
	}

    
	public void enableRowSelection(JScrollPane sPane)
	{
		// enable row selection if table is editable
		JTable tmpTb = null;

		if(isEditable())
		{
			// Existing selections are cleared over the primary table's row range in both tables,
			// which assumes both have the same row count.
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

				// When column selection is allowed the primary table gets no row-selection
				// listeners, so its clicks stay with column selection.
				if (!columnSelectionAllowed)
				{
					table.addMouseListener(selectMouseListener);
					table.addKeyListener(selectKeyListener);
				}
                rowSelectionAllowed = true;
            }
            else
            {
				setRowHeader(sPane, 2, true);
			}
		}
		tmpTb = null;
	}

	/**
	 * Special treatment for Row Selection of a TABLE - when a new object is selected we
	 * should also set the selected row to -1 (nothing).
	 * @param aPModel - the new selection
	 */
	public void setCursoredObject(Object aPModel)
	{
		super.setCursoredObject(aPModel);

		// A null selection also clears the selected row; the repaint lets cells recheck
		// isCursoredObject.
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
	
	/**
	 * Commits any edit in progress in either table so the models hold the typed value before they
	 * are read; table must not be null.
	 */
	public void stopCellEditing()
	{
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
        Sequence actions = null;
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
                    // In multi-selection mode the popup gets the selected row objects only when
                    // the row under the mouse is one of the selected rows; otherwise it is built
                    // without them.
                    if(multipleRowSelectionAllowed)
                    {
                        //only allow context menu's on selected rows in multi selection mode
                        boolean menuOperationAllowed=false;//flag which indiactes if user has right clicked on a selected row or another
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
                                // Compares each selected row of the model with the object under
                                // the mouse by equals, stopping at the first match.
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
                            // getSelectedObjects builds a Typed array, so this cast holds; it
                            // reads the selection of the primary table, not of the clicked one.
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
                    // selectedCell must already hold Integer row and column values here; the cell
                    // actions below are enabled against that cell.
                    curRow = ((Integer)this.selectedCell.first).intValue();
                    curCol = ((Integer)this.selectedCell.second).intValue();
                    rowSelected = false;
                    cellSelected = false;
                }
                else
                {
                    // A right click on a locked table's row header with a TBLROW link anchor shows
                    // only the link menu and object actions; no edit actions are added.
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
                    // A header click on a read-only table gets the base popup only, with
                    // rowSelected reset so later actions are not treated as row operations.
                    if(!this.isEditable())
                    {
                        super.buildPopup(popup, dispatcher, source);
                        rowSelected = false;
                        return;
                    }
                    // A click on a ToolTipTable header means a row header; any other header
                    // component is taken as a column header.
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
                // With a single row, Cut and Delete row are disabled, so these menu actions never
                // empty the table.
                boolean hasOneRowOnly = false;
                if(clickTable.getRowCount() == 1)
                {
                    hasOneRowOnly = true;
                }
                
                // The action ids 100 to 105 must match the cases in actionPerformed, which carry
                // out each entry.
                ActionAdapter cutAction = new ActionAdapter(dispatcher, 100, new ResourceGroup("CUT"));
                popup.addAction(100);
                cutAction.setEnabled(((!inColumnHeader) && ((cellSelected && rowSelected) || (!inRowHeader && supportsExtendedEdit(clickTable, curRow, curCol)))) && !hasOneRowOnly);
                dispatcher.addAction(cutAction);
                actionList.addElement(cutAction);

                ActionAdapter copyAction = new ActionAdapter(dispatcher, 101, new ResourceGroup("COPY"));
                popup.addAction(101);
                copyAction.setEnabled(((!inColumnHeader) && ((cellSelected && rowSelected) || (!inRowHeader && supportsExtendedEdit(clickTable, curRow, curCol)))));
                dispatcher.addAction(copyAction);
                actionList.addElement(copyAction);

                ActionAdapter pasteAction = new ActionAdapter(dispatcher, 102, new ResourceGroup("PASTE"));
                popup.addAction(102);
                pasteAction.setEnabled(((!inColumnHeader) && rowSelected && dataIsOnClipboard(ROW_DATA)) || (!inRowHeader && dataIsOnClipboard(CELL_DATA) && supportsExtendedEdit(clickTable, curRow, curCol)));
                dispatcher.addAction(pasteAction);
                actionList.addElement(pasteAction);

                popup.addSeparator();

                ActionAdapter insertAction = new ActionAdapter(dispatcher, 103, new ResourceGroup("INSERT"));
                popup.addAction(103);
                insertAction.setEnabled(cellSelected && inRowHeader);
                dispatcher.addAction(insertAction);
                actionList.addElement(insertAction);

                ActionAdapter deleteAction = new ActionAdapter(dispatcher, 104, new ResourceGroup("DELETE"));
                deleteAction.setEnabled(inColumnHeader || (cellSelected && inRowHeader && !hasOneRowOnly));
                popup.addAction(104);
                dispatcher.addAction(deleteAction);
                actionList.addElement(deleteAction);

                ActionAdapter clearAction = new ActionAdapter(dispatcher, 105, new ResourceGroup("CLEAR"));
                clearAction.setEnabled(cellSelected || (!inRowHeader && supportsExtendedEdit(clickTable, curRow, curCol)));
                popup.addAction(105);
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
		Sequence actions = null;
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
		  // Cut is a copy followed by a clear of the cell or a delete of the row; cell actions
		  // work on selectedCell, row actions on popUpAtRowCol.
		  case 100:
			if (!inRowHeader)
			{
				cellToClipboard(selectedCell);
				clearTableCell(selectedCell);
			}
			else if (rowSelected)
			{
				tableRowToClipboard();
				deleteTableRow();
			}
			break;

		  case 101:
			if (!inRowHeader)
			{
				cellToClipboard(selectedCell);
			}
			else if (rowSelected)
			{
				tableRowToClipboard();
			}
			break;
			
		  case 102:
			if (!inRowHeader)
			{
				pasteCellFromClipboard(selectedCell);
			}
			else if (rowSelected)
			{
				pasteRowFromClipboard();
			}
			break;

		  case 103:
			if(rowSelected)
			{
				insertTableRow(select);
			}
			else
			{
				insertTableCol(select);
			}
			break;

		  // After a row or column delete the clipboard is emptied.
		  case 104:
			if (rowSelected)
			{
				deleteTableRow();
			}
			else
			{
				deleteTableCol();
			}
			clearClipboard();
			break;
			
		  // Header position decides the target: column header clears the column, a body click
		  // clears the cell, and a row header clears the row.
		  case 105:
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
		TableModelAdapter tma = null;
		PBasedTable pt = null;
		int numCols = 0;
		
		tma = (TableModelAdapter) table.getModel();
		pt = tma.getTable();
		numCols = pt.getColumnCount();

		if (numCols > 0)
		{
			// An exception stops the loop; cells cleared before it stay cleared and the repaint
			// below still runs.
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
					// Called once per row of the popup column, with only the row index; returning
					// false leaves that row's cell untouched.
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
		// and from the row-header table so both keep the same row count and stay aligned;
		// popUpAtRowCol must already hold the row to delete.
		PBasedTable pt = null;
		TableModelAdapter tma = null;
		Sequence theRow = null;

		setRowSelection(popUpAtRowCol, false);
		
		tma = (TableModelAdapter) table.getModel();
		pt = tma.getTable();
		theRow = pt.getRow(popUpAtRowCol);
		pt.remove(popUpAtRowCol, popUpAtRowCol, theRow);
		
        tma = (TableModelAdapter) table2.getModel();
        pt = tma.getTable();
        theRow = pt.getRow(popUpAtRowCol);
        pt.remove(popUpAtRowCol, popUpAtRowCol, theRow);
        // Renumbers the row headers from the deleted index on, so the headers below the gap match
        // their new positions.
        sequenceRowHeader(popUpAtRowCol);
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

		// With no columns there is nothing to build a row from, so nothing is inserted in either
		// table.
		if(table.getColumnCount() == 0)
		{
			return;
		}

		// Clears the highlight first; if no popup row was recorded the new row goes in before row
		// 0.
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

			// Column 0 of the header row holds the row-header object; columns 1 onward get empty
			// strings, one per remaining column.
			rowHeader = new TableRowHeader(this, ""); // create a row where all fields are set with the rowheader, but contains nothing

			newHeaderRow = new PBasedArray();
			newHeaderRow.add(rowHeader);

			for(int i =1; i< numCols; i++)
			{
				newHeaderRow.add(new String());	// Add the attribute value
			}

			// allow the significant table pre-populate this row
			newHeaderRow = prepNewRowHeader(newHeaderRow);
			// Into an empty table the row is appended and popUpAtRowCol becomes -1, so the primary
			// table below also appends and both tables get their first row at index 0.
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
			// clipboard; if copying fails the clipboard is left as it was.
			Sequence row = (Sequence) ObjectCloneHelper.cloneDeep(pt.getRow(popUpAtRowCol));
			putToClipboard(ROW_DATA, row);
		}
		catch (Exception e)
		{
			pt = null;
			tma = null;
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
}// TableAdapter
