package candle.kjr.trace;

/**
 * The trace of a function.
 */
public class Function
{
	public void print(String text)
	{
		System.out.println(text);
	}
}
