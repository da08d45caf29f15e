package stubs.server;

import candle.fw.corba.CTDataBus.DataBus;
import candle.fw.util.CNPGlobalAppContext;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/** Tests' helper: the server stand-in in a process of its own on a free port of 127.0.0.1, the data bus pointed at it and its ORB on 127.0.0.1. */
public class StandIn
{
	public final int port;
	private final String[] options;
	private Process process;

	public StandIn(String... options) throws Exception
	{
		port = freePort();
		this.options = options;
		start();
		DataBus.shutDownDataBus();
		CNPGlobalAppContext.putProperty("cnp.http.url.DataBus", "http://127.0.0.1:" + port + "///cnp/client/ior/CTDataBus::Manager");
		CNPGlobalAppContext.putProperty("cnp.orb.host", "127.0.0.1");
	}

	public static int freePort() throws Exception
	{
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	/** Starts the process (again) and waits until it says it is ready. */
	public void start() throws Exception
	{
		String[] command = new String[options.length + 5];
		command[0] = System.getProperty("java.home") + "/bin/java";
		System.arraycopy(options, 0, command, 1, options.length);
		command[options.length + 1] = "-cp";
		command[options.length + 2] = System.getProperty("java.class.path");
		command[options.length + 3] = MonitoringServer.class.getName();
		command[options.length + 4] = "" + port;
		process = new ProcessBuilder(command).redirectErrorStream(true).start();
		new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
	}

	/** Ends the process and waits until it is gone. */
	public void kill()
	{
		process.destroy();
		process.onExit().join();
	}

	/** Lets the data bus go and ends the process. */
	public void stop()
	{
		DataBus.shutDownDataBus();
		kill();
	}
}
