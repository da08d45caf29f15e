/*
 * Builds a Swing panel that exports a table result to a text or CSV file, letting the user pick
 * columns, their order, row scope and target file. afterPanelBuilt must run first: it finds the
 * named components, embeds a file chooser and sets the initial button state. setModelRequest then
 * fills the two column lists from the request's PBasedTable. Button and list events move columns
 * between the lists and reorder them. export resolves the file, sets fileType and appendToFile,
 * and gathers rows from the current page or every page. It writes them in the order of
 * shouldPrintModel, which sets both the header and the cell order.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.Attribute;
import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.PresentationAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.BackArrowButton;
import candle.kjr.trace.Unit;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FileChooserUI;

public class ExportToDiskPanelHandler extends CPanelBaseHandler implements KfwIds, ActionListener, ListSelectionListener
{
	 static Unit unit              = null;
	 /**
	  * Every label and message is read from KfwBundle once, when the class loads, and is shared by
	  * all instances.
	  */
	 private static Bundle     kfwBundle 			= KfwBundle.getBundle();
	 private static String txtFileDescription 		= kfwBundle.getString("EXPORT_TO_DISK_TXT_DESCRIPTION");
	 private static String csvFileDescription 		= kfwBundle.getString("EXPORT_TO_DISK_CSV_DESCRIPTION");
	 private static String unknownItem          	= kfwBundle.getString("EXPORT_TO_DISK_UNKNOWN");
	 private static String overwriteFile            = kfwBundle.getString("EXPORT_TO_DISK_OVERWRITE");
	 private static String appendFile   			= kfwBundle.getString("EXPORT_TO_DISK_APPEND");
	 private static String abortFile				= kfwBundle.getString("EXPORT_TO_DISK_ABORT");
	 private static String chooseOne 		        = kfwBundle.getString("EXPORT_TO_DISK_CHOOSE");
	 private static String fileExists				= kfwBundle.getString("EXPORT_TO_DISK_FILE_EXISTS");
	 private static String notApplicable			= kfwBundle.getString("EXPORT_TO_DISK_N_A");
	 private static String title_rowsPanel      	= kfwBundle.getString("EXPORT_TO_DISK_TITLE_ROWSPANEL");
	 private static String title_allRows           = kfwBundle.getString("EXPORT_TO_DISK_TITLE_ALLROWS");
	 private static String title_visibleRows       = kfwBundle.getString("EXPORT_TO_DISK_TITLE_VISIBLEROWS");
	 private static String title_selectedRows      = kfwBundle.getString("EXPORT_TO_DISK_TITLE_SELECTEDROWS");
	 private static String title_columnsPanel      = kfwBundle.getString("EXPORT_TO_DISK_TITLE_COLUMNSPANEL");
	 private static String title_shouldPrintPanel  = kfwBundle.getString("EXPORT_TO_DISK_TITLE_SHOULDPRINTPANEL");
	 private static String title_availablePanel    = kfwBundle.getString("EXPORT_TO_DISK_TITLE_AVAILABLEPANEL");
	 /**
	  * findOutputFile sets fileType to TYPE_TXT or TYPE_CSV, and export writes only those two; any
	  * other value falls to its default branch and writes no data.
	  */
	 private static final int TYPE_TXT 				= 1;
	 private static final int TYPE_CSV 				= 2;
	 private static final int TYPE_SYLK 			= 3;
	 private static final int TYPE_DIF 				= 4;

	private static class TxtFileFilter extends javax.swing.filechooser.FileFilter
	{
		public TxtFileFilter()
		{
		}

		/**
		 * Directories are accepted so the user can still browse. Otherwise the last four
		 * characters are compared case-insensitively, and the length check keeps substring in
		 * range: "a.TXT" passes, while "txt" (three characters) is rejected.
		 */
		public boolean accept(File file)
		{
			if(file.isDirectory())
				return true;
			String fileName = file.getName();
			if(fileName.length() > 3)
			{
				String extension = fileName.substring(fileName.length()-4);
				if(extension.equalsIgnoreCase(".txt"))
					return true;
			}
			return false;
		}
		public String getDescription()
		{
			return txtFileDescription;
		}
	}

	private static class CsvFileFilter extends javax.swing.filechooser.FileFilter
	{
		public CsvFileFilter()
		{
		}

		/**
		 * Same test as TxtFileFilter, for ".csv": "data.Csv" passes, "data.csv.bak" does not.
		 */
		public boolean accept(File file)
		{
			if(file.isDirectory())
				return true;
			String fileName = file.getName();
			if(fileName.length() > 3)
			{
				String extension = fileName.substring(fileName.length()-4);
				if(extension.equalsIgnoreCase(".csv"))
					return true;
			}
			return false;
		}
		public String getDescription()
		{
			return csvFileDescription;
		}
	}

	/**
	 * Pairs a column with its index in the original table, so cells can still be read from the
	 * right place after the user reorders or moves columns; toString is both the list text and the
	 * export header.
	 */
	private static class AttributeHolder
	{
		public Attribute attribute           = null;
		public int       originalPosition    = -1;
		public String    name;

		public AttributeHolder(Attribute attribute, int originalPosition)
		{
			this.attribute           = attribute;
			this.originalPosition    = originalPosition;

			// The display name comes from property "-16009", falling back to unknownItem. Newlines
			// become spaces so each name stays on one list row and on the header line.
			this.name = (String)this.attribute.getProperty("-16009", unknownItem);
		    name = name.replace('\n',' ');
		}

		public String toString()
		{
			return name;
		}
	}

	private JPanel          rowsPanel           = null;
	private JPanel          columnsPanel        = null;
	private JPanel          shouldPrintPanel    = null;
	private JPanel          availablePanel      = null;
	private JButton         moveLeft            = null;
	private JButton         moveRight           = null;
	private JButton         moveUp              = null;
	private JButton         moveDown            = null;
	private JRadioButton    allRows             = null;
	private JRadioButton    visibleRows         = null;
	private JRadioButton    selectedRows        = null; // This is invisible
	private JList           shouldPrintList     = null;
	private JList           availableList       = null;
	/**
	 * The models exist from construction, so populate can attach them and add items whether or not
	 * a request is present.
	 */
	private DefaultListModel shouldPrintModel   = new DefaultListModel();
	private DefaultListModel availableModel     = new DefaultListModel();


	private JFileChooser    fc                  = null;
	private PBasedRequest   originalRequest     = null;
	private Attribute[]     attributes          = null;
	private CsvFileFilter   csvFilter           = null;
	private TxtFileFilter   txtFilter           = null;
	/**
	 * Both this and fileType are written by findOutputFile and read by export, so they describe
	 * only the latest export attempt.
	 */
	private boolean         appendToFile        = false;
	private int             fileType            = TYPE_TXT;
	private PresentationAdapter        presentationAdapter = null;
	private boolean          showAllRows        = false;
	/**
	 * Static, so later exports by any instance open the chooser in this directory; only the
	 * relative-name branch of findOutputFile updates it.
	 */
	private static String    lastDirectory      = "";

	public ExportToDiskPanelHandler()
	{
	}

	/**
	 *
	 * @param model
	 * @param pa
	 */
	public void setModelRequest(PBasedRequest model, PresentationAdapter pa)
	{
		// Must follow afterPanelBuilt, because populate and the visibleRows check use components
		// looked up there.
		this.originalRequest = model;
		this.presentationAdapter = pa;
		populate();

		// if this is not a multi-page table we don't want the user to have option
		// of all rows or visible
		if(presentationAdapter.getContext().getModelRequest().getTotalPages() < 2)
		{
			visibleRows.setEnabled(false);
		}
	}

	public void afterPanelBuilt()
	{
		super.afterPanelBuilt();
		tPanel();

		// The chooser is embedded only when the layout supplies a JPanel named fcPanel. Its own
		// buttons are hidden, so the choice is read later by findOutputFile. Turning off the
		// accept-all filter means the active filter is always TXT or CSV, with CSV as the default.
		JComponent c = tPanel.getComponent("fcPanel");
		if(c instanceof JPanel)
		{
			JPanel fcPanel = (JPanel)c;
			fc = new JFileChooser(lastDirectory);
			fc.setControlButtonsAreShown(false);
			fc.setDialogType(JFileChooser.SAVE_DIALOG);
			fc.setAcceptAllFileFilterUsed(false);
			txtFilter = new TxtFileFilter();
			fc.addChoosableFileFilter(txtFilter);
			csvFilter = new CsvFileFilter();
			fc.setFileFilter(csvFilter);
			fcPanel.setLayout(new BorderLayout());
			fcPanel.add(fc, BorderLayout.CENTER);
			fcPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		}

		columnsPanel       = (JPanel)tPanel.getComponent("columnsPanel");
		rowsPanel          = (JPanel)tPanel.getComponent("rowsPanel");
		shouldPrintPanel   = (JPanel)tPanel.getComponent("shouldPrintPanel");
		availablePanel     = (JPanel)tPanel.getComponent("availablePanel");

		// When the layout has no moveLeft component, a BackArrowButton is built and placed at grid
		// cell (1,0) of columnsPanel; if that throws, the trace is printed and moveLeft stays
		// null.
		JComponent mL = tPanel.getComponent("moveLeft");
		if(mL == null)
		{
			try
			{
				mL = new BackArrowButton();
				moveLeft = (JButton)mL;
				columnsPanel.add(mL, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							  GridBagConstraints.NONE, new java.awt.Insets(15, 3, 0, 3), 0, 0));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

		}
		else
		{
			moveLeft           = (JButton)mL;
		}
		moveRight          = (JButton)tPanel.getComponent("moveRight");
		moveUp             = (JButton)tPanel.getComponent("upButton");
		moveDown           = (JButton)tPanel.getComponent("downButton");
		allRows            = (JRadioButton)tPanel.getComponent("allRows");
		visibleRows        = (JRadioButton)tPanel.getComponent("visibleRows");
		selectedRows       = (JRadioButton)tPanel.getComponent("selectedRows");
		shouldPrintList    = (JList)tPanel.getComponent("shouldPrintList");
		availableList      = (JList)tPanel.getComponent("availableList");

		// All rows is the default scope. Every move button starts disabled until valueChanged sees
		// a selection that allows it.
		allRows.setSelected(true);
		selectedRows.setVisible(false);
		nlsFix();
		addListeners();

		moveLeft.setEnabled(false);
		moveRight.setEnabled(false);
		moveDown.setEnabled(false);
		moveUp.setEnabled(false);
	}

	private void nlsFix()
	{
		// These bundle texts replace whatever text and borders the layout gave these components.
		allRows.setText(title_allRows);
		visibleRows.setText(title_visibleRows);
		selectedRows.setText(title_selectedRows);
		rowsPanel.setBorder(BorderFactory.createTitledBorder(title_rowsPanel));
		columnsPanel.setBorder(BorderFactory.createTitledBorder(title_columnsPanel));
		shouldPrintPanel.setBorder(BorderFactory.createTitledBorder(title_shouldPrintPanel));
		availablePanel.setBorder(BorderFactory.createTitledBorder(title_availablePanel));
	}

	private void addListeners()
	{
		moveLeft.addActionListener(this);
		moveRight.addActionListener(this);
		moveUp.addActionListener(this);
		moveDown.addActionListener(this);

		shouldPrintList.addListSelectionListener(this);
		availableList.addListSelectionListener(this);
	}

	private void populate()
	{
		// The models are attached even without a request, so the lists stay empty rather than
		// unbound.
		shouldPrintList.setModel(shouldPrintModel);
		availableList.setModel(availableModel);

		if(originalRequest == null)
			return;

		// The wanted column names come from state property "-4050", as a PropertySet holding a
		// String[] under "-4057". Any other shape, or any exception, leaves printColumns null,
		// which puts every column in the print list.
		String[] printColumns = null;

		try
		{
			PBased model = presentationAdapter.getState();

            if (model != null)
            {
                Object o = model.getProperty("-4050");

				if(o instanceof PropertySet)
				{
					Object o1 = ( (PropertySet) o).getProperty("-4057");

					if(o1 instanceof String[])
						printColumns = (String[]) o1;
				}
			}
		}
		catch(Exception e)
		{
		}

		// Each column keeps its table index in its holder. A column whose "-1020" property is a
		// String goes to the print list only if matchColumn finds it; other columns always go
		// there. For example, with printColumns {"A"} and columns A, B, column A is printed and B
		// is available.
		Object result = originalRequest.getResult();

		if(result instanceof PBasedTable)
		{
			PBasedTable table = (PBasedTable) result;
			int n = table.getColumnCount();
			attributes = new Attribute[n];
			for(int i=0; i<n; i++)
			{
				attributes[i] = (Attribute) table.getColumn(i);
				AttributeHolder a = new AttributeHolder(attributes[i], i);

				boolean shouldPrint = true;
				Object attrname = attributes[i].getProperty("-1020");
				if(attrname instanceof String)
					shouldPrint = matchColumn((String)(attrname), printColumns);

				if(shouldPrint)
					shouldPrintModel.addElement(a);
				else
					availableModel.addElement(a);
			}
		}
	}

	private boolean matchColumn(String columnName, String[] printColumns)
	{
		// A null list means no restriction, so every name matches; an empty array matches nothing.
		if(printColumns == null)
			return true;
		for(int i=0; i<printColumns.length; i++)
		{
			if (printColumns[i].equals(columnName))
				return true;
		}
		return false;
	}

	public void valueChanged(ListSelectionEvent e)
	{
		// Intermediate events during a drag are ignored, so buttons update once per finished
		// selection.
		if(e.getValueIsAdjusting())
			return;

		int[] selectedIndices;

		if(e.getSource() == shouldPrintList)
		{
			int i = shouldPrintList.getSelectedIndex();
			selectedIndices = shouldPrintList.getSelectedIndices();
			// Up is enabled only for a single selection below the top. Down is enabled only for a
			// single selection above the last row: with four items, index 3 disables Down. Right
			// is enabled for any selection.
			moveUp.setEnabled(i > 0 && selectedIndices != null && selectedIndices.length < 2);
			moveDown.setEnabled(i >= 0 && i<shouldPrintList.getModel().getSize()-1 && selectedIndices != null && selectedIndices.length < 2);
			moveRight.setEnabled(i >= 0);
		}

		if(e.getSource() == availableList)
		{
			int i = availableList.getSelectedIndex();
			moveLeft.setEnabled(i >= 0);
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();

		// Sources are compared by identity with the stored buttons, so each click runs exactly one
		// helper.
		if(source == moveLeft)
			addToShouldPrint();

		if(source == moveRight)
			removeFromShouldPrint();

		if(source == moveUp)
			moveColumnUp();

		if(source == moveDown)
			moveColumnDown();

	}

	private void addToShouldPrint()
	{
		int selectedIndices[] = availableList.getSelectedIndices();

		if(selectedIndices == null || selectedIndices.length < 1)
			return;

		// Indices are removed from highest to lowest so earlier removals don't shift the ones
		// still pending. Items are therefore appended in reverse order: selecting B and D from
		// [A,B,C,D] adds D, then B.
		for( int i=selectedIndices.length-1; i>=0; i-- )
		{
			Object item = availableModel.remove(selectedIndices[i]);
			shouldPrintModel.addElement(item);
		}

		// Stays disabled until a new selection in availableList re-enables it through
		// valueChanged.
		moveLeft.setEnabled(false);
	}

	private void removeFromShouldPrint()
	{
		int selectedIndices[] = shouldPrintList.getSelectedIndices();

		if(selectedIndices == null || selectedIndices.length < 1)
			return;

		for( int i=selectedIndices.length-1; i>=0; i-- )
		{
			// Same reverse-order removal as addToShouldPrint, appending to availableModel instead.
			Object item = shouldPrintModel.remove(selectedIndices[i]);
			availableModel.addElement(item);
		}

		// The reorder and remove buttons wait for a fresh selection in shouldPrintList.
		moveRight.setEnabled(false);
		moveDown.setEnabled(false);
		moveUp.setEnabled(false);
	}

	private void moveColumnUp()
	{
		// Relies on valueChanged enabling moveUp only for one item at index 1 or higher.
		// Reselecting the moved item scrolls to it and fires valueChanged, which refreshes the
		// buttons for its new position.
		int i = shouldPrintList.getSelectedIndex();
		Object item = shouldPrintModel.remove(i);
		shouldPrintModel.insertElementAt(item, i-1);
		shouldPrintList.setSelectedValue(item, true);
	}

	private void moveColumnDown()
	{
		// Mirrors moveColumnUp; moveDown is enabled only when the item has a successor, so index
		// i+1 is valid.
		int i = shouldPrintList.getSelectedIndex();
		Object item = shouldPrintModel.remove(i);
		shouldPrintModel.insertElementAt(item, i+1);
		shouldPrintList.setSelectedValue(item, true);
	}

	public boolean export()
	{
		// Read before getTableData, which decides from showAllRows whether to walk every page.
		showAllRows = allRows.isSelected();

		// Also sets fileType and appendToFile, so it must run before the writer is opened and the
		// format chosen.
		File file = findOutputFile();

		if(file == null)
			return false;

		try (FileWriter fw = new FileWriter(file.getAbsolutePath(), appendToFile))
		{
//
// user selected to append, so let's add a couple of newlines between export
//
			if(appendToFile)
			    fw.write("\n\n", 0, 2);

			// writeTXT and writeCSV catch their own exceptions, so a failure while writing data
			// still lets export return true.
			switch(fileType)
			{
				case TYPE_TXT :
				{
					writeTXT(presentationAdapter, fw);
					break;
				}

				case TYPE_CSV:
				{
					writeCSV(presentationAdapter, fw);
					break;
				}

				default :
					break;
			}

			fw.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}

		// Returns false when no target file was settled or the file could not be opened or closed.
		return true;
	}

	private File findOutputFile()
	{
		// With the chooser's buttons hidden, a typed name may not be committed yet, so the
		// selected file can be null.
		File file = fc.getSelectedFile();
        // No file selected yet, so try to find what the user "typed" in the file name field.
		if(file == null)
		{
			// Reflection looks up a no-argument getFileName declared on the UI's own class. If
			// that class doesn't declare it, the exception is swallowed and file stays null.
			FileChooserUI ui = fc.getUI();

			try
			{
				Class c = ui.getClass();
				Method m = c.getDeclaredMethod("getFileName", null);
				String fileName = null;

				if(m != null)
				{
					Object oo = m.invoke(ui, null);

					if(oo instanceof String)
					{
						fileName = (String) oo;
						if(fileName.length() > 0)
						{
							// A name whose second character is not ':' and that is not absolute is
							// treated as relative and prefixed with the current directory, e.g.
							// "report" in C:\data becomes C:\data\report. Only this branch updates
							// lastDirectory.
							if((fileName.length() < 2 || fileName.charAt(1) != ':') && !new File(fileName).isAbsolute())
							{
								File dir = fc.getCurrentDirectory();
								fileName = dir.getAbsolutePath() + File.separator + fileName;
								lastDirectory = dir.getAbsolutePath();
							}
							file = new File(fileName);
						}
					}
				}
			}
			catch(Exception e)
			{
			}
		}

		if(file == null)
		{
			return null;
		}

		// The extension follows the active filter and is added only when missing: "report" with
		// the CSV filter becomes "report.CSV", while "report.csv" is kept.
		fileType = TYPE_TXT; // default
		String fileName = file.getAbsolutePath();

		FileFilter ff = fc.getFileFilter();

		if(ff == txtFilter)
		{
			if(!fileName.substring(fileName.length()-4).equalsIgnoreCase(".TXT"))
			{
				fileName = fileName + ".TXT";
			}
		}

		if(ff == csvFilter)
		{
			fileType = TYPE_CSV;
			if(!fileName.substring(fileName.length()-4).equalsIgnoreCase(".CSV"))
			{
				fileName = fileName + ".CSV";
			}
		}

		file = new File(fileName);

		// Reset on every call, so an earlier append choice never carries over.
		appendToFile = false;

		if(file.exists())
		{
			String[] options = { overwriteFile, appendFile, abortFile };

			// Closing the dialog (null) or choosing abort cancels the export; append sets the
			// flag; overwrite leaves it false, so FileWriter truncates the file.
			Object o = JOptionPane.showInputDialog(null, chooseOne, fileExists, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
			if(o == null)
				return null;
			else if(o.toString().equals(options[2]))
				return null;
			else if(o.toString().equals(options[1]))
				appendToFile = true;
		}

		return file;
	}

	private String[] getColumnNames()
	{
		// Header order is the print list order, the same order getTableData uses for cells.
		Object[] names = shouldPrintModel.toArray();
		String[] outNames = new String[names.length];

		for(int i=0; i<outNames.length; i++)
		{
			outNames[i] = ((AttributeHolder)names[i]).toString();
		}
		return outNames;

    }

	private void writeTXT(PresentationAdapter pa, FileWriter fw)
	{
		String[][] s = getTableData(pa);

		if(s == null)
			return;

        // column names for writing on first line of txt
        String[] names;
        String padding;
		int n = s.length;
		// The column count comes from the first row, or from the header when there are no rows.
		int m = n > 0 ? s[0].length : getColumnNames().length;
		int longest = 0;
		int[] widths = new int[m];


        names = getColumnNames();     // get column names

		// Each width starts at its header length and grows to the widest cell; longest tracks only
		// cell widths that grew past a header.
		for(int j=0; j<m; j++)
		{
			widths[j] = names[j].length();
		}

		for(int i=0; i<n; i++)
		{
			for(int j=0; j<m; j++)
			{
				if(s[i][j] != null && s[i][j].length() > widths[j])
				{
					widths[j] = s[i][j].length();
					if(widths[j] > longest)
						longest = widths[j];
				}
			}
		}

		// Padding is made at least as long as the longest cell, so appending it and cutting to the
		// width always gives a fixed-width field. With widths {5,3}, "ab" is written as "ab   "
		// followed by " | ".
		padding = "                                                             ";
		while(padding.length() < longest)
			padding += "                           ";

		try
		{
			for(int j=0; j<m; j++)
			{
				fw.write((names[j]+padding).substring(0, widths[j]));
				if(j < m-1)
					fw.write(" | ");
			}
			fw.write("\n");
			for(int i=0; i<n; i++)
			{
				for(int j=0; j<m; j++)
				{
					fw.write((s[i][j]+padding).substring(0, widths[j]));
					if(j < m-1)
						fw.write(" | ");
				}
				fw.write("\n");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void writeCSV(PresentationAdapter pa, FileWriter fw)
	{
		String[][] s = getTableData(pa);

		if(s == null)
			return;

        // column names for writing on first line of csv
        String[] names;

        names = getColumnNames();     // get column names
		try
		{
			for(int k=0; k<names.length; k++)
			{
				// Every header and cell is wrapped in double quotes (a quote within is doubled), and
				// each line ends after its last field.
				fw.write("\""+names[k].replace("\"", "\"\"")+"\"");
				if(k < names.length-1)
					fw.write(",");
			    else
				    fw.write("\n");
			}
			// Rows use the same quoting as the header; each row ends with a newline after its last
			// field.
			for(int i=0; i<s.length; i++)
			{
				for(int j=0; j<s[i].length; j++)
				{
					fw.write("\""+s[i][j].replace("\"", "\"\"")+"\"");
					if(j < s[i].length-1)
						fw.write(",");
				    else
					    fw.write("\n");
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private String[][] getTableData(PresentationAdapter pa)
	{
		String[][] list = null;

		try
		{
		    // Columns follow the print list, and each holder's originalPosition says which table
		    // column feeds that output column.
		    Object o[] = shouldPrintModel.toArray();

			Attribute[] attributes = new Attribute[o.length];
			AttributeHolder[] a = new AttributeHolder[o.length];

			for(int i=0; i<o.length; i++)
			{
				a[i] = (AttributeHolder)o[i];
				attributes[i] = a[i].attribute;
			}

			int l = attributes.length;
			Vector vector = new Vector();

			PBasedRequest model = pa.getContext().getModelRequest();

			int currentPage = model.getCurrentPage();
			int totalPages = model.getTotalPages();

			// Only the current result is read when the user chose visible rows or the request is
			// on page 0 of a single page. Otherwise pages 1 through totalPages are each loaded
			// with setCursorToPage and restoreModel, and their rows are appended in page order.
			if( (currentPage == 0 && totalPages == 1) || !showAllRows)
			{
				Object oo = model.getResult();

				if(oo instanceof PBasedTable)
				{
					vector = getDataFromTable((PBasedTable)oo, a);
				}
			}
			else
			{
				for(int i=1; i<=totalPages ; i++)
				{
					model.setCursorToPage(i);
					pa.getContext().restoreModel(model, 0);

					Object oo = model.getResult();

					if(oo instanceof PBasedTable)
					{
						Vector v = getDataFromTable((PBasedTable) oo, a);
						for(int j = 0; j < v.size(); j++)
							vector.addElement(v.elementAt(j));
					}
				}

				// Reloads the page that was showing before the walk, so the view is back where it
				// started.
				model.setCursorToPage(currentPage);
				pa.getContext().restoreModel(model, 0);
			}

			// Each cell is converted with toString and then passed through its attribute's format;
			// null cells become "". Any exception returns null, and the writers then write no
			// data.
			list = new String[vector.size()][l];

			for(int r=0; r<vector.size(); r++)
			{
				Object[] row = (Object[])vector.elementAt(r);

				for(int j=0; j<l; j++)
				{
				    Object oo = row[j];
					if(oo != null)
					{
						String s = oo.toString();

						if(attributes[j] != null)
							s = attributes[j].format(s, false);

						list[r][j] = s;
					}
					else
					{
						list[r][j] = "";
					}
				}
			}
		}
		catch(Exception e)
		{
		    e.printStackTrace();
		    list = null;
		}

		return list;
	}

	private Vector getDataFromTable(PBasedTable table, AttributeHolder[] holder)
	{
		Vector vector = new Vector();

		int n = table.getRowCount();
		int m = holder.length;

		for(int i=0; i<n; i++)
		{
			Object[] o = new Object[m];

			for(int j=0; j<m; j++)
			{
				// Cells are read by original column index: holders with positions [2,0] produce
				// the row [cell 2, cell 0].
				o[j] = table.getCell(i, holder[j].originalPosition);
			}

			vector.addElement(o);
		}

		return vector;
	}
}
