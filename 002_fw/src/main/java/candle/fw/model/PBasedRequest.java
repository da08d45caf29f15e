package candle.fw.model;

import candle.fw.corba.CTDataBus.DataBus;

/**
 * A request for the server: its type, the operation (0 read, 1 change, 2 remove, 10 create), the
 * type and id of the object it is about, constraints and the object sent; then its result and the
 * cursor over the result's pages. The server's element 0 of a result is the result itself, the rows
 * follow it, so a cursor position counts it too.
 */
public class PBasedRequest
{
	private final String requestType;
	private final int operation;
	private final String objectType;
	private final Object objectID;
	private final PropertySet constraints = new PropertySet();
	private Object object;
	private User user;
	private Object result;
	private Object query;
	private boolean canceled;
	private int pullSize;
	private int totalResultRows;
	private boolean cursorValid;
	private boolean cursorRelative = true;
	private int cursorPosition;
	private int cursorDirection;
	private boolean directionChanged;
	private boolean resultPrimed;
	private boolean dataForward;
	private boolean dataBackward;

	public PBasedRequest(String requestType, int operation, String objectType, Object objectID)
	{
		this.requestType = requestType;
		this.operation = operation;
		this.objectType = objectType;
		this.objectID = objectID;
	}

	/**
	 * Evaluates the request on the data bus: the result, or its next page while the cursor is valid.
	 */
	public void execute() throws RequestException
	{
		RequestEvaluator evaluator;

		try
		{
			evaluator = DataBus.make();
		}
		catch (InstantiationException exc)
		{
			throw new RequestException(this, -108);
		}
		evaluator.executeRequest(this);
	}

	public String getRequestType()
	{
		return requestType;
	}

	public int getOperation()
	{
		return operation;
	}

	public String getObjectType()
	{
		return objectType;
	}

	public Object getObjectID()
	{
		return objectID;
	}

	public PropertySet getConstraints()
	{
		return constraints;
	}

	public Object getObject()
	{
		return object;
	}

	public void setObject(Object object)
	{
		this.object = object;
	}

	public User getUser()
	{
		return user;
	}

	public Object getResult()
	{
		return result;
	}

	public void setResult(Object result)
	{
		this.result = result;
	}

	public Object getQuery()
	{
		return query;
	}

	public void setQuery(Object query)
	{
		this.query = query;
	}

	public void cancel()
	{
		canceled = true;
	}

	public boolean hasRequestBeenCanceled()
	{
		return canceled;
	}

	public int getPullSize()
	{
		return pullSize;
	}

	public void setPullSize(int pullSize)
	{
		this.pullSize = pullSize;
	}

	public void setTotalResultRows(int rows)
	{
		totalResultRows = rows;
	}

	/**
	 * The pages of the result, the result itself counted as the first row.
	 */
	public int getTotalPages()
	{
		return pullSize > 0 ? (totalResultRows + pullSize) / pullSize : 1;
	}

	/**
	 * The page (from 1) that the last pull gave, from where the cursor stands after it: the end
	 * of the page pulled forward, its start pulled backward; 0 before a pull or once the cursor
	 * was dropped (a single page).
	 */
	public int getCurrentPage()
	{
		if (pullSize < 1 || cursorPosition < 1)
			return 0;
		return cursorRelative && cursorDirection == 1 ? cursorPosition / pullSize + 1 : (cursorPosition + pullSize - 1) / pullSize;
	}

	/**
	 * Sets the cursor so that the next execute pulls page n (from 1) of the same result.
	 */
	public void setCursorToPage(int n)
	{
		setCursor(true, false, (n - 1) * pullSize, 0);
	}

	/**
	 * Sets the cursor: whether it is valid (the next execute pulls a page of the same result),
	 * whether it moves from the last page, its position and its direction (0 forward, 1 backward).
	 */
	public void setCursor(boolean valid, boolean relative, int position, int direction)
	{
		cursorValid = valid;
		cursorRelative = relative;
		cursorPosition = position;
		directionChanged = valid && direction != cursorDirection;
		cursorDirection = direction;
		resultPrimed = valid && resultPrimed;
	}

	public boolean isCursorValid()
	{
		return cursorValid && query != null;
	}

	public boolean isCursorRelative()
	{
		return cursorRelative;
	}

	public int getCursorPosition()
	{
		return cursorPosition;
	}

	/**
	 * Moves the cursor after a page was pulled.
	 */
	public void setCursorPosition(int position)
	{
		cursorPosition = position;
		directionChanged = false;
	}

	public int getCursorDirection()
	{
		return cursorDirection;
	}

	public boolean hasDirectionChanged()
	{
		return directionChanged;
	}

	public boolean isResultPrimed()
	{
		return resultPrimed;
	}

	/**
	 * Whether the first page is in; the cursor is then valid.
	 */
	public void setResultPrimed(boolean primed)
	{
		resultPrimed = primed;
		cursorValid = primed;
	}

	public void setDataForward(boolean more)
	{
		dataForward = more;
	}

	public void setDataBackward(boolean more)
	{
		dataBackward = more;
	}
}
