package candle.fw.pres.adapters;
import candle.fw.model.Attribute;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedTable;
import candle.fw.pres.PresentationAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.util.ExpressionPredicate;
import candle.kjr.resource.Bundle;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.EventObject;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TableAdapter extends PresentationAdapter implements GridCellEditor, ChangeListener {
private int rowHeaderType;

protected ColumnSizeListener columnChange;
private JScrollPane lockedTableScrollPane;
private JTable table, table2;

private JTable clickTable = null;

private final static Bundle bundle = KfwBundle.getBundle();

protected int selectedRow;
protected int selectedColumn;
private int popUpAtRowCol;
private boolean isEditable;

public static class TableRowHeaderArray extends PBasedArray {
	private final TableAdapter owner;
	public TableRowHeaderArray (final TableAdapter owner) {
		super("-5500");
		this.owner = owner;
	} 
	
	transient private String tipText;

	@SuppressWarnings("unchecked")
	TableRowHeader getRowHeader (final int at) {
		// Any failure, such as an index past the end, yields null instead of an exception.
		TableRowHeader result = null;
		
		try {
			result = (TableRowHeader) at(at);
		} catch (final Exception e) {
		}
		
		return result;
	}
	
	// pads the array with placeholder headers up to the requested row
	@SuppressWarnings("unchecked")
	void setRowHeader (final int at, final TableRowHeader header) {
		int myLength = size();
		// Pads with one shared placeholder instance, inserted repeatedly at the old end, then puts
		// the header in its slot. Example: with size 2 and at 4 the loop inserts three times,
		// giving size 5, then slot 4 is replaced; slots 2 and 3 hold the same placeholder object.
		if (myLength <= at) {
			final TableRowHeader rowHeader = new TableRowHeader (owner);
			int insertAt = myLength;
			
			while (at >= myLength++) insert(insertAt, rowHeader);
		}
		put (at, header);
	}
	
	void setToolTipText (final String tipText) {
		this.tipText = tipText;
	}

	String getToolTipText () {
		return tipText;
	}
}

private class LockedColumnSizeChangeListener implements java.beans.PropertyChangeListener {
	public void propertyChange(final java.beans.PropertyChangeEvent evt) {
	}
}
private class LockedTableViewportSizer implements PropertyChangeListener {
	public void propertyChange (final PropertyChangeEvent event) {
		// Keeps the locked table's viewport as large as the table whenever one of its columns
		// changes a property, such as its width.
		table2.setPreferredScrollableViewportSize(table2.getPreferredSize());
	}
}
private ColumnSizeChangeListener colSizeChangeListener = null;
private LockedColumnSizeChangeListener lockedColumnSizeChangeListener = null;
private LockedTableViewportSizer lockedTableViewportSizer = null;
public static final DataFlavor ROW_DATA = new DataFlavor(Sequence.class, "TableAdapter.ROW");
public static final DataFlavor CELL_DATA = new DataFlavor(Object.class, "TableAdapter.CELL");
private Clipboard clipboard;
/**
 * Refuses every edit: isCellEditable and stopCellEditing return false, and no editor component is
 * supplied.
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
class TableTransfer implements Transferable, ClipboardOwner {
	private Object data;
	private DataFlavor flavor;
	public TableTransfer (final DataFlavor flavor, final Object data) {
		this.flavor = flavor;
		this.data  = data;
	}
	// Transferable
	public DataFlavor[] getTransferDataFlavors () {
		// Both flavors are listed, yet only the flavor given at construction is supported or
		// returned; any other throws UnsupportedFlavorException.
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
		// Called when newer contents replace this transfer, so the old datum is released.
		data = null;
	}
}
private void pasteRowFromClipboard () {
	Object datum = null;
	final PBasedTable pbData = ((TableModelAdapter) table.getModel()).getTable();
	final Transferable tr = clipboard.getContents(this);
	if (tr != null) {
		try {
			// The row is deep-copied so it shares no objects with the clipboard copy, which can be
			// pasted again. filterPasteData may return null to refuse the paste.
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

private void cellToClipboard (final Pair cellData) {
	Object datum = null;
	// The pair holds the row first and the column second, both as Integer.
	final int row = ((Integer)cellData.first).intValue();
	final int col = ((Integer)cellData.second).intValue();
	try {
		datum = table.getValueAt(row, col);
		// Deep-copied so later edits of the cell do not change what sits on the clipboard.
		datum = ObjectCloneHelper.cloneDeep(datum);
		putToClipboard(CELL_DATA, datum);
	} catch (final Exception e) { }
}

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

					// A pasted expression is rebound to the attribute of the target column, so a
					// copy moved between columns refers to the column it lands in.
					if (datum instanceof ExpressionPredicate) {
						final PBased element = tableModeler.getVisibleColumn(col);

						if (element instanceof Attribute) {
							final Attribute typeAndDB = (Attribute) element;
							((ExpressionPredicate)datum).replaceAttribute(typeAndDB);
						}
					}
				
					table.setValueAt(datum, row, col);
				
					// Starts and then stops an edit on the cell so the pasted value goes through
					// the editing cycle.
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

protected void deleteTableCol (final int col) {
	PBased datum = null;
	
	setColumnSelection (col, false);
	
	final TableColumnModel myCM = table.getColumnModel();
	final TableColumn rtc = myCM.getColumn(col);
	// The model index is taken before the view column is removed, because col is a view index
	// while the data column is removed by model index.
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

protected boolean dataIsOnClipboard(final DataFlavor flavor) {
	Transferable tr = null;
	boolean result = false;
	if (clipboard == null) return result;
	tr = clipboard.getContents(this);
	if (tr != null) {
		try {
			// True only when the stored transfer can produce this exact flavor; a missing
			// clipboard or any other flavor gives false.
			final Object datum = tr.getTransferData(flavor);
			result = true;
		} catch (final Exception e) {
			result = false;
		} 
	}
	return result;
}

protected void clearClipboard () {
	// Drops the whole clipboard; the next putToClipboard creates a new, empty one.
	clipboard = null;
}

protected void putToClipboard (final DataFlavor flavor, final Object datum) {
	final Transferable tr = null;
	if (clipboard == null) clipboard = new Clipboard("CMW.TableAdapter.Clipboard");
	
	final TableTransfer clipboardContents = new TableTransfer(flavor, datum);
	// The transfer is its own owner, so replacing it tells the previous transfer it lost
	// ownership. The clipboard belongs to this adapter, not the system, and is created on first
	// use.
	clipboard.setContents(clipboardContents, clipboardContents);
}

// numbers the row headers from the given row on (-1 means from the first row)
protected void sequenceRowHeader(final int start) {
	// -1 and 0 both start at the first row. Labels are one-based, so row i gets the text i + 1,
	// and each header goes into column 0 of the locked table's model. Only row header type 2 is
	// numbered.
	final int size = (start == -1 ? 0 : start);
	if (rowHeaderType == 2) {
		final TableModelAdapter tableModeler = (TableModelAdapter) table2.getModel();
		final PBasedTable aTable = tableModeler.getTable();
		final int myLength = tableModeler.getRowCount();
		for (int i = size; i < myLength; i++) {
			final TableRowHeader rowHeader = new TableRowHeader(this, new Integer(i + 1).toString());
			final Icon icon = getRowHeaderIcon(i);
			if (icon != null) rowHeader.setIcon(icon);
			
			aTable.setCell(i, 0, rowHeader);
		}
	}
}

public void syncModelIndiciesUp(final int p_cinsert) {
	final int idx = p_cinsert;
	final int columnCount = table.getColumnCount();
	final TableColumnModel oCM = table.getColumnModel();
    
	for (int i = 0; i < columnCount; i++) {
		// The view column at idx is the one just inserted and already holds its model index, so it
		// is skipped. Every other column at or above idx moves up by one.
		if (i != idx) {
			final TableColumn col = oCM.getColumn(i);
			final int modelIndex = col.getModelIndex();
			if (modelIndex >= idx) {
				col.setModelIndex(modelIndex + 1);
			}
		}
	}
}

public void syncModelIndiciesDown(final int p_cinsert) {
	final int idx = p_cinsert;
	final int columnCount = table.getColumnCount();
	final TableColumnModel oCM = table.getColumnModel();

	for (int i = 0; i < columnCount; i++) {
		// This runs after a model column is removed. Every view column whose model index is at or
		// above it moves down by one; for example, removing model column 2 turns 3 into 2 and 4
		// into 3.
		final TableColumn col = oCM.getColumn(i);
		final int modelIndex = col.getModelIndex();
		if (modelIndex >= idx) {
			col.setModelIndex(modelIndex - 1);
		}
	}
}

public boolean rowIsSelected(final java.awt.event.MouseEvent e) {
	boolean result = false;
	
	if (e.getComponent() instanceof ToolTipTable) {
		// Records the row under the pointer; pop-up actions such as the row paste read
		// popUpAtRowCol afterwards.
		popUpAtRowCol = ((ToolTipTable)e.getComponent()).rowAtPoint(e.getPoint());
		result = (popUpAtRowCol == selectedRow);
	}
	return result;
}

public boolean columnIsSelected(final java.awt.event.MouseEvent e) {
	boolean result = false;
	
	// Events from any component other than a ToolTipTable count as column clicks. The x position
	// picks the column, which is kept for later pop-up actions.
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
	TableColumnModel oTCM = null;
	if ((count > 0) && (count <= table.getColumnCount())) {
		// Each lock removes the column from the main table, so the next column to lock moves to
		// index 0. Locking index 0 count times locks the first count columns in order.
		for (int i = 0; i < count; i++) lockColumn (0);
	} else {
		throw new IllegalArgumentException("Column count: " + count + ", must be > 0, and less than mainTable column count: " + table.getColumnCount());
	}
}

public void lockColumns(Array identifiers) {
	Enumeration elements;
	TableColumnModel oTCM = null;
	for (elements = identifiers.elements(); elements.hasMoreElements(); ) {
		lockColumn ((String) elements.nextElement ());
	}
}

public void lockColumn(final String identifier) {
	// find the named column in this table then safely call the int version
	final int index = table.getColumnModel().getColumnIndex(identifier);
	lockColumn (index);
}

public void lockColumn(final int col) {
	TableColumnModel tcm1;
	TableColumn column;
	PBased cx = null;
	int sindx;
	
	// setLockedTable must have run first. A column index out of range is ignored without error.
	if (table2 == null) {
		throw new NullPointerException ("RowHeader not yet established");
	}
	if ((col < 0) || (col >= table.getColumnCount())) {
		return;
	}
	final TableModelAdapter tableModeler =  (TableModelAdapter) table.getModel();
	final TableModelAdapter table2Modeler =  (TableModelAdapter) table2.getModel();
	final PBasedTable pbTable = ((TableModelAdapter)table.getModel()).getTable();
	final PBasedTable table2Data = table2Modeler.getTable();
	
	// The identifier is read before the column moves, because only the identifier still finds the
	// column in the main model afterwards.
	final String identifier = (String) table.getColumnModel().getColumn(col).getIdentifier();
	// move our column from Table Model 1 to Table Model 2
	
	final TableColumnModel tcm = table.getColumnModel();
	tcm1 = table2.getColumnModel();
	
	final TableColumn tc1 = tcm.getColumn(col);
	// The model index is resolved from the identifier before removeVisibleColumn runs below, since
	// that removal shifts the indices.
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
		// Copies every row's value into the new last column of the locked model and moves that
		// row's threshold property with it, so the property is kept in one model only.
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
	// Both visibility arrays must be rebuilt before the loops below, which reassign each view
	// column's model index by looking up its identifier again. A column whose identifier is not
	// found keeps its old index.
	tableModeler.rebuildVisibilityArray (); // rebuild the visibility array
	table2Modeler.rebuildVisibilityArray ();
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

	Dimension aDim = table2.getPreferredSize();
	table2.setPreferredScrollableViewportSize(aDim);
	
	// As the scroll pane's row header view, the locked table scrolls vertically with the main
	// table but stays fixed horizontally. Its header fills the upper left corner.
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
		
	// The table passed in must be a ToolTipTable, or the cast throws ClassCastException.
	table2 = (ToolTipTable) tableToLock;
	table2.setName("ColumnLocker");
	
	lockedTableScrollPane = lockedPane;
	lockedTableViewportSizer = this.new LockedTableViewportSizer ();	
	lockedColumnSizeChangeListener = this.new LockedColumnSizeChangeListener();

	prepTable(table2);
}

/**
 * Detaches the main table's size listeners from a column moving into the locked table and attaches
 * the viewport sizer instead.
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
	int result = 0;
	// Counts every column of the locked table's model.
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

public void setRowHeaderText (final int rowHeader, final String headerText) {
	// The row header array is kept as the "-5500" property. It is created on first use and stored
	// back after each change, and setting a header past the end pads the array with placeholders.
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

public Icon getRowHeaderIcon () {
	Icon result = null;
	final TableRowHeaderArray rowHeaders = (TableRowHeaderArray) getProperty("-5500");
	
	if (rowHeaders != null) {
		try {
			final String iconName = (String) rowHeaders.getProperty("-3007");
			// The icon is named by the array's "-3007" property and loaded through the bundle; any
			// failure gives null.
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
			// This is also reached when the slot exists but holds no header, and then the
			// array-wide text is returned. An index past the end returns null without this
			// fallback.
			result = rowHeaders.getToolTipText (); //try default
		}
	}
	
	return result;
}

public Boolean isRowHeaderEnabled (final int rowHeader) {
	// Null means no header is known for the row, which is different from false.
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

}
