package candle.fw.corba;

import candle.fw.corba.CTPublisherTypes.Pingable;
import candle.fw.corba.CTPublisherTypes.PingablePOA;
import candle.fw.util.CNPGlobalAppContext;

import com.sun.corba.ee.impl.corba.AnyImpl;
import com.sun.corba.ee.impl.orb.ORBImpl;

import java.applet.Applet;
import java.net.ConnectException;
import java.util.Properties;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * The client's ORB, the POA of the objects the server calls back, and the client's pingable object.
 */
public class ORBHolder
{
	public static ORB orb;
	public static POA eventConsumerPOA;
	public static PingablePOA pingableObjectImpl;
	public static Pingable pingableObject;
	public static String pingableObjectIORString;

	/**
	 * Starts the ORB (in the applet's form for a browser client, null for the desktop client) and
	 * activates the POA. The host the ORB's objects advertise, and it listens on, is the setting
	 * cnp.orb.host; unset, the ORB's own default holds.
	 */
	public static void initORB(Applet applet) throws ConnectException
	{
		Properties props = new Properties();
		String host = CNPGlobalAppContext.getProperty("cnp.orb.host");

		props.put("org.omg.CORBA.ORBClass", StreamableAnyORB.class.getName());
		if (host != null)
			props.put("com.sun.corba.ee.ORBServerHost", host);
		props.put("com.sun.corba.ee.transport.ORBTCPConnectTimeouts", "100:2000:100:1000");
		try
		{
			orb = applet == null ? ORB.init(new String[0], props) : ORB.init(applet, props);
			eventConsumerPOA = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
			eventConsumerPOA.the_POAManager().activate();
		}
		catch (Exception exc)
		{
			throw new ConnectException("ORB initialization failed, " + exc);
		}
	}

	/**
	 * The ORB whose Anys take a Streamable by value: the Any of the ORB keeps the holder and then
	 * cannot marshal it.
	 */
	public static class StreamableAnyORB extends ORBImpl
	{
		public synchronized Any create_any()
		{
			return new AnyImpl(this)
			{
				public void insert_Streamable(Streamable s)
				{
					OutputStream out = create_output_stream();
					s._write(out);
					read_value(out.create_input_stream(), s._type());
				}
			};
		}
	}
}
