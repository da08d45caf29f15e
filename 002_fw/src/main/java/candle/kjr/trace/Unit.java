package candle.kjr.trace;

/**
 * A trace unit. The files that declare one leave it null.
 */
public class Unit
{
}
