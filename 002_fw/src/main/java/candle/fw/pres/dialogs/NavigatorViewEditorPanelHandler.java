/*
 * Runs a two-pane editor for the current user's navigator views. The left pane shows any assigned
 * view, and the right pane shows only the editable ones; each pane is a combo box above a tree.
 * setData deep-clones the user's assigned views, fills both boxes from that clone, and loads each
 * tree through an asynchronous TOPOLOGY request. Toolbar and popup actions all arrive in
 * actionPerformed, which sends create, remove, attach and add-item requests; their observers patch
 * the tree model, restore expanded paths and clear the busy cursor. syncViewList takes out of each
 * box the view selected in the other, and the expansion fields link willExpand and moreSelected to
 * topologyUpdateComplete. afterPanelBuilt must run before setData, because it creates the trees,
 * toolbars and item actions that setData relies on.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.OperationObserver;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestException;
import candle.fw.model.RequestFactory;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionAdapterListener;
import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.AdapterInputEvent;
import candle.fw.pres.CollapseExpandEvent;
import candle.fw.pres.CollapseExpandEventListener;
import candle.fw.pres.Context;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.Navigator;
import candle.fw.pres.PartialTopologyHelper;
import candle.fw.pres.PartialTopologyRequestor;
import candle.fw.pres.ResImage;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.adapters.NavigatorViewEditorDnDHelper;
import candle.fw.pres.adapters.ToolBarAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.pres.adapters.TreeModelAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.FailedOperationException;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Acts as the panel's handler and also as the listener for tree actions, expand and collapse
 * events, partial-topology callbacks and target-tree selection, so all of these reach the single
 * set of fields below.
 */
public class NavigatorViewEditorPanelHandler extends CPanelBaseHandler
  implements ActionAdapterListener,
             CollapseExpandEventListener, 
             PartialTopologyRequestor, 
             TreeSelectionListener {
  
  
	
  /**
   * Component ids passed to cPanel.getComponent. buildToolBar skips a toolbar container or split
   * pane it cannot find, but the combo boxes and placeholders found through the other ids are cast
   * and used without a null check.
   */
  static String RootContainerId = "Root";
  static String SourceViewsPanelId = "NVE_SOURCE_PANEL";
  static String SourceToolbarPanelId = "NVE_SOURCE_TOOLBAR_PANEL";
  static String SourceViewsId = "NVE_SOURCE_VIEWS";
  static String SourceViewPlaceholderId = "NVE_SOURCE_TREE_PLACEHOLDER"; 
  static String TargetViewsPanelId = "NVE_TARGET_PANEL";
  static String TargetToolbarPanelId = "NVE_TARGET_TOOLBAR_PANEL";
  static String TargetViewsId = "NVE_TARGET_VIEWS";
  static String TargetViewPlaceholderId = "NVE_TARGET_TREE_PLACEHOLDER";
  static String ToolbarFillerPanelId = "NVE_FILLER_PANEL";
  /**
   * Each tree adapter stores its own name under "-1022". Several methods compare that value with
   * SourceTreeName to pick the source or the target topology helper, and treat any other value as
   * the target.
   */
  static String SourceTreeName = "SOURCE TREE";
  static String TargetTreeName = "TARGET TREE";
  
  /**
   * In each pair, first is the Integer sent under the "-2031" request constraint, and second is
   * the text used for FailedOperationException messages and error dialogs.
   */
  static final Pair NOT_DEFINED = new Pair(new Integer(0), "NOT_DEFINED");
  static final Pair CREATE_TOPOLOGY = new Pair(new Integer(1), "CREATE_TOPOLOGY" );
  static final Pair REMOVE_TOPOLOGY = new Pair(new Integer(2), "REMOVE_TOPOLOGY" );
  static final Pair ADD_NODE = new Pair(new Integer(3), "ADD_NODE" );
  static final Pair REMOVE_NODE = new Pair(new Integer(4), "REMOVE_NODE" );
  static final Pair COPY_BRANCH = new Pair(new Integer(5), "COPY_BRANCH" );
  static final Pair MOVE_BRANCH = new Pair(new Integer(6), "MOVE_BRANCH" );
  static final Pair ATTACH_BRANCH = new Pair(new Integer(7), "ATTACH_BRANCH" );
  static final Pair BEGIN_EDIT = new Pair(new Integer(8), "BEGIN_EDIT" );
  static final Pair COMMIT_EDIT = new Pair(new Integer(9), "COMMIT_EDIT" );
  static final Pair UPDATE_TOPOLOGY = new Pair(new Integer(11), "UPDATE_TOPOLOGY" );

  // Used for tracing
  private static Unit unit=null;
  private static Unit unit2=null;

  private Bundle bundle;
  private CPanel cPanel;
  private NavigatorViewEditorDialog dialog;
  private ItemListener navViewListener;
  /**
   * Deep clone of the user's assigned views, made in setData. Both combo boxes are rebuilt from
   * it, and getViewDescription resolves box items against it, so a view removed from this list
   * drops out of both boxes on their next rebuild.
   */
  private PBasedArray assignedViewList;
  private JComboBox sourceViews;
  private TreeAdapter sourceNavTree;
  private JComboBox targetViews;
  private TreeAdapter targetNavTree;
  private PartialTopologyHelper sourceTopologyHelper;
  private PartialTopologyHelper targetTopologyHelper;
  private ActionAdapter addChildItemAction;
  private ActionAdapter removeChildItemAction;
  /**
   * Expansion state recorded by willExpand, moreSelected and attachBranch, and read later by
   * topologyUpdateComplete and getNodeReference. treeBeingExpanded decides which topology helper
   * serves those callbacks.
   */
  private Array expandedObjects;
  private TreeAdapter treeBeingExpanded;
  private TreePath treePathBeingExpanded;
  /**
   * Set to true after attach, move, copy, create, add-item and remove-item operations. Cleared by
   * CREATE_VIEW and by a change of target view; this class does nothing else with it.
   */
  private boolean viewHasBeenModified;


  /**
   * The bundle supplies icons and text for the toolbars, dummy trees, prompts and dialogs;
   * EditorTreeAdapter also reads it through its owner field.
   */
  public NavigatorViewEditorPanelHandler() {
    bundle = KfwBundle.getBundle();
  }

  /**
   * Order matters here. cPanel must be set before buildToolBar and makeTreeAdapter, since both
   * look up panel components. The toolbar is built before the target tree gets its selection
   * listener, so the add and remove actions exist by the time valueChanged can run.
   */
  public void afterPanelBuilt() {
    super.afterPanelBuilt();

    cPanel = tPanel();

    buildToolBar();

    // create the SOURCE tree
    sourceNavTree = makeTreeAdapter(SourceViewsPanelId, SourceViewPlaceholderId, SourceTreeName);
    sourceTopologyHelper = new PartialTopologyHelper();
    sourceNavTree.setPopupEnabled(false);
    // The values are written into each adapter's state and applied by updateComponentFromState.
    // The two trees share "-1650" and the "-1654" class name, but differ in "-1651" and "-1652",
    // and only the target tree sets "-1653".
    MutablePBased state = sourceNavTree.getState();
    state.putProperty("-1650", true);
    state.putProperty("-1651", 1073741824);
    state.putProperty("-1652", false);
    state.putProperty("-1654", "candle.fw.pres.adapters.NavigatorViewEditorDnDHelper");
    sourceNavTree.updateComponentFromState();

    // create the TARGET tree
    targetNavTree = makeTreeAdapter(TargetViewsPanelId, TargetViewPlaceholderId, TargetTreeName);
    targetTopologyHelper = new PartialTopologyHelper();
    targetNavTree.setPopupEnabled(true);
    state = targetNavTree.getState();
    state.putProperty("-1650", true);
    state.putProperty("-1651", 3);
    state.putProperty("-1652", true);
    state.putProperty("-1653", 1073741827);
    state.putProperty("-1654", "candle.fw.pres.adapters.NavigatorViewEditorDnDHelper");
    targetNavTree.updateComponentFromState();
    ((JTree)targetNavTree.getComponent()).getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    ((JTree)targetNavTree.getComponent()).getSelectionModel().addTreeSelectionListener(this);

    // Hands this handler to the drag-and-drop helper only when the target adapter returns one; the
    // source tree's helper is not given an editor object.
    NavigatorViewEditorDnDHelper dnDHelper = (NavigatorViewEditorDnDHelper)targetNavTree.getDnDHelperObject();
    if (dnDHelper != null) {
      dnDHelper.setEditorObject(this);
    }
  }
  
  /**
   * The argument must be the NavigatorViewEditorDialog; its navigator field decides the initial
   * target view. The target index returned by populateViewLists is kept because the source-box
   * sync below does not touch the target box.
   */
  public void setData(Object object) {
	  int targetViewsIndex = 0;

	  dialog = (NavigatorViewEditorDialog)object;

	  // Clone the assigned views; changes will be made as required to the cloned list.  On
	  // closing of the dialog, the changes will be made to the user's assigned view list
	  assignedViewList = new PBasedArray((Array)ObjectCloneHelper.cloneDeep(UserManager.getCurrentUser().getAssignedViews()));

	  // build the view lists
	  targetViewsIndex = populateViewLists();

	  // make sure that the error proof interface is maintained
	  if (targetViews.getItemCount() > 0) {
		  // Removes the target's selected view from the source box before the source tree is
		  // loaded, so the two panes start on different views.
		  NavigatorViewElement element = (NavigatorViewElement)targetViews.getSelectedItem();
		  syncViewList(sourceViews, element, false, sourceNavTree);
	  }

	  // try to populate the navigator source view
	  NavigatorViewElement element = null;
	  if (sourceViews.getItemCount() > 0) {
		  // At this point the synced source box has its first item selected, whether the old
		  // selection survived the sync or was replaced, so item 0 matches the selection.
		  populateNavigatorView(getViewDescription((NavigatorViewElement)sourceViews.getItemAt(0)), sourceNavTree);
	  }
	  else {
		  // With no views to show, the tree gets a one-node dummy model labelled with "KFWn0019"
		  // and the navigator root icon instead of a request.
		  sourceNavTree.setModel(PBasedTree.createDummyTree(bundle.getString("KFWn0019"), "NAVIGATOR"));
		  assignRootIcon((PBasedTree)sourceNavTree.getModel(), "NAVIGATOR");
	  }

	  // assign the apporpriate target view
	  if (targetViews.getItemCount() > 0) {
		  element = (NavigatorViewElement)targetViews.getItemAt(targetViewsIndex);
		  populateNavigatorView(getViewDescription(element), targetNavTree);
	  }
	  else {
		  targetNavTree.setModel(PBasedTree.createDummyTree(bundle.getString("KFWn0019"), "NAVIGATOR"));
		  assignRootIcon((PBasedTree)targetNavTree.getModel(), "NAVIGATOR");
	  }
  }

  // *****************************************************************************************
  //                       TreeSelectionListener Interface Implementation
  // ***************************************************************************************** 


  public void valueChanged(TreeSelectionEvent tse) {
    if (((JTree)targetNavTree.getComponent()).getSelectionCount() > 0) {
      addChildItemAction.setEnabled(true);
      removeChildItemAction.setEnabled(true);
    }
    else {
      addChildItemAction.setEnabled(false);
      removeChildItemAction.setEnabled(false);
    }
  }

  /**
   * The view description is read from the target box now, when the call is made, while the tree
   * work is queued for the event thread. The final copies carry the arguments into the runnable.
   */
  public void attachBranch(TreePath _toBranch, TreePath _fromBranch,
                           TreeAdapter targetAdapter, TreeAdapter sourceAdapter) {
    final TreePath toBranch = _toBranch;
    final TreePath fromBranch = _fromBranch;
    final PBased viewDescription = getViewDescription((NavigatorViewElement)targetViews.getSelectedItem());
    final TreeAdapter _targetAdapter = targetAdapter;
    final TreeAdapter _sourceAdapter = sourceAdapter;

    Runnable runnable = new Runnable() {
      public void run() {
        // Holds the lock on the handler's class object while both tree models change and the busy
        // cursor is shown.
        synchronized (NavigatorViewEditorPanelHandler.this.getClass()) {
          UIFeedbackMgr.setForegroundBusy(cPanel, true, true, false);

          PBased toNode = (PBased)toBranch.getLastPathComponent();
          PBased fromNode = (PBased)fromBranch.getLastPathComponent();
          PBasedTree sourceTree = (PBasedTree)_sourceAdapter.getModel();
          PBasedTree targetTree = (PBasedTree)_targetAdapter.getModel();
          // Taken before expandNode below, whose refresh collapses the target tree.
          Array targetExpandedList = captureExpandedBranchPaths(_targetAdapter);
          Array sourceExpandedList = captureExpandedBranchPaths(_sourceAdapter);

          // attachTopologyBranch returns the re-read branch root, which replaces toNode in the
          // target model. treeBeingExpanded is set to the target adapter first, so topology
          // callbacks caused by expandNode go to the target helper.
          try {
            PBased attachNode = attachTopologyBranch(toNode, fromNode, viewDescription, sourceTree);
            if (attachNode != null) {         
              targetTree.replaceNode(toNode, attachNode);
              treeBeingExpanded = _targetAdapter;
              targetTopologyHelper.expandNode(attachNode);
              viewHasBeenModified = true;
            }
          }
          catch (FailedOperationException foe) {
            // On failure the busy cursor is cleared and the error is posted, and neither tree has
            // its expansions restored.
            UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
            postOperationFailure(foe);
            return;
          }

          // Copies the dragged branch's expansion into the target. When the source node is
          // expanded in the source JTree, it and each of its expanded descendants are expanded
          // through the target helper, and their target-model paths are added to the restore list.
          // Example: dragging an expanded node A with expanded child B adds the paths for A and B.
          JTree sourceJTree = (JTree)_sourceAdapter.getComponent();
          TreePath sourceTreePath = new TreePath(sourceTree.getPathForNode(fromNode));
          if (sourceTreePath != null && sourceJTree.isExpanded(sourceTreePath)) {
            PBased expandedNode = (PBased)sourceTreePath.getLastPathComponent();
            targetTopologyHelper.expandNode(expandedNode);
            targetExpandedList.add(targetTree.getPathForNode(expandedNode));
            Enumeration tpEnum = sourceJTree.getExpandedDescendants(sourceTreePath);
            if (tpEnum != null) {
              while (tpEnum.hasMoreElements()) {
                TreePath tp = (TreePath)tpEnum.nextElement();
                if (tp != null) {
                  expandedNode = (PBased)tp.getLastPathComponent();
                  targetTopologyHelper.expandNode(expandedNode);
                  targetExpandedList.add(targetTree.getPathForNode(expandedNode));
                }
              }
            }
          }
          // Passing true detaches this handler while paths are re-expanded, so the restored
          // expansions do not call willExpand and start more topology requests.
          restoreExpandedBranchPaths(_targetAdapter, targetExpandedList, true);
          restoreExpandedBranchPaths(_sourceAdapter, sourceExpandedList, true);

          UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
        }
      }
    };
    SwingUtilities.invokeLater(runnable);
  }

  /**
   * moveBranch and copyBranch only mark the view as modified; neither sends a request nor changes
   * a model.
   */
  public void moveBranch(TreePath fromBranch, TreePath toBranch, 
                         TreeAdapter sourceAdapter, TreeAdapter targetAdapter) {
    viewHasBeenModified = true;
  }

  public void copyBranch(TreePath fromBranch, TreePath toBranch, 
                         TreeAdapter sourceAdapter, TreeAdapter targetAdapter) {
    viewHasBeenModified = true;
  }


  /**
   * Both trees are EditorTreeAdapter instances, so their popup actions route back to this handler.
   * The name stored under "-1022" is the value later compared with SourceTreeName, and the tree
   * shows a "KFWc0510" placeholder until its first load.
   */
  private TreeAdapter makeTreeAdapter (String panelId, String placeholderId, String treeName) {
    TreeAdapter treeAdapter = new EditorTreeAdapter(this, CNPAppContextMgr.getSafeAppContext());
    ToolTipManager.sharedInstance().unregisterComponent((JComponent)treeAdapter.getComponent());
    treeAdapter.putProperty("-1022", treeName);
    treeAdapter.putProperty("-5000", true);
    treeAdapter.setModel(PBasedTree.createDummyTree(bundle.getString("KFWc0510"), "NAVIGATOR"));
    assignRootIcon((PBasedTree)treeAdapter.getModel(), "NAVIGATOR");
    treeAdapter.registerComponentListeners();
    treeAdapter.addCollapseExpandEventListener(this);

    // add the tree into the the panel, removing the placeholder in the process
    Container container = cPanel.getComponent(panelId);
    JComponent placeholder = cPanel.getComponent(placeholderId);
    GridBagLayout gbLayout = (GridBagLayout)container.getLayout();
    // The placeholder's GridBag constraints are read before it is removed from the layout, and the
    // tree is added with those same constraints, so the tree takes over the placeholder's cell.
    GridBagConstraints gbConst = gbLayout.getConstraints(placeholder);
    gbLayout.removeLayoutComponent(placeholder);
    container.remove(placeholder);
    container.add((Component)treeAdapter.getLayoutComponent(), gbConst);
    return treeAdapter;
  }

  /**
   * The target toolbar gets six actions and the source toolbar two. Only the add-child and
   * remove-item actions are kept in fields; they start disabled and valueChanged enables them once
   * a target node is selected. ITEM_PROPERTIES is not on either toolbar and is reached only from
   * the tree popup.
   */
  private void buildToolBar() {
    ToolBarAdapter tbAdapter = null;
	ImageIcon icon = null;

	// The ToolBar associated with the TARGET view of the Navigator
	tbAdapter = new ToolBarAdapter(CNPAppContextMgr.getSafeAppContext());
	icon = new ImageIcon(bundle.getImage("REFRESH_ICON_S"));
	tbAdapter.addAction(new ActionAdapter(this, Action.RELOAD, "", icon, bundle.getString("REFRESH_TEXT"), bundle.getString("REFRESH_TEXT")));
	icon = new ImageIcon(bundle.getImage("PROPERTIES"));
	tbAdapter.addAction(new ActionAdapter(this, Action.VIEW_PROPERTIES, "", icon, bundle.getString("PROPERTIES_TEXT"), bundle.getString("PROPERTIES_TEXT")));
	icon = new ImageIcon(bundle.getImage("KFWe051"));
	tbAdapter.addAction(new ActionAdapter(this, Action.CREATE_VIEW, "", icon, bundle.getString("KFWc0502"), bundle.getString("KFWc0502")));
	icon = new ImageIcon(bundle.getImage("KFWe052"));
	tbAdapter.addAction(new ActionAdapter(this, Action.REMOVE_VIEW, "", icon, bundle.getString("KFWc0503"), bundle.getString("KFWc0503")));
	icon = new ImageIcon(bundle.getImage("KFWe053"));
	addChildItemAction = new ActionAdapter(this, Action.ADD_CHILD_ITEM, "", icon, bundle.getString("KFWc0504"), bundle.getString("KFWc0504"));
	tbAdapter.addAction(addChildItemAction);
	addChildItemAction.setEnabled(false);
	icon = new ImageIcon(bundle.getImage("KFWe054"));
	removeChildItemAction = new ActionAdapter(this, Action.REMOVE_ITEM, "", icon, bundle.getString("KFWc0505"), bundle.getString("KFWc0505"));
	tbAdapter.addAction(removeChildItemAction);
	removeChildItemAction.setEnabled(false);

	// The component name matters: actionPerformed checks whether the name of the RELOAD or
	// VIEW_PROPERTIES button's parent equals TargetToolbarPanelId, and treats any other name as
	// the source pane. After layout, the container's minimum size is pinned to its preferred size.
	JComponent container = cPanel.getComponent(TargetToolbarPanelId);
	if (container != null) {
      Component comp = (Component)tbAdapter.getLayoutComponent();
      comp.setName(TargetToolbarPanelId);
      container.add(comp);
      container.doLayout();
      container.setMinimumSize(container.getPreferredSize());
	}

	// The ToolBar associated with the SOURCE view of the Navigator
    tbAdapter = new ToolBarAdapter(CNPAppContextMgr.getSafeAppContext());
	icon = new ImageIcon(bundle.getImage("REFRESH_ICON_S"));
	tbAdapter.addAction(new ActionAdapter(this, Action.RELOAD, "", icon, bundle.getString("REFRESH_TEXT"), bundle.getString("REFRESH_TEXT")));
	icon = new ImageIcon(bundle.getImage("PROPERTIES"));
	tbAdapter.addAction(new ActionAdapter(this, Action.VIEW_PROPERTIES, "", icon, bundle.getString("PROPERTIES_TEXT"), bundle.getString("PROPERTIES_TEXT")));

	container = cPanel.getComponent(SourceToolbarPanelId);
	if (container != null) {
      Component comp = (Component)tbAdapter.getLayoutComponent();
      comp.setName(SourceToolbarPanelId);
      container.add(comp);
      container.doLayout();
      container.setMinimumSize(container.getPreferredSize());
	}

	JSplitPane splitPane = (JSplitPane)cPanel.getComponent(RootContainerId);
	if (splitPane != null) {
      splitPane.setDividerSize(4);
	}
  }

  /**
   * Returns the index selected in the target box: the entry matching the navigator's current
   * context by "-1020" id and "-1022" name, or 0. Example: target box [A, B, C] with the context
   * on B selects and returns 1. The item listener is attached only after these initial selections,
   * so they do not trigger a second load.
   */
  private int populateViewLists() {
    int targetViewsIndex = 0;

    sourceViews = (JComboBox)cPanel.getComponent(SourceViewsId);
    targetViews = (JComboBox)cPanel.getComponent(TargetViewsId);
    sourceViews.setEditable(false);
    targetViews.setEditable(false);

    // build SOURCE view list
    populateViewBox(sourceViews, assignedViewList, false);

    // build TARGET view list, leaving out flagged and non-editable views
    populateViewBox(targetViews, assignedViewList, true);

    // set the default view
    if (sourceViews.getItemCount() > 0)
      sourceViews.setSelectedIndex(0);

    if (targetViews.getItemCount() > 0) {
      if (dialog.navigator!=null) {
        Context context = dialog.navigator.getCurrentContext();
        NavigatorViewElement element =
        new NavigatorViewElement((String)context.getProperty("-1020"), (String)context.getProperty("-1022"));
        // getItemIndex matches both id and name, so a context whose view was renamed or filtered
        // out of the target box falls back to index 0.
        int indx = getItemIndex(targetViews, element);
        if (indx > -1) {
          targetViewsIndex = indx;
          targetViews.setSelectedIndex(indx);
        }
		else
          targetViews.setSelectedIndex(0);
      }
      else
        targetViews.setSelectedIndex(0);
	}

    // register listeners
    if (navViewListener == null)
      navViewListener = new NavigatorViewListener();

    targetViews.addItemListener(navViewListener);
    sourceViews.addItemListener(navViewListener);
	return targetViewsIndex;
  }


   /**
    * Clears the box and adds one element per description, in list order. With filtering on, a view
    * is skipped when "-1100" is TRUE or "-1036" is FALSE; a view missing either property is kept.
    * The returned count is not used by any caller here.
    */
   private int populateViewBox(JComboBox viewBox, Sequence viewsList, boolean noNonStatefulViews ) {

     viewBox.removeAllItems();
     for (Enumeration e = viewsList.elements(); e.hasMoreElements();) {
       PBased viewDesc = (PBased)e.nextElement();

       // if not showing the list connotating all assigned views, filter out flagged views and
       // non-editable views.
       if (noNonStatefulViews) {
         Boolean isDeleted = (Boolean)viewDesc.getProperty("-1100");
         if ((isDeleted != null) && isDeleted.booleanValue()) 
           continue;
         Boolean isEditable = (Boolean)viewDesc.getProperty("-1036");
         if ((isEditable != null) && !isEditable.booleanValue()) 
           continue;
       }

       String id = (String)viewDesc.getProperty("-1020");
       String name = (String)viewDesc.getProperty("-1022");
       viewBox.addItem(new NavigatorViewElement(id, name));
     }

     return viewBox.getItemCount();
   }


  /**
   * The "KFWc0510" placeholder model is installed at once, so the old view disappears while the
   * request runs. Each observer callback except operationStatus clears the busy cursor. A null
   * description makes getNavigatorViewTopology fail inside its try block, and it reports
   * operationFailed to this observer, which clears the cursor.
   */
  private void populateNavigatorView(PBased _viewDescription, TreeAdapter navigatorTree) {
    final PBased viewDescription = _viewDescription;
    final TreeAdapter _navigatorTree = navigatorTree;

    // first clear the model
    UIFeedbackMgr.setForegroundBusy(cPanel, true, true, false);
    _navigatorTree.setModel(PBasedTree.createDummyTree(bundle.getString("KFWc0510"), "NAVIGATOR"));
    assignRootIcon((PBasedTree)_navigatorTree.getModel(), "NAVIGATOR");

    // ask for the tree model
    OperationObserver observer = new OperationObserver() {
      public void operationCanceled(candle.fw.model.Operation operation) {
        UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
      }

      public void operationCompleted(candle.fw.model.Operation operation) {
        PBasedTree navigatorGraphTree = null;
        // Holds the same class lock that attachBranch's runnable takes on an unsubclassed handler,
        // so the helper reset and model swap do not interleave with an attach.
        synchronized (NavigatorViewEditorPanelHandler.class) {
          navigatorGraphTree = (PBasedTree)((PBasedRequest)operation).getResult();
          PartialTopologyHelper th = null;

          // get the appropriate topology helper instance
          if (_navigatorTree.getProperty("-1022").equals(SourceTreeName)) {
            th = sourceTopologyHelper;
          }
          else {
            th = targetTopologyHelper;
          }

          // cleanup the helper instance and configure its properties
          th.cleanup();
          th.setGraph(navigatorGraphTree);
          th.setRequestParameters(((PBasedRequest)operation).getObjectType(),
                                  (String)((PBasedRequest)operation).getObjectID());
          th.setTopologyRequestor(NavigatorViewEditorPanelHandler.this);
          th.putRequestConstraint("-2009", new Integer(1));

		  // if the tree contains real data, then assign it; otherwise assign the dummy tree
          if (navigatorGraphTree != null) {
            // A null result is not an error: the tree shows a "KFWn0019" dummy under the "GRAPH"
            // key, while the icon is set from "NAVIGATOR".
            navigatorGraphTree.putProperty("-1033", false);
            _navigatorTree.setModel(navigatorGraphTree);
          }
          else {
            _navigatorTree.setModel(PBasedTree.createDummyTree(bundle.getString("KFWn0019"), "GRAPH"));
            assignRootIcon((PBasedTree)_navigatorTree.getModel(), "NAVIGATOR");
          }
        }
        UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);

        // offer to create a view when there is nothing editable yet
        if (targetViews.getItemCount() == 0 && !doEditableViewsExist()) {
          Runnable runnable = new Runnable() {
            public void run() {
              if (promptToCreateNewView()) {
                createNewView();
              }
            }
          };
          SwingUtilities.invokeLater(runnable);
        }
      }

      public void operationFailed(candle.fw.model.Operation operation) {
        UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
      }

      public void operationStatus(candle.fw.model.Operation operation) {}
    };

    getNavigatorViewTopology(viewDescription, observer);
  }

  /**
   * Looks for the first cloned description whose "-1020" and "-1022" both match the element.
   * Returns null for a null element or when no entry matches, for example after the element's name
   * has drifted from the stored one.
   */
  private PBased getViewDescription (NavigatorViewElement navViewElement) {
    PBased viewDesc = null;

    if (navViewElement != null) {
      PropertySet ps = new PropertySet();
      ps.putProperty("-1020", navViewElement.viewId);
      ps.putProperty("-1022", navViewElement.viewName);
      viewDesc = (PBased)assignedViewList.findFirst(ps);
	}
    return (viewDesc);
  }


  /**
   * Unlike getViewDescription, this matches on the "-1020" id alone and returns the first matching
   * position, or -1. Example: ids [x, y] and an element with id y give 1. Callers use it on both
   * the clone and the user's real list, whose positions can differ.
   */
  private int getViewDescriptionIndex (NavigatorViewElement navViewElement, Sequence sequence) {
    int matchId = -1;
    int i;

    for(i = 0; i < sequence.size(); i++)
      if (((PBased)sequence.at(i)).getProperty("-1020").equals(navViewElement.viewId)) break;
    if (i < sequence.size()) {
      matchId = i;
    }
    return (matchId);
  }


  /**
   * Unlike the target-box filter, which keeps a view whose "-1036" flag is missing, this counts
   * only views whose flag is explicitly TRUE.
   */
  private boolean doEditableViewsExist () {
    Boolean isEditable;
    boolean editable = false;

    for (Enumeration e = assignedViewList.elements(); e.hasMoreElements();) {
      isEditable = (Boolean)((PBased)e.nextElement()).getProperty("-1036");
      if (isEditable != null && isEditable.booleanValue()) {
        editable = true;
        break;
      }
    }
    return (editable);
  }


  /**
   * The target box is filtered against the source selection first, and the source box is then
   * filtered against the target's final selection, which the first step may have changed.
   */
  private void syncViewLists() {
    NavigatorViewElement syncElement = null;
    NavigatorViewElement tempElement = null;

    syncElement = (NavigatorViewElement)sourceViews.getSelectedItem();
    syncViewList(targetViews, syncElement, true, targetNavTree);
    tempElement = (NavigatorViewElement)targetViews.getSelectedItem();
    syncViewList(sourceViews, tempElement, false, sourceNavTree);
  }


  /**
   * The listener is detached so that rebuilding and reselecting do not fire NavigatorViewListener.
   * The box is rebuilt from the full clone, so a view dropped earlier comes back, and then navView
   * is removed. The old selection is kept if it is still present; otherwise item 0 is selected and
   * loaded into navigatorTree, unless that is null. Returns that fallback element, or null when
   * the selection survived. Example: box [A, B, C] on B with navView B becomes [A, C], selects and
   * loads A, and returns A.
   */
  private NavigatorViewElement syncViewList(JComboBox viewBox, NavigatorViewElement navView,
			      boolean noNonStatefulViews, TreeAdapter navigatorTree) {
    NavigatorViewElement element = null;
    NavigatorViewElement selectedElement = null;
    int index = 0;
    PBased viewDesc = null;

    // rebuild the box without the view selected in the other box
    viewBox.removeItemListener(navViewListener);
    selectedElement = (NavigatorViewElement)viewBox.getSelectedItem();
    index = -1;
    // A null navView leaves the box untouched and returns null.
    if (navView != null) {
      populateViewBox(viewBox, assignedViewList, noNonStatefulViews);
      if (viewBox.getItemCount() > 0) {
        int i = -1;
        if ((i = getItemIndex(viewBox, navView)) > -1)
          viewBox.removeItemAt(i);
      }

      index = getItemIndex(viewBox, selectedElement);
      if (viewBox.getItemCount() > 0) {
        if (index > -1)
          viewBox.setSelectedIndex(index);
        else {
          viewBox.setSelectedIndex(0);
          element = (NavigatorViewElement)viewBox.getItemAt(0);
          viewDesc = getViewDescription(element);
          if (navigatorTree != null)
            populateNavigatorView(viewDesc, navigatorTree);
        }
      }
    }
    viewBox.addItemListener(navViewListener);
    return (element);
  }

  /**
   * Uses NavigatorViewElement's own equals, so both id and name must match. Returns -1 for an
   * empty box, a null element or no match.
   */
  private int getItemIndex(JComboBox viewBox, NavigatorViewElement navView) {
    int i;
    int index = -1;
    int itemCount;

    if (((itemCount = viewBox.getItemCount()) > 0) && (navView != null))
      for (i=0; i < itemCount; i++) {
        if (((NavigatorViewElement)viewBox.getItemAt(i)).equals(navView)) {
          index = i;
          break;
		}
      }
    return (index);
  }

  /**
   * The root node must be a MutablePBased; the icon loaded for the key is stored on it under
   * "-3007".
   */
  private void assignRootIcon(PBasedTree navigatorTree, String resourceKey) {
    ImageIcon navigatorIcon = new ImageIcon(ResImage.getImage(resourceKey));
    ((MutablePBased)navigatorTree.getRootNode()).putProperty("-3007", navigatorIcon);
  }


  /**
   * Target-only actions work on the target tree and box. RELOAD and VIEW_PROPERTIES decide between
   * the panes from the name of the clicked button's parent container.
   */
  public void actionPerformed(ActionAdapterEvent event) {
    TreeAdapter _navigatorTree = null;
    JComboBox _viewBox = null;
    Container container = null;
    NavigatorViewElement element = null;
    boolean isSourceView = false;

    switch (event.getAction()) {

      case Action.RELOAD:
        container = ((ActionAdapter)event.getSource()).getComponent().getParent();
        if (container.getName().equals(TargetToolbarPanelId)) {
          _viewBox = targetViews;
          _navigatorTree = targetNavTree;
          isSourceView = false;
	    }
        else {
          _viewBox = sourceViews;
          _navigatorTree = sourceNavTree;
          isSourceView = true;
        }
        // Nothing is reloaded when the box is empty or the selection has no matching description.
        if (_viewBox.getItemCount() > 0) {
          element = (NavigatorViewElement)_viewBox.getSelectedItem();
          PBased viewDesc = getViewDescription((NavigatorViewElement)_viewBox.getSelectedItem());
          if (viewDesc != null)
            populateNavigatorView(viewDesc, _navigatorTree);
        }
        break;

      case Action.VIEW_PROPERTIES:
        container = ((ActionAdapter)event.getSource()).getComponent().getParent();
        if (container.getName().equals(TargetToolbarPanelId)) {
          _viewBox = targetViews;
          isSourceView = false;
		}
        else {
          _viewBox = sourceViews;
          isSourceView = true;
        }
        if (_viewBox.getItemCount() > 0) {
          element = (NavigatorViewElement)(_viewBox.getSelectedItem());
          // The cloned description is passed in and edited in place when the dialog is confirmed,
          // so the clone takes the new name and description directly. Only the target pane updates
          // its element's displayed name and repaints the box.
          PBased viewProp = getNavigatorViewProperties((MutablePBased)getViewDescription(element), isSourceView);
          if (viewProp != null) {
            if (!isSourceView) {
              if (!element.viewName.equals(viewProp.getProperty("-1022"))) {
                element.viewName = (String)viewProp.getProperty("-1022");
                _viewBox.repaint();
			  }
	        }
            // As with removal, a view with no navigator or no live context there also has its name
            // and description written to the user's real assigned list.
            if ((dialog.navigator==null) || !dialog.navigator.isContextAvailable(element.viewId)) {
              Array assignedViews = UserManager.getCurrentUser().getAssignedViews();
              int indx =
              getViewDescriptionIndex(element, assignedViews);
              MutablePBased av = (MutablePBased)assignedViews.at(indx);
              if (av != null) {
                av.putProperty("-1022", viewProp.getProperty("-1022"));
                av.putProperty("-1023", viewProp.getProperty("-1023"));
              }
            }
          }
        }
        break;

      // The selected node itself is passed as the item to edit, so a confirmed dialog writes its
      // label, description and types straight onto that tree node. The returned value is ignored,
      // and no server request is made.
      case Action.ITEM_PROPERTIES:
        _navigatorTree = targetNavTree;
        JTree tree = (JTree)_navigatorTree.getComponent();
        if (tree.getSelectionCount() > 0) {
          TreePath tp = tree.getSelectionPath();
          if (tp != null) {
            getNavigatorItemProperties((MutablePBased)tp.getLastPathComponent(), 
                                        getViewDescription((NavigatorViewElement)targetViews.getSelectedItem()));
          }
        }
        break;

      // Clears the modified flag before the create dialog opens.
      case Action.CREATE_VIEW:
        if (viewHasBeenModified)
          viewHasBeenModified = false;
        createNewView();
        break;

      case Action.REMOVE_VIEW:
        element = (NavigatorViewElement)targetViews.getSelectedItem();
        int viewIndex = targetViews.getSelectedIndex();
        // Removal goes ahead only after the user confirms with the view's display name. removeView
        // reports request failures through its own observer, while the box and the clone are
        // updated at once without waiting for the server.
        if ((element != null) && promptToRemoveNavigatorObject(element.toString(), bundle.getString("KFWc0507"))) {
          try {
            // remove the view from the view list too
            removeView(getViewDescription(element));
            targetViews.removeItemAt(viewIndex);
            int indx;
            if ((indx = getViewDescriptionIndex(element, assignedViewList)) > -1)
              assignedViewList.remove(indx);
            // When there is no navigator or it has no live context for the view, the user's real
            // assigned list is changed directly as well as the clone.
            if ((dialog.navigator == null) || !dialog.navigator.isContextAvailable(element.viewId)) {
              Array assignedViews = UserManager.getCurrentUser().getAssignedViews();
              int i =
              getViewDescriptionIndex(element, assignedViews);
              Object obj = assignedViews.at(i);
	          if (obj != null) {
	            assignedViews.remove(obj, 1);
	          }
            }
            // The selection moves to the previous entry. Example: removing index 2 selects index
            // 1, while removing index 0 installs the "KFWn0019" dummy target tree.
            viewIndex--;
            if (viewIndex >= 0)
              targetViews.setSelectedIndex(viewIndex);
            else {
              targetNavTree.setModel(PBasedTree.createDummyTree(bundle.getString("KFWn0019"), "NAVIGATOR"));
              assignRootIcon((PBasedTree)targetNavTree.getModel(), "NAVIGATOR");
		    }
          }
          catch (FailedOperationException foe) {
            postOperationFailure(foe);
          }
        }
        break;

      // The new child goes under the single selected node in the target tree.
      case Action.ADD_CHILD_ITEM:
        _navigatorTree = targetNavTree;
        JTree jTree = (JTree)_navigatorTree.getComponent();
        if (jTree.getSelectionCount() > 0) {
          TreePath tp = jTree.getSelectionPath();
          if (tp != null) {
            addItem(getViewDescription((NavigatorViewElement)targetViews.getSelectedItem()),
                    (PBasedTree)targetNavTree.getModel(),
                    (PBased)tp.getLastPathComponent(), targetNavTree);
          }
        }
        break;

      case Action.REMOVE_ITEM:
        _navigatorTree = targetNavTree;
        JTree adaptedJTree = (JTree)_navigatorTree.getComponent();
        if (adaptedJTree.getSelectionCount() > 0) {
          TreePath tp = adaptedJTree.getSelectionPath();
          if (tp != null) {
            PBased item = (PBased)tp.getLastPathComponent();
            PBased parent = null;
            // The parent is the previous path element, or null for a one-element path;
            // removeNavigatorViewItem then leaves out the "ATTACH" constraint.
            if (tp.getPathCount() > 1) 
              parent = (PBased)tp.getParentPath().getLastPathComponent();
            PBasedTree targetTree = (PBasedTree)targetNavTree.getModel();
            // A selected root is not removed as an item: the event is marked with REMOVE_VIEW
            // under "-11000" and passed back through actionPerformed.
            if (targetTree.isRootNode(item)) {
              // loop around and remove the view instead
              event.putProperty("-11000", new Integer(Action.REMOVE_VIEW));
              actionPerformed(event);
            }
            else {
              if (promptToRemoveNavigatorObject((String)item.getProperty("-1022"), bundle.getString("KFWc0508"))) {
                removeItem(getViewDescription((NavigatorViewElement)targetViews.getSelectedItem()),
                           item, parent);
              }
            }
          }
        }
        break;

      default:
        break;
    }
  }

  // *****************************************************************************************
  //                       CollapseExpandEventListener Interface Implementation
  // ***************************************************************************************** 

  public void hasCollapsed(CollapseExpandEvent collapseEvent) {}


  public void willCollapse(CollapseExpandEvent collapseEvent) {}

  /**
   * Records which adapter is expanding, a snapshot of its expanded objects and the path being
   * opened, which topologyUpdateComplete uses later. When the target is not a TreePath, the path
   * stays null and no helper is asked to expand.
   */
  public void willExpand(CollapseExpandEvent expandEvent) {
    Object target = expandEvent.getTarget();
    treeBeingExpanded = (TreeAdapter)expandEvent.getAdapter();
    expandedObjects = treeBeingExpanded.getExpandedObjects();
    treePathBeingExpanded = null;

    if (target instanceof TreePath ) {
      treePathBeingExpanded = (TreePath)target;
      Object lastPathObj = treePathBeingExpanded.getLastPathComponent();
      if (lastPathObj instanceof PBased) {
        PBased pBased = (PBased)lastPathObj;
        // The adapter's "-1022" name must be present, since equals is called on it; it picks the
        // source or target helper.
        String treeName = (String)((PBased)expandEvent.getAdapter()).getProperty("-1022");
        if (treeName.equals(NavigatorViewEditorPanelHandler.SourceTreeName)) 
          sourceTopologyHelper.expandNode(pBased);
        else 
          targetTopologyHelper.expandNode(pBased);
      }
    }
  }

  public void hasExpanded(CollapseExpandEvent expandEvent) {}

  /**
   * The node to expand further is the parent of the target path. Unlike willExpand, this method
   * does not reset expandedObjects or treePathBeingExpanded, and the helper call is deferred to
   * the event thread.
   */
  public void moreSelected(CollapseExpandEvent moreEvent) {
    Object target = moreEvent.getTarget();
    Object _lastPathObj = ((TreePath)target).getParentPath().getLastPathComponent();
    if (_lastPathObj instanceof PBased) {
      treeBeingExpanded = (TreeAdapter)moreEvent.getAdapter();
      SwingUtilities.invokeLater
        (new Runnable() {
           public void run() {
             String treeName = (String)treeBeingExpanded.getProperty("-1022");
             if (treeName.equals(NavigatorViewEditorPanelHandler.SourceTreeName)) 
               sourceTopologyHelper.expandNode((PBased)_lastPathObj);
             else 
               targetTopologyHelper.expandNode((PBased)_lastPathObj);
           }
         });
    }
  }

  // *****************************************************************************************
  //                       PartialTopologyRequestor Interface Implementation
  // ***************************************************************************************** 

  public void topologyRequestComplete(PBasedTree result) {}

  public void addNodeReference(PBased node) {}

  public void removeNodeReference(PBased node) {}

  /**
   * The busy cursor set here is cleared by topologyRequestFailed or topologyUpdateComplete.
   */
  public void preTopologyRequest(PBasedRequest request) {
    UIFeedbackMgr.setForegroundBusy(cPanel, true, true, false);
  }

  public void topologyRequestFailed(Exception e, boolean showErrorMsg) {
    UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
  }


  /**
   * treeBeingExpanded must already be set, since it picks the helper whose graph becomes the new
   * model; the result argument is not used. This handler is detached while the saved objects and
   * path are re-expanded, so those expansions do not call willExpand again.
   */
  public void topologyUpdateComplete(PBasedTree result) {
    Object[] treePathArray = null;
    PartialTopologyHelper tth = null;
    if (treeBeingExpanded.getProperty("-1022").equals(SourceTreeName)) 
      tth = sourceTopologyHelper;
    else 
      tth = targetTopologyHelper;

    PBasedGraph graph = tth.getGraph();
    treeBeingExpanded.setModel(graph);
    treeBeingExpanded.removeCollapseExpandEventListener(this);

    if (treePathBeingExpanded != null) {
      PBasedTree tree = (PBasedTree)treeBeingExpanded.getModel();
      int treePathCount = treePathBeingExpanded.getPathCount();
      treePathArray = new Object[treePathCount];
      for (int i = 0; i < treePathCount; ++i) {
        // Each recorded path component is mapped to its node in the new model; one not found
        // leaves a null slot, and any exception from building or expanding that path is ignored.
        Object nodeObj = tree.getNode(treePathBeingExpanded.getPathComponent(i));
        if (nodeObj != null)
          treePathArray[i] = nodeObj;
      }
    }

    if (expandedObjects != null) {
      // The expanded-object snapshot is used once, then cleared and dropped, so a later update
      // without a new willExpand restores nothing from it.
      treeBeingExpanded.expandObjects(expandedObjects);
      expandedObjects.clear();
      expandedObjects = null;
    }

    if (treePathArray != null) {
      try {
        // thwart NPEs
        JTree jtree = (JTree)treeBeingExpanded.getComponent();
        if (jtree !=null)
          jtree.expandPath(new TreePath(treePathArray));
      }
      catch (Exception e) {
      }
    }
   treeBeingExpanded.addCollapseExpandEventListener(this);
    UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
  }

  /**
   * Both getNodeReference overloads ask the helper of treeBeingExpanded, so they need that field
   * set, as willExpand, moreSelected and attachBranch do.
   */
  public PBased getNodeReference(PBased node) {
    if (treeBeingExpanded.getProperty("-1022").equals(SourceTreeName)) 
      return sourceTopologyHelper.getNodeReference(node);
    else 
      return targetTopologyHelper.getNodeReference(node);
  }

  public PBased getNodeReference(String id) {
    if (treeBeingExpanded.getProperty("-1022").equals(SourceTreeName)) 
      return sourceTopologyHelper.getNodeReference(id);
    else 
      return targetTopologyHelper.getNodeReference(id);
  }

  // *****************************************************************************************
  //                                 Server Request Methods
  // ***************************************************************************************** 
  
  private static void getNavigatorViewTopology(final PBased viewDesc, 
                                               OperationObserver observer) {
    // Operation 0 reads the view named by "-1020". If the navigator has a view definition with a
    // "-5004" filter, that filter is added as a "NODE" constraint. Any exception is reported to the
    // observer as a failure.

    PBasedRequest request = null;

    try {
      // viewName holds the view's "-1020" id, which serves both as the request's object id and as
      // the key passed to locateNavigatorViewDef.
      final String viewName = (String)viewDesc.getProperty("-1020");
      request = RequestFactory.makeRequest("TOPOLOGY", 
                                           0, 
                                           (String)viewDesc.getProperty("-5003"), 
                                           viewName);
      PropertySet ps = new PropertySet();
      ps.putProperty("-1049", 2);
      ps.putProperty("-2009", new Integer(1));

      // ask the navigator if there is a view def for this view; if so, check to see if
      // there is a filter applied and if so use the property for this filter when doing the
      // topology queries

      PBased viewDef = (PBased)Navigator.locateNavigatorViewDef(viewName);
      if (viewDef != null) {
        String filterName = (String)viewDef.getProperty("-5004");
		if (filterName != null) {
		  ps.putProperty("NODE", filterName);
		  ps.putProperty("-1055", true);
        }
      }

      request.putConstraints(ps);
      // The result comes back through the observer rather than as a return value.
      request.execute(observer, 1);
    }
    catch (Exception e) {
      observer.operationFailed(request);
    }
  }

  /**
   * Operation 10 with an empty id; the object carries the new view's name, description and "-1036"
   * flag. Any exception while building or starting the request becomes a FailedOperationException
   * with the "CREATE_TOPOLOGY" text, without the cause. Later failures reach the observer.
   */
  private static void createNavigatorViewTopology(final PBased viewDesc, 
                                                  OperationObserver observer) 
                                         throws FailedOperationException {
    PBasedRequest request = null;

    try {
      request = 
		RequestFactory.makeRequest("TOPOLOGY", 
                                   10, 
                                   (String)viewDesc.getProperty("-5003"), 
                                   "");
      PropertySet ps = new PropertySet();
      ps.putProperty("-1022", viewDesc.getProperty("-1022"));
      ps.putProperty("-1023", viewDesc.getProperty("-1023"));
      ps.putProperty("-1036", viewDesc.getProperty("-1036"));
      request.setObject(ps);
      request.putConstraint("-2031", CREATE_TOPOLOGY.first);
      request.execute(observer, 1);
    }
    catch (Exception e) {
      throw (new FailedOperationException(CREATE_TOPOLOGY.second.toString()));
    }
  }

  /**
   * Operation 2 on the view's "-1020" id with code 2; setup errors are rethrown with the
   * "REMOVE_TOPOLOGY" text.
   */
  private static void removeNavigatorViewTopology(PBased viewDesc, 
                                                  OperationObserver observer) 
                                         throws FailedOperationException {
    PBasedRequest request = null;

    try {
      request = RequestFactory.makeRequest("TOPOLOGY", 
                                           2, 
                                           (String)viewDesc.getProperty("-5003"), 
                                           viewDesc.getProperty("-1020"));
      request.putConstraint("-2031", REMOVE_TOPOLOGY.first);
      request.execute(observer, 1);
    }
    catch (Exception e) {
      throw (new FailedOperationException(REMOVE_TOPOLOGY.second.toString()));
    }
  }


  /**
   * Two requests run back to back, each result read as soon as execute() returns; attachBranch
   * calls this from its event-thread runnable. The first sends code 7 with the source tree id
   * under "-5001", the drop node under "-5006" and the dragged node under "-5007". Only the first
   * failure keeps its cause, so its "-2102" detail can be shown.
   */
  private static PBased attachTopologyBranch (PBased toNode, PBased fromNode,
                                              PBased viewDesc, PBased sourceTree)
                                              throws FailedOperationException {

    PBased graphNode = null;
    PBasedTree topologyBranchTree = null;
    PBasedRequest graphRequest;

    try {
      graphRequest = 
		RequestFactory.makeRequest("TOPOLOGY", 1, (String)viewDesc.getProperty("-5003"), viewDesc.getProperty("-1020"));

      graphRequest.putConstraint("-2031", ATTACH_BRANCH.first);
      graphRequest.putConstraint("-5001", sourceTree.getProperty("-1020"));
      graphRequest.putConstraint("-5006", toNode.getProperty("-1020"));
      graphRequest.putConstraint("-5007", fromNode.getProperty("-1020"));
      graphRequest.execute();
    }
    catch(Exception e) {
      throw (new FailedOperationException(ATTACH_BRANCH.second.toString(), e));
    }

    // read back the branch below the node it was attached to
    try {
      graphRequest = 
		RequestFactory.makeRequest("TOPOLOGY", 0, (String)viewDesc.getProperty("-5003"), viewDesc.getProperty("-1020"));
      // The read-back is scoped to the drop node, and its root, or null when there is no result,
      // is what attachBranch swaps into the target tree.
      graphRequest.putConstraint("NODE", toNode.getProperty("-1020"));
      graphRequest.putConstraint("-1055", new Boolean(true));
      graphRequest.putConstraint("-1049", new Integer(1));
      graphRequest.putConstraint("-2009", new Integer(1));
      graphRequest.execute();
      topologyBranchTree = (PBasedTree)graphRequest.getResult();
      if (topologyBranchTree != null) {
        graphNode = (PBased)topologyBranchTree.getRootNode();
      }
    }
    catch(Exception e) {
      throw (new FailedOperationException(ATTACH_BRANCH.second.toString()));
    }
	return (graphNode);
  }

  /**
   * Operation 10 on the view with code 3 and the parent's id under "-5006". The "-17005" types are
   * sent only when the item properties contain them.
   */
  private static void addNavigatorViewItem (PBased viewDesc, PBased itemProps, PBased parentItem, 
                                            OperationObserver observer) throws FailedOperationException {
    PBasedRequest request = null;

    try {
      request = RequestFactory.makeRequest("TOPOLOGY", 
                                           10, 
                                           (String)viewDesc.getProperty("-5003"), 
                                           viewDesc.getProperty("-1020"));
      PropertySet ps = new PropertySet();
      ps.putProperty("-1022", itemProps.getProperty("-1022"));
      ps.putProperty("-1023", itemProps.getProperty("-1023"));
      if (itemProps.containsProperty("-17005"))
        ps.putProperty("-17005", itemProps.getProperty("-17005"));
      request.setObject(ps);
      request.putConstraint("-2031", ADD_NODE.first);
      request.putConstraint("-5006", parentItem.getProperty("-1020"));
      request.execute(observer, 1);
    }
    catch (Exception e) {
      throw (new FailedOperationException(ADD_NODE.second.toString()));
    }
  }

  private static void removeNavigatorViewItem(PBased viewDesc, PBased itemToRemove,
                                              PBased attachNode, OperationObserver observer) throws FailedOperationException {
    PBasedRequest request = null;

    try {
      request = RequestFactory.makeRequest("TOPOLOGY", 
                                           2, 
                                           (String)viewDesc.getProperty("-5003"), 
                                           viewDesc.getProperty("-1020"));
      request.putConstraint("-2031", REMOVE_NODE.first);
      request.putConstraint("NODE", itemToRemove.getProperty("-1020"));
      // A top-level item has no parent to pass, so "ATTACH" is left out.
      if (attachNode != null) 
        request.putConstraint("ATTACH", attachNode.getProperty("-1020"));
      request.execute(observer, 1);
    }
    catch (Exception e) {
      throw (new FailedOperationException(REMOVE_NODE.second.toString()));
    }
  }


  // *****************************************************************************************
  //                                   Operation Methods
  // ***************************************************************************************** 

  private void createNewView() {


    // A cancelled or failed properties dialog returns null, and nothing else happens. The busy
    // cursor is set only once a description exists, and each outcome below clears it.
    final PBased viewDescription = getNavigatorViewProperties(null, false);
    if (viewDescription != null) {
      UIFeedbackMgr.setForegroundBusy(cPanel, true, true, false);

      OperationObserver observer = new OperationObserver() {
        public void operationCanceled(candle.fw.model.Operation operation) {
          UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
        }

        public void operationCompleted(candle.fw.model.Operation operation) {
          PBasedTree navDefTree = (PBasedTree)((PBasedRequest)operation).getResult();
          if (navDefTree != null) {
            // create a default navigator view profile for this user and assign it to the user

            navDefTree.putProperty("-1033", false);
            PropertySet ps = new PropertySet();
            ps.putProperty("-1020", navDefTree.getProperty("-1020"));
            // Missing values fall back to defaults. Example: a returned tree with "-1020" of V7
            // and no "-1022" gets the name V7, with "STATEFUL", an empty description and editable
            // TRUE. "-5004" is taken from the root node's id.
            ps.putProperty("-1022", navDefTree.getProperty("-1022", ps.getProperty("-1020")));
            ps.putProperty("-5003", navDefTree.getProperty("-5003", "STATEFUL"));
            ps.putProperty("-1023", navDefTree.getProperty("-1023", ""));
            ps.putProperty("-1036", 
                           navDefTree.getProperty("-1036", new Boolean(true)));
            ps.putProperty("-5004", 
                           ((PBased)navDefTree.getRootNode()).getProperty("-1020"));
            // The entry is added to the clone and to the user's real list, then the user is saved;
            // the boolean result of putUser is not acted on.
            assignedViewList.add(ps);
            UserManager.getCurrentUser().getAssignedViews().add(ps);
            if (!UserManager.putUser(UserManager.getCurrentUser())) {}

            viewHasBeenModified = true;

            Runnable runnable = new Runnable() {
              public void run() {
                // The listener is off while the target box is rebuilt and its last item selected,
                // so the explicit load below is the only one. syncViewLists then filters both
                // boxes.
                targetViews.removeItemListener(navViewListener);
                populateViewBox(targetViews, assignedViewList, true);
                // The new entry was appended, so when it passes the target filter it is the last box
                // item; the tree shows the view the box selects.
                targetViews.setSelectedIndex(targetViews.getItemCount()-1);
                if (targetViews.getItemCount() > 0)
                  populateNavigatorView(getViewDescription((NavigatorViewElement)targetViews.getSelectedItem()), targetNavTree);
                targetViews.addItemListener(navViewListener);
                syncViewLists();
                UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
              }
            };
            SwingUtilities.invokeLater(runnable);
          }
        }

        public void operationFailed(candle.fw.model.Operation operation) {
          UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
          Exception exception = ((PBasedRequest)operation).getRequestException();
          boolean needToPostGeneric = true;

          // check for the -21001 error
          if (exception != null && exception instanceof RequestException) {
            MutablePBased propSet = ((RequestException)exception).getProperties();
            if (propSet != null) {
              // The error code is compared as a string, so any Number type holding -21001 selects
              // the "KFWc0511a" message.
              Number errorCode = (Number)propSet.getProperty("-2101a");
              if (errorCode != null) {
                if (errorCode.toString().equals("-21001")) {
                  postOperationFailure(bundle.getString("KFWc0511a"));
                  needToPostGeneric = false;
                }
              }
            }
          }
          // fall through
          if (needToPostGeneric) {
            // A RequestException is wrapped so postOperationFailure can add its "-2102" detail;
            // anything else gets the plain "CREATE_TOPOLOGY" text.
            if (exception == null || 
                !(exception instanceof RequestException))
              postOperationFailure((String)CREATE_TOPOLOGY.second);
            else
              postOperationFailure(new FailedOperationException((String)CREATE_TOPOLOGY.second, exception));
          }

        }

        public void operationStatus(candle.fw.model.Operation operation) {}
      };

      try {
        createNavigatorViewTopology(viewDescription, observer);
      }
      catch (FailedOperationException foe) {
        UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
        postOperationFailure(foe);
      }
    }
  }


  /**
   * This method does not set the busy cursor, though every callback except operationStatus clears
   * it; only a failure posts a message.
   */
  private void removeView(PBased viewDesc) {

    OperationObserver observer = new OperationObserver() {
      public void operationCanceled(candle.fw.model.Operation operation) {
        UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
      }
      public void operationCompleted(candle.fw.model.Operation operation) {
        UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
      }
      public void operationFailed(candle.fw.model.Operation operation) {
        UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
        postOperationFailure((String)REMOVE_TOPOLOGY.second);
      }
      public void operationStatus(candle.fw.model.Operation operation) {}
    };

    try {
      removeNavigatorViewTopology(viewDesc, observer);
    }
    catch (FailedOperationException foe) {
      UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
      postOperationFailure(foe);
    }
  }


  /**
   * A cancelled item dialog returns null, and nothing is sent. On success the local model is
   * patched rather than reloaded. Any missing piece of the reply goes to operationFailed, which
   * clears the cursor and shows the "ADD_NODE" message.
   */
  private void addItem(final PBased viewDescription, final PBasedTree _targetTree,
                       PBased parentItem, TreeAdapter targetAdapter) {
    PBased itemProperties;

    // get the properties for this new item node
    itemProperties = getNavigatorItemProperties(null, viewDescription);
    if (itemProperties != null) {
      UIFeedbackMgr.setForegroundBusy(cPanel, true, true, false);
      final TreeAdapter _targetAdapter = targetAdapter;
      final MutablePBased _parentItem = (MutablePBased)parentItem;
      final PBased _itemProperties = itemProperties;

      OperationObserver observer = new OperationObserver() {
        public void operationCanceled(candle.fw.model.Operation operation) {
          UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
        }
        public void operationCompleted(candle.fw.model.Operation operation) {
          PBasedTree navTree = (PBasedTree)((PBasedRequest)operation).getResult();
          if (navTree != null) {

            viewHasBeenModified = true;
            PropertySet ps = new PropertySet(1);
            ps.putProperty("-1020", _parentItem.getProperty("-1020"));
            PBased returnedParent = null;
            returnedParent = (PBased)navTree.findFirstNode(ps);
            if (returnedParent != null) {
              // The parent's "-1048" value is copied from the reply onto the local node.
              if (returnedParent.containsProperty("-1048")) {
                _parentItem.putProperty("-1048", returnedParent.getProperty("-1048"));
              }
              // The reply's first child of the returned parent is taken as the new item.
              Object newTreeNode = navTree.childNodeAt(returnedParent, 0);
              if (newTreeNode != null) {
                Array pathList = captureExpandedBranchPaths(_targetAdapter);
                final TreePath parentPath = new TreePath(_targetTree.getPathForNode(_parentItem));
                int hadChildCount = 0;
                // The child count is read before the edge is added; zero means the parent was a
                // leaf, so the new path must be expanded and scrolled into view explicitly.
                hadChildCount = _targetTree.childNodeCount(_parentItem);
                // The listener stays detached until the runnable has restored expansions, so
                // adding the edge and re-expanding do not start topology requests.
                _targetAdapter.removeCollapseExpandEventListener(NavigatorViewEditorPanelHandler.this);
                _targetTree.addEdge(_parentItem, newTreeNode, null);
                final int originalChildCount = hadChildCount;
                final Object childItem = newTreeNode;
                final Array expandedPaths = pathList;
                SwingUtilities.invokeLater
                  (new Runnable() {
                     public void run() {
                       JTree jTree = (JTree)_targetAdapter.getComponent();
                       TreePath newPath = new TreePath(_targetTree.getPathForNode(childItem));
                       if (originalChildCount == 0)
                         expandedPaths.add(newPath.getPath());
                       restoreExpandedBranchPaths(_targetAdapter, expandedPaths, false);
                       if (originalChildCount == 0)
                         jTree.scrollPathToVisible(newPath);
                       // The parent, not the new child, ends up selected, so the add and remove
                       // actions stay enabled on it.
                       jTree.setSelectionPath(parentPath);
                       _targetAdapter.addCollapseExpandEventListener(NavigatorViewEditorPanelHandler.this);
                       UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
                     }
                   });
              }
			  else
                operationFailed(operation);
            }
			else {
              operationFailed(operation);
	        }
          }
		  else {
            operationFailed(operation);
		  }
        }

        public void operationFailed(candle.fw.model.Operation operation) {
          UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
          postOperationFailure((String)ADD_NODE.second);
        }

        public void operationStatus(candle.fw.model.Operation operation) {}

      };

      try {
        addNavigatorViewItem(viewDescription, itemProperties, parentItem, observer);
      }
      catch (FailedOperationException foe) {
        UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
        postOperationFailure(foe);
      }
    }
  }


  /**
   * On completion only the local target model changes: the edge from the parent is dropped, and
   * the node is removed only when no other parent edge remains. Example: a node under two parents
   * keeps its place under the other one. With no parent, the node is removed outright.
   */
  private void removeItem(PBased viewDescription, final PBased _itemBeingRemoved, 
                          final PBased _parent) {
    final PBased itemBeingRemoved = _itemBeingRemoved;
    final MutablePBased parent = (MutablePBased)_parent;

    UIFeedbackMgr.setForegroundBusy(cPanel, true, true, false);

    OperationObserver observer = new OperationObserver() {
      public void operationCanceled(candle.fw.model.Operation operation) {
        UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
      }

      public void operationCompleted(candle.fw.model.Operation operation) {
    	  
         NavigatorViewEditorPanelHandler.this.viewHasBeenModified = true;
         PBasedTree navModel = (PBasedTree)targetNavTree.getModel();
         Array pathList = NavigatorViewEditorPanelHandler.this.captureExpandedBranchPaths(targetNavTree);
      
         targetNavTree.removeCollapseExpandEventListener(NavigatorViewEditorPanelHandler.this);
         if ((parent) != null) {
    	  navModel.removeAllEdges(parent, itemBeingRemoved);
    	  if (parent.containsProperty("-1048")) {
    	    // The parent's "-1048" value must be an Integer; it is decremented but not below zero,
    	    // so 1 becomes 0 and 0 stays 0.
    	    int nodeCount = ((Integer)parent.getProperty("-1048")).intValue();
    	    if (--nodeCount >= 0)
    	      parent.putProperty("-1048", nodeCount);
    	    else
    	      parent.putProperty("-1048", 0);
	      }
    	  if (navModel.parentNodeCount(itemBeingRemoved) == 0)
    	    navModel.removeNode(itemBeingRemoved, true);
    	}
    	else {
    	  navModel.removeNode(itemBeingRemoved, true);
    	}
    	final Array targetPaths = pathList;
    	SwingUtilities.invokeLater
      	(new Runnable() {
           public void run() {
        	 restoreExpandedBranchPaths(targetNavTree, targetPaths, false);
        	targetNavTree.addCollapseExpandEventListener(NavigatorViewEditorPanelHandler.this);
        	UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
           }
         });
      }

      public void operationFailed(candle.fw.model.Operation operation) {
        UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
        postOperationFailure((String)REMOVE_NODE.second);
      }

      public void operationStatus(candle.fw.model.Operation operation) {}

    };

    try {
      removeNavigatorViewItem(viewDescription, itemBeingRemoved, parent, observer);
    }
    catch (FailedOperationException foe) {
      UIFeedbackMgr.setForegroundBusy(cPanel, false, true, false);
      postOperationFailure(foe);
    }
  }

  // *****************************************************************************************
  //                                  Dialog Methods
  // ***************************************************************************************** 


  private boolean promptToCreateNewView() {
    // Beeps, then shows a modal yes/no prompt. Only YES returns true; NO or closing the dialog
    // returns false.
    Toolkit.getDefaultToolkit().beep();
    return (JOptionPane.showOptionDialog(WindowAdapter.getFrame(cPanel),
      bundle.getString("KFWc0512"),
      bundle.getString("KFWc0513"),  JOptionPane.YES_NO_OPTION,
      JOptionPane.QUESTION_MESSAGE, null, null, null) == JOptionPane.YES_OPTION);
  }

  /**
   * "KFWc0514" is filled with the object's name and kind, and "KFWc0515", used as the title, with
   * the kind alone.
   */
  private boolean promptToRemoveNavigatorObject(String childName, String objectBeingRemoved) {
    String mainMessage = MessageFormat.format(bundle.getString("KFWc0514"), 
                                              new String[] {childName, objectBeingRemoved});
    String dialogMsg = MessageFormat.format(bundle.getString("KFWc0515"), 
                                            new String[] {objectBeingRemoved});
    Toolkit.getDefaultToolkit().beep();
    return (JOptionPane.showOptionDialog(WindowAdapter.getFrame(cPanel),
      mainMessage,
      dialogMsg,  JOptionPane.YES_NO_OPTION,
      JOptionPane.QUESTION_MESSAGE, null, null, null) == JOptionPane.YES_OPTION) ;
  }

  // *****************************************************************************************
  //                               Error Handling Methods
  // ***************************************************************************************** 

  private void postOperationFailure(FailedOperationException foe) {
    // Only a RequestException with error code -108 contributes its "-2102" text as a second line.
    // Otherwise the second line is empty.
    String message = foe.getMessage();

    // see if there is extra error detail to be posted

    String pane = "";
    Exception exc = foe.getOriginatingException();
    if (exc != null && exc instanceof RequestException) {
      RequestException re = (RequestException)exc;
      if (re.getErrorCode() == -108) {
        String errorDetail = (String)re.getProperties().getProperty("-2102");
        if (errorDetail != null) 
          pane = errorDetail;
      }
    }
    // Shows the message with that second line as the extra text.
    postOperationFailure(message, pane);
  }


  private void postOperationFailure(String message) {
    postOperationFailure(message, "");
  }


  /**
   * The message is wrapped in the "KFWq1004" pattern, with the extra text on a second line. On the
   * event thread it is shown at once; from any other thread it is queued there.
   */
  private void postOperationFailure(final String message, final String extraText) {
    final String action = MessageFormat.format(bundle.getString("KFWq1004"), new String[] {message});

    if (SwingUtilities.isEventDispatchThread()) {
      Toolkit.getDefaultToolkit().beep();
      JOptionPane.showMessageDialog(WindowAdapter.getFrame(cPanel), action + "\n" + extraText, 
                                    bundle.getString("KFWa0001"), 
                                    JOptionPane.ERROR_MESSAGE);
    }
    else {
      SwingUtilities.invokeLater
        (new Runnable() {
           public void run() {
             Toolkit.getDefaultToolkit().beep();
             JOptionPane.showMessageDialog(WindowAdapter.getFrame(cPanel), action + "\n" + extraText, 
                                           bundle.getString("KFWa0001"), 
                                           JOptionPane.ERROR_MESSAGE);
           }
         });
    }
  }

  /**
   * A null argument means a new view and uses the "KFWz0104" title; otherwise "KFWz0103" is used,
   * and the given object is edited in place. On confirm, the description is trimmed, or set to
   * empty when null, and "-1036" is flipped: TRUE becomes FALSE, FALSE becomes TRUE, and a missing
   * value becomes TRUE. A cancel returns null and reports any exception the dialog recorded.
   */
  private PBased getNavigatorViewProperties (MutablePBased _viewProp, boolean isSourceView) {
    MutablePBased viewProp = null;
	Boolean isEditable = null;
    String dlgTitle = null;

    if (_viewProp == null) {
      dlgTitle = MessageFormat.format(bundle.getString("KFWz0104"), 
                                      new String[] {bundle.getString("KFWc0507")});
    }
    else {
      dlgTitle = MessageFormat.format(bundle.getString("KFWz0103"), 
                                      new String[] {bundle.getString("KFWc0507")});
    }

    NavigatorViewPropertiesDialog dlg = 
		new NavigatorViewPropertiesDialog(WindowAdapter.getFrame(cPanel), dlgTitle, _viewProp, isSourceView);
    dlg.run();

    if (!dlg.wasDialogCanceled()) {
      String label = (String)dlg.getData("-1022");
      String descr = (String)dlg.getData("-1023");
      if (descr != null) 
        descr = descr.trim();
      else 
        descr = "";

      // the dialog value is inverted before it is stored
      isEditable = (Boolean)dlg.getData("-1036");
      if (isEditable != null) {
        isEditable = (isEditable.booleanValue()) ? new Boolean(false) : new Boolean(true);
      }
      else 
        isEditable = new Boolean(true);

      // _viewProp == null means a new view is being created - so create the viewProp
      if (_viewProp == null) 
        viewProp = new PropertySet();
      else 
        viewProp = _viewProp;

      // all new views are stateful
      viewProp.putProperty("-1022", label);
      // "-5003" is overwritten with "STATEFUL" for an edited view as well as a new one.
      viewProp.putProperty("-5003", "STATEFUL");
      viewProp.putProperty("-1023", descr);
      viewProp.putProperty("-1036", isEditable);
    }
    else {
      Exception e = dlg.getException();
      if (e != null) {
		if (e instanceof FailedOperationException) {
          postOperationFailure((FailedOperationException)e);
        }
		else {
          postOperationFailure((String)UPDATE_TOPOLOGY.second);
		}
      }
    }
    // end is called on both the confirm and the cancel path.
    dlg.end();
    return(viewProp);
  }

  /**
   * Same title rule and in-place editing as for view properties. The "ASSIGNED_LIST" pairs become
   * a string array of their first values under "-17005"; example: two pairs give an array of two
   * type names. An empty list leaves an existing item's old "-17005" unchanged. A cancel returns
   * null.
   */
  private PBased getNavigatorItemProperties (MutablePBased _itemProp, PBased viewDescription) {
    MutablePBased itemProp = null;
    String dlgTitle = null;

    if (_itemProp == null) {
      dlgTitle = MessageFormat.format(bundle.getString("KFWz0104"), 
                                      new String[] {bundle.getString("KFWc0508")});
    }
    else {
      dlgTitle = MessageFormat.format(bundle.getString("KFWz0103"), 
                                      new String[] {bundle.getString("KFWc0508")});
    }
    NavigatorItemPropertiesDialog dlg = new NavigatorItemPropertiesDialog(WindowAdapter.getFrame(cPanel), dlgTitle, _itemProp, viewDescription);
    dlg.run();

    if (!dlg.wasDialogCanceled()) {
      String label = (String)dlg.getData("-1022");
      String descr = (String)dlg.getData("-1023");
      if (descr != null) 
        descr = descr.trim();
      else 
        descr = "";
      String ofTypes[] = null;
      Array typesArray = (Array)dlg.getData("ASSIGNED_LIST");
      if (typesArray != null) {
        if (typesArray != null && typesArray.size() > 0) {
          ofTypes = new String[typesArray.size()];
          for (int i = 0; i < ofTypes.length; ++i) {
			  ofTypes[i] = (String)((Pair)typesArray.at(i)).first;
          }
		}
      }
      if (_itemProp == null) 
        itemProp = new PropertySet();
      else 
        itemProp = _itemProp;
      itemProp.putProperty("-1022", label);
      itemProp.putProperty("-1023", descr);
      if (ofTypes != null && ofTypes.length > 0) 
        itemProp.putProperty("-17005", ofTypes);
    }
    dlg.end();
    return(itemProp);
  }

  /**
   * Returns the adapter's own list of expanded objects; restoreExpandedBranchPaths maps it back
   * onto whatever model is current.
   */
  private Array captureExpandedBranchPaths(TreeAdapter navigatorTree) {

    // build a list of arrays of object paths for the trees which are expanded
    return (navigatorTree.getExpandedObjects());
  }

  /**
   * Does nothing for a null or empty list. A fresh TreeModelAdapter over the current model is set
   * on the JTree before the saved paths are mapped and expanded, so structural changes made since
   * the capture are reflected. Callers that detach the listener themselves pass false.
   */
  private void restoreExpandedBranchPaths(TreeAdapter navigatorTree, Array pathsList, 
                                          boolean removeListeners) {
    // restore any expanded paths
    if (pathsList == null || pathsList.size() == 0) return;
    if (removeListeners) {
      navigatorTree.removeCollapseExpandEventListener(this);
    }
    JTree jTree = (JTree)navigatorTree.getComponent();
    PBasedTree navModel = (PBasedTree)navigatorTree.getModel();
    jTree.setModel(new TreeModelAdapter(navModel));
    Array convertedList = navigatorTree.mapPathsToModel(pathsList);
    if (convertedList != null && convertedList.size() > 0) {
      for (int i = 0; i < convertedList.size(); ++i ) 
        jTree.expandPath(new TreePath((Object[])convertedList.at(i)));
    }
    if (removeListeners) {
      navigatorTree.addCollapseExpandEventListener(this);
    }
  }


  /**
   * Combo-box entry; toString supplies the displayed name. viewName is changed in place when a
   * target view is renamed.
   */
  private class NavigatorViewElement {

    String viewId;
    String viewName;

    NavigatorViewElement(String viewId, String viewName) {
      this.viewId = viewId;
      this.viewName = viewName;
    }

    public String toString() {
      return(viewName);
    }

    /**
     * Overloads equals rather than overriding equals(Object), so it applies only where the
     * argument's static type is NavigatorViewElement, as in getItemIndex; matching needs both id
     * and name.
     */
    public boolean equals(NavigatorViewElement element) {
		boolean equal = false;
	
      if (element != null && element.viewId.equals(this.viewId) && element.viewName.equals(this.viewName)) {
        equal = true;
      }
      return (equal);
    }
  } // end NavigatorViewElement

  private class NavigatorViewListener implements ItemListener {

    /**
     * Only SELECTED events count; the DESELECTED event from the same change is ignored. The
     * selected view's description is read now, and the rest is queued on the event thread.
     */
    public void itemStateChanged(ItemEvent event) {
      final JComboBox _source;
      TreeAdapter tree;

      if (event.getStateChange() == ItemEvent.SELECTED) {
        _source = (JComboBox)event.getSource();
        final TreeAdapter _treeToPopulate;
        boolean isChangeOfSourceView = false;
        if (_source == cPanel.getComponent(SourceViewsId)) {
          isChangeOfSourceView = true;
          tree = sourceNavTree;
		}
        else {
          isChangeOfSourceView = false;
          tree = targetNavTree;
        }
        _treeToPopulate = tree;
        final boolean _isChangeOfSourceView = isChangeOfSourceView;
        final PBased _itemDescription = getViewDescription((NavigatorViewElement)_source.getItemAt(_source.getSelectedIndex()));

        // resync the view lists and load the selected view later on the event thread
        SwingUtilities.invokeLater
          (new Runnable() {
           
             public void run() {

               NavigatorViewElement navViewElement = 
               new NavigatorViewElement((String)_itemDescription.getProperty("-1020"), 
                                        (String)_itemDescription.getProperty("-1022"));
               NavigatorViewElement selectedView = null;

               if (_isChangeOfSourceView) {
                 // The chosen view is first removed from the other box. A target change also
                 // clears the modified flag. The chosen view is then loaded into its own tree.
                 selectedView = syncViewList(targetViews, navViewElement, true, targetNavTree);
               }
               else {

                 if (viewHasBeenModified)
                   viewHasBeenModified = false;
                 selectedView = syncViewList(sourceViews, navViewElement, false, sourceNavTree);
               }

               populateNavigatorView(_itemDescription, _treeToPopulate);

               if (selectedView != null) {
                 if (_isChangeOfSourceView) {
                   // When the other box had to switch to a new view, this box is filtered against
                   // that view with no tree reload. Example: picking B in the source while the
                   // target shows B rebuilds the target without B, loads its first item A, and
                   // then removes A from the source box.
                   syncViewList(sourceViews, selectedView, false, null);
			     }
                 else {
                   syncViewList(targetViews, selectedView, true, null);
			     }
               }
             }
           });
      }
    }
  } // end NavigatorViewListener


  /**
   * Serves as both the source and the target adapter, but the popup is built against the owner's
   * target tree; the source tree's popup is turned off in afterPanelBuilt.
   */
  static private class EditorTreeAdapter extends TreeAdapter {

    NavigatorViewEditorPanelHandler owner;

    public EditorTreeAdapter(NavigatorViewEditorPanelHandler handler, CNPAppContext context) {
      super(context);
      owner = handler;
    }

    protected void buildPopup(MenuDefinition menu, ActionDispatcher dispatcher,
                              AdapterInputEvent event) {
      TreeAdapter navigatorTree = null;
      navigatorTree = owner.targetNavTree;

      JTree tree = (JTree)navigatorTree.getComponent();

      TreePath tp =  getPathUnderMouse(((MouseEvent)event.getEvent()).getX(), 
                                       ((MouseEvent)event.getEvent()).getY());
      if (tp != null) {
        // The row under the mouse becomes the only selection, so the popup actions apply to it; a
        // click that hits no row adds no menu items.
        tree.clearSelection();
        tree.setSelectionPath(tp);
        ActionAdapter a = new ActionAdapter(dispatcher, 
                                            Action.ADD_CHILD_ITEM, 
                                            owner.bundle.getString("KFWc0504"), 
                                            new ImageIcon(owner.bundle.getImage("KFWe053")));
        menu.addAction(Action.ADD_CHILD_ITEM);
        dispatcher.addAction(a);
        a = new ActionAdapter(dispatcher, 
                              Action.REMOVE_ITEM, 
                              owner.bundle.getString("KFWc0505"), 
                              new ImageIcon(owner.bundle.getImage("KFWe054")));
        menu.addAction(Action.REMOVE_ITEM);
        dispatcher.addAction(a);
        menu.addSeparator();
        a = new ActionAdapter(dispatcher, 
                              NavigatorViewEditorPanelHandler.Action.ITEM_PROPERTIES, 
                              owner.bundle.getString("PROPERTIES_TEXT"), 
                              new ImageIcon(owner.bundle.getImage("PROPERTIES")));
        menu.addAction(NavigatorViewEditorPanelHandler.Action.ITEM_PROPERTIES);
        dispatcher.addAction(a);
      }
    }
    public void actionPerformed(ActionAdapterEvent event) {
      // Popup actions, including ITEM_PROPERTIES, reach the handler's switch through this forward.
      owner.actionPerformed(event);
    }
  } //end EditorTreeAdapter


  /**
   * Action ids given to ActionAdapter and matched in actionPerformed; each must be distinct so the
   * switch reaches the right branch.
   */
  public interface Action {
	  
    int RELOAD = 1500;
    int VIEW_PROPERTIES = 1505;
    int ITEM_PROPERTIES = 1510;
    int CREATE_VIEW = 1520;
    int REMOVE_VIEW = 1530;
    int ADD_CHILD_ITEM = 1540;
    int REMOVE_ITEM = 1550;
  }
}
