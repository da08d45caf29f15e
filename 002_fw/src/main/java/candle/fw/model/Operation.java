package candle.fw.model;

/**
 * Something run asynchronously whose progress an OperationObserver hears of (a request).
 */
public interface Operation
{
}
