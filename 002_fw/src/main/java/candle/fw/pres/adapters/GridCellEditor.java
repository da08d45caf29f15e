package candle.fw.pres.adapters;

/**
 * Marks an adapter whose grid's cells can be edited in place.
 */
public interface GridCellEditor
{
}
