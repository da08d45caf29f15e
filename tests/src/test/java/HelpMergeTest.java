/*
 * Builds a small installation in a temporary folder, runs HelpMerge in a child JVM from that
 * folder and checks the merged help files it leaves under fw. help writes the six whdata files of
 * one folder. install writes them for fw and for the agent folders kone and ktwo, plus
 * PackageOrder.txt. run starts the process and requires exit code 0, and master reads a merged
 * file back with line ends turned into \n. A test may call install again to rebuild the same
 * folder before another run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job HM: HelpMerge run as its own process in a small installation.
 */
public class HelpMergeTest
{
	/**
	 * A fresh root for each test, used as the child process's working directory.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final String H = "<?xml version='1.0' encoding='ISO-8859-1' ?>";

	private void write(Path file, String... lines) throws Exception
	{
		Files.createDirectories(file.getParent());
		// Lines are joined and ended with CRLF and stored as ISO-8859-1, the encoding that the
		// header H declares.
		Files.write(file, (String.join("\r\n", lines) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
	}

	/** The six help files of one folder: one book, the index keys, search keys and topics. */
	private void help(String dir, String name, String[] keys, String[] search, int topics) throws Exception
	{
		Path p = folder.getRoot().toPath().resolve(dir + "/resources/help/whdata");
		write(p.resolve("whtdata0.xml"), H, "<tocdata>", "<book name=\"" + name + "\" url=\"" + name + ".htm\"/>", "</tocdata>");
		StringBuilder index = new StringBuilder(H + "\r\n<indexdata>\r\n");
		// Each key gets one topic pointing at name.htm. Every folder also gets a key named common
		// whose topic has no url, so the merge meets that key once per folder.
		for (String k : keys)
			index.append("<key name=\"" + k + "\">\r\n<topic name=\"" + k + "\" url=\"" + name + ".htm\"/>\r\n</key>\r\n");
		index.append("<key name=\"common\">\r\n<topic name=\"common\"/>\r\n</key>");
		write(p.resolve("whidata0.xml"), index.toString(), "</indexdata>");
		write(p.resolve("whidx.xml"), H, "<index>", "<chunkinfo url=\"whidata0.xml\" first=\"a\" last=\"x\" num=\"0\"/>", "</index>");
		StringBuilder words = new StringBuilder(H + "\r\n<ftswdata>");
		// search holds pairs, a word and then its topic numbers, such as alpha with 1,0,; the
		// numbers are written after a space inside the key element.
		for (int i = 0; i < search.length; i += 2)
			words.append("\r\n<key name=\"" + search[i] + "\"> " + search[i + 1] + "</key>");
		write(p.resolve("whfwdata0.xml"), words.toString(), "</ftswdata>");
		// The topic chunk spans 0 to topics - 1, matching the topic elements written to
		// whftdata0.xml below.
		write(p.resolve("whfts.xml"), H, "<fts>", "<chunkinfo url=\"whfwdata0.xml\" first=\"a\" last=\"z\"/>",
			"<tchunkinfo first=\"0\" last=\"" + (topics - 1) + "\" url=\"whftdata0.xml\" />", "</fts>");
		StringBuilder t = new StringBuilder(H + "\r\n<ftstdata>");
		for (int i = 0; i < topics; i++)
			t.append("\r\n<topic name=\"" + name + i + "\" url=\"" + name + i + ".htm\"/>");
		write(p.resolve("whftdata0.xml"), t.toString(), "</ftstdata>");
	}

	private void install(String order) throws Exception
	{
		// Topic counts of 2, 2 and 1 place the master at 0-1, kone at 2-3 and ktwo at 4 once
		// merged; kone repeats the master's index key delta.
		help("fw", "master", new String[] {"beta", "delta"}, new String[] {"alpha", "1,0,", "beta", "1,"}, 2);
		help("kone", "one", new String[] {"alpha", "delta"}, new String[] {"alpha", "0,1,"}, 2);
		help("ktwo", "two", new String[] {"gamma"}, new String[] {"beta", "0,"}, 1);
		write(folder.getRoot().toPath().resolve("PackageOrder.txt"), order);
	}

	private String run() throws Exception
	{
		// The child uses this JVM's java binary and class path, so it loads HelpMerge as built for
		// the tests; stderr is merged into the output that the tests search.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
			System.getProperty("java.class.path"), "HelpMerge").directory(folder.getRoot()).redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot stall on a full pipe; the output
		// also serves as the failure message if the exit code is not 0.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
		return out;
	}

	private String master(String file) throws Exception
	{
		// Both CRLF and a lone CR become \n, so the expected strings below need only \n.
		return new String(Files.readAllBytes(new File(folder.getRoot(), "fw/resources/help/whdata/" + file).toPath()),
			StandardCharsets.ISO_8859_1).replace("\r\n", "\n").replace('\r', '\n');
	}

	@Test
	public void mergesTheAgentsIntoTheMasterHelp() throws Exception
	{
		// kone and ktwo are listed before fw, and the last line holds a folder name with no space
		// or text after it.
		install("kone Agent One\r\nktwo Agent Two\r\nfw Framework\r\nnospace");
		assertTrue(run().contains("Merge Complete"));

		String toc = master("whtdata0.xml");
		// The master's own book stays first, followed by one book per agent in order, with a url
		// relative to the agent's help folder.
		assertTrue(toc, toc.contains("<book name=\"master\" url=\"master.htm\"/>\n<book name=\"one\" url=\"../../../kone/resources/help/one.htm\"/>"
			+ "\n<book name=\"two\" url=\"../../../ktwo/resources/help/two.htm\"/>\n</tocdata>"));

		String index = master("whidata0.xml");
		String[] keys = {"alpha\">\n<topic name=\"alpha\" url=\"../../../kone", "beta\">\n<topic name=\"beta\" url=\"master",
			"common\">\n<topic name=\"common\"/>", "delta\">\n<topic name=\"delta\" url=\"../../../kone", "delta\">\n<topic name=\"delta\" url=\"master",
			"gamma\">\n<topic name=\"gamma\" url=\"../../../ktwo"};
		// Each key is sought from one past the previous hit, so the keys must appear in this
		// order; a miss makes indexOf return -1, sets at to 0 and fails the assertion.
		int at = 0;
		for (String k : keys)
			assertTrue(index, (at = index.indexOf("<key name=\"" + k, at) + 1) > 0);
		// Nine input keys merge to six: common appears once, while delta is kept from both kone
		// and the master.
		assertEquals(index, 6, index.split("<key name=").length - 1);
		assertTrue(master("whidx.xml").contains("last=\"gamma\" num=\"6\""));

		// master chunks 0-1, kone's 0-1 become 2-3, ktwo's 0 becomes 4
		String words = master("whfwdata0.xml");
		// alpha gets the master's topics 0 and 1 plus kone's 0 and 1, shifted to 2 and 3; beta
		// gets the master's 1 plus ktwo's 0, shifted to 4.
		assertTrue(words, words.contains("<key name=\"alpha\">0,1,2,3,</key>\n<key name=\"beta\">1,4,</key>\n</ftswdata>"));
		String fts = master("whfts.xml");
		assertTrue(fts, fts.contains("first=\"alpha\" last=\"beta\"/>") && fts.contains("<tchunkinfo first=\"0\" last=\"4\""));
		// 2 + 2 + 1 topics.
		assertEquals(5, master("whftdata0.xml").split("<topic name=").length - 1);
	}

	@Test
	public void skipsAnAgentWithoutSearchDataAndNeedsOneAgent() throws Exception
	{
		// There is no fw line here, and lines end with a lone \n rather than CRLF.
		install("kone Agent One\nktwo Agent Two");
		new File(folder.getRoot(), "kone/resources/help/whdata/whfwdata0.xml").delete();
		assertTrue(run().contains("Merge Complete"));
		// kone's topics 2-3 are merged all the same, so ktwo's chunk 0 becomes 4
		assertTrue(master("whfwdata0.xml").contains("<key name=\"alpha\">0,1,</key>\n<key name=\"beta\">1,4,</key>"));
		assertTrue(master("whtdata0.xml").contains("kone"));

		// with no search data at all, kone is passed over in the search merge: ktwo's chunk 0 becomes 2
		install("kone Agent One\nktwo Agent Two");
		for (String f : new String[] {"whfwdata0.xml", "whfts.xml", "whftdata0.xml"})
			new File(folder.getRoot(), "kone/resources/help/whdata/" + f).delete();
		assertTrue(run().contains("Merge Complete"));
		assertTrue(master("whfwdata0.xml").contains("<key name=\"alpha\">0,1,</key>\n<key name=\"beta\">1,2,</key>"));

		// without its contents and topics, kone adds no text to them and its search data is passed over
		install("kone Agent One\nktwo Agent Two");
		for (String f : new String[] {"whtdata0.xml", "whftdata0.xml"})
			new File(folder.getRoot(), "kone/resources/help/whdata/" + f).delete();
		assertTrue(run().contains("Merge Complete"));
		// A folder without these files must not put the text null into the merged files.
		assertFalse(master("whtdata0.xml").contains("null") || master("whftdata0.xml").contains("null"));
		assertTrue(master("whfwdata0.xml").contains("<key name=\"alpha\">0,1,</key>\n<key name=\"beta\">1,2,</key>"));

		// Only fw and a folder that does not exist are listed. run still requires exit code 0, but
		// the output must report that no valid help files were found and must not report a
		// completed merge.
		write(folder.getRoot().toPath().resolve("PackageOrder.txt"), "fw Framework", "kmissing Agent");
		String out = run();
		assertTrue(out, out.contains("Unable to find any valid help files"));
		assertFalse(out.contains("Merge Complete"));
	}
}
