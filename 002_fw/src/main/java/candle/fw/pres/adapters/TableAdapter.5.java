package candle.fw.pres.adapters;

import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.filters.SortFilter;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResImage;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.AugmentedImageIcon;
import candle.kjr.swing.MultiLabel;
import candle.kjr.swing.MultiLineToolTip;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TableAdapter 
extends PresentationAdapter
implements  GridCellEditor, ChangeListener
{
    // Used to convert literals into localized literals
    private static final	Bundle	bundle = KfwBundle.getBundle();

    /**
     * Shared by all instances as the ascending and descending header glyphs.
     */
    private static final AugmentedImageIcon _ascend = new AugmentedImageIcon(ResImage.getImage("ASCEND_GLYPH"));
    private static final AugmentedImageIcon _descend = new AugmentedImageIcon(ResImage.getImage("DESCEND_GLYPH"));


    /**
     * Its id is a column identifier, "*THRESH*" or "*UNSORTED*". Its sequence is 1 for ascending
     * and 2 for descending.
     */
    private SortFilter sortFilter;
    /**
     * Set when a threshold sort starts and cleared when a plain column sort starts. Returning to
     * unsorted leaves it unchanged.
     */
    protected Object thresholdSortColumnId = null;
    protected boolean thresholdSort = false;
    protected AugmentedImageIcon currentSortGlyph = null;
    protected MouseListener sortMouseListener;
    protected MouseMotionListener sortMouseMotionListener;

    private JScrollPane lockedTableScrollPane;
    private TableModelAdapter lockedTableModelAdapter;
    private JTable table;
    private JTable table2;
    private MouseMotionListener rowCursorMotionListener = null;
    private MouseListener rowCursorListener = null;
    private boolean persistSort = true;
    private boolean columnSelectionAllowed;
    private boolean rowSelectionAllowed;
    private EventListenerList listenerList;
    private TableSelectionEvent tableSelectEvent;
    private int rowHeaderType;
    private boolean isEditable;
    private boolean isThresholdAware;
    private ColumnLockListener columnLockListener = null;
    ToolTipHeader tableHeader;
    protected CursoredObjectMouseListener cursoredObjectMouseListener;
    private SelectionMouseListener selectMouseListener;
    private SelectionKeyListener selectKeyListener;
    private EditStopListener editStopListener;

    /**
     * Header tooltips wrap through MultiLineToolTip(64).
     */
    private static class ToolTipHeader extends JTableHeader {

        private final TableAdapter tableAdapter;
        public ToolTipHeader(final TableAdapter ta) {
            tableAdapter = ta;
        }

        public ToolTipHeader(final TableAdapter ta, final TableColumnModel cm) {
            tableAdapter = ta;
        }

        public JToolTip createToolTip() {
            return new MultiLineToolTip(64);
        }
    }

    class SelectionKeyListener implements KeyListener {

        public void keyTyped(KeyEvent e) {
        }

        public void keyReleased(KeyEvent e) {
        }

        /**
         * A selected row takes priority. A column is deleted only when no row is selected (-1).
         */
        public void keyPressed(KeyEvent e) {

            switch (e.getKeyCode()) {
                case KeyEvent.VK_DELETE:
                    if (selectedRow != -1) {
                        popUpAtRowCol = selectedRow;
                        deleteTableRow();
                    } else if (selectedColumn != -1) {
                        popUpAtRowCol = selectedColumn;
                        deleteTableCol();
                    }
                    break;
            }
        }
    }

    protected void tableHeader_mouseMoved(MouseEvent e) {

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

                    // Every Attribute column must have a JLabel header renderer. A null renderer
                    // fails at getPreferredSize.
                    JLabel label = (JLabel)tcol0.getHeaderRenderer();
                    Dimension dim = label.getPreferredSize();

                    Rectangle rect = header.getHeaderRect(col);

                    int halfWidth = rect.width / 2;
                    int halfHeight = rect.height / 2;
                    AugmentedImageIcon icon = (AugmentedImageIcon)label.getIcon();
                    // When there is an icon, only the icon's height counts, so the label text does
                    // not widen the hit box vertically.
                    if (icon != null) {
                        dim.height = label.getIcon().getIconHeight();
                    }
                    // The hit box is the label's size centred in the header cell. Its y is
                    // measured from the header's top, not from rect.y. For example, a cell at
                    // x=100, 80 wide and 20 high, with a 30x16 label, gives the box (125, 2, 30,
                    // 16).
                    boolean s = FW_Utility.pointOverLabelImage(label,
                        new Rectangle(rect.x + halfWidth - (dim.width / 2),
                        halfHeight - (dim.height / 2),
                        dim.width, dim.height),
                            e.getPoint() );

                    boolean o = false;
                    if ((s) && (icon != null)) {
                        Object data = icon.getData();
                        if ( (data != null) && (((String)data).equals("*THRESH*")) ) {
                            o = true;
                        }
                    }

                    // Tooltip priority: the threshold glyph text first, then any other glyph's
                    // text. Otherwise the attribute's display property is used, or the tooltip is
                    // cleared.
                    if (o) {
                        label.setToolTipText(bundle.getString("KFWa0003"));
                    } else if (s) {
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

    /**
     * Cycles the sort for the clicked column. A plain click moves unsorted, ascending, descending,
     * unsorted (0, 1, 2, 0). A click on the threshold glyph runs the other way: unsorted,
     * descending, ascending (0, 2, 1, 0). The current sequence carries over only when sortFilter's
     * id matches the clicked column. Otherwise the cycle starts again from 0.
     */
    protected void tableHeader_mouseClicked(MouseEvent e)
    {
        if ( (SwingUtilities.isLeftMouseButton(e)) ) {
            JTable itable = null;

            // Both the primary and the locked header route clicks here. Any source other than the
            // primary header is treated as table2.
            boolean isPrimaryTable = (e.getSource() == table.getTableHeader() ? true: false);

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
                    boolean s = FW_Utility.pointOverLabelImage(label,
                        new Rectangle(rect.x + halfWidth - (dim.width / 2),
                        halfHeight - (dim.height / 2),
                        dim.width, dim.height),
                            e.getPoint() );

                    if (s) {
                        Object data = icon.getData();
                        if ( (data == null) || (!((String)data).equals("*THRESH*")) ) {
                            s = false;
                        }
                    }

                    // The busy cursor is always refreshed in the finally block, even when the sort
                    // throws.
                    try {
                        UIFeedbackMgr.setForegroundBusy((java.awt.Component) getComponent(), true, true, false);

                        int thresholdSortSequence = 0;
                        Object columnId = tcol0.getIdentifier();
                        // Records whether the last sort click was on the threshold glyph.
                        thresholdSort = (s ? true : false);
                        if (sortFilter != null) {
                            // The "*UNSORTED*" filter is checked before its sequence is read. So
                            // the sequence of 1 stored at the next step never counts as ascending.
                            if (sortFilter.getId().equals("*UNSORTED*")) {
                                thresholdSortSequence = 0;
                            } else {
                                Object identifier = columnId;
                                // The threshold column's filter is stored under "*THRESH*", not
                                // under its own identifier. Plain and glyph clicks on that column
                                // therefore share one sequence. For example, if the threshold sort
                                // is descending (2), a plain click on the same column goes to 0
                                // and leaves it unsorted.
                                if (identifier.equals(thresholdSortColumnId)) {
                                    identifier = "*THRESH*";
                                }
                                if (sortFilter.getId().equals( identifier )) {
                                    thresholdSortSequence = sortFilter.getSequence();
                                } else {
                                    thresholdSortSequence = 0;
                                }
                            }
                        }
                        // Advance the sort sequence: 0 unsorted, 1 ascending, 2 descending
                        switch (thresholdSortSequence) {
                            case 0:
                                if (s) {
                                    thresholdSortSequence = 2;
                                    currentSortGlyph = _descend;
                                } else {
                                    thresholdSortSequence = 1;
                                    currentSortGlyph = _ascend;
                                }
                                break;
                            case 1:
                                if (s) {
                                    thresholdSortSequence = 0;
                                    currentSortGlyph = null;
                                } else {
                                    thresholdSortSequence = 2;
                                    currentSortGlyph = _descend;
                                }
                                break;
                            case 2:
                                if (s) {
                                    thresholdSortSequence = 1;
                                    currentSortGlyph = _ascend;
                                } else {
                                    thresholdSortSequence = 0;
                                    currentSortGlyph = null;
                                }
                                break;
                        }
                        if (thresholdSortSequence == 0) {
                            sortFilter = new SortFilter("*UNSORTED*", 1);
                        } else {
                            if (s) {
                                    sortFilter = new SortFilter("*THRESH*", thresholdSortSequence);
                                    thresholdSortColumnId = columnId;
                            } else {
                                sortFilter = new SortFilter(columnId, thresholdSortSequence);
                                thresholdSortColumnId = null;
                            }
                        }


                        // The table state is created on demand under "-4050". A new PropertySet
                        // replaces the stored sort entry each time. "SORTTHRESH" is written only
                        // while a threshold sort is active.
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

                        // The view is rebuilt from the model only after the new filter is in
                        // place.
                        updateComponentFromModel();

                    } catch (Exception ex) {
                        // a failed sort leaves the table as it is
                    } finally {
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

    /**
     * Sortability is read from the listener itself, so setSortable(false) turns it off by nulling
     * the listener.
     */
    public boolean isSortable() {
        boolean sortEnabled = false;
        if (sortMouseListener != null) {
            sortEnabled = true;
        }
        return sortEnabled;
    }

    /**
     * Does nothing until table exists. Listeners are created once and reused. Removal here touches
     * only the primary header.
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

                header.addMouseListener(sortMouseListener);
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
                header.addMouseMotionListener(sortMouseMotionListener);

            } else {
                if (sortMouseListener != null) {
                    header.removeMouseListener(sortMouseListener);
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
     * Pairs in the listener array are (class, listener), walked from the end. One event object is
     * created with the first row and then reused, and later calls change only its selection.
     * Listeners must not keep it.
     */
    protected void fireTableSelectionListener(int row, int selection) {

        Object[] temp = listenerList.getListenerList();
        TableSelectionListener listener;

        for (int i = temp.length - 2; i >= 0; i -= 2) {
            if (temp[i] == TableSelectionListener.class) {
                listener = (TableSelectionListener)temp[i + 1];
                if (tableSelectEvent == null) {
                    tableSelectEvent = new TableSelectionEvent(table, row);
                }
                tableSelectEvent.setSelection(selection);
                listener.rowOrColumnSelected(tableSelectEvent);
            }
        }
    }

    /**
     * Each call builds a fresh event shared by all attribute listeners.
     */
    protected void fireAttributeListener(Attribute attr, int clickCount) {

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

    /**
     * Only editable tables get column selection, limited to one column at a time. The body gets
     * the listeners only when row selection is off, but the header always gets them.
     */
    public void enableColumnSelection() {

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

    /**
     * Uses the primary table's row count, so table must already be set.
     */
    public void setRowHeader(JScrollPane lockedTableScrollPane, int type, boolean rowSelectsAllowed)
    {
        setRowHeader(lockedTableScrollPane, type, rowSelectsAllowed, table.getModel().getRowCount());
    }

    /**
     * Type 0 marks the header column with "-16026" and skips both row selection and the custom
     * renderer. Type 2 numbers rows from 1. Type 3 shows getRowHeaderIcon(). Any other type takes
     * its text from getRowHeaderText(i).
     */
    public void setRowHeader(JScrollPane scrollPane, int type, boolean rowSelectsAllowed, int rows)
    {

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
        // The starting width fits four digit characters plus 5 pixels. With a charWidth of 7 that
        // gives 33. Icon headers widen this to the icon width plus 2 when that is larger, so a
        // 40-pixel icon gives 42.
        overallWidth = 4 * button.getFontMetrics(button.getFont()).charWidth('8') + 5;
        new Insets(1, 1, 1, 1);

        PBasedModel headerColumn = new PBasedModel("RowHeaderColumn", "", "");
        headerColumn.putProperty("-16005", new Long(4));
        headerColumn.putProperty("-16002", "LockedTable");
        headerColumn.putProperty("-16003","HeaderColumn");
        if (rowHeaderType == 0) {
            headerColumn.putProperty("-16026", true);
        }

        Attribute attr = null;
        // If the Attribute cannot be built from the model, the raw PBasedModel is added as the
        // column instead.
        try {
            attr = new Attribute(headerColumn);
            headerTable.addColumn(attr);
        } catch (Exception ex) {
            headerTable.addColumn(headerColumn);
        }

        for (int i = 0; i < rows; i++) {
            rowData = new PBasedArray();

            TableRowHeader header = null;

            if (rowHeaderType == 3) {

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
                if (rowHeaderType == 2) {
                    header = new TableRowHeader(this, new Integer(i + 1).toString());
                } else {
                    header = new TableRowHeader(this, "");
                    String headerText = getRowHeaderText(i);
                    if (headerText != null) {
                        header.setText(headerText);
                    }
                }
            }

            // Per-row overrides: a null result keeps the default. A row tooltip wins over the
            // shared one.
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

         // The adapter is reused: cleanup runs before init with the new header data.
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

        // A new locked table is built on every call, so the edit-stop, mouse and cursored-object
        // listeners are attached again here. Row-cursor listeners are attached only if they exist.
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

        if ( (rowSelectsAllowed) && (rowHeaderType != 0) ) {
            enableRowSelection(scrollPane);
        }

        // Type 0 keeps the default renderer and width. Other types get a fixed, non-resizable
        // column of the computed width.
        if (rowHeaderType != 0) {
            TableColumn tcol0 = table2.getColumnModel().getColumn(0);

            PredicateCellRenderer renderer = new PredicateCellRenderer(table2);
            renderer.setIsFilter(false);
            renderer.setIsThreshold(false);
            renderer.setIsThresholdAware(isThresholdAware());
            tcol0.setCellRenderer(renderer);

            tcol0.setWidth(overallWidth);
            tcol0.setPreferredWidth(overallWidth);
            tcol0.setResizable(false);
            tcol0.setHeaderValue(new String(""));
        }

        // The header is replaced after prepTable. Resizing and reordering are turned off so the
        // locked column cannot move.
        table2.setTableHeader(new ToolTipHeader(this, table2.getColumnModel()));
        table2.getTableHeader().setResizingAllowed(false);
        table2.getTableHeader().setReorderingAllowed(false);

        ToolTipHeader th = (ToolTipHeader)table2.getTableHeader();

        if (isColumnLockingSupported()) {
            th.addMouseListener(columnLockListener);
        }

        // The locked header gets only the click listener. Header tooltips on mouse movement come
        // from the primary header alone.
        if (isSortable()) {
            th.addMouseListener(sortMouseListener);
        }

        // Sizing the viewport to the table makes the row header take exactly the table's preferred
        // width.
        table2.setPreferredScrollableViewportSize(table2.getPreferredSize());
        lockedTableScrollPane.setRowHeaderView(table2);
        lockedTableScrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, table2.getTableHeader());

    }

}
