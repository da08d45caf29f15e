package candle.fw.pres.dialogs;

import static org.junit.Assert.*;

import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.Context;
import candle.fw.pres.adapters.TableAdapter;
import candle.kjr.panel.CPanelDialog;
import candle.kjr.swing.BackArrowButton;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicFileChooserUI;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.server.StandIn;

/** Job EX: a table view over a two-page REPORT result of the server stand-in, exported to disk. */
public class ExportToDiskPanelHandlerTest
{
	private static StandIn server;
	private static File dir;
	/** The page that the last dialog's view shows. */
	private static PBasedTable shown;

	@BeforeClass
	public static void start() throws Exception
	{
		server = new StandIn();
		dir = Files.createTempDirectory("export").toFile();
	}

	@AfterClass
	public static void stop()
	{
		server.stop();
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
	}

	/**
	 * The dialog over a table view of AGENTS (the report first, then its 14 rows) in pages of pullSize,
	 * turned to the given page; printColumns in the view's state, if any.
	 */
	private static CPanelDialog dialog(ExportToDiskPanelHandler h, String[] printColumns, int pullSize, int page) throws Exception
	{
		PBasedRequest r = RequestFactory.makeRequest("REPORT", 0, "REPORT", "AGENTS");
		r.setPullSize(pullSize);
		Context c = new Context();
		for (int i = 0; i < page; i++)
			c.restoreModel(r, 0);
		PBasedModel state = new PBasedModel("V", "VIEW", "View");
		if (printColumns != null)
		{
			PropertySet tableState = new PropertySet();
			tableState.putProperty("-4057", printColumns);
			state.putProperty("-4050", tableState);
		}
		TableAdapter a = TableAdapter.make();
		a.initialize(state);
		a.setModel(shown = (PBasedTable) r.getResult());
		a.setContext(c);
		CPanelDialog d = new CPanelDialog("candle/fw/pres/dialogs/ExportToDiskPanel.xml", h);
		h.setModelRequest(r, a);
		return d;
	}

	private static JFileChooser chooser(CPanelDialog d, String name, int filter)
	{
		JFileChooser fc = (JFileChooser) ((JPanel) d.getPanel().getComponent("fcPanel")).getComponent(0);
		fc.setFileFilter(fc.getChoosableFileFilters()[filter]);
		fc.setSelectedFile(name == null ? null : new File(dir, name));
		return fc;
	}

	private static void press(CPanelDialog d, String name)
	{
		((JButton) d.getPanel().getComponent(name)).doClick();
	}

	/** moveLeft: the definition has none, so the handler put a back arrow into the columns panel. */
	private static void pressBackArrow(CPanelDialog d)
	{
		for (Component c : d.getPanel().getComponent("columnsPanel").getComponents())
			if (c instanceof BackArrowButton)
				((JButton) c).doClick();
	}

	private static List<String> lines(String name) throws Exception
	{
		return Files.readAllLines(new File(dir, name).toPath());
	}

	private static String csv(String... fields)
	{
		String s = "";
		for (String f : fields)
			s += ",\"" + f.trim() + "\"";
		return s.substring(1);
	}

	private static final String[] AGENTS = ("agent01,hub01,NT,ONLINE,12 agent02,hub01,NT,ONLINE,7 agent03,hub01,UX,OFFLINE,0 "
		+ "agent04,srv02,UX,ONLINE,41 agent05,srv02,LZ,ONLINE,3 agent06,srv02,LZ,ONLINE,18 agent07,srv03,NT,ONLINE,66").split(" ");

	private static final String[] PAGE2 = {
		"AGENT   | CPU | HOST  | STATUS ",
		"agent08 | 9   | srv03 | ONLINE ",
		"agent09 | 0   | srv03 | OFFLINE",
		"agent10 | 25  | srv04 | ONLINE ",
		"agent11 | 14  | srv04 | ONLINE ",
		"agent12 | 52  | srv05 | ONLINE ",
		"agent13 | 8   | srv05 | ONLINE ",
		"agent14 | 31  | srv05 | ONLINE "};

	@Test
	public void exportsAllRowsToCsvAndTheVisiblePageToTxt() throws Exception
	{
		ExportToDiskPanelHandler h = new ExportToDiskPanelHandler();
		CPanelDialog d = dialog(h, new String[] {"AGENTS.AGENT", "AGENTS.HOST", "AGENTS.CPU"}, 7, 2);
		JList print = (JList) d.getPanel().getComponent("shouldPrintList");
		JList available = (JList) d.getPanel().getComponent("availableList");
		assertEquals("PRODUCT", available.getModel().getElementAt(0).toString());

		chooser(d, "all", 1);
		assertTrue(h.export());
		List<String> rows = lines("all.CSV");
		assertEquals(15, rows.size());
		assertEquals(csv("AGENT", "HOST", "CPU"), rows.get(0));
		for (int i = 0; i < 7; i++)
		{
			String[] f = AGENTS[i].split(","), g = PAGE2[i + 1].split("\\|");
			assertEquals(csv(f[0], f[1], f[4]), rows.get(i + 1));
			assertEquals(csv(g[0], g[2], g[1]), rows.get(i + 8));
		}

		available.setSelectedIndex(1);	// STATUS
		pressBackArrow(d);
		print.setSelectedIndex(2);		// CPU
		press(d, "upButton");
		((JRadioButton) d.getPanel().getComponent("visibleRows")).setSelected(true);
		chooser(d, "page", 0);
		assertTrue(h.export());
		assertEquals(java.util.Arrays.asList(PAGE2), lines("page.TXT"));
	}

	/**
	 * A single page: all rows come from the page loaded (the walk is for pages of a result still
	 * open), and there is no visible-page choice. A name typed into the chooser, relative to its
	 * folder, gets the type's extension; a name with it keeps it; a file that is there is not
	 * written without asking: abort keeps it, append adds the rows after two newlines. A quote in a
	 * cell is doubled in a .csv file; a file in a folder that is not there is not written.
	 */
	@Test
	public void singlePageTypedNameExtensionAndAnExistingFile() throws Exception
	{
		ExportToDiskPanelHandler h = new ExportToDiskPanelHandler();
		CPanelDialog d = dialog(h, null, 100, 1);
		assertFalse(d.getPanel().getComponent("visibleRows").isEnabled());
		JFileChooser fc = chooser(d, null, 0);
		fc.setCurrentDirectory(dir);
		((BasicFileChooserUI) fc.getUI()).setFileName("typed");
		assertTrue(h.export());
		List<String> txt = lines("typed.TXT");
		assertEquals(15, txt.size());
		assertEquals("AGENT   | HOST  | PRODUCT | STATUS  | CPU", txt.get(0));
		assertEquals("agent14 | srv05 | NT      | ONLINE  | 31 ", txt.get(14));

		shown.setCell(13, 0, "agent \"14\"");
		chooser(d, "kept.csv", 1);
		assertTrue(h.export());
		assertEquals(15, lines("kept.csv").size());
		assertEquals("\"agent \"\"14\"\"\",\"srv05\",\"NT\",\"ONLINE\",\"31\"", lines("kept.csv").get(14));
		assertFalse(new File(dir, "kept.csv.CSV").exists());
		answer(2);
		assertFalse(h.export());
		assertEquals(15, lines("kept.csv").size());
		answer(1);
		assertTrue(h.export());
		assertEquals(32, lines("kept.csv").size());

		chooser(d, "none/x", 0);
		assertFalse("a file in a folder that is not there", h.export());
	}

	/** Chooses the option of that index in the file-exists question, once it shows, and presses OK. */
	private static void answer(int option)
	{
		new Thread(() -> {
			try
			{
				for (;; Thread.sleep(20))
					for (Window w : Window.getWindows())
						if (w.isShowing() && w instanceof JDialog)
						{
							SwingUtilities.invokeAndWait(() -> {
								NavigatorViewEditorTest.find(w, JComboBox.class, c -> true).setSelectedIndex(option);
								NavigatorViewEditorTest.find(w, JButton.class, b -> UIManager.getString("OptionPane.okButtonText").equals(b.getText())).doClick();
							});
							return;
						}
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		}).start();
	}
}
