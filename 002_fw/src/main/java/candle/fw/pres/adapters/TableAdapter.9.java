package candle.fw.pres.adapters;
import candle.fw.model.Attribute;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ThresholdMap;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.MultiLineToolTip;
import candle.kjr.util.Threshold;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;
import java.awt.Component;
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
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventObject;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Presentation adapter that maintains the data of a table component.
 */
public class TableAdapter extends PresentationAdapter
			  implements GridCellEditor, ChangeListener
{
	private	static final Bundle bundle = KfwBundle.getBundle();

	private	static final ImageIcon _lock = new ImageIcon(bundle.getImage("KFWd060"));
	private	static final ImageIcon _unlock = new ImageIcon(bundle.getImage("KFWd061"));
	private	static final Threshold _nullThreshold = ThresholdMap.getNullThreshold();

	/**
	 * A DataFlavor used when transferring a row.
	 */
	public static final DataFlavor ROW_DATA = new DataFlavor(Sequence.class, "TableAdapter.ROW");

	/**
	 * A DataFlavor used when transferring a table cell.
	 */
	public static final DataFlavor CELL_DATA = new DataFlavor(Object.class, "TableAdapter.CELL");

	private JScrollPane scrollPane; // needed when table gets locked

	private JTable table;
	private	JTable table2; // needed when table gets locked

	private DefaultCellEditor cellEditor;
	private Attribute lastAttributeSelected;

	protected int selectedRow;
	protected int selectedColumn;
	private	int lastColumnClick;

	private boolean inRowHeader = false;
	private boolean inColumnHeader = false;

	private int popUpAtRowCol;

	/**
	 * Holds the row and column as Integers. They are updated on every press and on every release
	 * outside the headers.
	 */
	private Pair selectedCell;

	/**
	 * Provides tooltip support for Column Headers.
	 */
	private static class ToolTipHeader extends JTableHeader
	{
		private final TableAdapter adapter;
		public ToolTipHeader(TableAdapter adapt) { adapter = adapt; }
		public ToolTipHeader(TableAdapter adapt, TableColumnModel cm) { adapter = adapt; }
		public JToolTip createToolTip() { return new MultiLineToolTip(64); }
	}

	/**
	 * Header for a single table row, holding its text, icon, tooltip and enabled state.
	 */
	public static class TableRowHeader extends PBasedModel
	{
		/**
		 * These fields are transient, so after deserialization the tooltip and the enabled state
		 * are null.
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

		/**
		 * The argument is stored as given, and isEnabled returns null until this has been called.
		 */
		public void setEnabled(boolean disabled)
		{
			enabled = new Boolean(disabled);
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
		 * Returns null for an index out of range or an element that is not a TableRowHeader,
		 * because any exception from at() or the cast is swallowed.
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
				TableRowHeader s = new TableRowHeader(adapter);
				int at = size;

				// Every padded slot receives the same empty TableRowHeader instance, so the padded
				// slots share one object until each is replaced through put. For example, with
				// size 2 and row 4, three inserts at index 2 grow the array to 5, then slot 4 is
				// overwritten with t.
				while (row >= size)
				{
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
	 * Keeps the locked table's viewport sized to its preferred size.
	 */
	private class LockedTableViewportSizer
		implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent evt)
		{
			// This resizes on every property change it is registered for, not only on width
			// changes.
			table2.setPreferredScrollableViewportSize(table2.getPreferredSize());
		}
	}

	/**
	 * An editor that never edits: cells are reported as not editable, and stopping an edit always
	 * returns false.
	 */
	private class LockedTableCellEditor implements TableCellEditor
	{
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) { return null; }
		public boolean isCellEditable(EventObject anEvent) { return false; }
		public Object getCellEditorValue() { return null; }
		public boolean shouldSelectCell(EventObject anEvent) { return false; }
		public boolean stopCellEditing() { return false; }
		public void cancelCellEditing() {}
		public void addCellEditorListener(CellEditorListener l) {}
		public void removeCellEditorListener(CellEditorListener l) {}
		public LockedTableCellEditor() {}
	}

	/**
	 * Handles selection triggering
	 */
	class SelectionMouseListener implements MouseListener
	{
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
				inRowHeader = true;

				// Row-header selection clears the column selection, and column-header selection
				// below clears the row selection, so only one kind is active at a time.
				setColumnSelection(0, false);

				stopCellEditing();

				row = tbl.rowAtPoint(pnt);

				setRowSelection(row, true);

				fireTableSelectionListener(0, row);

				// The popup trigger may come on press or on release depending on the platform, so
				// both handlers check it. The active flag keeps one gesture from raising a second
				// popup request.
				if (rmb && e.isPopupTrigger() && !popupRequestIsActive())
				{
					setPopupRequestIsActive(true);

					AdapterInputEvent evt = new AdapterInputEvent(TableAdapter.this, e);

					popupRequested(evt);
				}
			}

			if (header != null)
			{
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
				setRowSelection(0, false);

				setColumnSelection(0, false);

				lastColumnClick = getColumnAtX(e.getX());

				Point point = e.getPoint();

				// rowAtPoint and columnAtPoint yield -1 outside the cells, so selectedCell may
				// hold -1. selectedCell must be non-null before this listener receives events.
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
			// The flags come from the preceding mousePressed. When both are false, the source is
			// cast to ToolTipTable.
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

		public void mouseReleased(MouseEvent e) 
		{
			Object obj = null;
			PropertyContextPool parent = null;
			Workspace root = getWorkspace();
	
			if (root == null)
				return;

			// A failure to get the model context is ignored. parent stays null, and the row is not
			// added as a child context.
			try
			{
				parent = root.getModelContext();
			}
			catch (Exception xcp) {}

			PBasedTable.Row currentRow = null;

			pushCurrentContext();

			int rowAtPt = -1;

			// rowAtPoint gives -1 below the last row. The adapter itself then becomes the cursored
			// object, and the type stays "OTHER".
			rowAtPt = table.rowAtPoint(new Point(e.getX(), e.getY()));

			int colAtPt = table.columnAtPoint(new Point(e.getX(), e.getY()));

			selectedRow = rowAtPt;

			// A row-header click keeps the previously selected column.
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
		public void mouseClicked(MouseEvent e)
		{
			// The menu is built only for a right click on an adapter that has state, because lock
			// data is stored in that state.
			if (!SwingUtilities.isRightMouseButton(e)
				|| getState() == null)
			{
				return;
			}

			JPopupMenu jmenu = new JPopupMenu();
			boolean jmenuPopulated = false;

			// Any source other than the main table's header is treated as the locked table's
			// header, so colR is read from table2.
			final boolean inMainTable = e.getSource() == table.getTableHeader();

			int colR = inMainTable ? table.columnAtPoint(e.getPoint()) : table2.columnAtPoint(e.getPoint());

			final JPopupMenu jpmR = jmenu;

			// Should we offer "lock" menu item?
			boolean foo = true;

			// Locking is offered only while the horizontal scroll bar is visible.
			if (scrollPane == null)
				foo = false;
			else
				if (scrollPane != null)
				{
					JScrollBar sb = scrollPane.getHorizontalScrollBar();

					if (sb == null)
						foo = false;
					else
						foo = sb.isVisible();
				}

			// Don't offer "lock" option on right if it's the last column of the table
			if (foo && inMainTable && colR >= table.getColumnCount() - 1)
			{
				foo = false;
			}

			if (foo)
			{
				JMenuItem lock = new JMenuItem(bundle.getString("LOCK_COL"));

				lock.setIcon(_lock);

				lock.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e2) 
					{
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

		private void handleLockUnlock(JPopupMenu jpm, int atCol, boolean inMainTable, boolean doLock)
		{
			// The popup is hidden before the component is rebuilt.
			jpm.setVisible(false);

			MutablePBased model = getState();
			MutablePBased lock = (MutablePBased)model.getProperty("-4050");

			// The lock set is created on first use and kept in the state model, so it persists
			// with the workspace.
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

				// Only one column identifier is kept under this key. Locking another column
				// replaces it, and unlocking removes it regardless of which column was clicked.
				lock.putProperty("-4059D", tc.getIdentifier());
			}
			else
			{
				lock.removeProperty("-4059D");
			}

			// The component is rebuilt from the lock data just written. The workspace is then
			// marked changed so the new layout is saved.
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

	class EditStopListener implements MouseListener
	{
		public void mousePressed(MouseEvent e)
		{
			Object obj = e.getSource();

			if (isRowHeaderClick(e))
			{
				stopCellEditing();
			}
			else
			if (obj instanceof ToolTipHeader)
			{
				stopCellEditing();
			}
		}

		public void mouseClicked(MouseEvent e) {}
		public void mouseReleased(MouseEvent e) {}
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}
	}

	class AttributeSelectionMouseListener implements MouseListener
	{
		public void mousePressed(MouseEvent e)
		{
			Object obj = null;

			int index = getColumnAtX(e.getX());
			
			// Nothing happens when there is no model or the table has no columns.
			PBasedTable t = (PBasedTable)getModel();

			if (t == null)
				return;

			int maxLength = t.getColumnCount();

			if (index >= 0  && maxLength > 0 && index <= maxLength)
			{
				obj = (PBased)t.getColumn(index);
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

	class SelectionKeyListener implements KeyListener
	{
		public void keyPressed(KeyEvent e)
		{
			switch (e.getKeyCode())
			{
				case KeyEvent.VK_DELETE:
				{
					//
					// this should not be so ambiguous!
					//
					if (selectedRow != -1) // currently selected row
					{
						popUpAtRowCol = selectedRow;

						deleteTableRow();
					}
					else
					if (selectedColumn != -1) // currently selected column
					{
						popUpAtRowCol = selectedColumn;

						deleteTableCol();
					}
				}
			} // switch
		}

		public void keyReleased(KeyEvent e) {}
		public void keyTyped(KeyEvent e)    {}
	}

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

			// Both the actual and the preferred width changes move cells, so either one triggers
			// repositioning.
			boolean isWidth = propType.equals("width") || propType.equals("preferredWidth");

			if (isWidth)
			{
				TableColumn tc = (TableColumn)obj;
				// getEditingColumn and getEditingRow are -1 when no cell is being edited. Nothing
				// is done in that case.
				int colInEditor = _table.getEditingColumn();
				int editCol = -1;
				int selectedCol = -1;
				int row;

				row = _table.getEditingRow();

				//
				// the resized column may be the editing column or the one to its left
				//
				editCol = colInEditor;

				if (editCol == -1 || row == -1)
					return;

				// Resizing the column to the left of the editing column shifts the editor's x
				// position. For example, resizing column 2 moves the editor in column 3.
				selectedCol = colInEditor - 1;

				TableColumn t1 = _table.getColumnModel().getColumn(editCol);
				TableColumn t2 = (selectedCol >= 0) ? _table.getColumnModel().getColumn(selectedCol) : null;

				if (tc == t1 || tc == t2)
				{	
					TableCellEditor tce = t1.getCellEditor();
					Rectangle rect = _table.getCellRect(row, editCol, false);

					// Only a PredicateCellEditor has its bounds reset to the new cell rectangle.
					if (tce instanceof PredicateCellEditor)
						((PredicateCellEditor)tce).setBounds(rect);
				}
			}
		}
	}

	class TableTransfer implements Transferable, ClipboardOwner
	{
		private Object data;
		private DataFlavor flavor;

		public TableTransfer(DataFlavor df, Object data)
		{
			flavor = df;
			this.data = data;
		}

		public DataFlavor[] getTransferDataFlavors()
		{
			return new DataFlavor[] {ROW_DATA,CELL_DATA};
		}

		public boolean isDataFlavorSupported(DataFlavor flav)
		{
			return flav.equals(flavor);
		}

		public Object getTransferData(DataFlavor df) throws UnsupportedFlavorException
		{
			// Data is returned only for the flavor given to the constructor. Any other flavor
			// throws.
			if (df.equals(flavor))
				return data;

			else throw new UnsupportedFlavorException(df);
		}

		public void lostOwnership (Clipboard clipboard, Transferable contents)
		{
			// Once another owner takes the clipboard, the held data is released.
			data = null;
		}
	}

	/**
	 * Records the most severe threshold state and the row/column where it occurs.
	 */
	public static class MostSevereStateInfoBlock
	{
		private Threshold mostSevereState;
		private int atRow;
		private int atCol;

		public MostSevereStateInfoBlock()
		{
			// The null threshold and a row and column of -1 mean that no state has been recorded
			// yet.
			this(_nullThreshold, -1, -1);
		}

		public MostSevereStateInfoBlock(Threshold state, int row, int col)
		{
			mostSevereState = state;
			atRow = row;
			atCol = col;
		}

		public void finalize() { mostSevereState = null; }

		public final int severity() { return mostSevereState.severityLevel(); }

		public String toString() 
		{  
			StringBuffer sb = new StringBuffer("MostSeverStateInfoBlock at row/col [");
			sb.append(atRow).append(" / ").append(atCol).append("], state[");
			sb.append(mostSevereState.name()).append("]");
			return sb.toString(); 
		}
		
	} // END OF CLASS MostSevereStateInfoBlock

} // END OF CLASS TableAdapter
