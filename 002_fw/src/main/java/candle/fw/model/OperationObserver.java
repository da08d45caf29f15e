package candle.fw.model;

/**
 * Hears of an asynchronous operation: its status (each new part of its result), its end, its
 * failure or its cancel.
 */
public interface OperationObserver
{
	void operationCanceled(Operation operation);

	void operationCompleted(Operation operation);

	void operationFailed(Operation operation);

	void operationStatus(Operation operation);
}
