// Stand-in for the monitoring server (CTDataBus::Manager) that the client's data bus talks to.
// Real CORBA Manager and Query servants on 127.0.0.1; the Manager's IOR served over HTTP where the
// data bus looks for it; REPORT requests answered from the tables of reports.txt, page by page;
// the six compressed object types stored when written and returned when read; TOPOLOGY requests
// answered from the navigator tree of topology.txt (a node's sub-tree to a depth, children cut
// at a limit, with the open situations of its branch) and the event channel lookup; the
// navigator views clients make (type STATEFUL) and edit with TOPOLOGY requests (-2031: 1 create,
// 2 remove, 3 add an item, 4 remove an item, 7 attach a branch of another view, 11 update the
// name, description and types of the view or an item); the
// EVENT feed (start 5, read 0, stop 6) giving each started feed the lines added to the events file.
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
import candle.fw.model.MappedEvent;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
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
	/** The navigator tree: node id to {id, type, label}, node id to its children's ids, its root. */
	private final Hashtable nodes = new Hashtable();
	private final Hashtable children = new Hashtable();
	private String root;
	/** The navigator views made by clients, by id; any other id names the navigator tree above. */
	private final Hashtable views = new Hashtable();
	/** The description (-1023) and types (-17005) that clients gave nodes, by node id. */
	private final Hashtable details = new Hashtable();
	private int lastId;
	/** The started event feeds: client and channel to the count of event lines given. */
	private final Hashtable feeds = new Hashtable();
	/** The count of event lines whose topology change is made, and those of the changes refused. */
	private int changed;
	private final HashSet refused = new HashSet();
	private final int maxChildren = Integer.getInteger("stubs.server.maxChildren", 50).intValue();

	private MonitoringServer(ORB orb, int httpPort) throws Exception
	{
		this.orb = orb;
		poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
		poa.the_POAManager().activate();
		loadReports();
		for (String line : lines("stubs.server.topology", "topology.txt"))
		{
			String[] f = line.split("\t");
			if (root == null)
				root = f[0];
			addNode(f[0], f[1], f[2], f.length > 3 ? f[3] : null);
		}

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
					column.putProperty("-16009", id.substring(id.indexOf('.') + 1));
					column.putProperty("-1022", id.substring(id.indexOf('.') + 1));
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

	/**
	 * The lines of the file that the system property names, else of the resource, without comments.
	 */
	private List<String> lines(String property, String resource) throws Exception
	{
		String file = System.getProperty(property);
		InputStream in = file == null ? getClass().getResourceAsStream(resource) : new FileInputStream(file);
		List<String> lines = new Vector<String>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF8")))
		{
			for (String line; (line = r.readLine()) != null;)
				if (!line.startsWith("#") && line.length() > 0)
					lines.add(line);
		}
		return lines;
	}

	private synchronized void addNode(String id, String type, String label, String parent)
	{
		nodes.put(id, new String[] { id, type, label });
		children.put(id, new Vector());
		if (parent != null)
			((Vector) children.get(parent)).addElement(id);
	}

	/**
	 * A view a client made: its properties and its tree, node id to its children's ids; its root's
	 * id is the view's.
	 */
	private static class View
	{
		final PropertySet props = new PropertySet();
		final Hashtable children = new Hashtable();
	}

	private synchronized PBasedModel node(Hashtable children, String id)
	{
		String[] n = (String[]) nodes.get(id);
		PBasedModel node = new PBasedModel(n[0], n[1], n[2]);
		node.putProperty("-1048", new Integer(((Vector) children.get(id)).size()));
		if (details.containsKey(id))
			for (String name : new String[] { "-1023", "-17005" })
				node.putProperty(name, ((PropertySet) details.get(id)).getProperty(name));
		return node;
	}

	/**
	 * The node's sub-tree to the depth, its children from the first wanted (the node's first
	 * level only), at most maxChildren of them: nodes, then edges as {parent, child}.
	 */
	private synchronized void subTree(Hashtable children, String id, int depth, int first, Vector nodeAnys, Vector edgeAnys)
	{
		Vector kids = (Vector) children.get(id);
		nodeAnys.addElement(Encoder.objectToAny(node(children, id)));
		for (int i = first; depth > 0 && i < Math.min(kids.size(), first + maxChildren); i++)
		{
			edgeAnys.addElement(Encoder.objectToAny(new Object[] { node(children, id), node(children, (String) kids.elementAt(i)) }));
			subTree(children, (String) kids.elementAt(i), depth - 1, 0, nodeAnys, edgeAnys);
		}
	}

	/**
	 * The tree of the view: a view made by a client, else (for a type other than theirs) the
	 * navigator tree.
	 */
	private Hashtable tree(Object viewId, String type) throws PropertyBasedException
	{
		View view = (View) views.get(viewId);
		if (view == null && "STATEFUL".equals(type))
			throw error("no view " + viewId);
		return view == null ? children : view.children;
	}

	/**
	 * Edits a view (-2031: 1 creates it from the object sent, a name no other view has; 2 removes
	 * it; 3 adds the item sent under the node -5006; 4 removes the item NODE from under ATTACH, or
	 * from everywhere; 7 attaches the node -5007 of view -5001, with its sub-tree there, under the
	 * node -5006; 11 updates the name, description and types sent, of the item NODE or else of
	 * the view). Returns the view's id, and the new item's in item.
	 */
	private Object editView(int edit, Object viewId, Hashtable tree, PropertySet constraints, PropertySet object, String[] item)
		throws Exception
	{
		if (edit == 1)
		{
			for (Object v : views.values())
				if (((View) v).props.getProperty("-1022").equals(object.getProperty("-1022")))
					throw error("a view is named " + object.getProperty("-1022") + " already");
			View view = new View();
			viewId = "VIEW" + ++lastId;
			view.props.putProperty("-1020", viewId);
			view.props.putProperty("-5003", "STATEFUL");
			for (String name : new String[] { "-1022", "-1023", "-1036" })
				view.props.putProperty(name, object.getProperty(name));
			nodes.put(viewId, new String[] { (String) viewId, "NAVIGATOR", (String) object.getProperty("-1022") });
			view.children.put(viewId, new Vector());
			views.put(viewId, view);
		}
		else if (edit == 2 && views.remove(viewId) == null)
			throw error("no view " + viewId);
		else if (edit == 3)
		{
			item[0] = "ITEM" + ++lastId;
			nodes.put(item[0], new String[] { item[0], "ITEM", (String) object.getProperty("-1022") });
			tree.put(item[0], new Vector());
			((Vector) tree.get(constraints.getProperty("-5006"))).addElement(item[0]);
			keep(item[0], object);
		}
		else if (edit == 4)
			for (Object parent : constraints.containsProperty("ATTACH") ? Arrays.asList(constraints.getProperty("ATTACH")) : tree.keySet())
				((Vector) tree.get(parent)).removeElement(constraints.getProperty("NODE"));
		else if (edit == 7)
		{
			String from = (String) constraints.getProperty("-5007");
			copyBranch(tree((String) constraints.getProperty("-5001"), null), from, tree);
			Vector kids = (Vector) tree.get(constraints.getProperty("-5006"));
			if (!kids.contains(from))
				kids.addElement(from);
		}
		else if (edit == 11)
		{
			String id = (String) constraints.getProperty("NODE", viewId);
			if (tree == children || !tree.containsKey(id))
				throw error("no node " + id + " in view " + viewId);
			((String[]) nodes.get(id))[2] = (String) object.getProperty("-1022");
			keep(id, object);
			if (id.equals(viewId))
				for (String name : new String[] { "-1022", "-1023" })
					((View) views.get(viewId)).props.putProperty(name, object.getProperty(name));
		}
		return viewId;
	}

	/**
	 * Keeps the description and types sent for the node; one not sent stays as it was.
	 */
	private void keep(String id, PropertySet object)
	{
		if (!details.containsKey(id))
			details.put(id, new PropertySet());
		for (String name : new String[] { "-1023", "-17005" })
			if (object.containsProperty(name))
				((PropertySet) details.get(id)).putProperty(name, object.getProperty(name));
	}

	/**
	 * Puts the node's sub-tree in the source into the tree, where the tree has no node of it yet.
	 */
	private static void copyBranch(Hashtable source, String id, Hashtable tree)
	{
		if (tree.containsKey(id))
			return;
		tree.put(id, new Vector((Vector) source.get(id)));
		for (Object kid : (Vector) source.get(id))
			copyBranch(source, (String) kid, tree);
	}

	private static int number(PropertySet constraints, String name, int dflt)
	{
		return ((Number) constraints.getProperty(name, new Integer(dflt))).intValue();
	}

	/**
	 * The situations the events file leaves open on the node and on every node below it in the
	 * tree, shown or not (a closed one, N, ends its earlier lines), each as a MappedEvent stamped now.
	 */
	private PBasedList openSituations(Hashtable tree, String node) throws Exception
	{
		Hashtable open = new Hashtable();
		Vector ids = new Vector();
		branch(tree, node, ids);
		for (String line : eventLines())
		{
			String[] f = line.split("\t");
			if (f[0].equals("SITUATION") && ids.contains(f[3]))
			{
				MappedEvent event = new MappedEvent();
				for (int i = 0; i < MappedEvent.COLUMNS.length; i++)
					event.putProperty(MappedEvent.COLUMNS[i], f[i + 1].matches("-?\\d+") ? (Object) Integer.valueOf(f[i + 1]) : f[i + 1]);
				event.putProperty(MappedEvent.COLUMNS[5], "1" + new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date()));
				open.put(f[1] + "\t" + f[2] + "\t" + f[3], event);
				if (f[9].equals("N"))
					open.remove(f[1] + "\t" + f[2] + "\t" + f[3]);
			}
		}
		PBasedList list = new PBasedList();
		for (Object event : open.values())
			list.add(event);
		return list;
	}

	/**
	 * The ids of the node and of every node below it.
	 */
	private static void branch(Hashtable tree, String id, Vector ids)
	{
		ids.addElement(id);
		for (Object kid : (Vector) tree.get(id))
			branch(tree, (String) kid, ids);
	}

	/**
	 * The lines of the events file. The topology changes of the lines not read before are made in
	 * the tree first, each once: a branch added (action 1) or removed (2); a change under a parent
	 * the tree does not have is refused (it is not made, and no feed gives it).
	 */
	private synchronized List<String> eventLines() throws Exception
	{
		List<String> lines = lines("stubs.server.events", "events.txt");
		for (; changed < lines.size(); changed++)
		{
			String[] f = lines.get(changed).split("\t");
			if (!f[0].equals("TOPOLOGY"))
				continue;
			if (!children.containsKey(f[4]))
				refused.add(changed);
			else if (f[1].equals("1"))
				addNode(f[2], f[3], f[7], f[4]);
			else if (f[1].equals("2"))
				((Vector) children.get(f[4])).removeElement(f[2]);
		}
		return lines;
	}

	private synchronized Vector topology(Request req, PropertySet constraints) throws Exception
	{
		eventLines();
		Vector elements = new Vector();
		String node = (String) constraints.getProperty("NODE", root);
		int edit = number(constraints, "-2031", 0);
		Object viewId = Decoder.anyToObject(req.objectID);
		String[] item = new String[1];

		if (edit == 10)
		{
			PropertySet channel = new PropertySet();
			channel.putProperty("-2040", constraints.getProperty("-2040") + "@" + node);
			elements.addElement(Encoder.objectToAny(channel));
			return elements;
		}
		Hashtable tree = edit == 1 ? null : tree(viewId, req.objectType);
		if (edit > 0)
		{
			viewId = editView(edit, viewId, tree, constraints, (PropertySet) Decoder.anyToObject(property(req.parameters, "-2004")), item);
			if (edit != 1 && edit != 3)
				return elements;
			tree = edit == 1 ? ((View) views.get(viewId)).children : tree;
			node = edit == 1 ? (String) viewId : (String) constraints.getProperty("-5006");
		}
		else if (node.equals(viewId) && tree == children)
			node = root;
		if (!nodes.containsKey(node) || !tree.containsKey(node))
			throw error("unknown node: " + node);
		PBasedTree header = new PBasedTree();
		for (String name : new String[] { "-1022", "-1023", "-1036", "-5003" })
			if (views.containsKey(viewId))
				header.putProperty(name, ((View) views.get(viewId)).props.getProperty(name));
		header.putProperty("-1020", viewId);
		header.putProperty("-1021", req.objectType);
		elements.addElement(Encoder.objectToAny(header));
		Vector edges = new Vector();
		if (edit == 3)
		{
			elements.addElement(Encoder.objectToAny(node(tree, node)));
			elements.addElement(Encoder.objectToAny(node(tree, item[0])));
			edges.addElement(Encoder.objectToAny(new Object[] { node(tree, node), node(tree, item[0]) }));
		}
		else
			subTree(tree, node, number(constraints, "-1049", 1), number(constraints, "-1050", 0), elements, edges);
		if (number(constraints, "-2009", 0) == 2)
		{
			PropertySet events = new PropertySet();
			events.putProperty("STATEEVENT", openSituations(tree, node));
			header.putProperty("-1029", events);
			elements.setElementAt(Encoder.objectToAny(header), 0);
		}
		elements.addAll(edges);
		return elements;
	}

	/**
	 * An EVENT request: operation 5 starts the client's feed of the channel (-2040), 6 stops it,
	 * 0 reads it: the next lines of the events file (those added since it started; the lines before
 * are the situations open then, which a TOPOLOGY request with -2009 2 gives with its nodes) of one
 * kind, as a table. A SITUATION line gives
	 * a situation event, time-stamped now; a TOPOLOGY line a topology change, made in the tree
	 * when the line was first read (eventLines).
	 */
	private synchronized Vector events(Request req, PropertySet constraints, String client) throws Exception
	{
		String feed = client + "/" + constraints.getProperty("-2040");
		int[] given = (int[]) feeds.get(feed);
		Vector elements = new Vector();

		List<String> lines = eventLines();
		if (req.operation.value() == 5)
			feeds.put(feed, new int[] { lines.size() });
		else if (req.operation.value() == 6)
			feeds.remove(feed);
		if (req.operation.value() != 0 || given == null)
			return elements;
		String kind = given[0] < lines.size() ? lines.get(given[0]).split("\t")[0] : "SITUATION";
		PBasedTable table = new PBasedTable();
		table.putProperty("-1021", kind.equals("TOPOLOGY") ? "TOPOLOGY" : "STATEEVENT");
		String[] columns = kind.equals("TOPOLOGY") ? new String[] { "ACTION", "NODE", "NODETYPE", "PARENT", "PARENTTYPE", "VIEW" }
			: MappedEvent.COLUMNS;
		for (String id : columns)
		{
			Attribute column = new Attribute();
			column.putProperty("-1020", id);
			table.addColumn(column);
		}
		elements.addElement(Encoder.objectToAny(table));
		for (; given[0] < lines.size() && lines.get(given[0]).startsWith(kind + "\t"); given[0]++)
		{
			if (refused.contains(given[0]))
				continue;
			String[] f = lines.get(given[0]).split("\t");
			Object[] row = new Object[columns.length];
			for (int i = 0; i < row.length; i++)
				row[i] = f[i + 1].matches("-?\\d+") ? (Object) Integer.valueOf(f[i + 1]) : f[i + 1];
			if (kind.equals("SITUATION"))
				row[5] = "1" + new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date());
			elements.addElement(Encoder.objectToAny(row));
		}
		return elements;
	}

	private static PropertyBasedException error(String text)
	{
		PropertySet error = new PropertySet();
		error.putProperty("-2101", new Integer(UNKNOWN_REQUEST));
		error.putProperty("-2102", text);
		return new PropertyBasedException(Encoder.mapPBasedToPropertySequence(error));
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
		else if (req.requestType.equals("TOPOLOGY") || req.requestType.equals("EVENT"))
		{
			PropertySet constraints = (PropertySet) Decoder.anyToObject(property(req.parameters, "-2006"));
			constraints = constraints == null ? new PropertySet() : constraints;
			try
			{
				elements = req.requestType.equals("TOPOLOGY") ? topology(req, constraints)
					: events(req, constraints, (String) Decoder.anyToObject(property(req.userProperties, "-12001")));
			}
			catch (PropertyBasedException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				throw error(e.toString());
			}
			rows = Math.max(0, elements.size() - 1);
		}
		else
			throw error("unknown request: " + req.requestType + " " + req.objectType + " " + id);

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
	 * The pages of one result. Element 0 of a report is the table itself, sent only once, on top of
	 * the first page's rows: a count counts rows, and the rows start at position 1.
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
			int to = Math.min(count >= 0 ? Math.max(1, position) + count : position, elements.length);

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
