package candle.fw.pres.adapters;
import candle.fw.functions.AbstractFunctor;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PropertySet;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.Workspace;
import candle.fw.util.ExpressionPredicate;
import candle.kjr.swing.MultiLineToolTip;
import candle.kjr.swing.StateLabel;
import candle.kjr.util.Colors;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class TableAdapter extends PresentationAdapter
                          implements GridCellEditor, ChangeListener {

    private JScrollPane scrollPane;
    private JTable table, table2;

    /** Last rectangle occupied by highlighted row */
    private Rectangle lastRowCursorRect = null,
                    lastRowCursorRect2 = null;
    protected int selectedRow, selectedColumn;
    private boolean isEditable, reordering = false;
    private Array validFunctors;
    private int currentIndex;
    private JLabel sizerLabel = new JLabel();

    /**
     * Inner class that stores the column order and keeps the scroll position
     * when the user moves a table column.
     */
    private class ColumnOrderListener implements TableColumnModelListener {

        public void columnAdded(TableColumnModelEvent e) {}

        public void columnMarginChanged(ChangeEvent ce) {}

        public void columnMoved(TableColumnModelEvent e) {
            int from = e.getFromIndex();
            int to = e.getToIndex();

            // The reordering flag is set while reorderColumns moves columns itself, so those moves
            // are not saved back as a user order. A move whose from and to indexes match changes
            // nothing and is skipped.
            if( reordering || (from == to)) {
                return;
            }

            Array curColOrder = null;
            // The saved order lists the second table's columns first, leaving out
            // "RowHeaderColumn" and blank identifiers, then every column of the main table in view
            // order. Identifiers of the second table must be Strings.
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
                // The "-4050" property set is created on first use so the order can be stored.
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
                    // A view wider than the columns gives -1 at the right edge, which is taken as
                    // the last column.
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
                    int colNewStane = firstCol;
                    int offset = 0;
                    // Offset 0 means a column dropped on or past the last visible column scrolls
                    // the view one column right. A column dropped on or before the first visible
                    // column scrolls it one column left.
                    if( to > from ) {
                        if( to >= (lastCol - offset)) {
                            ++colNewStane;
                        }
                    } else {
                        if( to <= (firstCol + offset)) {
                            --colNewStane;
                        }
                    }

                    if( colNewStane < 0 ) {
                        colNewStane = 0;
                    } else if( colNewStane > columnCount ) {
                        colNewStane = columnCount;
                    }

                    Rectangle pos = table.getCellRect(0, colNewStane, false);
                    r.x = pos.x;
                    Point vp = new Point(r.x, r.y);
                    viewport.setViewPosition(vp);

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
     * Inner class that repositions the scroll pane when the user presses
     * the scroll bar arrows.
     */
    private class ScrollBarArrowListener implements ThresholdScrollBarArrowEventListener {

        private TableAdapter myAdapter;
        public ScrollBarArrowListener(TableAdapter adapter) {
            myAdapter = adapter;
        }

        public void mouseClicked(ThresholdScrollBarArrowEvent e) {}

        public void mouseEntered(ThresholdScrollBarArrowEvent e) {}

        public void mouseExited(ThresholdScrollBarArrowEvent e) {}

        public void mousePressed(ThresholdScrollBarArrowEvent e) {
            myAdapter.repositionScrollPane(e);
        }

        public void mouseReleased(ThresholdScrollBarArrowEvent e) {}
    }


    /**
     * Table with multi-line tooltips that outlines the last cursor row.
     */
    public static class ToolTipTable extends JTable {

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
            // An adapter given through setAdapter takes precedence. A non-TableAdapter adapter
            // makes every cell read-only, and tableAdapter is consulted only when no adapter is
            // set.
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
            JToolTip tip = new MultiLineToolTip(64);
            return tip;
        }

        public void paint(Graphics g) {
            if (g != null) {
                super.paint(g);
                if ( tableAdapter != null ) {
                    Rectangle rect = null;
                    // The main table draws lastRowCursorRect; any other table sharing this adapter
                    // draws lastRowCursorRect2.
                    if( this == tableAdapter.table ) {
                        rect = tableAdapter.lastRowCursorRect;
                    } else {
                        rect = tableAdapter.lastRowCursorRect2;
                    }
                    if ( rect != null ) {
                        g.setColor(Colors.tableGrid());
                        // One pixel is taken off the height so the bottom edge stays inside the
                        // row.
                        g.drawRect(rect.x, rect.y, rect.width, rect.height-1);
                    }
                }
            }
        }

        /**
         * Drops the adapter references so the table no longer reaches back to them.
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
            JToolTip tip = new MultiLineToolTip(64);
            return tip;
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
        if( table == null ) {
            return;
        }
        final int rows = table.getRowCount();
        final int columns = table.getColumnCount();
        // An empty table is left unchanged and the sizing flag is never set.
        if( rows == 0 || columns == 0 ) {
            return;
        }

        if( shouldHoldSizing ) {
            setIsSizing(true);
        }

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

        // A bound of -1 stands for the full range, for example endRow -1 with 20 rows becomes 19.
        if( startRow == -1 ) { startRow = 0; }
        if( endRow == -1 ) { endRow = rows - 1; }
        if( startColumn == -1 ) { startColumn = 0; }
        if( endColumn == -1 ) { endColumn = columns - 1; }

        for( int column = startColumn; column <= endColumn; column++ ) {
            int columnWidth = 0, maxWidth = 0;
            TableColumn tableColumn = tcm.getColumn(column);
            TableCellRenderer cellRenderer = tableColumn.getCellRenderer();
            // A nonzero getColumnMax from a PredicateCellRenderer replaces the default limit of 48
            // characters.
            int maxColStringLength = 48;  // default max column characters
            if( cellRenderer instanceof PredicateCellRenderer ) {
                int qtlColumnLength
                    = ((PredicateCellRenderer)cellRenderer).getColumnMax();
                if( qtlColumnLength != 0 ) {
                   maxColStringLength = qtlColumnLength;
                }
            }

            boolean applyDefaultSizing = true;
            // Widths saved under "-4059C" as (identifier, Integer) pairs take priority over
            // measuring. A column found there is set to exactly that width, even if narrower than
            // its contents.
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
                // Any exception during measuring stops work on this column only, and no width is
                // applied to it. Later columns are still sized.
                try {
                    boolean isNative = true;
                    for( int row = startRow; row <= endRow; row++ ) {
                        Object value = table.getValueAt(row, column);
                        Component c = cellRenderer.getTableCellRendererComponent(table, value, false, false, row, column);

                        // widest text the column may show
                        String s0 = "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX";
                        // A maxColStringLength longer than this template throws here. The catch
                        // below then leaves the column unsized.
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
                                // The icon must be a StateLabel.colorBox; its width is added to
                                // the label's preferred width.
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
                                // Label and button icons must be ImageIcons, or the cast throws
                                // and sizing of the column stops.
                                ImageIcon icon = (ImageIcon)l.getIcon();
                                if( icon != null ) {
                                    columnWidth += icon.getIconWidth();
                                }

                            }
                        } else if( c instanceof JPanel ) {
                            isNative = false;
                            JPanel p = (JPanel)c;
                            columnWidth = p.getPreferredSize().width;
                            // A panel with zero preferred width is measured by its value's text
                            // instead, through the shared sizerLabel. An ExpressionPredicate value
                            // is measured by its formed predicate text.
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

                    // Columns only grow here. A column keeps its width when no row produced a
                    // measurable component, or when the widest content already fits.
                    if( !isNative && maxWidth > tableColumn.getWidth() ) {

                        // The content width is capped at the width of maxColStringLength 'X'
                        // characters in the renderer font, then 10 pixels are added. With contents
                        // 90 and cap 300 the width is 100; with contents 400 it is 310.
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

        if( table == this.table ) {
            if( table2 != null ) {
                // The second table is sized over all its columns, passing false so the sizing flag
                // is not set or cleared a second time inside the outer pass.
                resizeColumns(table2, startRow, endRow, 0, -1, false);
            }
        }

        // The sizing flag is cleared only after the events already queued have run. Width changes
        // fired by this pass therefore reach resyncColumnSize while isSizing() is still true, and
        // are not saved as user-chosen widths.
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

            // Set for the whole reorder so columnMoved ignores the moves made below.
            reordering = true;
            TableColumnModel tcm = table.getColumnModel();
            int count = colOrder.size();

            // prefix of the first column identifier,
            // used to build the WRITETIME column identifier
            String firstColumnQtl = null, writeTimeName = null;
            boolean containsWriteTime = false;
            // The prefix before the first '.' of the first entry builds the WRITETIME identifier.
            // For "Q1.NAME" the name is "Q1.WRITETIME", so entries are expected in the form
            // prefix.name.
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
                    // JTable.getColumn throws IllegalArgumentException when no column has this
                    // identifier. It serves as the existence test, and the stored order list is
                    // edited in place.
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
            // Moving each saved identifier to position i in turn rebuilds the saved order from
            // left to right. getColumnIndex throws for identifiers not in the model, and those
            // entries are skipped.
            for( int i = 0; i < count; i++ ) {
                 Object valName = colOrder.at(i);
                 try {
                     int curPosition = tcm.getColumnIndex(valName);
                     if( curPosition >= 0 ) {
                         tcm.moveColumn(curPosition, i);
                     }
                 } catch( Exception ex ){
                     continue;   // column has been removed from view
                 }
            }

            // rebuild the visibility array for retained columns
            TableModel tm = table.getModel();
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
        final String propertyName = pce.getPropertyName();
        if ((propertyName.equals("width") ||
             propertyName.equals("preferredWidth"))) {

            final TableColumn column = (TableColumn)pce.getSource();
            // Changes made while the adapter is sizing are ignored, so only user resizes are
            // stored.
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

            // The pair for this identifier is replaced only when its width differs. A matching
            // entry with the same width counts as found, so no duplicate is appended. For (ID, 80)
            // and a new width 95 the entry becomes (ID, 95).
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

            // The list is written back and the workspace is marked changed on every width event
            // outside sizing, even when nothing changed.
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

        /**
         * Size changes of locked columns are deliberately dropped, so they never reach the saved
         * widths.
         */
        public void propertyChange(PropertyChangeEvent pce) {
            return;
        }
    }


    /**
     * Row headers of the table, stored under the "-5500" property.
     */
    public static class TableRowHeaderArray extends PBasedArray {
        private transient String tipText;
        private final TableAdapter owner;

        public TableRowHeaderArray(TableAdapter owner) {
            super("-5500");
            this.owner = owner;
        }

        TableRowHeader getRowHeader(int row) {
            TableRowHeader trh = null;
            try {
                // Out-of-range rows return null instead of throwing.
                trh = (TableRowHeader)at(row);
            } catch(Exception ex) {
            }

            return trh;
        }


        void setRowHeader(int row, TableRowHeader trh) {
            int count = size();
            if( count <= row ) {
                TableRowHeader newTrh = null;
                newTrh = new TableRowHeader(owner);
                int insPosition = count;
                // Every padding slot holds the same new TableRowHeader instance. For size 2 and
                // row 4 three inserts fill indexes 2 to 4, and then index 4 is replaced by trh.
                while( row >= count ) {
                    insert(insPosition, newTrh);
                    ++count;
                }
            }

            put(row, trh);
        }

        void setToolTipText(String theText) {
            tipText = theText;
        }


        String getToolTipText() {
            return tipText;
        }
    }

    public boolean getRowHeaderProperty(int row, String property) {
        TableRowHeaderArray trha
            = (TableRowHeaderArray)getProperty("-5500");
        boolean value = false;

        if( trha != null ) {
            Object obj = null;
            try {
                // Returns false when there is no header array, the row is out of range, the
                // property is absent, or it is not a Boolean.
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

    public void removeRowHeaderProperty(int row, String property) {
        TableRowHeaderArray trha
            = (TableRowHeaderArray)getProperty("-5500");
        // The header array and the row header are created when missing, and the array is always
        // stored back under "-5500".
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
                // Locking depends only on "-4059D" being present; its value is not examined.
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
        return isEditable;
    }

    private class funcMenuActionListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            Object src = e.getSource();
            myMenuItem m = (myMenuItem)src;
            // The item's index is a position in validFunctors, and the chosen functor is applied
            // at currentIndex.
            AbstractFunctor f = (AbstractFunctor)validFunctors.at(m.index);
            TableAdapter.this.setFunction(f, TableAdapter.this.currentIndex);
        }
    } // end inner class def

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
            // 4 is SwingConstants.RIGHT, which places the text right of the icon.
            setHorizontalTextPosition(4);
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
            // 2 is SwingConstants.LEFT.
            setHorizontalAlignment(2);
            setMargin(new Insets(0, 0, 0, 0));
            if( textIcon != null ) {
                // Items with a text icon read "textIcon - text" in the menu, while toString joins
                // the two with a single space.
                setText(new StringBuffer().append(textIcon).append(" - ").append(text).toString());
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
                s = new String(new StringBuffer().append(textIcon).append(" ").append(text).toString());
            } else {
                s = new String(text);
            }
            return s;
        }
    }

    public void scrollToTableRow(int numberOfRows) {
        Rectangle cellRect = null;
        // A positive count scrolls that many rows below the selected row; zero or a negative count
        // scrolls to the selected cell itself.
        if( numberOfRows > 0 ) {
            cellRect = table.getCellRect( selectedRow + numberOfRows, selectedColumn, false );
        } else {
            cellRect = table.getCellRect( selectedRow, selectedColumn, false );
        }
        table.scrollRectToVisible( cellRect );
    }
} // end TableAdapter class def
