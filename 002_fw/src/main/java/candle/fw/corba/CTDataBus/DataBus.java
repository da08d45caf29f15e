/*
 * Connects client requests to a remote CORBA data manager: each PBasedRequest becomes a CORBA
 * Request, the returned Query cursor is pulled one page at a time, and the rows are decoded into
 * the request's result model. The private constructor starts the ORB and activates a Pingable
 * callback object, whose IOR string goes out with every request. It then binds to the Manager
 * through an IOR read from a property or downloaded over HTTP, and starts a heartbeat thread. That
 * thread watches whether the manager is reachable, runs a REPORT request to test the pipeline, and
 * sets the server state in SystemStateMgr. Six request types carry their payload as raw-deflated
 * Java serialization instead of CORBA Any encoding.
 */
package candle.fw.corba.CTDataBus;

import candle.fw.FW_Utility;
import candle.fw.corba.CTProperty.Property;
import candle.fw.corba.CTProperty.PropertyBasedException;
import candle.fw.corba.CTPublisherTypes.OperationType;
import candle.fw.corba.CTPublisherTypes.PingableHelper;
import candle.fw.corba.CTPublisherTypes.PingablePOA;
import candle.fw.corba.CTPublisherTypes.Request;
import candle.fw.corba.CTUtility.OctetSequenceHelper;
import candle.fw.corba.CTUtility.OctetSequenceHolder;
import candle.fw.corba.Decoder;
import candle.fw.corba.Encoder;
import candle.fw.corba.ORBHolder;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedContainer;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedSequence;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestEvaluator;
import candle.fw.model.RequestException;
import candle.fw.model.RequestFactory;
import candle.fw.model.SystemStateMgr;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.util.SingletonManager;

import com.objectspace.jgl.Container;
import com.objectspace.jgl.UnaryPredicate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.URL;
import java.util.Calendar;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_TYPECODE;
import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.SystemException;

/**
 * Holds one process-wide instance, created through make(), which acts as the RequestEvaluator that
 * PBasedRequest objects are executed, copied and destroyed through.
 */
public final class DataBus implements RequestEvaluator
{
	static Unit unit = null;	// Tracing support

	/**
	 * Default number of rows asked for per pull; the constructor replaces it with
	 * cnp.databus.pageSize when that parses, and a request's own pull size overrides it when
	 * greater than 1.
	 */
	private static int pullSize = 100;
	/**
	 * The retry heartbeat interval is the normal interval divided by this, e.g. 30 / 3 = 10
	 * seconds while the manager is unreachable.
	 */
	private static int UNAVAILABLE_PING_DIVIDER = 3;
	private static int DEFAULT_PING_INTERVAL = 30;
	private static int MINIMUM_PING_INTERVAL = 30;
	private static int PIPELINE_TEST_FACTOR = 2;
	private static int DEFAULT_PIPELINE_TEST_FACTOR = 2;
	private static int MINIMUM_PIPELINE_TEST_FACTOR = 2;
	/**
	 * The retry pipeline cycle is the pipeline factor times this, e.g. 2 * 2 = 4 heartbeats.
	 */
	private static int DEGRADED_PIPELINE_MULTIPLIER = 2;

	/**
	 * Object id of the REPORT request that testRequestPipeline issues to probe the server.
	 */
	public static final String CMS_AVAILABILITY_OBJECT_ID	= "HEARTBEATSECONDS";
	/**
	 * When column 0 of the probe result carries this id, cell (0,0) holds the hub timestamp used
	 * to compute the hub time delta.
	 */
	public static final String HUB_TIME					= "LOCALTIME.SYSTIME";
	// The classes the stored objects of the six compressed types are made of; others are refused
	private static final ObjectInputFilter STORED_CLASSES = ObjectInputFilter.Config.createFilter(
		"candle.**;com.objectspace.jgl.**;java.lang.*;java.util.*;java.awt.Color;!*");

	/**
	 * Set by make() and cleared by cleanup(), so a make() after cleanup() builds a fresh instance.
	 */
	public static DataBus singleton;
	/**
	 * Manager reference used by execute(); bindToManager() replaces it, while the heartbeat thread
	 * keeps and rebinds its own copy.
	 */
	private Manager server;
	private HeartBeatMonitor heartBeatMonitor;

	/**
	 * Synchronized so concurrent first callers build only one instance. Any failure in the
	 * constructor, such as a ConnectException from binding, becomes a bare InstantiationException.
	 * The singleton then stays null, so the next call tries again.
	 */
	public static synchronized DataBus make() throws	InstantiationException
	{
		if (singleton == null)
		{
			try
			{
				singleton = new DataBus();
				SingletonManager.add(singleton);
			}
			catch (Exception e)
			{
				throw new InstantiationException();
			}
		}
		return singleton;
	}

	public DataBus getDataBus()
	{
		return singleton;
	}

	/**
	 * Locks on the request so the query is removed and cleared as one step. Failures from remove()
	 * are ignored, and the reference is cleared regardless, so a second call does nothing.
	 */
	public void killQuery(PBasedRequest r)
	{
		synchronized (r)
		{
			if (r.getQuery() != null)
			{
				try
				{
					((Query)r.getQuery()).remove();
				}
				catch (Exception e)
				{
				}
				r.setQuery(null);
			}
		}
	}

	public void requestDestroyed(PBasedRequest r) throws RequestException
	{
		killQuery(r);
	}

	/**
	 * Calls _duplicate on the query the copied request shares, so each holder has its own
	 * reference before either one is removed.
	 */
	public void requestCopied(PBasedRequest r)
	{
		if (r.getQuery() != null)
			((Query)r.getQuery())._duplicate();
	}

	public void executeRequest(PBasedRequest r) throws RequestException
	{
		executeRequest(r, true);
	}

	/**
	 * Reuses the open query when the request's cursor is valid; otherwise it builds the
	 * parameters, resolves a user and runs a new query on the manager. Operations 0, 3 and 10 pull
	 * a page into the result. Operation 1 only marks the query for closing, and other operations
	 * leave the result alone. The finally block closes the cursor whenever the result fits in one
	 * page or anything failed.
	 */
	public void executeRequest(PBasedRequest r, boolean merge) throws RequestException
	{
		Query q = null;
		boolean exception = false;

		try
		{
			if (r.isCursorValid())
				q = (Query)r.getQuery();
			else
			{
				Property[] parms = buildParmSequence(r);
				User u = r.getUser();

				// The user comes from the request, then the current user, then the USER property;
				// if all three are missing, u stays null and execute() sends only the callback
				// IOR.
				if (u == null)
				{
					if ((u = UserManager.getCurrentUser()) == null)
					{
						String userId = CNPGlobalAppContext.getProperty("USER");

						if (userId != null)
							u = new User(userId, null);
					}
				}
				q = execute(r, u, parms);
				r.setQuery(q);
			}

			switch(r.getOperation())
			{
				case 0	:
				case 3	:
				case 10	:
					if (q != null)
					{
						Object resultObj = getResult(q, r, false, merge);

						// A null result means the request was canceled or the pull found no rows.
						// On cancel the result is cleared; otherwise an existing container result
						// is emptied in place, so listeners see the same model become empty.
						if (resultObj == null)
						{
							if (r.hasRequestBeenCanceled())
								r.setResult(null);
							else
							{
								resultObj = r.getResult();
								if (resultObj != null && resultObj instanceof PBasedContainer)
									((PBasedContainer)resultObj).clear();
								else
									r.setResult(resultObj);
							}
						}
						else
							r.setResult(resultObj);
					}
					else
						r.setResult(null);
					break;
				case 1	:
					// Operation 1 pulls nothing, and setting the flag makes the finally block
					// reset the cursor and remove the query.
					exception = true;
					break;
				default	:
					break;
			}
		}
		catch (RequestException requestEx)
		{
			r.setResult(null);
			exception = true;

			// -109 is the code execute() gives server-side PropertyBasedExceptions. It is rethrown
			// as -108, carrying the original code (-2101a), schema id and section ids. If the
			// details hold a child entry under the section id, that child's schema id takes
			// precedence.
			if (requestEx.getErrorCode() == -109)
			{
				PBased details = requestEx.getProperties();
				Number varyCrit = (Number)details.getProperty("-2101a");
				String schemaId = (String)details.getProperty("-2102", "");
				String secid = (String)details.getProperty("-2104", "");
				String secidEx = (String)details.getProperty("-2105", "");

				if (secid.length() > 0)
				{
					PBased childDetails = (PBased)requestEx.getProperty(secid);
					if (childDetails != null)
						schemaId = (String)childDetails.getProperty("-2102");
				}
				RequestException re = new RequestException(r, -108);
				re.putProperty("-2101a", varyCrit);
				re.putProperty("-2102", schemaId);
				re.putProperty("-2104", secid);
				re.putProperty("-2105", secidEx);
				throw re;
			}
			throw requestEx;
		}
		catch (Exception e)
		{
			// Any other failure, including the BAD_TYPECODE that getResult passes through,
			// surfaces here as -103.
			exception = true;
			throw new RequestException(r, -103);
		}
		finally
		{
			// With one total page, nothing more can be pulled, so the server-side query is
			// released immediately.
			if (r.getTotalPages() == 1 || exception)
			{
				r.setCursor(false, false, 0, 0);
				killQuery(r);
			}
		}
	}

	/**
	 * Subscribes to system state events whose -15030 property equals "-916"; any added or changed
	 * event that passes the filter calls handleShutdown(). A registration failure is swallowed,
	 * and the instance then gets no shutdown notice.
	 */
	private void addSystemListener()
	{
		try
		{
			SystemStateMgr.getManager();

			SystemStateMgr.addStateListener(new PBasedModel.Listener()
			{
				public void propertyRemoved(PBasedEvent e) {}
				public void propertyAdded(PBasedEvent e)
				{
					if (e != null)
						handleShutdown();
				}
				public void propertyChanged(PBasedEvent e)
				{
					if (e != null)
						handleShutdown();
				}
			},
			new UnaryPredicate()
			{
				public boolean execute(Object resultObj)
				{
					String resultString = (String)((PBasedEvent)resultObj).getProperty("-15030");

					return resultString != null &&
						resultString.equals("-916");
				}
			});
		}
		catch (Exception exc)
		{
		}
	}

	/**
	 * Tells the manager to drop this client's callback IOR, but only once SystemStateMgr reports a
	 * shutdown in progress; errors are ignored.
	 */
	private void handleShutdown()
	{
		try
		{
			if(SystemStateMgr.isShutdownInProgress())
				server.release(ORBHolder.pingableObjectIORString);
		}
		catch (Exception exc)
		{
		}
	}

	/**
	 * Returns zero, one or two parameters: the constraints under -2006 when non-empty, then the
	 * request object under -2004. For the six serialized request types, the object is
	 * Java-serialized through a raw deflater and sent as an octet sequence; getResult reads the
	 * same form back.
	 */
	private Property[] buildParmSequence(PBasedRequest r)
		throws RequestException
	{
		Property[] pa = null;
		Property[] temp = new Property[2];
		int inCount = 0;
		PBased pb = null;
		PropertySet sc = r.getConstraints();

		if (sc != null && !sc.isEmpty())
			temp[inCount++] = new Property("-2006", Encoder.objectToAny(sc));

		pb = (PBased)r.getObject();
		if (pb != null)
		{
			Any any = null;
			if (r.getRequestType().equals("WORKSPACE")
				|| r.getRequestType().equals("WSGROUP")
				|| r.getRequestType().equals("WORKPLACE")
				|| r.getRequestType().equals("FUNCTOR")
				|| r.getRequestType().equals("ADAPTER_TYPES")
				|| r.getRequestType().equals("OBJECT_TYPES"))
			{
				ObjectOutputStream oos = null;

				try
				{
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// nowrap=true writes raw deflate with no zlib header, which must match the
					// Inflater(true) that getResult uses to read.
					DeflaterOutputStream dos = new DeflaterOutputStream(baos, new Deflater(Deflater.BEST_COMPRESSION, true), 4096);
					oos = new ObjectOutputStream(dos);
					oos.writeObject(pb);
					// Closing here finishes the deflater and flushes the last block before
					// toByteArray(); without it the bytes would be truncated. The finally close
					// then does nothing more.
					oos.close();
					OctetSequenceHolder holder = new OctetSequenceHolder(baos.toByteArray());
					any = ORBHolder.orb.create_any();
					any.insert_Streamable(holder);
				}
				catch (Exception exc)
				{
					throw new RequestException(r, -103);
				}
				finally
				{
					if (oos != null)
					{
						try
						{
							oos.close();
						}
						catch (IOException exc)
						{
						}
						oos = null;
					}
				}
			}
			else
				any = Encoder.objectToAny(pb);

			temp[inCount++] = new Property("-2004", any);
		}

		// Trims temp to the filled slots, so with neither constraints nor object the manager
		// receives an empty array.
		pa = new Property[inCount];
		for (int counter1 = 0;counter1 < inCount;counter1++)
			pa[counter1] = temp[counter1];

		return pa;
	}

	/**
	 * Every request carries the callback IOR (-12001). With a user it also carries -12000, the
	 * -12002 value or the user id, -1032 when present, and -12104=true when the user holds the
	 * workspace admin permission. CORBA and publisher exceptions map to RequestException codes. A
	 * NoMoreData while the server is available returns a null query, which executeRequest turns
	 * into a null result.
	 */
	private Query execute(PBasedRequest r, User user, Property[] parms)
		throws RequestException
	{
		Query q = null;
		PropertySet userProps = new PropertySet();

		userProps.putProperty("-12001", ORBHolder.pingableObjectIORString);

		if(user != null)
		{
			userProps.putProperty("-12000", user.getProperty("-12000"));
			userProps.putProperty("-12002", user.getProperty("-12002", user.getUserId()));
			if(user.containsProperty("-1032"))
				userProps.putProperty("-1032", user.getProperty("-1032"));
			if(user.isPermitted("KFW/WORKSPACE/*/ADMINMODE"))
				userProps.putProperty("-12104", true);
		}

		try
		{
			Request corbaReq = new Request(
						r.getRequestType(),
						Encoder.objectToAny(r.getObjectID()),
						Encoder.mapPBasedToPropertySequence(userProps),
						OperationType.from_int(r.getOperation()),
						r.getObjectType(),
						parms);

			q = server.executeRequest(corbaReq);
		}
		catch (PropertyBasedException pbe)
		{
			// Keeps the server's own code in -2101a and marks the error -109, which executeRequest
			// recognizes and rethrows as -108.
			RequestException exception = new RequestException(r, (MutablePBased)Decoder.sequenceToPBased(pbe.errorProperties));
			exception.putProperty("-2101a", exception.getProperty("-2101"));
			exception.putProperty("-2101", new Integer(-109));
			throw exception;
		}
		catch (InvalidRequest ire)
		{
			throw new RequestException(r, -103);
		}
		catch (PublisherNotFound pnf)
		{
			throw new RequestException(r, -103);
		}
		catch (ProcessingError pe)
		{
			throw new RequestException(r, -103);
		}
		catch (NoMoreData nmd)
		{
			if (!SystemStateMgr.isServerAvailable())
				throw new RequestException(r, -108);
		}
		catch (NO_IMPLEMENT ni)
		{
			throw new RequestException(r, -107);
		}
		catch (ServerUnavailable se)
		{
			throw new RequestException(r, -108);
		}
		catch (SystemException se)
		{
			throw new RequestException(r, -103);
		}
		catch (Exception e)
		{
			throw new RequestException(r, -103);
		}

		return q;
	}

	private Object getResult(Query Q, PBasedRequest R)
		throws RequestException
	{
		return getResult(Q, R, false, true);
	}

	/**
	 * Works out the pull window from the cursor, pulls one page, updates cursor and paging flags,
	 * and decodes the page. A backward cursor negates ps. On a change of direction, pos moves:
	 * forward pos=101, ps=100 gives 201; backward pos=201, ps=-100 gives 201 - (199 % 100 + 1) =
	 * 101. An empty page triggers a second pass with clearResult that pulls (-1,-1) only to
	 * refresh the total row count, then returns null.
	 */
	private Object getResult(Query Q, PBasedRequest R, boolean clearResult, boolean merge)
		throws RequestException
	{
		Object o = null;
		Any[] temp = null;
		boolean noMoreData = false;
		int pos = 0;
		int newpos = 0;
		int ps = 0;
		boolean forward = true;
		boolean reuseContainer = true;
		IntHolder totalRows = new IntHolder();
		BooleanHolder moreForward = new BooleanHolder();
		int rr = 0;

		try
		{
			ps = pullSize;

			if (R.getPullSize() > 1)
				ps=R.getPullSize();

			forward = true;
			reuseContainer = R.isCursorRelative();
			R.setPullSize(ps);

			if (R.isCursorValid())
			{
				pos = R.getCursorPosition();

				if (reuseContainer && R.getCursorDirection() == 1)
				{
					ps = -ps;
					forward = false;
				}
			}

			if (reuseContainer && R.hasDirectionChanged())
			{
				pos += forward ? ps : -((pos - 2) % -ps + 1);
			}

			// ps is negative here, so this stops a backward start position from falling below ps.
			if (reuseContainer && !forward && pos <= ps)
				pos = ps;

			if (R.hasRequestBeenCanceled())
				return null;

			if(clearResult)
				temp = Q.pullSequence(-1, -1, totalRows, moreForward);
			else
				temp = Q.pullSequence(pos, ps, totalRows, moreForward);

			R.setTotalResultRows(totalRows.value);
			rr = temp.length;

			if (clearResult || R.hasRequestBeenCanceled())
			{
				return null;
			}

			// Example: forward from pos 1 with 100 rows returned gives 101, and 101 > ps + 1 is
			// false, so the first page reports no data backward.
			newpos = pos + (forward ? rr : -rr);

			if (!R.isResultPrimed())
				R.setResultPrimed(true);
			R.setCursorPosition(newpos);
			R.setDataForward(moreForward.value);
			if (forward)
				R.setDataBackward(newpos > (ps + 1));
			else
				R.setDataBackward(newpos > 1);

			// Cursor position and flags are already updated before this check, so an empty pull
			// still records the total row count and more-forward flag.
			if (temp == null || temp.length == 0)
			{
				throw new NoMoreData();
			}

			if (R.getRequestType().equals("WORKSPACE")
				|| R.getRequestType().equals("WSGROUP")
				|| R.getRequestType().equals("WORKPLACE")
				|| R.getRequestType().equals("FUNCTOR")
				|| R.getRequestType().equals("ADAPTER_TYPES")
				|| R.getRequestType().equals("OBJECT_TYPES"))
			{
				ObjectInputStream ois = null;

				byte[] result = null;

				try
				{
					// Only the first Any is read, since these types return a single serialized
					// object.
					result = OctetSequenceHelper.extract(temp[0]);

					// Compressed payload first, plain serialized payload as fallback
					try
					{
						ByteArrayInputStream bais = new ByteArrayInputStream(result);
						// Tries the raw-deflated form that buildParmSequence writes. The input
						// buffer is 20 times the payload length. The plain stream below handles
						// payloads that were not compressed; both streams go through the class
						// filter.
						InflaterInputStream iis = new InflaterInputStream(bais, new Inflater(true), result.length * 20);
						ois = new ObjectInputStream(iis);
						ois.setObjectInputFilter(STORED_CLASSES);
						o = ois.readObject();
						ois.close();
					}
					catch (Exception exc)
					{
						ByteArrayInputStream bais = new ByteArrayInputStream(result);
						ois = new ObjectInputStream(bais);
						ois.setObjectInputFilter(STORED_CLASSES);
						o = ois.readObject();
						ois.close();
					}
				}
				catch (Exception exc)
				{
					throw new RequestException(R, -103);
				}
				finally
				{
					if (ois != null)
					{
						try
						{
							ois.close();
						}
						catch (IOException exc)
						{
						}
						ois = null;
					}
				}
			}
			else
			{
				if(merge)
				{
					// Decodes into the existing result model, clearing it first, so reused
					// containers hold only the current page.
					o = mapResult(temp, (PBasedModel)R.getResult(), true);
				}
				else
					o = temp;

				if(o != null && o instanceof MutablePBased)
				{
					// Stamps the object id (-1020) and object type (-1021) from the request, but
					// only where the decoded result lacks them.
					if(((MutablePBased)o).getProperty("-1020") == null)
						((MutablePBased)o).putProperty("-1020", R.getObjectID());
					if(((MutablePBased)o).getProperty("-1021") == null)
						((MutablePBased)o).putProperty("-1021", R.getObjectType());
				}
			}
		}
		catch (NoMoreData nmd)
		{
			noMoreData = true;
		}
		catch (NoDataReady ndr)
		{
			throw new RequestException(R, -105);
		}
		catch (BAD_TYPECODE bte)
		{
			throw bte;
		}
		catch (OBJECT_NOT_EXIST e)
		{
			throw new RequestException(R, -108);
		}
		catch (SystemException se)
		{
			// A generic CORBA failure starts a background pipeline test, which can update the
			// server state, before the request fails with -103.
			asyncPipelineTest();
			throw new RequestException(R, -103);
		}
		catch (Exception exc)
		{
			throw new RequestException(R, -103);
		}

		if (noMoreData && !clearResult)
		{
			o = getResult(Q, R, true, merge);
		}

		return o;
	}

	/**
	 * Without a model, the first Any becomes the result, and the remaining Anys from index 1 are
	 * added to it when it is a PBased. With a model, every Any from index 0 is added to it.
	 * getResult calls this only with a non-empty array.
	 */
	private Object mapResult(Any[] data, PBasedModel m, boolean clearResult)
		throws BAD_TYPECODE
	{
		Object result = null;

		if(m == null)
		{
			result = Decoder.anyToObject(data[0]);
			if(result instanceof PBased)
				Decoder.addElementsToPBased((PBased)result, data, 1);
		}
		else
		{
			result = m;
			if(clearResult && m instanceof Container)
				((Container)m).clear();
			Decoder.addElementsToPBased(m, data, 0);
		}
		return result;
	}

	/**
	 * The order is required: the ORB must exist before the callback object is activated. The
	 * callback IOR string must be set before any request or shutdown release uses it. Binding must
	 * succeed before the heartbeat monitor receives the manager reference.
	 */
	private DataBus() throws ConnectException
	{
		Unit u = null;
		String bufferSizeStr = null;

		// Initialize the ORB
		if (CNPGlobalAppContext.isDesktopClient())
			ORBHolder.initORB(null);
		else
			ORBHolder.initORB(CNPAppContextMgr.getSafeAppletIfBrowserClient());

		// A page size that fails to parse is ignored, leaving the default of 100.
		if ((bufferSizeStr = CNPGlobalAppContext.getProperty("cnp.databus.pageSize")) != null)
		{
			try
			{
				pullSize = Integer.parseInt(bufferSizeStr);
			}
			catch (NumberFormatException exc)
			{
			}
		}

		try
		{
			ORBHolder.pingableObjectImpl = new PingablePOA()
			{
				public void ping() {}
				// A manager unregister callback triggers a fresh bind, which replaces this
				// instance's server reference; a failed bind is ignored.
				public void unregister()
				{
					try
					{
						bindToManager();
					}
					catch (ConnectException exc)
					{
					}
				}
			};

			// Activates the callback servant and turns its reference into a string IOR that later
			// requests can carry.
			byte[] objID = ORBHolder.eventConsumerPOA.activate_object(ORBHolder.pingableObjectImpl);
			ORBHolder.pingableObject = PingableHelper.narrow(ORBHolder.eventConsumerPOA.id_to_reference(objID));
			ORBHolder.pingableObjectIORString = ORBHolder.orb.object_to_string(ORBHolder.pingableObject);
		}
		catch (Exception exc)
		{
			throw new ConnectException("callback object activation failed");
		}

		bindToManager();
		heartBeatMonitor = new HeartBeatMonitor(this, server);
		heartBeatMonitor.start();
		addSystemListener();
	}

	Manager bindToManager() throws ConnectException
	{
		String iorString = null;
		StringBuffer error = new StringBuffer("http bind to DataBus failed, ");
		String MANAGER_TYPE_NAME = "CTDataBus::Manager";
		String DEFAULT_PROTOCOL = "http";
		String DEFAULT_PORT = "1920";
		String DEFAULT_HOST = "localhost";
		String DEFAULT_PATH = "///cnp/client/ior/";

		iorString = CNPGlobalAppContext.getProperty("cnp.http.url.protocol");
		if (iorString == null)
			iorString = DEFAULT_PROTOCOL;
		String protocol = iorString;

		iorString = CNPGlobalAppContext.getProperty("cnp.http.url.host");
		if (iorString == null)
			iorString = DEFAULT_HOST;
		String host = iorString;

		iorString = CNPGlobalAppContext.getProperty("cnp.http.url.port");
		if (iorString == null)
			iorString = DEFAULT_PORT;
		String port = iorString;

		iorString = CNPGlobalAppContext.getProperty("cnp.http.url.path");
		if (iorString == null)
			iorString = DEFAULT_PATH;
		String path = iorString;

		if ((iorString = CNPGlobalAppContext.getProperty("cnp.http.url.DataBus")) == null)
		{
			StringBuffer url = new StringBuffer();

			url.append(protocol);
			url.append("://");
			url.append(host);
			url.append(":");
			url.append(port);
			url.append(path);
			url.append(MANAGER_TYPE_NAME);
			iorString = url.toString();
		}
		String dataBusUrl = iorString;

		if ((iorString = CNPGlobalAppContext.getProperty("cnp.ior.DataBus")) == null)
		{
			String url = dataBusUrl;
			CNPGlobalAppContext.putProperty("cnp.http.url.DataBus", url);
			URL ior = null;
			InputStream iors = null;

			try
			{
				ior = new URL(url);
			}
			catch (Exception exc)
			{
				error.append("URL is bad.");
				throw new ConnectException(error.toString());
			}

			try
			{
				iors = ior.openStream();
			}
			catch (Exception exc)
			{
				error.append("URL open error.");
				throw new ConnectException(error.toString());
			}
			byte[] iorByte = new byte[0];
			byte[] block = new byte[4096];
			int bytesRead = 0;

			try
			{
				// Grows iorByte by one block per read until end of stream, so the whole response
				// becomes the IOR text.
				while ((bytesRead = iors.read(block)) >= 0)
				{
					byte[] tmp = new byte[iorByte.length + bytesRead];
					System.arraycopy(iorByte, 0, tmp, 0, iorByte.length);
					System.arraycopy(block, 0, tmp, iorByte.length, bytesRead);
					iorByte = tmp;
				}
			}
			catch (Exception exc)
			{
				error.append("URL read error.");
				throw new ConnectException(error.toString());
			}
			finally
			{
				try
				{
					iors.close();
				}
				catch (IOException exc)
				{
				}
			}

			try
			{
				iorString = new String(iorByte, "UTF8");
			}
			catch (Exception exc)
			{
				error.append("unable to allocate UTF8 string.");
				throw new ConnectException(error.toString());
			}

		}
		else
			CNPGlobalAppContext.putProperty("cnp.ior.DataBus", iorString);

		try
		{
			server = ManagerHelper.narrow(ORBHolder.orb.string_to_object(iorString));
		}
		catch (Exception exc)
		{
			error.append("unable to narrow.");
			throw new ConnectException(error.toString());
		}

		return server;
	}

	public static void shutDownDataBus()
	{
		if (singleton != null)
		{
			singleton.cleanup();
		}
	}

	/**
	 * Clears the global ORB reference and this instance's manager. The monitor's flag is set
	 * before the interrupt, so its sleep ends at once and the loop exits. Clearing the singleton
	 * lets make() create a new instance.
	 */
	public void cleanup()
	{
		Unit u = null;

		ORBHolder.orb = null;
		if (heartBeatMonitor != null)
		{
			heartBeatMonitor.stopMonitor();
			heartBeatMonitor.interrupt();
			heartBeatMonitor = null;
		}
		server = null;
		singleton = null;
	}

	/**
	 * Stops the monitor loop but does not interrupt it, so the loop ends only after its current
	 * sleep.
	 */
	public void finalize()
	{
		if (heartBeatMonitor != null)
		{
			heartBeatMonitor.stopMonitor();
			heartBeatMonitor = null;
		}
	}

	/**
	 * Background thread that wakes every heartbeatInterval seconds to probe the manager. It counts
	 * the wake-ups so that the heavier pipeline test runs only every few cycles.
	 */
	private static class HeartBeatMonitor extends Thread
	{
		private Manager server;
		private boolean alive;
		private int heartbeatInterval;
		private int normalInterval;
		private int retryInterval;
		private int pipelineCycle;
		private int normalPipelineCycle;
		private int retryPipelineCycle;
		private int cycleCounter;
		private final DataBus owner;

		/**
		 * Reads cnp.heartbeat.interval and cnp.pipeline.factor, raises values below the minimums
		 * (30 seconds and 2 cycles) to those minimums, and ignores values that fail to parse.
		 * Example: interval 60 and factor 3 give a retry interval of 20 seconds, a normal cycle of
		 * 3 and a retry cycle of 6.
		 */
		public HeartBeatMonitor(DataBus _owner, Manager m)
		{
			owner = _owner;
			server = null;
			alive = true;
			heartbeatInterval = DEFAULT_PING_INTERVAL;
			pipelineCycle = DEFAULT_PIPELINE_TEST_FACTOR;
			cycleCounter = 0;
			Function f = null;
			String intervalStr = null;

			server = m;
			if ((intervalStr = CNPGlobalAppContext.getProperty("cnp.heartbeat.interval")) != null)
			{
				try
				{
					int tempInterval = Integer.parseInt(intervalStr);
					if (tempInterval >= MINIMUM_PING_INTERVAL)
						heartbeatInterval = tempInterval;
					else
					{
						heartbeatInterval = MINIMUM_PING_INTERVAL;
						if (f != null)
						{
							f.print("Databus Hearbeat Interval specified: " + tempInterval + " seconds is belown the implemetation minimum: " + MINIMUM_PING_INTERVAL + " seconds.");
							f.print("...The implementation minimum interval will be used.");
						}
					}
				}
				catch (NumberFormatException exc)
				{
				}
			}

			if ((intervalStr = CNPGlobalAppContext.getProperty("cnp.pipeline.factor")) != null)
			{
				try
				{
					int tempFactor = Integer.parseInt(intervalStr);
					if (tempFactor >= MINIMUM_PIPELINE_TEST_FACTOR)
						pipelineCycle = tempFactor;
					else
					{
						pipelineCycle = MINIMUM_PIPELINE_TEST_FACTOR;
						if (f != null)
						{
							f.print("Databus Pipeline Test Factor specified: " + tempFactor + " cycles is belown the implemetation minimum: " + MINIMUM_PIPELINE_TEST_FACTOR + ".");
							f.print("...The implementation minimum factor will be used.");
						}
					}
				}
				catch (NumberFormatException exc)
				{
				}
			}

			normalInterval = heartbeatInterval;
			retryInterval = heartbeatInterval / UNAVAILABLE_PING_DIVIDER;
			normalPipelineCycle = pipelineCycle;
			retryPipelineCycle = pipelineCycle * DEGRADED_PIPELINE_MULTIPLIER;
		}

		/**
		 * An interrupt during sleep ends the thread at once. Each wake-up counts one cycle, then
		 * checks whether the manager still exists. A missing manager or any exception marks it
		 * unreachable, which switches to the shorter retry interval, sets server state 2 and tries
		 * to rebind. A failed rebind keeps the old reference for the next cycle.
		 */
		public void run()
		{
			Function f = null;
			int testResult = 0;
			final long ONE_SECOND = 1000;
			boolean reachable = true;

			// Perform initial test of server and pipeline
			owner.asyncPipelineTest();
			while (alive)
			{
				try
				{
					Thread.sleep(heartbeatInterval * ONE_SECOND);
				}
				catch (InterruptedException intExc)
				{
					return;
				}

				reachable = true;
				cycleCounter++;
				try
				{
					// Server object still reachable
					if (server._non_existent() == false)
					{
						// Pipeline failure
						if (SystemStateMgr.getServerState() == 1)
						{
							// In the pipeline-failure state (1), a test starts once the counter
							// reaches retryPipelineCycle, and the counter resets.
							if (cycleCounter >= retryPipelineCycle)
							{
								cycleCounter = 0;
								owner.asyncPipelineTest();	// Test pipeline
							}
						}
						// Server unavailable
						else if (SystemStateMgr.getServerState() == 2)
						{
							// In the unavailable state (2), the manager answered, so the normal
							// interval returns and the pipeline is tested synchronously. Result 0
							// restores state 0. Result 1 skips the rest of the cycle, and any
							// other result falls through to the cycle check.
							heartbeatInterval = normalInterval;	// reset frequency of heartbeat checks since alive
							switch (testResult = owner.testRequestPipeline())
							{
								case 0	:
									SystemStateMgr.setServerState(0);
									break;
								case 1	:
									continue;
							}
						}

						// Runs in every reachable cycle that was not skipped; a test started here
						// resets the counter.
						if (cycleCounter >= normalPipelineCycle)
						{
							cycleCounter = 0;
							owner.asyncPipelineTest();	// Test pipeline
						}
					}
					else
						reachable = false;
				}
				catch (Exception exc)
				{
					reachable = false;
				}

				if (!reachable)
				{
					try
					{
						heartbeatInterval = retryInterval;	// Heartbeat more frequently
						SystemStateMgr.setServerState(2);
						server = owner.bindToManager();
					}
					catch (Exception Exc)
					{
					}
				}
			}
			// Drops the manager reference once stopMonitor() ends the loop.
			server = null;
		}

		public void stopMonitor()
		{
			alive = false;
		}
	}

	/**
	 * If the very first probe returns no rows, reportQueryMissing is set and never cleared, so
	 * empty probe results never count as failure afterwards. If the first probe returned data, a
	 * later empty result is treated as -108.
	 */
	private boolean firstTest = true;
	private boolean reportQueryMissing = false;

	/**
	 * Runs a REPORT request for HEARTBEATSECONDS and returns 0 when it succeeds or fails with a
	 * code other than -108 or -107. A -108 returns the code kept in -2101a, or -108 itself. A -107
	 * from NO_IMPLEMENT returns 3. A result of 3 sets server state 1, passing the error properties
	 * only when they came from a -108.
	 */
	final int testRequestPipeline()
	{
		PBasedRequest r = null;
		MutablePBased props = null;
		int result;

		try
		{
			r = RequestFactory.makeRequest(
								"REPORT",
								0,
								"REPORT",
								CMS_AVAILABILITY_OBJECT_ID);

			r.execute();
			PBasedSequence tempResult = (PBasedSequence)r.getResult();
			if (tempResult == null || tempResult.size() == 0)
			{
				CNPGlobalAppContext.setHUBDelta();
				if (firstTest)
					reportQueryMissing = true;
				if (!reportQueryMissing)
				{
					firstTest = false;
					throw new RequestException(r, -108);
				}
			}
			else
			{
				if (tempResult instanceof PBasedTable)
				{
					PBasedTable resultTable = (PBasedTable)tempResult;
					PBased columnProps = (PBased)resultTable.getColumn(0);
					if (columnProps.getProperty("-1020").equals(HUB_TIME))
					{
						Calendar currentDate = Calendar.getInstance();
						Calendar lastHeartbeatDate =
							FW_Utility.calendarFromCTTimeStamp(
														(String)(resultTable.getCell(0, 0)), true);
						// The delta is local time minus hub time in whole seconds, e.g. a 5000 ms
						// difference gives 5. The millisecond difference is cast to int before the
						// division.
						CNPGlobalAppContext.setHUBDelta((int)(currentDate.getTime().getTime() - lastHeartbeatDate.getTime().getTime()) / 1000);
					}
					else
						CNPGlobalAppContext.setHUBDelta();
				}
				else
					CNPGlobalAppContext.setHUBDelta();
			}
			result = 0;
		}
		catch (RequestException rex)
		{
			switch (rex.getErrorCode())
			{
				case -108	:
					result = ((Number)rex.getProperties().getProperty("-2101a", new Integer(-108))).intValue();
					props = rex.getProperties();
					break;
				case -107	:
					result = 3;
					break;
				default	:
					result = 0;
					break;
			}
		}
		catch (Exception exc)
		{
			result = 0;
		}

		if (result == 3)
		{
			SystemStateMgr.setServerState(1, props);
		}

		firstTest = false;
		return result;
	}

	/**
	 * Runs the pipeline test on a new thread so the heartbeat loop and request threads do not wait
	 * for it; each call starts its own thread, so tests can overlap.
	 */
	private void asyncPipelineTest()
	{
		Thread test = new Thread()
		{
			public void run()
			{
				testRequestPipeline();
			}
		};
		test.start();
	}
}
