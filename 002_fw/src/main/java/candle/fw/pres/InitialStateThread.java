package candle.fw.pres;

/**
 * Fetches a graph context's initial event state away from the event thread.
 */
public class InitialStateThread extends Thread
{
	private final SGraphContext context;

	public InitialStateThread(SGraphContext context, SGraphContext owner)
	{
		this.context = context;
	}

	public void run()
	{
		context.processInitialEventState(true);
	}
}
