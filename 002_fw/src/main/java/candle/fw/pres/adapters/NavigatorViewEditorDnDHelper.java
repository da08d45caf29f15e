package candle.fw.pres.adapters;

import candle.fw.model.PBased;
import candle.fw.pres.dialogs.NavigatorViewEditorPanelHandler;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

/**
 * Drags branches between the trees of the navigator view editor: the helper of a tree adapter
 * (named by its state -1654). A drag carries the selected path, with the actions of the state's
 * -1651. A drop on a node of a tree whose state enables drops (-1652), with one of the actions of
 * its -1653, goes to the editor: a branch of the other tree is attached there, one of the same
 * tree moved or copied.
 */
public class NavigatorViewEditorDnDHelper extends TransferHandler
{
	private static final DataFlavor BRANCH = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class="
		+ NavigatorViewEditorDnDHelper.class.getName(), "branch");

	private final TreeAdapter adapter;
	private NavigatorViewEditorPanelHandler editor;
	private TreePath dragged;

	public NavigatorViewEditorDnDHelper(TreeAdapter adapter)
	{
		this.adapter = adapter;
	}

	public void setEditorObject(Object editor)
	{
		this.editor = (NavigatorViewEditorPanelHandler) editor;
	}

	public int getSourceActions(JComponent c)
	{
		return ((Number) adapter.getState().getProperty("-1651", new Integer(NONE))).intValue();
	}

	protected Transferable createTransferable(JComponent c)
	{
		dragged = ((JTree) c).getSelectionPath();
		return dragged == null ? null : new Transferable()
		{
			public DataFlavor[] getTransferDataFlavors()
			{
				return new DataFlavor[] { BRANCH };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor)
			{
				return BRANCH.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor)
			{
				return NavigatorViewEditorDnDHelper.this;
			}
		};
	}

	public boolean canImport(TransferSupport s)
	{
		PBased state = adapter.getState();
		return editor != null && s.isDrop() && s.isDataFlavorSupported(BRANCH) && Boolean.TRUE.equals(state.getProperty("-1652"))
			&& (s.getDropAction() & ((Number) state.getProperty("-1653", new Integer(NONE))).intValue()) != 0
			&& ((JTree.DropLocation) s.getDropLocation()).getPath() != null;
	}

	public boolean importData(TransferSupport s)
	{
		NavigatorViewEditorDnDHelper from;
		if (!canImport(s))
			return false;
		try
		{
			from = (NavigatorViewEditorDnDHelper) s.getTransferable().getTransferData(BRANCH);
		}
		catch (Exception e)
		{
			return false;
		}
		TreePath to = ((JTree.DropLocation) s.getDropLocation()).getPath();
		if (from.adapter != adapter)
			editor.attachBranch(to, from.dragged, adapter, from.adapter);
		else if (s.getDropAction() == MOVE)
			editor.moveBranch(from.dragged, to, adapter, adapter);
		else
			editor.copyBranch(from.dragged, to, adapter, adapter);
		return true;
	}
}
