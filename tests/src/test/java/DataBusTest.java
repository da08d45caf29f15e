/*
 * Exercises the data bus against a StandIn server process that every test shares; the class
 * fixture starts it with its own time zone and stops it after the last test. Each test builds
 * requests with RequestFactory and executes them. page runs a request and checks one page of the
 * AGENTS report, and walk moves a cursor across pages by calling page for each step. db4 kills and
 * restarts the shared server, so it must leave the server running when it ends.
 */
import static org.junit.Assert.*;

import candle.fw.corba.CTDataBus.DataBus;
import candle.fw.corba.CTDataBus.Query;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.RequestException;
import candle.fw.model.RequestFactory;
import candle.fw.model.SystemStateMgr;
import candle.fw.util.CNPGlobalAppContext;

import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.OBJECT_NOT_EXIST;

import stubs.server.MonitoringServer;
import stubs.server.StandIn;

/** Jobs DB1-DB4: the data bus against the server stand-in. */
public class DataBusTest
{
	/**
	 * Shared by every test; db4 kills it and starts it again before returning.
	 */
	private static StandIn server;
	/** The hub's time zone: it tells its local time, so its clock is that far from this one. */
	private static final String HUB_ZONE = "GMT+14:00";

	@BeforeClass
	public static void start() throws Exception
	{
		server = new StandIn("-Duser.timezone=" + HUB_ZONE);
	}

	@AfterClass
	public static void stopServer()
	{
		server.stop();
	}

	/**
	 * Runs the request, then checks the row count and that cell 0,0 names the expected first row
	 * in two digits: firstRow 5 expects agent05.
	 */
	private static PBasedTable page(PBasedRequest r, int firstRow, int rows) throws Exception
	{
		r.execute();
		PBasedTable t = (PBasedTable) r.getResult();
		assertEquals(rows, t.size());
		assertEquals(String.format("agent%02d", firstRow), t.getCell(0, 0));
		return t;
	}

	/**
	 * Pulls AGENTS in pages of pullSize, visiting the pages given in turn (each next to the one
	 * before), and checks each page's rows and number.
	 */
	private static PBasedRequest walk(int pullSize, int... pages) throws Exception
	{
		PBasedRequest r = RequestFactory.makeRequest("REPORT", 0, "REPORT", "AGENTS");
		r.setPullSize(pullSize);
		for (int i = 0; i < pages.length; i++)
		{
			// Keeps the cursor where the request left it. The last argument is 1 only when the
			// page asked for is lower than the one before it, else 0; the first step always passes
			// 0.
			r.setCursor(true, true, r.getCursorPosition(), i > 0 && pages[i] < pages[i - 1] ? 1 : 0);
			// The report has 14 rows, so 15 - first rows remain from row first on: with pullSize
			// 4, page 4 starts at row 13 and holds min(4, 2) = 2 rows.
			int first = (pages[i] - 1) * pullSize + 1;
			page(r, first, Math.min(pullSize, 15 - first));
			assertEquals(pages[i], r.getCurrentPage());
		}
		return r;
	}

	/** Connects and evaluates a report. */
	@Test
	public void db1ReportRequest() throws Exception
	{
		PBasedRequest r = RequestFactory.makeRequest("REPORT", 0, "REPORT", "AGENTS");
		PBasedTable t = page(r, 1, 14);
		assertEquals("AGENTS.CPU", ((PBased) t.getColumn(4)).getProperty("-1020"));
		assertEquals(Integer.valueOf(66), t.getCell(6, 4));
		assertNull("a single page frees its query", r.getQuery());
	}

	/** Back from a short last page, forward after coming back to the first; run again after killQuery. */
	@Test
	public void db2PagesForwardAndBack() throws Exception
	{
		walk(4, 1, 2, 3, 4, 3, 2, 1, 2);
		// 14 rows at 7 a page make exactly 2 pages.
		assertEquals(2, walk(7, 1, 2).getTotalPages());
		PBasedRequest r = walk(5, 1, 2, 3, 2, 1, 2, 1);
		Query q = (Query) r.getQuery();
		// killQuery clears the request's query. The reference kept in q must then fail with
		// OBJECT_NOT_EXIST, and the same request pulled again starts over at page 1.
		DataBus.make().killQuery(r);
		assertNull(r.getQuery());
		try
		{
			q.pullSequence(0, 5, new IntHolder(), new BooleanHolder());
			fail("query still there");
		}
		catch (OBJECT_NOT_EXIST e)
		{
		}
		page(r, 1, 5);
		assertEquals(1, r.getCurrentPage());
	}

	@Test
	public void db3CompressedObjectRoundTrip() throws Exception
	{
		PBasedModel ws = new PBasedModel("ws1", "WORKSPACE", "My workspace");
		ws.putProperty("-4050", new Integer(3));
		PBasedRequest w = RequestFactory.makeRequest("WORKSPACE", 1, "WORKSPACE", "ws1");
		w.setObject(ws);
		w.execute();
		PBasedRequest r = RequestFactory.makeRequest("WORKSPACE", 0, "WORKSPACE", "ws1");
		r.execute();
		PBasedModel back = (PBasedModel) r.getResult();
		assertEquals(ws, back);
		assertEquals("My workspace", back.getProperty("-1022"));
		assertEquals(3, back.getProperty("-4050"));

		// the bytes read back are taken only of the classes that stored objects are made of
		ws.putProperty("-4050", new java.io.File("x"));
		// The same request stores the workspace again, now with a File in -4050; reading it back
		// must fail with error code -103.
		w.execute();
		try
		{
			RequestFactory.makeRequest("WORKSPACE", 0, "WORKSPACE", "ws1").execute();
			fail("read an object of another class");
		}
		catch (RequestException e)
		{
			assertEquals(-103, e.getErrorCode());
		}
	}

	@Test
	public void errors() throws Exception
	{
		try
		{
			RequestFactory.makeRequest("NOSUCH", 0, "NOSUCH", "x").execute();
			fail("no error");
		}
		catch (RequestException e)
		{
			assertEquals(-108, e.getErrorCode());
			assertEquals(MonitoringServer.UNKNOWN_REQUEST, e.getProperty("-2101a"));
			assertTrue(((String) e.getProperty("-2102")).startsWith("unknown request"));
		}

		// Making and then shutting down the bus forces the next make to connect anew from the URL
		// property set below.
		DataBus.make();
		DataBus.shutDownDataBus();
		String url = CNPGlobalAppContext.getProperty("cnp.http.url.DataBus");
		CNPGlobalAppContext.putProperty("cnp.http.url.DataBus", "http://127.0.0.1:" + StandIn.freePort() + "/CTDataBus::Manager");
		try
		{
			DataBus.make();
			fail("made without a server");
		}
		catch (InstantiationException e)
		{
		}
		finally
		{
			CNPGlobalAppContext.putProperty("cnp.http.url.DataBus", url);
		}
	}

	@Test(timeout = 150000)
	public void db4HeartbeatSeesServerGoAndReturn() throws Exception
	{
		DataBus.make();
		server.kill();
		// State 2 is awaited after the kill and 0 after the restart; the 150 s timeout bounds both
		// polls.
		while (SystemStateMgr.getServerState() != 2)
			Thread.sleep(200);
		server.start();
		while (SystemStateMgr.getServerState() != 0)
			Thread.sleep(200);
		page(RequestFactory.makeRequest("REPORT", 0, "REPORT", "AGENTS"), 1, 14);
		long now = System.currentTimeMillis();
		// The gap in seconds between this zone's offset and the hub's: in a GMT JVM, (0 -
		// 50,400,000 ms) / 1000 = -50400, which getHUBDelta must match within 1.
		int delta = (TimeZone.getDefault().getOffset(now) - TimeZone.getTimeZone(HUB_ZONE).getOffset(now)) / 1000;
		assertEquals(delta, CNPGlobalAppContext.getHUBDelta(), 1);
	}
}
