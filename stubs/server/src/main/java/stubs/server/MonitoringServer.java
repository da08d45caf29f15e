// Stand-in for the monitoring server (CTDataBus::Manager) that the client's data bus talks to.
// Real CORBA Manager and Query servants on 127.0.0.1; the Manager's IOR served over HTTP where the
// data bus looks for it; REPORT requests answered from the tables of reports.txt, page by page;
// the six compressed object types stored when written and returned when read.
package stubs.server;

import candle.fw.corba.CTDataBus.ManagerHelper;
import candle.fw.corba.CTDataBus.ManagerPOA;
import candle.fw.corba.CTDataBus.Query;
import candle.fw.corba.CTDataBus.QueryHelper;
import candle.fw.corba.CTDataBus.QueryPOA;
import candle.fw.corba.CTProperty.Property;
import candle.fw.corba.CTProperty.PropertyBasedException;
import candle.fw.corba.CTPublisherTypes.Request;
import candle.fw.corba.CTUtility.OctetSequenceHelper;
import candle.fw.corba.Decoder;
import candle.fw.corba.Encoder;
import candle.fw.model.Attribute;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.omg.CORBA.Any;
import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

public class MonitoringServer extends ManagerPOA
{
	/** The code of the error for a request the server does not know. */
	public static final int UNKNOWN_REQUEST = -21001;

	private static final List BLOB_TYPES = Arrays.asList(new String[] {
		"WORKSPACE", "WSGROUP", "WORKPLACE", "FUNCTOR", "ADAPTER_TYPES", "OBJECT_TYPES" });

	private final ORB orb;
	private final POA poa;
	private final Hashtable reports = new Hashtable();
	private final Hashtable blobs = new Hashtable();
	private final Hashtable clients = new Hashtable();

	private MonitoringServer(ORB orb, int httpPort) throws Exception
	{
		this.orb = orb;
		poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
		poa.the_POAManager().activate();
		loadReports();

		byte[] ior = orb.object_to_string(ManagerHelper.narrow(poa.servant_to_reference(this))).getBytes("UTF8");
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
		http.createContext("/", exchange ->
		{
			boolean found = exchange.getRequestURI().getPath().endsWith("CTDataBus::Manager");
			exchange.sendResponseHeaders(found ? 200 : 404, found ? ior.length : -1);
			try (OutputStream out = exchange.getResponseBody())
			{
				if (found)
					out.write(ior);
			}
		});
		http.start();
	}

	private void loadReports() throws Exception
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("reports.txt"), "UTF8"));
		PBasedTable table = null;

		for (String line; (line = in.readLine()) != null;)
		{
			if (line.startsWith("#") || line.length() == 0)
				continue;
			if (line.startsWith("["))
			{
				table = new PBasedTable();
				table.putProperty("-1020", line.substring(1, line.length() - 1));
				table.putProperty("-1021", "REPORT");
				reports.put(table.getProperty("-1020"), table);
				for (String id : in.readLine().split("\t"))
				{
					Attribute column = new Attribute();
					column.putProperty("-1020", id);
					column.putProperty("-16009", id);
					table.addColumn(column);
				}
				continue;
			}
			String[] fields = line.split("\t");
			Object[] row = new Object[fields.length];
			for (int i = 0; i < fields.length; i++)
				row[i] = fields[i].matches("-?\\d+") ? (Object) Integer.valueOf(fields[i]) : fields[i];
			table.add(row);
		}
		in.close();
	}

	public Query executeRequest(Request req) throws PropertyBasedException
	{
		Object id = Decoder.anyToObject(req.objectID);
		PBasedTable report = (PBasedTable) reports.get(String.valueOf(id));
		Vector elements = new Vector();
		int rows = 0;

		if (BLOB_TYPES.contains(req.requestType))
		{
			String key = req.requestType + "/" + id;
			for (int i = 0; i < req.parameters.length; i++)
				if (req.parameters[i].name.equals("-2004"))
					blobs.put(key, OctetSequenceHelper.extract(req.parameters[i].value));
			if (blobs.containsKey(key))
			{
				Any blob = orb.create_any();
				OctetSequenceHelper.insert(blob, (byte[]) blobs.get(key));
				elements.addElement(blob);
				rows = 1;
			}
		}
		else if (req.requestType.equals("REPORT") && report != null)
		{
			// element 0: the table without its rows; then the rows
			PBasedTable header = new PBasedTable();
			header.setProperties(report.getProperties());
			for (int i = 0; i < report.getColumnCount(); i++)
				header.addColumn(report.getColumn(i));
			elements.addElement(Encoder.objectToAny(header));
			if (id.equals("HEARTBEATSECONDS"))
				elements.addElement(Encoder.objectToAny(new Object[] { "1" + new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date()) }));
			for (int i = 0; i < report.size(); i++)
				elements.addElement(Encoder.objectToAny(report.at(i)));
			rows = elements.size() - 1;
		}
		else
		{
			PropertySet error = new PropertySet();
			error.putProperty("-2101", new Integer(UNKNOWN_REQUEST));
			error.putProperty("-2102", "unknown request: " + req.requestType + " " + req.objectType + " " + id);
			throw new PropertyBasedException(Encoder.mapPBasedToPropertySequence(error));
		}

		QueryImpl query = new QueryImpl((Any[]) elements.toArray(new Any[elements.size()]), rows);
		String client = (String) Decoder.anyToObject(property(req.userProperties, "-12001"));
		if (client != null)
		{
			if (!clients.containsKey(client))
				clients.put(client, new Vector());
			((Vector) clients.get(client)).addElement(query);
		}
		try
		{
			return QueryHelper.narrow(poa.id_to_reference(poa.activate_object(query)));
		}
		catch (Exception exc)
		{
			throw new INTERNAL(exc.toString());
		}
	}

	private static Any property(Property[] props, String name)
	{
		for (int i = 0; i < props.length; i++)
			if (props[i].name.equals(name))
				return props[i].value;
		return ORB.init().create_any();
	}

	/**
	 * A client goes away: its queries go too.
	 */
	public void release(String pingableIOR)
	{
		Vector queries = (Vector) clients.remove(pingableIOR);
		for (int i = 0; queries != null && i < queries.size(); i++)
			((QueryImpl) queries.elementAt(i)).remove();
	}

	/**
	 * The pages of one result. Element 0 of a report is the table itself, sent only once.
	 */
	private class QueryImpl extends QueryPOA
	{
		private final Any[] elements;
		private final int rows;
		private boolean started;

		QueryImpl(Any[] elements, int rows)
		{
			this.elements = elements;
			this.rows = rows;
		}

		public synchronized Any[] pullSequence(int position, int count, IntHolder totalRows, BooleanHolder moreForward)
		{
			int from = count >= 0 ? position : Math.max(1, position + count);
			int to = Math.min(count >= 0 ? position + count : position, elements.length);

			if (from == 0 && started)
				from = 1;
			started = true;
			totalRows.value = rows;
			moreForward.value = to < elements.length;
			return from < to ? Arrays.copyOfRange(elements, from, to) : new Any[0];
		}

		public void remove()
		{
			try
			{
				poa.deactivate_object(poa.servant_to_id(this));
			}
			catch (Exception exc)
			{
			}
		}
	}

	/**
	 * Starts the server: its ORB on 127.0.0.1, and the Manager's IOR served at
	 * http://127.0.0.1:port///cnp/client/ior/CTDataBus::Manager (port: the argument, else 1920).
	 */
	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 1920;
		Properties props = new Properties();

		props.put("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
		new MonitoringServer(ORB.init(new String[0], props), port);
		System.out.println("monitoring server stand-in: IOR at http://127.0.0.1:" + port + "///cnp/client/ior/CTDataBus::Manager");
		Thread.currentThread().join();
	}
}
