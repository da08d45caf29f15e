package candle.fw.pres.adapters;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.filters.SortFilter;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.ResImage;
import candle.fw.pres.ThresholdMap;
import candle.fw.resources.KfwBundle;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.AugmentedImageIcon;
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
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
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
    private static final Bundle bundle = KfwBundle.getBundle();
    private static final AugmentedImageIcon _ascend = new AugmentedImageIcon(ResImage.getImage("ASCEND_GLYPH"));
    private static final AugmentedImageIcon _descend = new AugmentedImageIcon(ResImage.getImage("DESCEND_GLYPH"));
    private static final Threshold _nullThreshold = ThresholdMap.getNullThreshold();
    private SortFilter sortFilter;
    protected Object thresholdSortColumnId = null;
    protected AugmentedImageIcon currentSortGlyph = null;
    private AdapterExtender basePane;
    private JScrollPane scrollPane;
    private JTable table;
    private JTable table2;
    ToolTipHeader tableHeader;
    private int viewColSeen = -1;
    private int viewRowSeen = -1;
    private Object sizerLock = new Object();
    private ThresholdScrollBarUI horizScrollBarUI;
    private ThresholdScrollBarUI vertScrollBarUI;
    private ColumnOrderListener columnOrderListener = null;
    /**
     * Most severe states outside the viewport: 0 west, 1 east, 2 north and
     * 3 south on the main table, 4 north and 5 south on the locked table
     */
    private MostSevereStateInfoBlock[] stateInfoBlocks = null;
    private boolean multipleRowSelectionAllowed;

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
            // An empty block carries the null threshold rather than null, so severity() and name()
            // can always be called on it.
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

        public void finalize()
        {
            mostSevereState = null;
        }

        /**
         * @return The (int) severity of the stored Threshold state
         */
        public final int severity()
        {
            return mostSevereState.severityLevel().intValue();
        }

        public String toString()
        {
            StringBuffer sb = new StringBuffer(
                    "MostSeverStateInfoBlock at row/col [").append(atRow)
                    .append(" / ").append(atCol).append("], state[").append(
                            mostSevereState.name()).append("]");

            return sb.toString();
        }

    }

    /**
     * Tests for threshold states on visible elements and displays arrowheads in
     * the scroller colored according to the most severe state found in each
     * direction
     */
    public void stateChanged(ChangeEvent e)
    {
        // Every call writes all six stateInfoBlocks slots, so that array must already hold six
        // entries before the first viewport change arrives.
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

                // One shared block stands for every direction with nothing to report. It is only
                // read afterwards, so sharing it is harmless.
                MostSevereStateInfoBlock nullState = new MostSevereStateInfoBlock(
                        _nullThreshold, -1, -1);

                // A leftmost visible column above 0 means columns lie hidden to the west. The scan
                // runs back from the one just left of the edge to column 0.
                if (colMin > 0)
                {
                    // W scrollbar, from col 0 to the col at the left edge
                    stateInfoBlocks[0] = getMostSevereStateInfoBlock(table,
                            0, colMin - 1, 0, rowMax);
                } else
                {
                    stateInfoBlocks[0] = nullState;
                }
                // The -1 max means the east scan runs through the last column.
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

                if (rowMin > 0)
                { // above the viewport
                    stateInfoBlocks[2] = getMostSevereStateInfoBlock(table,
                            colMin, colMax - 1, rowMin - 1, 0);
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
                    stateInfoBlocks[3] = getMostSevereStateInfoBlock(table,
                            colMin, colMax - 1, rowMax + 1, -1);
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

                // Arrow id 1 is the up/left arrow and id 0 the down/right arrow, matching how
                // repositionScrollPane reads getButtonID().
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
                    // A tie in severity goes to the locked table's block (4 or 5), because the
                    // comparison is strict.
                    topIndex = (stateInfoBlocks[2].severity() > stateInfoBlocks[4]
                            .severity()) ? 2 : 4;
                    vertScrollBarUI.setArrowColor(
                            stateInfoBlocks[topIndex].mostSevereState, 1);
                    bottomIndex = (stateInfoBlocks[3].severity() > stateInfoBlocks[5]
                            .severity()) ? 3 : 5;
                    vertScrollBarUI.setArrowColor(
                            stateInfoBlocks[bottomIndex].mostSevereState, 0);
                }
                // Columns are resized only when the viewport reaches further right or down than
                // before. viewRowSeen and viewColSeen start at -1, so the first call always
                // resizes.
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
        boolean isHorizontalScroller = (e.getUI() == horizScrollBarUI);
        boolean isDownRightButton = (e.getButtonID() == 0);

        // Any pending edit is stopped first, so the editor does not stay on a cell that is being
        // scrolled away.
        TableCellEditor tce = table.getCellEditor();
        if (tce != null)
        {
            tce.stopCellEditing();
        }

        // Any failure while repositioning leaves the view where it was.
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
                        // The down/right button (id 0) on the horizontal bar is the east arrow,
                        // block 1; the other button is west, block 0.
                        int colIdx = isDownRightButton ? 1 : 0; // east or west
                                                                // arrow
                        indexToGoTo = stateInfoBlocks[colIdx].atCol;
                        dataToScroll = (indexToGoTo >= 0);
                    } else
                    {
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
                        // Only one axis moves: the other coordinate keeps the current top-left row
                        // or column.
                        int vTopLeftColumnX = vTopLeftColumnIndex;
                        int vTopLeftRowY = vTopLeftRowIndex;

                        if (isHorizontalScroller)
                        {
                            vTopLeftColumnX = indexToGoTo;
                        } else
                        {
                            vTopLeftRowY = indexToGoTo;
                        }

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
        // The block is never null, though its state may be the null threshold.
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

                    // Negative bounds mean an open end: min becomes 0 and max becomes the last
                    // index. For example, colMin 5 and colMax -1 on 10 columns scan columns 5 to 9
                    // forward.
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

                    // A max below min flips the walk direction. A min past the end is pulled back
                    // only in that case.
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

                    // When the bounds run backward the walk goes from rowMin down to rowMax. With
                    // the strict comparison below, a tie keeps the first cell met. So for the
                    // north scan (rowMin - 1 down to 0) the row nearest the viewport wins. For
                    // example, a start of 4 visits rows 4, 3, 2, 1, 0 in that order.
                    for (int ixRow = rowMin; (incrementRow > 0) ? (ixRow <= rowMax)
                            : (ixRow >= rowMax); ixRow += incrementRow)
                    {

                        seq = presModel.getRow(ixRow);
                        if (seq instanceof PBased)
                        {
                            PBased pb = (PBased) seq;

                            // Rows that are not PBased, or have no "-1030" property, add nothing.
                            // The property is read as a jgl Array of Pairs keyed by column
                            // identifier.
                            pairs = (Array) pb.getProperty("-1030");
                            if (pairs != null)
                            { // then check them
                                for (int ixCol = colMin; (incrementCol > 0) ? (ixCol <= colMax)
                                        : (ixCol >= colMax); ixCol += incrementCol)
                                {
                                    // ixCol is a view index into this table's column model. The
                                    // match against the pairs is made on that column's identifier,
                                    // so it follows the columns as currently ordered.
                                    TableColumn tcol = tbl.getColumnModel()
                                            .getColumn(ixCol);

                                    colIdentifier = tcol.getIdentifier();
                                    e2 = pairs.elements();

                                    while (e2.hasMoreElements())
                                    {
                                        Object object = e2.nextElement();
                                        pair = (Pair) object;

                                        if (pair.first.equals(colIdentifier))
                                        {
                                            // Each pair's second element must itself be a Pair
                                            // whose first is an Integer state id. Any other shape
                                            // throws, and the catch below then ends the whole
                                            // scan.
                                            threshStateID = (Integer) ((Pair) pair.second).first;
                                            threshState = ThresholdMap
                                                    .getThreshold(threshStateID);
                                            // Only a state strictly more severe than the one held
                                            // replaces it, and the block starts at the null
                                            // threshold. If nothing beats it, atRow and atCol stay
                                            // -1, which repositionScrollPane reads as nothing to
                                            // scroll to.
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
                                            // Only the first pair whose first element equals the
                                            // column identifier counts for a cell. Later pairs for
                                            // the same column are never looked at.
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
        return sblock;
    }

    /**
     * Applies the common display and selection settings to a table
     */
    private void prepTable(JTable tbl)
    {
        tbl.setBackground(Colors.tableBackground());
        tbl.setGridColor(Colors.tableGrid());

        // don't let the code try to highlight an entire column:
        tbl.setColumnSelectionAllowed(false);
        tbl.setRowSelectionAllowed(multipleRowSelectionAllowed);
        // With this off, JTable keeps its existing TableColumns when the model's structure
        // changes, so column order and widths set on them survive.
        tbl.setAutoCreateColumnsFromModel(false);
        tbl.setDoubleBuffered(true);

        // Columns keep their own widths, so the table can be wider than the viewport. That
        // horizontal scrolling is what the east/west threshold arrows report on.
        tbl.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // Put the table header on the table's column model
        TableColumnModel tcm = tbl.getColumnModel();
        if (tcm != null)
        {
            tbl.getTableHeader().setColumnModel(tcm);
        }

        // Each call creates a new listener and adds it to this table's column model. The field
        // keeps only the latest one.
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
        IlvPrintableDocument doc = new IlvPrintableDocument(parent.getName(),
                pf);

        PBasedModel m = (PBasedModel) this.getState();

        // Prepare an header, by default with TimesRoman font, bold, 16 points.

        String headerText = NamedAttributeHelper
                .getHEADER_TEXTorOverride(m);
        double headerHeight = 0;

        // Without header text in the model, the adapter's own name is used. When both are null, no
        // header is set and headerHeight stays 0.
        if (null == headerText)
        {
            headerText = NamedAttributeHelper.getNAMEorOverride(this);
        }

        if (headerText != null)
        {
            String headerFont = (String) m.getProperty("-4206", true);
            Integer headerFontStyle = (Integer) m.getProperty("-4208", true);
            Integer headerFontSize = (Integer) m.getProperty("-4207", true);

            // Each missing font setting falls back on its own: TimesRoman, bold, 16 points.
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

        for (int i = 0; i < numColumns; i++)
        {
            int colWidth = columnModel.getColumn(i).getWidth();
            // A column wider than the printable width gets a page to itself at exactly the page
            // width. Anything beyond that width is not given extra space.
            if (colWidth > totalWidth)
            {// a single column wider than the page
                if (0 != tablePrintingColumns)
                { // flush the columns gathered so far...
                    // Each range Pair is (column count, total width). The page loop below consumes
                    // these in order.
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
        // headerHeight is taken off as well as the document header, because the footer label below
        // is given that same height.
        double totalHeight = pf.getImageableHeight()
                - doc.getHeader().getHeight() - tableHeaderHeight
                - headerHeight;
        ArrayList yRangeList = new ArrayList();
        int tablePrintingRows = 0;
        int totalRowHeight = 0;

        for (int i = 0; i < rows; i++)
        {
            int rowHeight = this.table.getRowHeight(i);
            // Rows are split the same way as columns: an over-tall row gets a page of its own, and
            // a row that would exactly fill the page starts a new one.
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

        // Pages run column-range first. For example, 2 column ranges and 3 row ranges give 6
        // pages, where page index = xPageNo * 3 + yPageNo.
        IlvPage[] pages = new IlvPage[numXPages * numYPages];

        int currentColumn = 0;
        int currentIndex = 0;
        for (int xPageNo = 0; xPageNo < numXPages; ++xPageNo)
        {
            Pair xItr = (Pair) xRangeList.get(xPageNo);
            int colInc = ((Integer) xItr.first).intValue();
            double curXPageHeaderWidth = ((Double) xItr.second).doubleValue();

            // Ranges are inclusive. A start of 0 with 4 columns covers columns 0 to 3, and the
            // next range starts at 4.
            int nextColumn = currentColumn + colInc - 1;
            // The row position restarts for every column range, because each range prints all rows
            // again.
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

                Pair yItr = (Pair) yRangeList.get(yPageNo);
                int rowInc = ((Integer) yItr.first).intValue();
                double curYPageHeaderHeight = ((Double) yItr.second)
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

                // The footer gets the column-page number, the row-page number, then both totals,
                // all counted from 1.
                String footer = bundle.getString("KFWq0011", new Integer(xPageNo + 1), new Integer(yPageNo + 1), new Integer(numXPages), new Integer(numYPages));

                double bottomX = pf.getImageableHeight();
                IlvUnit.Rectangle footerRect = new IlvUnit.Rectangle(topX,
                        bottomX, curXPageHeaderWidth, headerHeight,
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

    /**
     * The returned Pair holds the table the column came from and its TableColumn. The locked table
     * is tried only when the main table yields null.
     */
    public Pair getSplitTableColumn(String colName)
    {
        Pair headerIndex_ColumnIndexPair = null;
        JTable tbl = null;
        TableColumn tableCol = null;
        if (table != null)
        {
            tbl = table;
            tableCol = table.getColumn(colName);
            if ( null == tableCol)
            { // try the locked table
                tbl = table2;
                if (tbl != null)
                {
                    tableCol = tbl.getColumn(colName);
                }
            }
        }
        if (tableCol != null)
        {
            headerIndex_ColumnIndexPair = new Pair(tbl, tableCol);
        }
        return headerIndex_ColumnIndexPair;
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
        // Only the main table's model is searched; the index returned is a model row index.
        JTable tbl = table; // main table

        TableModel tm2 = tbl.getModel();

        if (tm2 instanceof TableModelAdapter)
        {

            TableModelAdapter presModel = (TableModelAdapter) tm2;

            if (presModel != null)
            {

                Object idValueObj;
                Sequence seq;
                // The string form is built once, so an id stored as an Integer 42 or as the String
                // "42" both match 42. The first matching row wins, and ids of other types never
                // match.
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
        // Returns -1 and removes nothing when no row carries the id.
        rc = getRowIndex(idValue);
        if (rc != -1)
        {
            tableModel = table.getModel();
            if (tableModel instanceof TableModelAdapter)
            {
                presModel = (TableModelAdapter) tableModel;
                if (presModel != null)
                {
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
        // rowNumber goes to the model unchanged, so it is a model index, not a view index.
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
        Object comp = null;

        comp = table;
        return comp;
    }

    public JTable getTableComponent()
    {
        JTable comp = null;

        comp = table;
        return comp;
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
        Object comp = null;

        comp = table;
        // When an AdapterExtender pane exists it is laid out instead of the bare table.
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
                    // Whenever sort details exist they must carry a SORTFILTER, because its
                    // sequence is read straight away below.
                    sortFilter = (SortFilter) sortDetails
                            .getProperty("SORTFILTER");

                    // SORTTHRESH is cast to String, so it must be a String or absent.
                    thresholdSortColumnId = (String) sortDetails
                            .getProperty("SORTTHRESH");

                    // Sequence 0 clears the glyph, 1 shows the ascending glyph and 2 the
                    // descending one. Any other value leaves the previous glyph in place.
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

}
