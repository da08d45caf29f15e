package candle.fw.model;

import candle.fw.corba.CTDataBus.DataBus;

/**
 * A request for the server: its type, the operation (0 read, 1 change, 2 remove, 10 create), the
 * type and id of the object it is about, constraints and the object sent; then its result and the
 * cursor over the result's pages. The server's element 0 of a result is the result itself, sent on
 * top of the first page's rows; a cursor position counts it too, so row n is at position n and
 * page n holds rows (n - 1) * pullSize + 1 to n * pullSize.
 * As a model it describes itself: request type -2001, operation -2030, object type -2002 and id
 * -2003 (the keys of a request descriptor). Two requests are equal only when they are the same.
 */
public class PBasedRequest extends PBasedModel implements Operation
{
	private final String requestType;
	private int operation;
	private final String objectType;
	private final Object objectID;
	private final PropertySet constraints = new PropertySet();
	private Object object;
	private Object result;
	private Object query;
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
	private OperationObserver observer;
	private int runs;
	private Exception requestException;

	public PBasedRequest(String requestType, int operation, String objectType, Object objectID)
	{
		this.requestType = requestType;
		this.operation = operation;
		this.objectType = objectType;
		this.objectID = objectID;
		putProperty("-2001", requestType);
		putProperty("-2030", new Integer(operation));
		putProperty("-2002", objectType);
		putProperty("-2003", objectID);
	}

	public boolean equals(Object o)
	{
		return o == this;
	}

	public int hashCode()
	{
		return System.identityHashCode(this);
	}

	/**
	 * Runs the request on a thread of its own and tells the observer (mode: 1, the only one).
	 * A request that starts an event feed (operation 5) then reads the feed (the same request with
	 * operation 0) every half second while the feed stays started: each read is its result, given
	 * to the observer's operationStatus. Operation 6 (execute) stops the feed.
	 */
	public void execute(final OperationObserver observer, int mode) throws RequestException
	{
		final int run = ++runs;

		this.observer = observer;
		Thread thread = new Thread("request " + requestType)
		{
			public void run()
			{
				try
				{
					execute();
					while (operation == 5 && run == runs)
					{
						PBasedRequest read = new PBasedRequest(requestType, 0, objectType, objectID);
						for (java.util.Enumeration e = constraints.propertyNames(); e.hasMoreElements();)
						{
							String name = (String) e.nextElement();
							read.putConstraint(name, getConstraint(name));
						}
						read.execute();
						if (operation != 5 || run != runs)
							break;
						setResult(read.getResult());
						observer.operationStatus(PBasedRequest.this);
						Thread.sleep(500);
					}
					observer.operationCompleted(PBasedRequest.this);
				}
				catch (Exception e)
				{
					requestException = e;
					observer.operationFailed(PBasedRequest.this);
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	public OperationObserver getOperationObserver()
	{
		return observer;
	}

	public void setOperation(int operation)
	{
		this.operation = operation;
		putProperty("-2030", new Integer(operation));
	}

	/**
	 * The exception that made the last run on its own thread fail, or null.
	 */
	public Exception getRequestException()
	{
		return requestException;
	}

	public void putConstraints(PropertySet constraints)
	{
		for (java.util.Enumeration e = constraints.propertyNames(); e.hasMoreElements();)
		{
			String name = (String) e.nextElement();
			putConstraint(name, constraints.getProperty(name));
		}
	}

	public Object getConstraint(String name)
	{
		return constraints.getProperty(name);
	}

	public void putConstraint(String name, Object value)
	{
		constraints.putProperty(name, value);
	}

	/**
	 * Ends the request: a feed it reads stops, its result and observer go.
	 */
	public void cleanup()
	{
		runs++;
		observer = null;
		result = null;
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

	/**
	 * A request carries no user of its own: the data bus takes the user logged on.
	 */
	public User getUser()
	{
		return null;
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

	/**
	 * Takes the query the result is pulled from: with a new query, or none, the cursor starts afresh;
	 * a new query's result is made from its first page, not merged into the old result.
	 */
	public void setQuery(Object query)
	{
		this.query = query;
		setCursor(false, cursorRelative, 0, 0);
		if (query != null)
			result = null;
	}

	/**
	 * Nothing cancels a request once it runs.
	 */
	public boolean hasRequestBeenCanceled()
	{
		return false;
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
	 * The pages of the result's rows; one when it has none.
	 */
	public int getTotalPages()
	{
		return pullSize > 0 ? (Math.max(totalResultRows, 1) + pullSize - 1) / pullSize : 1;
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
		return cursorRelative && cursorDirection == 1 ? (cursorPosition - 1) / pullSize + 1 : (cursorPosition + pullSize - 2) / pullSize;
	}

	/**
	 * Sets the cursor so that the next execute pulls page n (from 1) of the same result.
	 */
	public void setCursorToPage(int n)
	{
		setCursor(true, false, (n - 1) * pullSize + 1, 0);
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
