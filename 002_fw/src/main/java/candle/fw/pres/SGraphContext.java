package candle.fw.pres;

import candle.fw.model.AbstractEvent;
import candle.fw.model.Attribute;
import candle.fw.model.EventHandler;
import candle.fw.model.EventObserver;
import candle.fw.model.EventSelectListener;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MappedEvent;
import candle.fw.model.ModelEvent;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.ObjectFactory;
import candle.fw.model.OperationException;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedContainer;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.RequestNotSupportedException;
import candle.fw.model.SystemStateMgr;
import candle.fw.model.TopologyChangeEvent;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.AugmentedImageIcon;
import candle.kjr.swing.AugmentedObject;
import candle.kjr.trace.Unit;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.Container;
import com.objectspace.jgl.HashSet;
import com.objectspace.jgl.InputIterator;
import com.objectspace.jgl.OrderedMap;
import com.objectspace.jgl.OrderedMapIterator;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.SList;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.UnaryPredicate;
import com.objectspace.jgl.algorithms.Finding;
import com.objectspace.jgl.predicates.EqualTo;
import com.objectspace.jgl.predicates.GreaterNumber;
import com.objectspace.jgl.predicates.LessCollator;

import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Graph context that maintains the event state of the nodes of a partial
 * topology and keeps its adapters in step with topology changes.
 */
public class SGraphContext extends Context implements EventSelectListener,
      CollapseExpandEventListener, KfwIds, AdapterRefreshListener,
      ActionAdapterListener {
   private transient EventObserver defaultObserver = null;
   private transient EventHandler defaultHandler = null;
   private transient ActionAdapter applyAction = null;
   private transient int eventQueueDepth = 0;
   private transient Bundle bundle = KfwBundle.getBundle();
   private transient boolean fillInTopology = true;
   /**
    * contextLock guards the event maps and the shared comparator. A clone shares this lock.
    */
   transient Object contextLock = new Object();
   /**
    * treeLock serializes topology expansion and the updates that follow it.
    */
   transient Object treeLock = new Object();
   private transient boolean dummyModel = false;
   transient PartialTopologyHelper topologyHelper = null;
   private transient SGraphTopologyRequestor topologyRequestor = null;
   /**
    * These three fields hold the expansion state captured before a topology request. They are
    * cleared once the adapters are refreshed.
    */
   transient TreePath treePathBeingExpanded = null;
   transient PresentationAdapter adapterBeingExpanded = null;
   transient Array expandedObjects = null;
   private transient boolean contextSwitchInProgress = false;
   /**
    * These strings are stored as glyph data and read back by augmentNode.
    */
   private static final String ACK_ID = "Ack";
   private static final String ACK_EXP = "AckExpired";
   private static final String ACK_RES = "AckResurfaced";
   private static Array adapterRefreshListeners = null;
   static Unit unit = null;
   static Unit unit2 = null;

   static {
      // comparator is one shared predicate for every context. Each search sets its compare event,
      // runs, and then resets it to null, so two searches must never overlap. Each search holds
      // the comparator's own lock while it runs, so contexts and clones do not overlap either.
      comparator = new MappedEventPredicate();
      sorter = new LessCollator();
   } //End of static init block

   //javadoc inherited.
   public SGraphContext() {
      super();
      init();
   } //End of method

   /**
    * Constructs an SGraphContext for the specified context group.
    * 
    * @param		parent	the context group
    */
   public SGraphContext(ContextGroup parent) {
      super(parent);
      init();
   } //End of method

   /**
    * Constructs an SGraphContext for the specified context group, and
    * assigns the specified adapter.
    * 
    * @param		parent	the context group
    * @param     adapter  the specified adapter
    */
   public SGraphContext(ContextGroup parent, Adapter adapter) {
      super(parent, adapter);
      init();
   } //End of method

   /**
    * Performs various initialize tasks.
    */
   private void init() {
      // The listener list is static, so every SGraphContext in the process shares it. A refresh
      // through it reaches all registered contexts, not only this one. cleanup sets it back to
      // null when it empties, and the next init recreates it.
      if (adapterRefreshListeners == null) {
         adapterRefreshListeners = new Array();
      } //End of if
      adapterRefreshListeners.add(this);
      addSystemListener();
   } //End of method

   /**
    * Sets the context switch flag.
    *
    * @param    flag  the context switch flag
    */
   public void setContextSwitchInProgress(boolean flag) {
      this.contextSwitchInProgress = flag;
   } //End of method

   /**
    * Returns the context switch flag.
    *
    * @return  the context switch flag
    */
   public boolean isContextSwitchInProgress() {
      return (contextSwitchInProgress);
   } //End of method

   /**
    * Initializes the context to be constructed from a complete object representation. 
    * 
    * @param		objReq	valid request and completed results
    * @param		depth		the depth that results were specified
    */
   public void restoreModel(PBasedRequest objReq, int depth) {
      //Flag that a context switch is in progress.
      setContextSwitchInProgress(true);
      //Restart the event feeds.
      if (eventRequestList != null) {
         // Each feed is stopped and restarted with accumulation on, so events that arrive during
         // the restore are held until drainEventQueues.
         Enumeration enm = eventRequestList.elements();
         PBased reqObj = null;
         while (enm.hasMoreElements()) {
            reqObj = (PBased) enm.nextElement();
            stopEventFeed(reqObj);
            startEventFeed(reqObj, true);
         } //End of while
      } //End of if

      super.restoreModel(objReq, 0);
      if (getModel() == null) {
         //Model could not be restored.  Bulid dummy model.
         buildUnavailableTree();
      } else {
         // The old node lookup is dropped, not cleared (a clone may share it), but adapters stay
         // attached to the context.
         if (nodeSet != null) {
            //This is a restored model.  Remove old context
            //(Adapters are not removed)
            nodeSet = null;
         } //End of if

         // nodeSet maps any node that is equal to a model node back to the instance held in the
         // tree.
         nodeSet = buildHashSet((PBasedContainer) getModel(), new EqualTo());
         PBasedModel reqModel = (PBasedModel) getModelRequest();
         // The -2002 and -2003 values are the same pair that startEventFeed reads as model type
         // and model id.
         topologyHelper = new PartialTopologyHelper((PBasedGraph) getModel(), (String) reqModel
               .getProperty("-2002"), (String) reqModel
               .getProperty("-2003"), null);
         topologyRequestor = new SGraphTopologyRequestor(this);
         topologyHelper.setTopologyRequestor(topologyRequestor);
         Enumeration enm;
         PresentationAdapter myAdapter;
         Adapter myTestAdapter;

         // A depth of -1 updates only the button. eventQueueDepth is left unchanged and there is
         // no beep.
         enableAdapterRefresh(false, -1);
         enm = getAdapters();
         while (enm.hasMoreElements()) {
            myTestAdapter = (Adapter) enm.nextElement();
            myTestAdapter.addEventSelectListener(this);
            if (myTestAdapter instanceof PresentationAdapter) {
               myAdapter = (PresentationAdapter) myTestAdapter;
               // A null mouseListener shows that the component listeners are not yet registered,
               // so they are registered only once.
               if ((myAdapter).mouseListener == null) {
                  (myAdapter).registerComponentListeners();
               } //End of if
               //If the adapter supports the more selected operation it 
               //is registered to receive the collapse / expand event
               //of the "more" link from its own adapter.
               if ((myAdapter.isNavigator()) &&
                     (myAdapter instanceof CollapseExpandEventNotifier)) {
                  ((CollapseExpandEventNotifier) myAdapter)
                        .addCollapseExpandEventListener(this);
               } //End of if
            } //End of if
         } //End of while

         if (eventRequestList != null) {
            enm = eventRequestList.elements();
            PBasedModel curModel = (PBasedModel) getModel();
            // The events accumulated during the restore are dispatched, then removed from the
            // model so they are not dispatched again.
            PBased eventTree = (PBased) curModel.getProperty("-1029");
            if (eventTree != null) {
               dispatchAccumulatedEvents(eventTree);
               curModel.removeProperty("-1029");
               drainEventQueues();
            } //End of if
         } //End of if
      } //End of if else
   } //End of method

   /**
    * Builds unavailable tree model.
    *
    * @return  the tree model
    */
   private synchronized PBasedTree buildUnavailableTree() {
      String hostName = null;
      PBasedTree tree;

      //Create empty tree.
      hostName = bundle.getString("KFWn0019");
      tree = PBasedTree.createDummyTree(hostName, "GRAPH");

      //Set the context model.
      setModel(tree);
      //Remove existing list if any.
      if (nodeSet != null) {
         nodeSet = null;
      } //End of if
      nodeSet = buildHashSet((PBasedContainer) getModel(), new EqualTo());

      return (tree);
   } //End of method

   /**
    * Processes the initial event state, on a separate thread when called
    * from the event dispatch thread.
    */
   public void modelRestoreComplete() {
      // Off the event thread, the initial state is processed inline. On the event thread, a new
      // thread is used because the processing may sleep and runs a blocking request.
      if (SwingUtilities.isEventDispatchThread()) {
         InitialStateThread initThread = new InitialStateThread(this,
               this);
         initThread.start();
      } else {
         processInitialEventState(true);
      } //End of if else
   } //End of method

   /**
    * Register to receive system availability changes.
    */
   private void addSystemListener() {
      try {
         SGraphContext context = this;
         SystemStateMgr.getManager();
         SystemStateMgr.addStateListener(new SystemStateListener(this, context),
               new UnaryPredicate() {
                  public boolean execute(Object obj) {
                     // Only PBasedEvents whose -15030 value is "-902" reach the listener.
                     String eventType = (String) ((PBasedEvent) obj)
                           .getProperty("-15030");
                     if ((eventType != null) &&
                           (eventType.equals("-902"))) {
                        return (true);
                     } //End of if
                     return (false);
                  } //End of method
               });
      } catch (Exception e) {
      } //End of try
   } //End of method

   /**
    * Perform tasks related to change in server availability
    * 
    * @param     serverAvail true if the server is available
    * @param     showError   flag controlling the rebuild of the tree or the refresh
    * 
    */
   final void serverAvailabilityHandler(boolean serverAvail, boolean showError) {
      // When the server is lost, the helper is dropped and every feed is stopped. The tree is
      // rebuilt on the event thread only when showError is set.
      if (!serverAvail) {
         //Use dummy object model.
         dummyModel = true;

         if (topologyHelper != null) {
            topologyHelper.cleanup();
            topologyHelper = null;
         } //End of if

         if (showError) {
            if (!SwingUtilities.isEventDispatchThread()) {
               SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                     buildUnavailableTree();
                  } //End of method
               });
            } else {
               buildUnavailableTree();
            } //End of if else
         } //End of if

         try {
            if (eventRequestList != null) {
               Enumeration enm = eventRequestList.elements();
               PBased reqObj = null;

               while (enm.hasMoreElements()) {
                  reqObj = (PBased) enm.nextElement();
                  stopEventFeed(reqObj);
               } //End of while
            } //End of if

            drainEventQueues();
         } catch (Exception e) {
         } //End of try
      } else {
         // refresh with dummyModel still set activates the adapter again.
         if (showError) {
            refresh();
         } //End of if
      } //End of if else
   } //End of method

   /**
    * Adapter that was waiting for model to be realized
    * 
    * @param		theAdapter	the realized adapter
    */
   public void adapterActivated(Adapter theAdapter) {
      // While the server stays unavailable, the dummy tree is rebuilt and dummyModel keeps its
      // value. refresh checks that flag afterwards.
      if (!SystemStateMgr.isServerAvailable()) {
         buildUnavailableTree();
      } else {
         //Reset the flag indicating that the Dummy model is active.
         dummyModel = false;
      } //End of if else
      //Notify that the context has been realized.
      voteContextRealized(theAdapter);
   } //End of method

   //javadoc inherited.
   public Sequence getCurrentEventState() {
      Sequence seq = null;
      synchronized (contextLock) {
         //Acquire root node of model.
         PBased rootNode = (PBased) ((PBasedTree) getModel()).getRootNode();
         OrderedMap treeEvents = (OrderedMap) rootNode.getProperty("-1029");
         // Null is returned when there are no events, never an empty sequence. The lists are
         // flattened in the map's key order.
         if ((treeEvents != null) && (treeEvents.size() > 0)) {
            seq = new SList();
            OrderedMapIterator it = (OrderedMapIterator) treeEvents.start();
            while (it.hasMoreElements()) {
               Enumeration enm = ((SList) ((Pair) it.value()).second)
                     .elements();
               while (enm.hasMoreElements()) {
                  seq.add(enm.nextElement());
               } //End of while
               it.advance();
            } //End of while loop
         } //End of if
      } //End of synchronized
      return (seq);
   } //End of method

   //javadoc inherited.
   public Sequence getCurrentEventState(Object nodeRef) {
      Sequence seq = null;
      if (topologyHelper != null) {
         // The -2009 constraint is set to 2 only around this call. nodeRef must be a String.
         topologyHelper.putRequestConstraint("-2009",
               new Integer(2));
         PBasedTree subTree = topologyHelper.getNode(((String) nodeRef), false,
               null, false);
         topologyHelper.removeRequestConstraint("-2009");
         if (subTree != null) {
            PBased eventTree = (PBased) subTree.getProperty("-1029");
            if (eventTree != null) {
               seq = (Sequence) eventTree.getProperty("STATEEVENT");
            } //End of if
         } //End of if
      } //End of if
      return (seq);
   } //End of method

   /**
    * Process the initial queue state.
    * 
    * @param      delay    true to wait briefly before requesting the events
    */
   final void processInitialEventState(boolean delay) {
      if (eventRequestList != null) {
         PBasedRequest myRequest = (PBasedRequest) getModelRequest();
         Integer val = (Integer) myRequest
               .getConstraint("-2009");
         // This runs only when the request's -2009 constraint is 1. Failures are ignored, but the
         // queues are still drained.
         if ((val != null) && (val.intValue() == 1)) {
            if (delay) {
               try {
                  Thread.sleep(500);
               } catch (Exception ex) {
               } //End of try
            } //End of if
            PBasedRequest initReq = null;
            try {
               initReq = RequestFactory.makeRequest(
                     "TOPOLOGY", 0, myRequest.getObjectType(), myRequest
                           .getObjectID());
               //Set level to 2.
               initReq.putConstraint("-2009",
                     new Integer(2));
               //Chech to see if level has to be updated.
               val = (Integer) myRequest
                     .getConstraint("-1049");
               if (val != null) {
                  initReq
                        .putConstraint("-1049", val);
               } //End of if
               //Execute the request to retrieve events.
               initReq.execute();
               PBased rs = (PBased) initReq.getResult();
               Object treeEvents = rs.getProperty("-1029");
               dispatchAccumulatedEvents((PBased) treeEvents);
               getModel().removeProperty("-1029");
            } catch (Exception e) {
            } //End of try
            drainEventQueues();
         } //End of if
         // The navigator is reported as activated whenever there are event requests, even if no
         // initial events were fetched.
         notifyNavigatorActivated();
      } //End of if
   } //End of method

   /**
    * Dispatch any accumulated events.
    * 
    * @param    eventTree   the event tree
    */
   private void dispatchAccumulatedEvents(PBased eventTree) {
      if (eventTree != null) {
         Enumeration enm = eventRequestList.elements();
         Sequence extraItemSeq = null;
         PBasedRequest currReq = null;
         PBased reqObj = null;
         while (enm.hasMoreElements()) {
            reqObj = (PBased) enm.nextElement();
            // Descriptors whose -2010 request was never built are skipped. The event tree is keyed
            // by each request's object type.
            currReq = (PBasedRequest) reqObj.getProperty("-2010");
            if (currReq != null) {
               extraItemSeq = (Sequence) eventTree.getProperty(currReq  
                     .getObjectType());
               if ((extraItemSeq != null) && (extraItemSeq.size() > 0)) {
                  Enumeration exenm = extraItemSeq.elements();
                  MappedEvent extraEvent = null;
                  while (exenm.hasMoreElements()) {
                     extraEvent = (MappedEvent) exenm.nextElement();
                     synchronized (contextLock) {
                        //Dispatch event.
                        EventObserver evtob = (EventObserver) currReq
                              .getOperationObserver();
                        evtob.dispatchEvents(extraEvent.mapDataToTable());
                     } //End of synchronized
                  } //End of inner while
               } //End of if
            } //End of if
         } //End of outer while
      } //End of if
   } //End of method

   /**
    * Drain the event queues.
    */
   private void drainEventQueues() {
      Enumeration enm;
      PBased reqObj = null;
      PBasedRequest currReq = null;
      EventObserver evtob = null;
      if (eventRequestList != null) {
         enm = eventRequestList.elements();
         if (enm != null) {
            while (enm.hasMoreElements()) {
               reqObj = (PBased) enm.nextElement();
               currReq = (PBasedRequest) reqObj.getProperty("-2010");
               // Feeds whose -2016 flag is false or missing stop accumulating. Feeds with the flag
               // set keep accumulating.
               if ((currReq != null) && 
                     !((Boolean) reqObj.getProperty("-2016", new Boolean(false))).booleanValue()) {
                  evtob = (EventObserver) currReq.getOperationObserver();
                  evtob.accumulateEvents(false);
               } //End of if
            } //End of while
         } //End of if
      } //End of if
   } //End of method

   /**
    * Notify current workspace that navigator has been activated
    */
   private void notifyNavigatorActivated() {
      // The context switch flag is cleared even when no workspace switch is in progress.
      setContextSwitchInProgress(false);
      //Check to see if flag set.
      if (CNPClientMgr.isWorkspaceSwitchInProgress(getAppContext())) {
         //Notify model context has been realized.
         Navigator resNav = CNPClientMgr.getNavigator(getAppContext());
         if (resNav != null) {
            Workspace wsp = resNav.getCurrentWorkspace();
            if (wsp != null) {
               wsp.voteWorkspaceSwitchCompleted(resNav);
            } //End of inner if
         } //End of if
      } //End of if
   } //End of method

   //javadoc inherited.
   public MutablePBased getNode(PBasedModel model) {
      MutablePBased tree = null;
      Object eleObj = nodeSet.get(model);
      if ((eleObj != null) && (eleObj instanceof MutablePBased)) {
         tree = (MutablePBased) eleObj;
      } //End of if
      return (tree);
   } //End of method

   //javadoc inherited.
   public MutablePBased getNode(String id) {
      MutablePBased tree = null;
      // This requires a topology helper, which is null while the server is unavailable.
      PBased node = topologyHelper.getNodeReference(id);
      if ((node != null) && (node instanceof MutablePBased)) {
         tree = (MutablePBased) node;
      } //End of if
      return (tree);
   } //End of method

   /**
    * Returns the apply action associated with the context.
    * 
    * @return the apply action
    */
   public ActionAdapter getApplyAction() {
      return applyAction;
   }//End of method

   //javadoc inherited.
   public void actionPerformed(ActionAdapterEvent ev) {
      if (applyAction != null) {
         // The button stays disabled until a refresh enables it again. The expanded objects are
         // saved so the refresh can restore them.
         applyAction.setEnabled(false);
         adapterBeingExpanded = (PresentationAdapter) getAdapters()
               .nextElement();
         expandedObjects = adapterBeingExpanded.getExpandedObjects();
         final SGraphContext ctx = this;
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               ctx.refresh();
            } //End of method
         });
      } //End of if
   } //End of method

   //javadoc inherited.
   public Array getActions() {
      Array m_theActions = null;
      if (applyAction == null) {
         applyAction = new ActionAdapter(this, Action.REFRESH, "",
               new ImageIcon(bundle.getImage("KFWd044")), bundle
                     .getString("KFW0142"), bundle.getString("KFW0142"));
      } //End of if
      // The apply action is created once, always starts disabled, and is placed first among the
      // actions.
      applyAction.setEnabled(false);
      m_theActions = super.getActions();
      if (m_theActions == null) {
         m_theActions = new Array();
         m_theActions.add(applyAction);
      } else {
         m_theActions.pushFront(applyAction);
      } //End of if else
      return (m_theActions);
   } //End of method

   //javadoc inherited.
   protected void refresh() {
      Adapter candAdapter = (Adapter) getAdapters().nextElement();
      Component listAda = (Component) candAdapter.getComponent();

      if (dummyModel) {
         //Display wait cursor while adapter is activated.
         UIFeedbackMgr.setForegroundBusyCursor(null);
         UIFeedbackMgr.setForegroundBusy(listAda, true, true);
         adapterActivated(candAdapter);

         UIFeedbackMgr.setForegroundBusy(listAda, false, true);
         // The refresh action is reset only if the activation has cleared dummyModel.
         if (!dummyModel) {
            //Adapter activated, reset the refresh action.
            enableAdapterRefresh(false, 0);
         } //End of if
      } else {
         if (eventRequestList != null) {
            UIFeedbackMgr.setForegroundBusyCursor(null);
            UIFeedbackMgr.setForegroundBusy(listAda, true, true);
            PBased reqObj = null;
            PBasedRequest currReq = null;
            Enumeration enm = eventRequestList.elements();
            Boolean accumulate;
            while (enm.hasMoreElements()) {
               reqObj = (PBased) enm.nextElement();
               currReq = (PBasedRequest) reqObj.getProperty("-2010");
               accumulate = ((Boolean) reqObj.getProperty("-2016",
                     new Boolean(false)));
               try {
                  // Switching accumulation off and back on flushes the held events and then
                  // resumes accumulating.
                  if ((currReq != null) && 
                        accumulate.booleanValue()) {
                     ((EventObserver) currReq.getOperationObserver())
                           .accumulateEvents(false);
                     ((EventObserver) currReq.getOperationObserver())
                           .accumulateEvents(true);
                  } //End of if
               } catch (Exception e) {
               } //End of try-catch
            } //End of while
            UIFeedbackMgr.setForegroundBusy(listAda, false, true);
         } //End of if
      } //End of if else
   } //End of method

   /**
    * Return a boolean indicating whether model is augmented
    * 
    * @param       node        the node model
    * @param       severity    the event severity
    * @param       ackState    the ack state
    * 
    * @return  true if the node was updated.
    */
   protected boolean augmentNode(MutablePBased node, int severity, int ackState) {
      boolean updateNeeded = false;
      int curSeverity = -1;
      int curAckState = 0;

      // The existing glyphs are read back to recover the state last drawn. Number data gives the
      // severity, and the ACK strings give ack states 1 to 3. The glyph data written below must
      // keep this form or the comparison breaks.
      AugmentedObject obj = (AugmentedObject) node.getProperty("-1042");

      if (obj != null) {
         int entries = ((Array) obj.second).size();
         AugmentedImageIcon.Glyph g = null;
         Object data = null;
         for (int i = 0; i < entries; i++) {
            g = obj.glyphAt(i);
            if (g != null) {
               //Determine if this object is a glyph.
               data = g.getData();
               if (data != null) {
                  if (data instanceof Number) {
                     curSeverity = ((Number) data).intValue();
                  } else if (data instanceof String) {
                     if (((String) data).equals(ACK_ID)) {
                        curAckState = 1;
                     } else if (((String) data).equals(ACK_EXP)) {
                        curAckState = 2;
                     } else if (((String) data).equals(ACK_RES)) {
                        curAckState = 3;
                     } //End of inner if
                  } else {
                     data = null;
                     break;
                  } //End of if else 
               } //End of if
            } //End of if
         } //End of for
      } //End of if

      // This returns false only when both values match what is drawn. For example, with glyph data
      // Integer(5) and "Ack", a call with (5, 1) changes nothing, while (5, 0) redraws. A node
      // with no glyphs reads as severity -1 and ack 0.
      if ((curSeverity == severity) && (curAckState == ackState)) {
         //Nothing has changed.
         return (updateNeeded);
      } //End of if

      if (curSeverity != severity) {
         //Severity has changed reset node property.
         node.putProperty("-4275", new Integer(severity));
      } //End of if

      if (curAckState != ackState) {
         node.putProperty("-4275", new Integer(severity));
         node.putProperty("-16562", new Integer(ackState));
      } //End of if

      updateNeeded = true;
      // When there is no threshold for the severity, the glyph property is removed but true is
      // still returned.
      Threshold threshold = ThresholdMap.getThreshold(severity);
      if (threshold != null) {
         //Create icon representing threshold.
         AugmentedObject augObj = new AugmentedObject();
         AugmentedImageIcon.Glyph glyphObj = null;
         Image img = threshold.image();

         //Event nodes carry a severity glyph and an ack glyph.
         if (node.getProperty("-1021").equals("EVENT")) {
            if (img != null) {
               glyphObj = AugmentedImageIcon.createGlyph(img, 8, 11);
               //Store information about the glyph.
               Object glyphData = new Integer(severity);
               glyphObj.setData(glyphData);
               augObj.addGlyph(glyphObj);
            } //End of if

            //Determine if it is ack event.
            String ackIcon = "";
            String ackStr = "";
            int ackOffX = 0;
            int ackOffY = 0;
            switch (ackState) {
            case 1:
               ackIcon = "KFW0089";
               ackStr = ACK_ID;
               break;
            case 2:
               ackIcon = "KFW0089a";
               ackStr = ACK_EXP;
               ackOffX = 4;
               ackOffY = 13;
               break;
            case 3:
               ackIcon = "KFW0089b";
               ackStr = ACK_RES;
               ackOffX = 4;
               ackOffY = 13;
               break;
            default:
               // ackIcon default is set above.
               break;
            } //End of switch 

            if (ackStr.equals("") == false) {
               glyphObj = AugmentedImageIcon.createGlyph(bundle
                     .getImage(ackIcon), ackOffX, ackOffY);
               //Store information about the glyph.
               Object glyphData = ackStr;
               glyphObj.setData(glyphData);
               augObj.addGlyph(glyphObj);
            } //End of if
         } else {
            // On a node that is not an event, an ack state of 1 shows only the ack glyph, in place
            // of the threshold glyph.
            if (ackState == 1) {
               glyphObj = AugmentedImageIcon.createGlyph(bundle
                     .getImage("KFW0089"), 0, 0);
               //Store information about the glyph.
               Object glyphData = ACK_ID;
               glyphObj.setData(glyphData);
               augObj.addGlyph(glyphObj);
            } else {
               //Put threshold on node.
               if (img != null) {
                  glyphObj = AugmentedImageIcon.createGlyph(img, 8, 11);
                  //Store information about the glyph.
                  Object glyphData = new Integer(severity);
                  glyphObj.setData(glyphData);
                  augObj.addGlyph(glyphObj);
               } //End of inner if
            } //End of if else
         } //End of if

         //Determine if icon for node is to be updated.
         if (augObj.entries() > 0) {
            node.putProperty("-1042", augObj);
         } else {
            node.removeProperty("-1042");
         } //End of if else
      } else {
         //No threshold is displayed on node.
         node.removeProperty("-1042");
      } //End of if else

      return (updateNeeded);
   } //End of method

   //javadoc inherited.
   public void eventSelected(ModelEvent evt) {
      PBased targetMdl = evt.getModel();
      MappedEvent mappedEvent = null;
      try {
         mappedEvent = locateEventInNode(targetMdl, (PBasedEvent) evt);
      } catch (Exception e) {
         mappedEvent = null;
      } //End of try-catch
      if (mappedEvent != null) {
         eventSelected(targetMdl, mappedEvent);
      } //End of if
   } //End of method

   //javadoc inherited.
   public void eventSelected(PBased targetModel, MappedEvent rawEvent) {
      synchronized (contextLock) {
         if (rawEvent != null) {
            //See if event node exists.
            MutablePBased tmpNode = createEventNode(rawEvent);
            //Check for existence of representation for event. 
            MutablePBased evtNode = (MutablePBased) nodeSet.get(tmpNode);
            // An existing node is passed as both the skeleton and the node, so selectEventNode
            // only selects it. A missing node is fetched from the server on a separate thread,
            // using the temporary node as the placeholder.
            if (evtNode != null) {
               //Select the existing node.
               selectEventNode(targetModel, rawEvent, evtNode,
                     evtNode);
            } else {
               //Obtain node topology form server. Pass the dummy node.
               EventNodeThread tt = new EventNodeThread(this, this,
                     targetModel, rawEvent, tmpNode);
               tt.start();
            } //End of if
         } //End of if
      } //End of synchronized
   } //End of method

   /**
    * Select an event node.
    * 
    * @param    targetModel      targeted model
    * @param    rawEvent         the raw event
    * @param    skeletonNode     the skeleton node
    * @param    node             the node model
    */
   private void selectEventNode(PBased targetModel, MappedEvent rawEvent,
         MutablePBased skeletonNode, MutablePBased node) {
      // Insertion happens only when there is no skeleton. The order is: register in nodeSet, link
      // under the target, strip the dummy and more nodes, bump the child count, then add the
      // dummies back before seeding the event state.
      if ((skeletonNode == null) && (node != null)) {
         //Add node to set for later comparison.
         nodeSet.add(node);
         Object sortKey = node.getProperty("-1600");
         ((PBasedGraph) getModel()).addEdge(targetModel, node, null, new LessCollator(), null,
               sortKey);
         //Remove dummy nodes.
         PartialTopologyHelper.removeDummyNodes((PBasedTree) getModel());
         //Remove extra nodes.
         PartialTopologyHelper.removeMoreNodes((PBasedTree) getModel());
         //Increment count.
         updateCHILDCOUNT(targetModel, 1);
         //Equip each node with a corresponding sub-tree.
         PartialTopologyHelper.runNodesForDummies((PBasedTree) getModel());
         if (rawEvent != null) {
            //Seed node with event and calculate severity.
            seedEventNodeState(node, targetModel, rawEvent);
         } //End of if
      } //End of if
      //Update model, i.e. tree.
      PBasedModel tree = getModel();
      Enumeration enm = getAdapters();
      PresentationAdapter adaptorRef;
      while (enm.hasMoreElements()) {
         adaptorRef = (PresentationAdapter) enm.nextElement();
         //Record what is currently expanded.
         Array expList = adaptorRef.getExpandedObjects();
         //Check to see if the adapter has registered to receive the 
         //collapse/expand event notification. If the adapter is so registered
         //it is temporarliy deregistered.
         if (adaptorRef instanceof CollapseExpandEventNotifier) {
            ((CollapseExpandEventNotifier) adaptorRef)
                  .removeCollapseExpandEventListener(this);
         } //End of if

         adaptorRef.setModel(tree);
         adaptorRef.refreshFromModel();
         if (expList != null) {
            adaptorRef.expandObjects(expList);
            expList.clear();
            expList = null;
         } //End of if
         adaptorRef.selectObject(node, true);

         //Check to see if the adapter was originally registered to recieve
         //the collapse / expand event notification.  If it was, it is registered 
         //to receive the notification again.
         if (adaptorRef instanceof CollapseExpandEventNotifier) {
            ((CollapseExpandEventNotifier) adaptorRef)
                  .addCollapseExpandEventListener(this);
         } //End of if
      } //End of while
   } //End of method

   /**
    * Create new event node.
    * 
    * @param    targetModel      targeted model
    * @param    rawEvent         the raw event
    * @param    node             the node model
    */
   final void createNewEventNode(PBased targetModel, MappedEvent rawEvent,
         MutablePBased node) {
      //Populate node with data.
      OrderedMap refObj = (OrderedMap) targetModel.getProperty("-1029");
      MutablePBased newNode = populateEventNode(node, rawEvent, refObj);

      //Extract obj type and id of event source from PBasedTable.
      PBasedTable table = rawEvent.mapDataToTable();
      // When the event table has no rows, the new node is never inserted.
      if (table != null) {
         if (table.getRowCount() > 0) {
            //Expand branch, i.e. naviagate to objid node.
            String id = (String) table.getCell(0, 2);
            // The branch down to the event's source object is expanded first, so that the source
            // node is in nodeSet before the lookup. If the source node is still not found, the
            // passed targetModel is used as the parent.
            expandBranch(new String[] { id }, true);
            //Obtain the node of the event source.
            Object objIdName = table.getCell(0, 2);
            Object objIdType = table.getCell(0, 3);
            PBasedModel pointerToTargetObjNode = new PBasedModel(objIdName,
                  (String) objIdType);
            Object nodeObj = nodeSet.get(pointerToTargetObjNode);
            if ((nodeObj != null) && (nodeObj instanceof PBased)) {
               targetModel = (PBased) nodeObj;
            } //End of if

            selectEventNode(targetModel, rawEvent, null, newNode);
         } //End of if
      } //End of if
   } //End of method

   //javadoc inherited.
   public void expandSubtree(PBased atThisNode, PBased toThisDepth,
         PresentationAdapter adaptorObj, boolean repaintRequest) {
      synchronized (this.treeLock) {
         adapterBeingExpanded = adaptorObj;
         expandedObjects = adapterBeingExpanded.getExpandedObjects();
         //Use the topology helper to complete process.
         topologyHelper.expandNode(atThisNode, toThisDepth, repaintRequest);
      } //End of synchronized
   } //End of method

   //javadoc inherited.
   public void selectTargetedModel(PBased targetedModel) {
      PBased model = getModel();
      Boolean boolVal;
      if (model != null) {
         boolVal = (Boolean) model.getProperty("-1034");
         if ((boolVal == null) || (boolVal.booleanValue() == true)) {
            //Obtain reference to adapter.
            Enumeration adapters = getAdapters();
            PresentationAdapter thisAdapter;
            while (adapters.hasMoreElements()) {
               thisAdapter = (PresentationAdapter) adapters.nextElement();
               if (thisAdapter instanceof CollapseExpandEventNotifier) {
                  ((CollapseExpandEventNotifier) thisAdapter)
                        .removeCollapseExpandEventListener(this);
               } //End of if
               try {
                  //Select the originating object.
                  thisAdapter.selectObject(targetedModel, true);
               } catch (Exception e) {
               } //End of try-catch
               if (thisAdapter instanceof CollapseExpandEventNotifier) {
                  ((CollapseExpandEventNotifier) thisAdapter)
                        .addCollapseExpandEventListener(this);
               } //End of if
            } //End of while loop
         } //End of if      
      } //End of if
   } //End of method

   //javadoc inherited.
   public void expandNode(PBased nodeToExpand, boolean refresh) {
      synchronized (this.treeLock) {
         // With no adapter recorded, the first adapter is used, and the node is expanded to depth
         // 2.
         if (adapterBeingExpanded == null) {
            adapterBeingExpanded = (PresentationAdapter) getAdapters()
                  .nextElement();
         } //End of if
         expandedObjects = adapterBeingExpanded.getExpandedObjects();
         //Use topology helper to complete process.
         topologyHelper
               .expandNode(nodeToExpand, new Integer(2), refresh);
      } //End of synchronized
   } //End of method

   //javadoc inherited.
   public void expandBranch(PBased[] nodes, boolean repaint) {
      if (adapterBeingExpanded == null) {
         adapterBeingExpanded = (PresentationAdapter) getAdapters()
               .nextElement();
      } //End of if
      expandedObjects = adapterBeingExpanded.getExpandedObjects();
      topologyHelper.expandBranch(nodes, repaint);
   } //End of method

   //javadoc inherited.
   public void expandBranch(String[] nodes, boolean refresh) {
      if (topologyHelper != null) {
         if (adapterBeingExpanded == null) {
            adapterBeingExpanded = (PresentationAdapter) getAdapters()
                  .nextElement();
         } //End of if           
         expandedObjects = adapterBeingExpanded.getExpandedObjects();
         topologyHelper.expandBranch(nodes, refresh);
         PBasedTree tree = (PBasedTree) getModel();
         // The dummy and more nodes are stripped and the dummies are then added back, the same
         // order used after every topology change.
         PartialTopologyHelper.removeDummyNodes(tree);
         PartialTopologyHelper.removeMoreNodes(tree);
         PartialTopologyHelper.runNodesForDummies(tree);
      } //End of if         
   } //End of method

   //javadoc inherited.
   public void expandBranchesFromRoot(String[] nodes, boolean recursive,
         boolean refresh) {
      if (topologyHelper != null) {
         if (adapterBeingExpanded == null) {
            adapterBeingExpanded = (PresentationAdapter) getAdapters()
                  .nextElement();
         } //End of if
         expandedObjects = adapterBeingExpanded.getExpandedObjects();
         topologyHelper.expandBranchesFromRoot(nodes, recursive, refresh);
         PBasedTree tree = (PBasedTree) getModel();
         PartialTopologyHelper.removeDummyNodes(tree);
         PartialTopologyHelper.removeMoreNodes(tree);
         PartialTopologyHelper.runNodesForDummies(tree);
      } //End of if         
   } //End of method

   /**
    * Refreshes the adapters of this context from the current model.
    *
    * @param     theRoot the tree returned by the topology request.
    *
    * @param     adaptersInList the expanded paths to restore.
    *
    * @param     reloadAttributes true to dispatch the events carried by
    *             the tree.  False otherwise.
    */
   public void refreshAdapters(PBasedTree theRoot, Array adaptersInList,
         boolean reloadAttributes) {
      Enumeration adapters = getAdapters();
      PresentationAdapter thisAdapter;
      PBasedGraph graph = (PBasedGraph) getModel();
      while ((adapters != null) && (adapters.hasMoreElements())) {
         thisAdapter = (PresentationAdapter) adapters.nextElement();
         if (graph != null) {
            // When no expansion is in progress, only the first adapter, the navigator, gets the
            // new model. The loop then stops.
            if (adapterBeingExpanded == null) {
               //Obtain and expand only the first adapter,
               //i.e. navigator.
               //Update the model.
               thisAdapter.setModel(graph);
               //Update the look-up table.
               nodeSet = rebuildHashSet(nodeSet, graph);
               break;
            } else {
               //Refresh only the adapter being expanded.
               if (this.adapterBeingExpanded == thisAdapter) {
                  Object selObj = adapterBeingExpanded.getSelectedObject();

                  //Update the model.
                  thisAdapter.setModel(graph);
                  //Update the look-up table.
                  nodeSet = rebuildHashSet(nodeSet, graph);
                  //Disable collapse / expand event notification.
                  if (adapterBeingExpanded instanceof CollapseExpandEventNotifier) {
                     ((CollapseExpandEventNotifier) this.adapterBeingExpanded)
                           .removeCollapseExpandEventListener(this);
                  } //End of if

                  // The saved paths are mapped onto the new model because the node instances have
                  // changed. This branch requires the expanding adapter to be a TreeAdapter.
                  if ((adaptersInList != null)
                        && (adaptersInList.size() > 0)) {
                     Array list = ((TreeAdapter) adapterBeingExpanded)
                           .mapPathsToModel(adaptersInList);
                     if (list != null) {
                        try {
                           for (int i = 0; i < list.size(); i++) {
                              ((JTree) thisAdapter.getComponent())
                                    .expandPath(new TreePath((Object[]) list
                                          .at(i)));
                           } //End of for
                        } catch (Exception e) {
                        } //End of try-catch
                     } //End of if
                  } //End of if

                  if ((theRoot != null) && (treePathBeingExpanded != null)) {
                     //Map the nodes to the model directly.
                     Object[] path = treePathBeingExpanded.getPath();
                     path = ((TreeAdapter) adapterBeingExpanded)
                           .mapPathToModel(path);
                     if (path != null) {
                        try {
                           ((JTree) thisAdapter.getComponent())
                                 .expandPath(new TreePath(path));
                        } catch (Exception e) {
                        } //End of try-catch
                     } //End of if
                  } //End of if

                  // The old selection is looked up in nodeSet so that the adapter selects the new
                  // instance equal to it.
                  if ((selObj != null) && (selObj instanceof PBased)) {
                     Object nodeObj = nodeSet.get(selObj);
                     if (nodeObj != null) {
                        this.adapterBeingExpanded.selectObject(
                              (PBased) nodeObj, false, false);
                     } //End of if
                  } //End of if

                  //Enable collapse / expand event notification.
                  if (adapterBeingExpanded instanceof CollapseExpandEventNotifier) {
                     ((CollapseExpandEventNotifier) this.adapterBeingExpanded)
                           .addCollapseExpandEventListener(this);
                  } //End of if
               } //End of if
            } // End of if
         } //End of if
      } // End of while

      // Events are dispatched only when asked and when a result tree is given. The -1029 property
      // is removed afterwards so that they are not dispatched twice.
      if (reloadAttributes && (theRoot != null)) {
         PBased eventData = (PBased) theRoot
               .getProperty("-1029");
         if (eventData != null) {
            dispatchAccumulatedEvents(eventData);
            theRoot.removeProperty("-1029");
         } //End of if
      } //End of if                  
   } //End of method

   /**
    * Override default equality.
    * <p>
    * Returns true only if this object is [==] to the specified object.
    * 
    * @param      obj  the object to compare this context.
    *
    * @return  true if the objects are the same.
    */
   public boolean equals(Object obj) {
      // Equality is identity. Because of that, removing this context from the shared listener list
      // or from a set leaves other contexts alone, including a clone built from the same
      // properties.
      if (obj == this) {
         return (true);
      } else {
         return (false);
      }
   } //End of method

   //javadoc inherited.
   public void willCollapse(CollapseExpandEvent evt) {
   } //End of method

   //javadoc inherited.
   public void hasCollapsed(CollapseExpandEvent evt) {
   } //End of method

   //javadoc inherited.
   public void hasExpanded(CollapseExpandEvent evt) {
   } //End of method

   //javadoc inherited.
   public void moreSelected(CollapseExpandEvent evt) {
      MoreSelectedThread moreThread = new MoreSelectedThread(this, evt);
      moreThread.start();
   } //End of method

   //javadoc inherited.
   public void willExpand(CollapseExpandEvent evt) {
      // Fill-in is off while removeObject re-expands, so those expansions do not fetch topology.
      // The previous expansion state is cleared before the new path and adapter are recorded for
      // refreshAdapters.
      if (allowTopologyFillIn()) {
         treePathBeingExpanded = null;
         adapterBeingExpanded = null;
         if (expandedObjects != null) {
            expandedObjects.clear();
         } //End of if
         Object target = evt.getTarget();
         if (target instanceof TreePath) {
            treePathBeingExpanded = (TreePath) target;
            adapterBeingExpanded = (PresentationAdapter) evt.getAdapter();
            expandedObjects = adapterBeingExpanded.getExpandedObjects();
            Object lastNode = ((TreePath) target).getLastPathComponent();
            if (lastNode instanceof PBased) {
               synchronized (treeLock) {
                  //Fill in the topology below the expanded node.
                  topologyHelper.expandNode((PBased) lastNode);
               } //End of synchronized
            } //End of if
         } //End of if
      } //End of if
   } //End of method

   /**
    * Called deep-copy of itself to create an exact duplicate.
    *
    * @return  an initialized clone of this context, or null if the clone
    *  could not be set up.
    *
    * @exception  CloneNotSupportedException  if an error prevented the clone
    *  operation.
    */
   public Object cloneDeep() throws CloneNotSupportedException {
      //Save all of the adapters list data and attach it to the
      //corresponding context property.
      saveActiveAdapterList();

      // saveActiveAdapterList runs first so that the adapter data is already in the properties
      // before they are copied or shared.
      SGraphContext theClone = new SGraphContext();
      try {
         String origID = (String) getProperty("-20002");
         if (origID == null) {
            // Without a -20002 ID, the clone is initialized with this context's own property
            // object, not a copy. With an ID, the properties are deep-copied and the ID is written
            // into the -1029 entry of each -1026 element.
            theClone.initialize(getProperties());
         } else {
            PropertySet props = (PropertySet) ObjectCloneHelper
                  .cloneDeep(getProperties());

            //Ensure clone has the ID property.
            props.putProperty("-20002", origID);

            //Also apply ID to inferior contexts.
            PBasedList subwsps = (PBasedList) props
                  .getProperty("-1026");
            if (subwsps != null) {
               Enumeration e = subwsps.elements();
               if (e != null) {
                  while (e.hasMoreElements()) {
                     MutablePBased sub = (MutablePBased) e
                           .nextElement();
                     MutablePBased subref = (MutablePBased) sub
                           .getProperty("-1029");
                     if (subref != null) {
                        subref.putProperty("-20002", origID);
                     } //End of if
                  } //End of while
               } //End of if
            } //End of if

            theClone.initialize(props);
         } //End of if else

         theClone.setModel(getModel());
         //Copy all auxilary data structures.
         theClone.nodeSet = nodeSet;
         // The clone shares the model, nodeSet and contextLock with this context. Event changes
         // made through either one are visible in both, and both serialize on the same lock.
         // treeLock stays separate.
         theClone.contextLock = contextLock;

         //Register with required resources.
         if (theClone.eventRequestList != null) {
            Enumeration enm = theClone.eventRequestList.elements();
            PBased reqObj = null;
            while (enm.hasMoreElements()) {
               reqObj = (PBased) enm.nextElement();
               //Start event feed.
               theClone.startEventFeed(reqObj, ((Boolean) reqObj.getProperty("-2016",
                     new Boolean(false))).booleanValue());
            } //End of while
         } //End of if

         //Add event listener for TreeAdaptor.
         Enumeration enm = theClone.getAdapters();
         Adapter testAdapter = null;
         while (enm.hasMoreElements()) {
            testAdapter = (Adapter) enm.nextElement();
            testAdapter.addEventSelectListener(theClone);
            if (testAdapter instanceof PresentationAdapter) {
               PresentationAdapter tmpAdapter = (PresentationAdapter) testAdapter;
               //If the adapter supports the more selected operation it 
               //is registered to receive the collapse / expand event
               //of the "more" link from its own adapter.
               if (tmpAdapter.isNavigator()
                     && (testAdapter instanceof CollapseExpandEventNotifier)) {
                  ((CollapseExpandEventNotifier) testAdapter)
                        .addCollapseExpandEventListener(theClone);
               } //End of if
            } //End of if
         } //End of while

         //Setup topology helper.
         PBasedModel reqModel = (PBasedModel) theClone
               .getModelRequest();
         theClone.topologyHelper = new PartialTopologyHelper(
               (PBasedGraph) getModel(), (String) reqModel
                     .getProperty("-2002"), (String) reqModel
                     .getProperty("-2003"), null);
         theClone.topologyRequestor = theClone.new SGraphTopologyRequestor(theClone);
         theClone.topologyHelper.setTopologyRequestor(theClone.topologyRequestor);
      } catch (Exception ex) {
         // On any failure, the partly built clone is cleaned up and null is returned, so callers
         // must handle a null result.
         if (theClone != null) {
            theClone.cleanup();
         } //End of if
         theClone = null;
      } //End of try-catch
      return theClone;
   } //End of method

   /**
    * Performs all cleanup work for this Context, disconnects from parent
    * context and resource, releases external references.
    */
   public void cleanup() {
      //Remove context from static list.
      if (adapterRefreshListeners != null) {
         adapterRefreshListeners.remove(this);
         // The shared list is set to null when its last context leaves, so the next init recreates
         // it.
         if (adapterRefreshListeners.size() == 0) {
            adapterRefreshListeners = null;
         } //End of if
      } //End of if

      //Remove from all adapters associated with context.
      Enumeration adapters = getAdapters();
      while (adapters.hasMoreElements()) {
         Adapter thisAdapter = (Adapter) adapters.nextElement();
         thisAdapter.removeEventSelectListener(this);
         if (thisAdapter instanceof PresentationAdapter) {
            PresentationAdapter tmpAdapter = (PresentationAdapter) thisAdapter;
            //If the adapter supports the more selected operation it 
            //is registered to receive the collapse / expand event
            //of the "more" link from its own adapter.
            if (tmpAdapter instanceof CollapseExpandEventNotifier) {
               ((CollapseExpandEventNotifier) tmpAdapter)
                     .removeCollapseExpandEventListener(this);
            } //End of if
         } //End of if
      } //End of while      

      //Delete all event requests.
      if (eventRequestList != null) {
         Enumeration enm = eventRequestList.elements();
         PBased reqObj = null;
         PBasedRequest curReq = null;
         while (enm.hasMoreElements()) {
            reqObj = (PBased) enm.nextElement();
            curReq = (PBasedRequest) reqObj.getProperty("-2010");
            if (curReq != null) {
               curReq.cleanup();
            } //End of if
         } //End of while
         eventRequestList.clear();
         eventRequestList = null;
      } //End of if

      if (topologyHelper != null) {
         topologyHelper.cleanup();
         topologyHelper = null;
      } //End of if

      if (defaultObserver != null) {
         defaultObserver.cleanup();
         defaultObserver = null;
      } //End of if

      if (applyAction != null) {
         applyAction.cleanup();
         applyAction = null;
      } //End of if

      if (expandedObjects != null) {
         expandedObjects.clear();
         expandedObjects = null;
      } //End of if

      if (adapterBeingExpanded != null) {
         adapterBeingExpanded = null;
      } //End of if

      //Defensive improvement to allow objects to be reclaimed asap.
      defaultHandler = null;
      topologyRequestor = null;
      bundle = null;
      // The locks are set to null, so any later synchronized call on this context throws. A
      // context must not be used after cleanup.
      contextLock = null;
      treeLock = null;
      treePathBeingExpanded = null;
      super.cleanup();
   } //End of method

   /**
    * Creates a new resusable request object associated with the context.
    * 
    * @exception InvalidObjException if setup request fails
    * @return requested Object
    */
   protected PBasedRequest createModelRequest() throws InvalidObjException {
      PBasedRequest request = super.createModelRequest();
      eventRequestList = (PBasedArray) getProperty("-2013");
      //Initialize event request objects.
      if ((eventRequestList != null) && (eventRequestList.size() > 0)) {
         MutablePBased reqObj = null;
         //Save for later reference.
         try {
            // The -2013 array is deep-copied, so storing each built request under -2010 does not
            // change the context property.
            eventRequestList = (PBasedArray) ((PBasedArray) getProperty("-2013"))
                  .cloneDeep();
         } catch (CloneNotSupportedException ce) {
            throw new InvalidObjException(-102, this, "-2013");
         } //End of try-catch
         try {
            Enumeration enm = eventRequestList.elements();
            PBasedRequest currReq = null;
            while (enm.hasMoreElements()) {
               reqObj = (MutablePBased) enm.nextElement();
               //Initialize event request.
               currReq = RequestFactory.makeRequest((String) reqObj
                     .getProperty("-2001"), ((Number) reqObj
                     .getProperty("-2030")).intValue(),
                     (String) reqObj.getProperty("-2002"), reqObj
                           .getProperty("-2003"));
               reqObj.putProperty("-2010", currReq);
            } //End of while
         } catch (RequestNotSupportedException req) {
            // A request type that is not supported fails the whole setup. Other failures leave
            // later descriptors without a -2010 request, and consumers skip those descriptors.
            throw new InvalidObjException(reqObj);
         } catch (Exception e) {
         } //End of try-catch
      } //End of if
      return request;
   } //End of method

   /**
    * Starts an event feed.
    * 
    * @param    reqObj    the request object
    * @param    accuFirst flag passed to the observer indicating whether
    *                events are accumulated first
    *
    */
   protected void startEventFeed(PBased reqObj, boolean accuFirst) {
      if (reqObj != null) {
         //Obtain request object from reqObj.
         PBasedRequest curReq = (PBasedRequest) reqObj.getProperty("-2010");
         if (curReq != null) {
            PBased rootNode = (PBased) getProperty("-2000");
            String modelId = (String) rootNode.getProperty("-2003");
            String modelType = (String) rootNode
                  .getProperty("-2002");

            //Associate event feed with a specific event channel.
            curReq.putConstraint("-2040", getEventChannelId(modelId,
                  (String) Navigator.locateNavigatorViewDef(modelId)
                        .getProperty("-5004"), modelType, curReq
                        .getObjectType()));

            //Ensure request for real time events, i.e. start feed.
            curReq.setOperation(5);

            //Build observer object via factory.
            EventObserver obs = null;
            //Retrieve observor object type.
            String obsType = (String) reqObj.getProperty("-2014");
            // Without a -2014 observer type, no feed is started for the descriptor.
            if (obsType != null) {
               MutablePBased obsObj = new PropertySet();
               obsObj.putProperty("-1021", obsType);
               obsObj.putProperty("-2016", new Boolean(accuFirst));
               obsObj.putProperty("-2010", reqObj);
               obsObj.putProperty("-2000", getProperty("-2000"));
               try {
                  obs = (EventObserver) ObjectFactory.make(obsObj);
                  //Build handler.
                  if (obs != null) {
                     //Use handler name from request itself.
                     String handlerClassName = (String) reqObj
                           .getProperty("-2015");
                     if (handlerClassName != null) {
                        try {
                           EventHandler handler = (EventHandler) ObjectFactory
                                 .make(handlerClassName);
                           // If the handler fails to build, the observer runs without a handler
                           // and the feed still starts.
                           handler.setContext(this);
                           obs.setHandler(handler);
                        } catch (Exception e) {
                        } //End of try-catch
                     } //End of inner if
                     try {
                        //execute request
                        curReq.execute(obs, 1);
                     } catch (OperationException ex) { /*already handled*/
                     } //End of inner try-catch
                  } //End of if
               } catch (SecurityException se) {
               } catch (Exception e) {
                  //Use default observer.
                  if (defaultObserver == null) {
                     defaultHandler = new DefaultEventHandler();
                     try {
                        defaultHandler.setContext(this);
                     } catch (Exception ex) {
                     } //End of try-catch
                     defaultObserver = new DefaultEventObserver(
                           defaultHandler, true);
                  } //End of inner if
                  try {
                     //execute request
                     curReq.execute(defaultObserver, 1);
                  } catch (OperationException ex) { /*already handled*/
                  } //End of try-catch
               } //End of try-catch
            } //End of if
         } //End of if
      } //End of if
   } //End of method

   /**
    * Enables adapter to be refreshed on demand.
    * 
    * @param     status   the status
    * @param     eQDepth  the event queue depth
    */
   protected void enableAdapterRefresh(boolean status, int eQDepth) {
      //Update apply action button. 
      if (applyAction != null) {
         applyAction.setEnabled(status);
         Component tmpComp = applyAction.getComponent();
         if ((tmpComp != null) && (tmpComp instanceof JButton)) {
            JButton theButton = (JButton) tmpComp;
            StringBuffer strBuf = new StringBuffer();
            if (applyAction.isEnabled()) {
               // The tooltip shows the depth before the text. For example, a depth of 3 gives "3"
               // followed by the KFW0141 text, and a depth of 1 uses KFW0140 instead.
               if (eQDepth == 0) {
                  //Default tooltip message.
                  strBuf.append(bundle.getString("REFRESH_TEXT"));
               } else {
                  //Default tooltip message for button.
                  strBuf.append(new Integer(eQDepth).toString());
                  if (eQDepth == 1) {
                     strBuf.append(bundle.getString("KFW0140"));
                  } else {
                     strBuf.append(bundle.getString("KFW0141"));
                  } //End of if else
               } //End of if
            } else {
               strBuf.append(bundle.getString("KFW0142"));
            } //End of if else
            theButton.setToolTipText(strBuf.toString());
         } //End of if
      } //End of if

      // Only depths of zero or more are stored. Each positive depth also beeps.
      if (eQDepth >= 0) {
         eventQueueDepth = eQDepth;
         if (eQDepth > 0) {
            Toolkit.getDefaultToolkit().beep();
         } //End of inner if
      } //End of if
   } //End of method

   /**
    * Cancels the event feed.
    * @param     reqObj  - the request
    */
   protected void stopEventFeed(PBased reqObj) {
      if (reqObj != null) {
         //Obtain request object from reqObj.
         PBasedRequest curReq = (PBasedRequest) reqObj.getProperty("-2010");
         if (curReq != null) {
            //Send end of feed message to eliminate feed.
            if ((curReq.getResult() != null)
                  || (!SystemStateMgr.isServerAvailable())) {
               curReq.setOperation(6);
               try {
                  curReq.execute();
               } catch (OperationException ex) {
               } //End of try-catch
            } //End of if
         } //End of if
      } //End of if
   } //End of method

   /**
    * Add an event.
    * 
    * @param    evtItem       the event item
    * @param    severityRef   reference to severity
    * @param    curRef        current event state of model
    * @return  flag indicating if event was added
    */
   protected boolean addEvent(MappedEvent evtItem, Integer severityRef,
         OrderedMap curRef) {
      boolean wasAdded = true;
      synchronized (contextLock) {
         SList curSList = null;
         OrderedMapIterator iterator = (OrderedMapIterator) curRef
               .find(severityRef);
         if (!iterator.atEnd()) {
            curSList = (SList) (((Pair) iterator.value()).second);
         } //End of if
         // Each bucket is a Pair of the state name and an SList with the newest event at the
         // front. The state name of the first event in a bucket labels the whole bucket.
         if (curSList == null) {
            curSList = new SList();
            curRef.add(severityRef, new Pair(evtItem.stateName, curSList));
            curSList.pushFront(evtItem);
         } else if (curSList.size() > 0) {
            MappedEvent evtOnSList = (MappedEvent) curSList.front();
            // Only the front element is checked. An event no older than the front is pushed
            // without a duplicate test. An older event is rejected only when its id, sourceId and
            // text equal the front's. That rejection is the only case that returns false.
            if (evtOnSList.timeStamp.before(evtItem.timeStamp)
                  || evtOnSList.timeStamp.equals(evtItem.timeStamp)) {
               //Add new frontmost element.
               curSList.pushFront(evtItem);
            } else {
               if (evtOnSList.id.equals(evtItem.id)
                     && evtOnSList.sourceId.equals(evtItem.sourceId)
                     && evtOnSList.text.equals(evtItem.text)) {
                  //This event is a duplicate.  Not added.
                  wasAdded = false;
               } else {
                  //Insert at front of list anyway.
                  curSList.pushFront(evtItem);
               } //End of inner if
            } //End of if else
         } else { //Has size zero.
            curSList.pushFront(evtItem);
         } //End of if else
      } //End of synchronized

      return (wasAdded);
   } //End of method

   /**
    * Removes an event.
    * 
    * @param evtItem   the event item
    * @param curRef    reference to current event state
    * @param allStates true removes the event from all states
    * @return false if a newer matching event was kept
    */
   protected boolean removeEvent(MappedEvent evtItem, OrderedMap curRef,
         boolean allStates) {
      boolean wasKept = true;
      synchronized (contextLock) { synchronized (comparator) {
         if (curRef.size() > 0) {
            Integer severityRef = null;
            comparator.setCompareEvent(evtItem, false);
            // Matching ignores timestamps here: it uses id and sourceId, plus text when the event
            // has text. Buckets emptied by the removal are dropped from the map.
            if (allStates) {
               OrderedMapIterator it = (OrderedMapIterator) curRef.start();
               SList curSList = null;
               while (it.hasMoreElements()) {
                  curSList = (SList) ((Pair) it.value()).second;
                  //Find and remove in specified state.
                  wasKept = removeEvent(evtItem, curSList);
                  if (curSList.size() == 0) {
                     //Remove state.
                     curRef.remove(it);
                  } //End of inner if
                  it.advance();
               } //End of while
            } else {
               SList curSList = null;
               severityRef = new Integer(evtItem.severity);
               Pair curSeverityBucket = (Pair) curRef.get(severityRef);
               if (curSeverityBucket != null) {
                  curSList = (SList) curSeverityBucket.second;
                  //Find and remove event on appropriate queue.
                  wasKept = removeEvent(evtItem, curSList);
                  if (curSList.size() == 0) {
                     //Remove state.
                     curRef.remove(severityRef, 1);
                  } //End of inner if
               } //End of inner if
            } //End of if
            comparator.setCompareEvent(null, false);
         } //End of if
      } } //End of synchronized

      return (wasKept);
   } //End of method

   /**
    * Remove an event.
    * 
    * @param evtItem   the event item
    * @param slog      the event list
    * @return  false if a newer matching event was kept.
    */
   private boolean removeEvent(MappedEvent evtItem, SList slog) {
      boolean keepEvent = true;
      synchronized (contextLock) {
         MappedEvent evtOnSList = null;
         InputIterator iterator = slog.begin();
         while (!iterator.atEnd()) {
            iterator = Finding.findIf(iterator, slog.end(), comparator);
            if (!iterator.atEnd()) {
               evtOnSList = (MappedEvent) iterator.get();
               // Matches at or before the given timestamp are removed. A newer match is kept and
               // makes the result false.
               if (evtOnSList.timeStamp.before(evtItem.timeStamp)
                     || evtOnSList.timeStamp.equals(evtItem.timeStamp)) {
                  //Remove element.
                  slog.remove(iterator);
               } else {
                  //Keep events newer than the one being removed.
                  keepEvent = false;
               } //EOf if else
               iterator.advance();
            } //End of if
         } //End of while
      } //End of synchronized
      return keepEvent;
   } //End of method

   //javadoc inherited.
   public void removeObject(Object object) {
      if (object instanceof PBased) {
         PBased removeRef = (PBased) object;
         PBasedGraph tree = (PBasedGraph) getModel();
         //Obtain a reference to parent node.
         PBased parent = (PBased) ((tree.parentNodes(removeRef))
               .nextElement());
         //Remove node from tree.
         tree.removeNode(removeRef);
         updateCHILDCOUNT(parent, -1);
         // Fill-in is switched off while expandObjects restores the tree and is restored in the
         // finally block, even if restoring fails.
         setAllowTopologyFillIn(false);
         try {
            Enumeration adapterList = getAdapters();
            PresentationAdapter adaptor;
            while (adapterList.hasMoreElements()) {
               adaptor = (PresentationAdapter) adapterList.nextElement();
               //Record which nodes are currently expanded.
               Array expList = adaptor.getExpandedObjects();
               //Update model. Followed by expand model in correct sequence.
               adaptor.setModel(tree);
               nodeSet.remove(removeRef);
               if (expList != null) {
                  //Expand model.  As many levels as possible.
                  adaptor.expandObjects(expList);
                  expList.clear();
                  expList = null;
               } //End of if
               adaptor.repaintComponent();
               if (parent != null) {
                  selectModel(parent);
               } //End of if
            } //End of while
         } catch (Exception e) {
         } finally {
            setAllowTopologyFillIn(true);
         } //End of try finally
      } //End of if 
   } //End of method

   //javadoc inherited.
   public PBasedArray getEventRequestList() {
      return eventRequestList;
   } //End of method

   /**
    * Return Channel ID for particular node sub-tree.
    * 
    * @param modelId       the model id
    * @param viewNode      the view node
    * @param modelType     the model type
    * @param eventObjType  the event object type, also the default channel id
    * @return String corresponding to channelID.
    */
   public static String getEventChannelId(String modelId,
         String viewNode, String modelType, String eventObjType) {
      String channelId = eventObjType;
      PBasedRequest tReq = null;
      try {
         // Any failure, missing result or missing -2040 value falls back to eventObjType.
         tReq = RequestFactory.makeRequest(
               "TOPOLOGY", 0, modelType, modelId);
         tReq.putConstraint("-2031",
               new Integer(10));
         //Set destination node.
         tReq.putConstraint("NODE", viewNode);
         tReq.putConstraint("-2040", eventObjType);
         tReq.execute();
         Object obj = tReq.getResult();
         if (obj != null) {
            channelId = (String) ((PBased) obj).getProperty("-2040");
            if (channelId == null) {
               channelId = eventObjType;
            } //End of if
         } //End of if
      } catch (Exception e) {
      } //End of try-catch
      return channelId;
   } //End of method

   /**
    * Locate the event in the node.
    * 
    * @param   parentRef the parent node reference
    * @param   event     the event
    * @return  the located event
    */
   MappedEvent locateEventInNode(PBased parentRef, PBasedEvent event) {
      MappedEvent locEvent = null;
      OrderedMap current = (OrderedMap) parentRef.getProperty("-1029");

      if ((current != null) && (current.size() > 0)) {
         // Only the bucket named by the event's -16505 value is searched, and the timestamp must
         // match too. A non-numeric value or a missing bucket throws, which eventSelected treats
         // as no match.
         SList slog = (SList) ((Pair) current.get(new Integer(
               (String) event.getProperty("-16505")))).second;

         MappedEvent thisFillEvent = new MappedEvent();

         thisFillEvent.id = (String) event.getProperty("-1020");
         thisFillEvent.CTtimeStamp = (String) event
               .getProperty("-16500");
         thisFillEvent.sourceId = (String) event.getProperty("-16502");

         synchronized (comparator) {
            comparator.setCompareEvent(thisFillEvent, true);

            InputIterator iterator = Finding.findIf(slog, comparator);
            if (!iterator.atEnd()) {
               locEvent = (MappedEvent) iterator.get();
            } //End of if
            comparator.setCompareEvent(null, false);
         } //End of synchronized
      } //End of if
      return locEvent;
   } //End of method

   /**
    * Locate the event in the node.
    * 
    * @param   parentRef the parent node reference
    * @param   id        the identifier
    * @param   sourceId  the source ID
    * 
    * @return  the located Object
    */
   public MappedEvent locateEventInNode(PBased parentRef, String id,
         String sourceId) {
      return (locateEventInNode(parentRef, id, sourceId, null));
   } //End of method

   /**
    * Locate the event in the node.
    * 
    * @param   parentRef the parent node reference
    * @param   id        the identifier
    * @param   sourceId  the source ID
    * @param   text      the text
    * 
    * @return  the located Object
    */
   public MappedEvent locateEventInNode(PBased parentRef, String id,
         String sourceId, String text) {
      MappedEvent locEvent = null;
      OrderedMap current = (OrderedMap) parentRef.getProperty("-1029");

      if ((current != null) && (current.size() > 0)) {
         MappedEvent thisFillEvent = new MappedEvent();
         thisFillEvent.id = id;
         thisFillEvent.sourceId = sourceId;
         if ((text != null) && (text.length() > 0)) {
            thisFillEvent.text = text;
         } //End of if
         // All buckets are searched in map order and the first match wins. With empty text, the
         // text is ignored, so an event with any text matches.
         synchronized (comparator) {
            comparator.setCompareEvent(thisFillEvent, false);
            OrderedMapIterator it = (OrderedMapIterator) current.start();
            while (it.hasMoreElements() && (locEvent == null)) {
               SList slog = (SList) ((Pair) it.value()).second;
               InputIterator iterator = Finding.findIf(slog, comparator);
               if (!iterator.atEnd()) {
                  locEvent = (MappedEvent) iterator.get();
               } //End of if
               it.advance();
            } //End of while
            comparator.setCompareEvent(null, false);
         } //End of synchronized
      } //End of if
      return locEvent;
   } //End of method

   /**
    * Build hash set specifically designed to hold the PBased tree nodes
    * for the graph context.
    * 
    * @param  container        the data with which the hash set is initialized.
    * @param  compareFunction  the compare function
    * 
    * @return  the hash set
    */
   private HashSet buildHashSet(Container container,
         BinaryPredicate compareFunction) {
      HashSet hashSet = null;
      // Duplicates are not allowed, so each node value has exactly one entry.
      hashSet = new HashSet(compareFunction, false, 257, 0.75f);
      hashSet = rebuildHashSet(hashSet, container);
      return hashSet;
   }//End of method

   /**
    * Refills the hash set with the elements of the container.
    * 
    * @param  theSet     the hash set
    * @param  container  container.
    * @return  the hash set
    */
   private HashSet rebuildHashSet(HashSet theSet, Container container) {
      if (theSet != null) {
         theSet.clear();
      } //End of if
      // A null or empty container leaves the set empty.
      if ((container != null) && (container.size() > 0)) {
         Enumeration enm = container.elements();
         while (enm.hasMoreElements()) {
            theSet.add(enm.nextElement());
         } //End of while
      } //End of if
      return theSet;
   }//End of method

   /**
    * Create event node from raw event.
    * 
    * @param eventRef the event reference
    * @return  the event node
    */
   private MutablePBased createEventNode(MappedEvent eventRef) {
      String objIdName = "";
      //Extract obj type and id of event source from PBasedTable.
      PBasedTable table = eventRef.mapDataToTable();
      if (table != null) {
         if (table.getRowCount() > 0) {
            //Acquire the string representing the
            //objectid name.
            objIdName = (String) table.getCell(0, 2);
         } //End of if
      } //End of if
      StringBuffer key = new StringBuffer();
      //Create id string.
      key.append(eventRef.id).append('@').append(eventRef.sourceId).append('@').append(objIdName);

      if ((eventRef.text != null) && (eventRef.text.length() > 0)) {
         key.append('@').append(eventRef.text);
      } //End of if

      StringBuffer label = new StringBuffer(eventRef.id);

      //Include text in label.
      if ((eventRef.text != null) && (eventRef.text.length() > 0)) {
         label.append(" - ").append(eventRef.text);
      } //End of if
      // When extra element 7 is 1, the timestamp is appended to both the key and the label, so
      // each occurrence gets its own node.
      if (((Integer) eventRef.extra.at(7))
            .intValue() == 1) {
         //Include the time stamp in key and label.
         key.append('@').append(eventRef.timeStamp);
         label.append(" - ").append(eventRef.timeStamp);
      } //End of if 

      //Create key - only way for comparing nodes via HashSet.
      PBasedModel node = new PBasedModel(key.toString(),
            "EVENT", label.toString());
      node.putProperty("-16506", eventRef.extra
            .at(0));
      return node;
   } //End of method

   /**
    * Return a flag indicating whether node is an event.
    * 
    * @param node the node
    * @return  true for node is an event.
    */
   public static boolean isEventNode(PBased node) {
      // A null node throws instead of returning false.
      if (node == null) {
         throw new IllegalArgumentException(
               "specified node argument is null");
      } //End of if

      boolean bValue = false;
      String objectType = (String) node.getProperty("-1021");
      if ((objectType != null) && objectType.equals("EVENT")) {
         bValue = true;
      } //End of if
      return bValue;
   } //End of method

   /**
    * Populate and event node.
    * 
    * @param newNode   the new node
    * @param event     the event
    * @param curRef    the current state of the model
    * @return  the populated node
    */
   private MutablePBased populateEventNode(MutablePBased newNode,
         MappedEvent event, OrderedMap curRef) {
      //Populate node with data.
      newNode.putProperty("-2003", event.id);
      newNode.putProperty("-1034", true);
      newNode.putProperty("-3000", "SITUATION");
      //Sort key of the event node is its id prefixed with '!'.
      newNode.putProperty("-4058", new StringBuffer("!").append(
            event.id));
      newNode.putProperty("-1600", "-4058");

      //Populate node with data from mapExtraToTable.
      PBasedTable extraInfoTbl = event.mapExtraToTable();
      // Only row 0 of the extra table is copied. Columns that are null or that fail are skipped,
      // not reported.
      if ((extraInfoTbl != null) && (extraInfoTbl.getColumnCount() > 0)
            && (extraInfoTbl.getRowCount() > 0)) {
         Attribute anAttribute = null;
         Object cell = null;
         String attrName = null;
         for (int i = 0; i < extraInfoTbl.getColumnCount(); i++) {
            try {
               //Define attribute property in PBased model.
               anAttribute = (Attribute) extraInfoTbl.getColumn(i);
               attrName = (String) anAttribute.getProperty("-1020");
               // Get value.
               cell = extraInfoTbl.getCell(0, i);
               if (cell != null) {
                  //Put name / value pair as property in PBased model.
                  newNode.putProperty(attrName, cell);
               } //End of if
            } catch (Exception e) {
            } //End of try-catch
         } //End of for
      } //End of if

      return newNode;
   } //End of method

   /**
    * Seed an event node.
    * 
    * @param newNode     the new node
    * @param targetModel the target model
    * @param rawEvent    the raw event
    * @return  the seeded node
    */
   private MutablePBased seedEventNodeState(MutablePBased newNode,
         PBased targetModel, MappedEvent rawEvent) {
      OrderedMap original = (OrderedMap) targetModel
            .getProperty("-1029");

      // -1 means the event is not in the target's event map, and in that case the node is left
      // unseeded.
      int result = getEventSeverity(original, rawEvent);
      if (result != -1) {
         // The new node gets its own severity map, seeded with just this event.
         OrderedMap ncurRef = new OrderedMap(new GreaterNumber());
         //Create event map for seeding of event set.
         newNode.putProperty("-1029", ncurRef);

         //Add raw event to reference state of model.
         addEvent(rawEvent, new Integer(result), ncurRef);

         //The ack state is taken from the DELTASTAT column of the extra info.
         PBasedTable tempTable = rawEvent.mapExtraToTable();
         if (tempTable != null) {
            //Extract ack state.
            Pair keyPair = tempTable.locateColumn("ISITSTSH.DELTASTAT");
            if (keyPair != null) {
               //Extract ack state string.
               String ackState = (String) tempTable.getCell(0,
                     ((Number) keyPair.second).intValue());

               int ackValue = 0;
               // The mapping A to 1, F to 2 and E to 3 matches the ACK_ID, ACK_EXP and ACK_RES
               // glyph states in augmentNode. Any other value means not acknowledged (0).
               if (ackState.equalsIgnoreCase("A")) {
                  ackValue = 1;
               } else if (ackState.equalsIgnoreCase("E")) {
                  ackValue = 3;
               } else if (ackState.equalsIgnoreCase("F")) {
                  ackValue = 2;
               } //End of if else

               //Make an augmented graphic to go on top of the event node
               //graphic indicating the action.
               augmentNode(newNode, result, ackValue);
            } //End of if
         } //End of if
      } //End of if
      return newNode;
   } //End of method

   /**
    * Return the event severity, or -1 for no severity found.
    * 
    * @param   curRef   the current state of the model
    * @param   evtItem  the event
    * @return  the event severity
    */
   private int getEventSeverity(OrderedMap curRef, MappedEvent evtItem) {
      int severity = -1;
      if ((curRef == null) || (curRef.size() <= 0)) {
         return severity;
      } //End of if

      MappedEvent thisFillEvent = new MappedEvent();

      thisFillEvent.id = evtItem.id;
      thisFillEvent.sourceId = evtItem.sourceId;
      thisFillEvent.text = evtItem.text;

      // The severity is the key of the first bucket, in map order, that holds a matching event.
      // Timestamps are not compared.
      synchronized (comparator) {
         comparator.setCompareEvent(thisFillEvent, false);

         OrderedMapIterator it = (OrderedMapIterator) curRef.start();
         while (it.hasMoreElements()) {
            SList slog = (SList) ((Pair) it.value()).second;
            InputIterator iterator = Finding.findIf(slog, comparator);
            if (!iterator.atEnd()) {
               severity = ((Number) it.key()).intValue();
               break;
            } //End of if
            it.advance();
         } //End of while
         comparator.setCompareEvent(null, false);
      } //End of synchronized

      return severity;
   } //End of method

   /**
    * UpdateCHILDCOUNT.
    * @param        objRef  the object reference
    * @param        addVal  the number of children count to add
    * @return       The updated count after the add.
    */
   private int updateCHILDCOUNT(Object objRef, int addVal) {
      int count = 0;
      //Update count of parent node.
      if ((objRef != null) && (objRef instanceof MutablePBased)) {
         MutablePBased parentRef = (MutablePBased) objRef;
         Object cntObj = parentRef.getProperty("-1048");
         if ((cntObj != null) && (cntObj instanceof Number)) {
            // For example, a count of 3 with -1 stores 2. A count of 0 with -1 returns -1 but
            // stores nothing. A missing or non-numeric count returns 0.
            count = ((Number) cntObj).intValue() + addVal;
            if (count >= 0) {
               //Correct parent node count.
               parentRef.putProperty("-1048", new Integer(count));
            } //End of if
         } //End of if
      } //End of if
      return count;
   } //End of method

   /**
    * Sets the flag determining whether the context fills in the topology
    * when a node is about to be expanded.  The default value for a newly
    * constructed context is true.
    *
    * @param   flag     the flag 
    */
   private void setAllowTopologyFillIn(boolean flag) {
      fillInTopology = flag;
   } //End of mthod

   /**
    * Returns the topology fill-in setting.
    *
    * @return     true if the setting allows topology fill-in to proceed
    */
   private boolean allowTopologyFillIn() {
      return (fillInTopology);
   } //End of method

   //javadoc inherited
   protected void handleServerAvailability(boolean status) {
      super.handleServerAvailability(status);
      if (!status) {
         if (getModel() != null) {
            buildUnavailableTree();
         } //End of if

         if (topologyHelper != null) {
            topologyHelper.cleanup();
            topologyHelper = null;
         } //End of if

         Enumeration enm = getAdapters();
         if(enm != null) {
             // Only the first adapter is detached from the model and from this context.
             PresentationAdapter tmpAdapter = (PresentationAdapter) enm.nextElement();
             if (tmpAdapter != null) {
                //Prevent victim adapter from listening to the model. 
                tmpAdapter.deregisterComponentListeners();
             
                //Prevent victim adapter from listening to the context.
                tmpAdapter.removeEventSelectListener(this);
                if (tmpAdapter instanceof CollapseExpandEventNotifier) {
                   ((CollapseExpandEventNotifier) tmpAdapter)
                         .removeCollapseExpandEventListener(this);
                } //End of if                  
             } //End of if
         } //End of if
         try {
            if (eventRequestList != null) {
               Enumeration enm2 = eventRequestList.elements();
               PBased reqObj = null;

               while (enm2.hasMoreElements()) {
                  reqObj = (PBased) enm2.nextElement();
                  stopEventFeed(reqObj);
               } //End of while
            } //End of if

            drainEventQueues();
         } catch (Exception e) {
         } //End of try-catch
      } //End of if
   } //End of method

   /**
    * Sets the specified model object and its sub-tree nodes to be available
    * or unavailable, where they are subject to the given availability type.
    *
    * @param    model           the model
    * @param    state           true for the state is available
    * @param    availability    the availability type
    */
   public void setModelObjectAvailability(PBasedModel model, boolean state, int availability) {
      //Find the model in the hash table.
      Object nodeRef = nodeSet.get(model);
      boolean refreshNeeded = false;
      if ((nodeRef != null) && (nodeRef instanceof MutablePBased)) {
         //Update node at reference.
         MutablePBased objRef = (MutablePBased) nodeRef;
         Integer defaultAvailability = null;
         PBasedGraph tree = (PBasedGraph) getModel();
         if (tree != null) {
            defaultAvailability = (Integer) tree
                  .getProperty("-5008");
            // The node itself and every node that the graph iterator reaches from it are checked.
            // Adapters are repainted only if something changed.
            if (isNodeSubjectToAvailability(objRef, defaultAvailability, 
                  availability)) {
               objRef.putProperty("-1034", state);
               refreshNeeded = true;
            } ///End of if
            PBasedGraph.Iterator iterator = new PBasedGraph.Iterator(tree,objRef);
            MutablePBased obj;
            while (iterator.hasMoreElements()) {
               obj = (MutablePBased)iterator.get();
               if (isNodeSubjectToAvailability(obj, defaultAvailability,
                     availability)) {
                  obj.putProperty("-1034", state);
                  refreshNeeded = true;
               } //End of if               
               iterator.advance();               
            } //End of while
         } //End of if
      } //End of if 

      //Repaint all adapters.      
      if (refreshNeeded) {
         repaintAdapters();
      } //End of if
   } //End of method

   /**
    * Return a flag indicating whether the node state is subject to an
    * availability state change.  If the specified node does not have a list
    * of availability settings, the default availability setting of the tree is
    * used.
    *
    * @param     node           the node
    * @param     defaultAvailability  the default availability setting of the tree
    * @param     availabilityType the availability type
    * 
    * @return    true for the node is subject to an availability state change
    */
   private boolean isNodeSubjectToAvailability(PBased node,
         Integer defaultAvailability, int availabilityType) {
      boolean status = false;
      Array locAvailability = (Array) node
            .getProperty("-5009");
      // The node's own list overrides the tree default. For example, with a list of [1, 3], type 2
      // gives false even when the default is 2. An empty list falls back to the default.
      if ((locAvailability != null) && (locAvailability.size() > 0)) {
         for (int i = 0; i < locAvailability.size(); i++) {
            if ((((Integer) locAvailability.at(i)).intValue()) ==
                  availabilityType) {
               //Specifed value is in list, declare that node 
               //state is subject to availability.
               return (true);
            } //End of if
         } //End of for

         //Return false, the value is not in the list
         return (status);
      } //End of if

      //Use the default availability setting if the specified node
      //does not have a list of availability settings.
      if ((defaultAvailability != null) &&
            (defaultAvailability.intValue() == availabilityType)) {
         //The node state is subject to change.
         status = true;
      } //End of if
      //Return true for the node is subject to availability stat change
      //or false.
      return (status);
   } //End of method

   /**
    * Sets the event state of specified model object in the tree.
    *
    * @param   model       the model
    * @param   event       the raw event
    * @param   state       the state of the object
    * @param   severity    the severity under which the event is added
    * @param   operation   1 replaces the event, 2 removes it from the queue
    *                      of its severity, 3 removes it from all queues
    * @param   curSeverity the severity shown on the node
    * @param   ackState    the ack state shown on the node
    */
   public void setModelObjectState(PBasedModel model, MappedEvent event,
         int state, int severity, int operation, int curSeverity, int ackState) {
      //Find the model in the hash table.
      boolean nodeRemoved = false;
      boolean refreshNeeded = false;
      Object nodeRef = nodeSet.get(model);
      OrderedMap eventMap = null;
      if ((nodeRef != null) && (nodeRef instanceof MutablePBased)) {
         //Update node at reference.
         MutablePBased objRef = (MutablePBased) nodeRef;
         //Seed node with extra info.
         objRef.putProperty("-16506", event.extra.at(0));

         eventMap = (OrderedMap) ((PBased) nodeRef)
               .getProperty("-1029");
         // The event map is created on demand with GreaterNumber ordering, so the highest severity
         // key comes first.
         if (eventMap == null) {
            //Add events to this queue.
            eventMap = new OrderedMap(new GreaterNumber());
            objRef.putProperty("-1029", eventMap);
         } //End of if

         switch (operation) {
         case 1:
            // The event is added only when no newer matching event remains in its severity queue.
            // This stops an older update from replacing a newer one.
            if (removeEvent(event, eventMap, false)) {
               addEvent(event, new Integer(severity), eventMap);
            } //End of inner if

            if (((PBased) nodeRef).getProperty("-1021")
                  .equals("EVENT")) {
               populateEventNode(objRef, event, eventMap);
            } //End of if
            refreshNeeded = true;
            break;
         case 2:
            removeEvent(event, eventMap, false);
            refreshNeeded = true;
            break;
         case 3:
            //Apply change to all distinct state labels.
            removeEvent(event, eventMap, true);
            refreshNeeded = true;
            // An event node is removed from the tree entirely. removeObject repaints on its own,
            // so no repaint is requested here, and nodeRemoved keeps augmentNode from touching the
            // removed node.
            if (((PBased) nodeRef)
                  .getProperty("-1021").equals("EVENT")) {
                  removeObject(nodeRef);
                  refreshNeeded = false;
                  nodeRemoved = true;               
            } //End of if
            break;
         default: //Do not recognize operation and presence of event.
            break;
         } //End of switch

         // The glyphs are always redrawn from curSeverity and ackState, even for an operation this
         // method does not recognize.
         if (!nodeRemoved) {
            //Augment node with decorative glyph for ack state, if necessary.
            augmentNode(objRef, curSeverity, ackState);
         } //End of if
      } //End of if

      //Repaint all adapters.     
      if (refreshNeeded) {
         repaintAdapters();
      } //End of if
   } //End of method

   /**
    * Applies a topology change to the specified node in the tree.
    *
    * @param   targetRef  original target object from which change originates
    * @param paObj the parent of the target object
    * @param tie   the topology change event
    *
    */
   public void setModelObjectTopologyChange(PBasedModel targetRef,
         PBasedModel paObj, TopologyChangeEvent tie) {
      //Use the first adapter for the update.
      treePathBeingExpanded = null;
      adapterBeingExpanded = (PresentationAdapter) getAdapters()
            .nextElement();
      expandedObjects = adapterBeingExpanded.getExpandedObjects();

      PBasedGraph modelTree = (PBasedGraph) getModel();
      //Extract feilds from target reference.
      Object target = nodeSet.get(targetRef);
      Object priorToModifyObject = null;
      if (paObj != null) {
         priorToModifyObject = nodeSet.get(paObj);
      } //End of if

      PBasedTree modifiedTree = null;
      Object nodeObject = null;
      boolean refresh = false;
      try {
         // Every action uses the first adapter and its expanded objects. Exceptions are ignored,
         // and fill-in is always switched back on in the finally block.
         switch (tie.action) {
         case 1:
            modifiedTree = topologyHelper.getNode(tie.nodeId,
                  false);
            if (modifiedTree != null) {
               //Branch node added.
               nodeObject = modifiedTree
                     .getRootNode();
               refresh = processBranchAddedEvent(tie, priorToModifyObject,
                     target, (MutablePBased) nodeObject, modelTree);
            } //End of if
            break;
         case 2:
            refresh = processBranchRemovedEvent(tie, target,
                  priorToModifyObject, modelTree);
            break;
         case 3:
            processTopologyRemovedEvent(tie);
            break;
         case 4:
            // The -1051 constraint is set only for the duration of this getNode call.
            topologyHelper
                  .putRequestConstraint(
                        "-1051",
                        new Boolean(true));
            modifiedTree = topologyHelper.getNode(tie.nodeId, false);
            topologyHelper
                  .removeRequestConstraint("-1051");
            if (modifiedTree != null) {
               //State of specified node updated.
               nodeObject = modifiedTree
                     .getRootNode();
               processNodeUpdatedEvent(tie, target, priorToModifyObject,
                     (MutablePBased) nodeObject, modelTree);
               PBased eventTree = (PBased) modifiedTree
                     .getProperty("-1029");
               //Complete state update using event module.
               dispatchAccumulatedEvents(eventTree);
               refresh = true;
            } //End of if
            break;
         case 5:
            refresh = processBranchUpdatedEvent(tie, target,
                  priorToModifyObject, modelTree);
            break;
         case 6:
            processTopologyUpdatedEvent(tie, modelTree);
            break;
         default:
            //Event types do not match any ones recognized.
            break;
         } //End of switch 

         if (refresh) {
            //Since the node update method has updated the 
            //branch the refresh method has to be invoked.
            refreshListeningAdapters(modifiedTree, expandedObjects,
                  true);
         } //End of if
      } catch (Exception e) {
      } finally {
         setAllowTopologyFillIn(true);
      } //End of try finally
   } //End of method

   /**
    * Process branch add event.
    * 
    * @param tie tie
    * @param priorToModifyObject priorToModifyObject
    * @param target target
    * @param newNode newNode
    * @param modelTree modelTree
    * @return always true.
    */
   private boolean processBranchAddedEvent(TopologyChangeEvent tie, Object priorToModifyObject,
           Object target, MutablePBased newNode, PBasedGraph modelTree) {
      if (newNode != null) {
         //It is possible for two tree's to have nodes
         //of the same name, however the hash map and sclass
         //does not allow different node instances of 
         //equal value.  Update pointer.
         PartialTopologyHelper.createInternalSortKey(newNode);
         //Add branch from targeted object.
         if (target != null) {
            //Valid target.
            modelTree.replaceNode(target, newNode);
         } else {
            //Node is new.
            modelTree.addNode(newNode);
            nodeSet.add(newNode);
         } //End of if else

         // The node is linked and expanded one level only when its parent is in the tree.
         if (priorToModifyObject != null) {
            //Add graph edge between parent and the subtree.
            modelTree.addEdge(priorToModifyObject,
                  newNode, null, sorter,
                  null, newNode.getProperty("-1600"));

            //Add each branch one level deep.
            topologyHelper.putRequestConstraint(
                  "-1051", new Boolean(true));
            topologyHelper.expandNode(newNode,
                  new Integer(1), false, true);
            topologyHelper
                  .removeRequestConstraint("-1051");

            //Remove dummy nodes.
            PartialTopologyHelper.removeDummyNodes((PBasedTree) modelTree);

            //Remove extra nodes.
            PartialTopologyHelper.removeMoreNodes((PBasedTree) modelTree);

            //Equip each node with new dummy node.
            PartialTopologyHelper.runNodesForDummies((PBasedTree) modelTree);
         } //End of if
      } //End of if
      return (true);
   } //End of method

   /**
    * Process branch removed event.
    * 
    * @param tie tie
    * @param target target
    * @param priorToModifyObject priorToModifyObject
    * @param modelTree modelTree
    * @return true for processed
    */
   private boolean processBranchRemovedEvent(TopologyChangeEvent tie, 
           Object target, Object priorToModifyObject, PBasedGraph modelTree) {
      boolean refresh = false;
      if (target != null) {
         // A node with the same -1020 value as the root is never removed.
         if (((PBased) target).getProperty("-1020").equals(
               ((PBased) ((PBasedTree) modelTree).getRootNode())
                     .getProperty("-1020"))) {
            //Do not remove root node.
            return (refresh);
         } //End of if

         //Branch node removed but may need to be updated.
         if (priorToModifyObject != null) {
            //First remove graph edge between parent and the 
            //subtree.
            modelTree.removeAllEdges(priorToModifyObject,
                  target);

            updateCHILDCOUNT(priorToModifyObject, -1);
            refresh = true;
         } //End of if

         //Removing node after removing its parents.
         if (modelTree.parentNodeCount(target) == 0) {
            modelTree.removeNode(target, true);
            nodeSet.remove(target, 1);
            refresh = true;
         } //End of if

         // The parent is fetched again one level deep, and its events are dispatched so that its
         // state reflects the removal.
         if (priorToModifyObject != null) {
            //Attempt to expand one level deep.  
            topologyHelper
                  .putRequestConstraint(
                        "-1051",
                        new Boolean(true));
            PBasedTree subTree = topologyHelper.getNode(
                  (String) ((PBased) priorToModifyObject)
                        .getProperty("-1020"), false, new Integer(1),
                  false);
            topologyHelper
                  .removeRequestConstraint("-1051");

            //Complete state update using event module.
            dispatchAccumulatedEvents((PBased) subTree
                  .getProperty("-1029"));
            refresh = true;

            //Remove dummy nodes.
            PartialTopologyHelper.removeDummyNodes((PBasedTree) modelTree);

            //Remove extra nodes.
            PartialTopologyHelper.removeMoreNodes((PBasedTree) modelTree);

            //Equip each node with new dummy node.
            PartialTopologyHelper.runNodesForDummies((PBasedTree) modelTree);
         } //End of if
      } //End of if
      return (refresh);
   } //End of method

   /**
    * Process branch updated event.
    * 
    * @param tie tie
    * @param target  target.
    * @param priorToModifyObject priorToModifyObject.
    * @param modelTree modelTree
    * @return true for processed.
    */
   private boolean processBranchUpdatedEvent(TopologyChangeEvent tie, 
           Object target, Object priorToModifyObject, PBasedGraph modelTree) {
      topologyHelper.putRequestConstraint(
            "-1051", new Boolean(true));
      topologyHelper.expandNode((PBased) target, null, false,
            true);
      topologyHelper
            .removeRequestConstraint("-1051");
      return (true);
   } //End of method

   /**
    * Process node updated event.
    * 
    * @param tie     the topology change event.
    * @param target  target.
    * @param priorToModifyObject priorToModifyObject.
    * @param newNode newNode
    * @param modelTree modelTree
    * @return true for processed.
    */
   private boolean processNodeUpdatedEvent(TopologyChangeEvent tie, Object target,
           Object priorToModifyObject, MutablePBased newNode, PBasedGraph modelTree) {
      boolean refresh = false;
      if ((target != null) && (newNode != null)) {
         //It is possible for two tree's to have nodes
         //of the same name, however the hash map and sclass
         //does not allow different node instances of 
         //equal value.  Update pointer.
         PartialTopologyHelper.createInternalSortKey(newNode);

         //Replace node object with one from coming from server.
         modelTree.replaceNode(target, newNode);

         if (priorToModifyObject != null) {
            //Add graph edge between parent and the updated node 
            //if not already there.
            Enumeration childs = modelTree.childNodes(priorToModifyObject);
            boolean present = false;
            if (childs != null) {
               PBased child = null;
               Object rtnObj = newNode.getProperty("-1020");
               while (childs.hasMoreElements()) {
                  child = (PBased) childs.nextElement();
                  if (child.getProperty("-1020")
                        .equals(rtnObj)) {
                     present = true;
                     break;
                  } //End of if
               } //End of while
            } //End of if

            if (!present) {
               //Add graph edge between parent and the 
               //subtree.  
               modelTree.addEdge(priorToModifyObject,
                     newNode, null, sorter, null,
                     newNode.getProperty("-1600"));
            } //End of if else
         } //End of if

         PartialTopologyHelper.removeDummyNodes((PBasedTree) modelTree);

         //Remove extra nodes.
         PartialTopologyHelper.removeMoreNodes((PBasedTree) modelTree);

         //Equip each node with new dummy node.
         PartialTopologyHelper.runNodesForDummies((PBasedTree) modelTree);
         refresh = true;
      } //End of if
      return (refresh);
   } //End of method

   /**
    * Process topology removed event.
    * 
    * @param tie tie
    */
   private void processTopologyRemovedEvent(TopologyChangeEvent tie) {
      Navigator applyNav = CNPClientMgr.getNavigator(getAppContext());
      if (applyNav != null) {
         // The workspace is marked unchanged only when the selected model has no -5009 property.
         // After that, the view is removed.
         if (!applyNav.getSelectedModel()
               .containsProperty("-5009")) {
            applyNav.getCurrentWorkspace().setWorkspaceChanged(false);
         } //End of if

         applyNav.removeNavigatorView(tie.entityId, true);
         return;
      } //End of if
   } //End of method

   /**
    * Process topology updated event.
    * 
    * @param tie tie
    * @param modelTree modelTree
    */
   private void processTopologyUpdatedEvent(TopologyChangeEvent tie, 
           PBasedGraph modelTree) {
      //Update both the model and the context properties.
      PBasedTree nameObj = topologyHelper.getNode(tie.nodeId, false);
      if (nameObj != null) {
         // A missing -1022 or -1023 value leaves the current value as it is. A present value is
         // written to both the model and the context.
         String iconID = (String) nameObj.getProperty("-1022") ;
         if (iconID != null) {
            //Update model.
            modelTree.putProperty("-1022", iconID);
            //Update supply request.
            putProperty("-1022", iconID);
         } //End of if
         iconID = (String) nameObj.getProperty("-1023");
         if (iconID != null) {
            //Update model.
            modelTree.putProperty("-1023", iconID);
            //Update supply request.
            putProperty("-1023", iconID);
         } //End of if
      } //End of if

      Navigator navb = CNPClientMgr.getNavigator(getAppContext());
      if (navb != null) {
         navb.updateNavigatorView(tie.entityId);
      } //End of if
   } //End of method

   /**
    * Refresh associated adapters.
    * 
    * @param resultTreeRef       the result root reference
    * @param expandedRef         expand referece.
    * @param dispatchEventsRef   flag specifying whether events are to be dispatched
    */
   public void refreshListeningAdapters(final PBasedTree resultTreeRef,
         final Array expandedRef, final boolean dispatchEventsRef) {
      //Place request on UI thread via SwingUtilities.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            // This runs later on the event thread and refreshes every registered context. The
            // expansion state is reset after each listener.
            Enumeration refreshListeners = adapterRefreshListeners
                  .elements();
            while (refreshListeners.hasMoreElements()) {
               try {
                  ((AdapterRefreshListener) refreshListeners
                        .nextElement()).refreshAdapters(resultTreeRef,
                        expandedRef, dispatchEventsRef);
                  treePathBeingExpanded = null;
                  adapterBeingExpanded = null;
                  expandedObjects.clear();
               } catch (Exception e) {
               } //End of try-catch
            } //End of while
         } //End of run
      });
   }//End of method

   //Requestor that keeps the context in step with topology requests.
   class SGraphTopologyRequestor implements PartialTopologyRequestor {
      SGraphContext myContext = null;

      private SGraphTopologyRequestor(SGraphContext context) {
         myContext = context;
      } //End of method

      //javadoc inherited.
      public void preTopologyRequest(PBasedRequest request) {
         PresentationAdapter _theAdapter = null;
         // When no adapter is expanding, the first one is chosen and recorded. The busy cursor
         // raised here must be lowered by topologyRequestFailed or topologyUpdateComplete.
         if (adapterBeingExpanded != null) {
            _theAdapter = adapterBeingExpanded;
         } else {
            //Top context has to obtain the adapter belonging to the object clicked.
            Enumeration myEnum = myContext.getAdapters();
            _theAdapter = adapterBeingExpanded = (PresentationAdapter) myEnum
                  .nextElement();
         } //End of if
         expandedObjects = adapterBeingExpanded.getExpandedObjects();

         //Display wait cursor up.
         UIFeedbackMgr.setForegroundBusyCursor(null);
         UIFeedbackMgr.setForegroundBusy(
               (Component) (_theAdapter).getComponent(), true, true);
      } //End of method

      //javadoc inherited.
      public void topologyRequestComplete(final PBasedTree expandedTree) {
      } //End of method

      //javadoc inherited.
      public void topologyRequestFailed(Exception e, boolean showErrorMsg) {
         final PresentationAdapter _theAdapter;
         if (adapterBeingExpanded != null) {
            _theAdapter = adapterBeingExpanded;
         } else {
            //Top context has to obtain the adapter belonging to the object clicked.
            Enumeration myEnum = myContext.getAdapters();
            _theAdapter = (PresentationAdapter) myEnum.nextElement();
         } //End of if

         //Display wait cursor down.
         Component component = (Component) (_theAdapter).getComponent();
         UIFeedbackMgr.setForegroundBusy(component, false, true);

         //Display error message. 
         if (showErrorMsg) {
            JOptionPane.showMessageDialog(component, bundle
                  .getString("KFWn0016"), bundle
                  .getString("KFWp0004"), JOptionPane.ERROR_MESSAGE);
         } //End of if

         // The saved expanded paths are restored on the event thread after a collapseAll. The
         // array is cleared only once it has been used.
         if (expandedObjects != null) {
       final Array myArray = expandedObjects;
            //Place call on UI thread.
            SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
               // The paths are expanded again with no collapse / expand event notification, as in
               // refreshAdapters, so that they fetch nothing (a failed fetch would fail again).
               ((CollapseExpandEventNotifier) _theAdapter).removeCollapseExpandEventListener(myContext);
               _theAdapter.collapseAll();
                  Array pathsArray = ((TreeAdapter) _theAdapter).mapPathsToModel(myArray);

                  if (pathsArray != null) {   
                     try {
                      for (int i = 0; i < pathsArray.size(); i++) {
                        ((JTree) _theAdapter.getComponent())
                             .expandPath(new TreePath((Object[])pathsArray.at(i)));
                      } //End of for
                     } catch (Exception e) {
                     } //End of try-catch
                  } //End of if
               _theAdapter.repaintComponent();
               ((CollapseExpandEventNotifier) _theAdapter).addCollapseExpandEventListener(myContext);
            if (expandedObjects != null) {
               expandedObjects.clear();
            } //End of if
            treePathBeingExpanded = null;
            adapterBeingExpanded = null;
            } //End of method
         });
         } //End of if

      }//End of method

      //javadoc inherited.
      public void topologyUpdateComplete(PBasedTree freshTree) {
         try {
            synchronized (treeLock) {
               if (freshTree != null) {
                  //Update hash set in light of fresh data elements.
                  myContext.nodeSet = 
                     myContext.rebuildHashSet(myContext.nodeSet, 
                           (PBasedGraph)myContext.getModel());
                  PBased eventTree = (PBased) freshTree
                        .getProperty("-1029");
                  if (eventTree != null) {
                     //Complete state update using event module.
                     myContext.dispatchAccumulatedEvents(eventTree);
                     //The event tree is no longer needed.
                     freshTree.removeProperty("-1029");
                  } //End of if
               } //End of inner if

               // The adapters are refreshed without dispatching events (false) because the events
               // were already dispatched above.
               Enumeration refreshListeners = adapterRefreshListeners
                     .elements();
               while ((refreshListeners != null) && refreshListeners.hasMoreElements()) {
                  try {
                     ((AdapterRefreshListener) refreshListeners
                           .nextElement()).refreshAdapters(freshTree,
                           expandedObjects, false);
                  } catch (Exception e) {
                  } //End of try-catch
               } //End of while    

            } //End of synchronized    
         } catch (Exception ev) {
         } finally {
            // The cursor and the expansion state are reset in the finally block, so a failed
            // update still releases the UI.
            if (expandedObjects != null) {
               expandedObjects.clear();
            } //End of if
            //Display wait cursor down.
            final PresentationAdapter _theAdapter;
            if (adapterBeingExpanded != null) {
               _theAdapter = adapterBeingExpanded;
            } else {
               //Top context has to obtain the adapter belonging to the object clicked.
               Enumeration myEnum = myContext.getAdapters();
               _theAdapter = (PresentationAdapter) myEnum.nextElement();
            } //End of if else
            UIFeedbackMgr.setForegroundBusy(
                  (Component) _theAdapter.getComponent(), false, true);
            treePathBeingExpanded = null;
                  adapterBeingExpanded = null;
                  }//End of try finally
      } //End of method

      //javadoc inherited.              
      public PBased getNodeReference(PBased nativeNode) {
         return (PBased) myContext.nodeSet.get(nativeNode);
      } //End of method

      //javadoc inherited.                              
      public PBased getNodeReference(String id) {
         // The search matches on the -1020 value alone and returns the first node found.
         PropertySet searchNode = new PropertySet(1);

         searchNode.putProperty("-1020", id);

         return ((PBasedGraph) myContext.getModel()).findFirstNode(searchNode);
      } //End of method

      //javadoc inherited.                                                 
      public void addNodeReference(PBased addedNode) {
         myContext.nodeSet.add(addedNode);
      } //End of method

      //javadoc inherited.                                             
      public void removeNodeReference(PBased removedNode) {
         myContext.nodeSet.remove(removedNode);
      } //End of method

      //javadoc inherited.
      public void finalize() {
         if ((topologyRequestor == this) && (expandedObjects != null)) {
            expandedObjects.clear();
            expandedObjects = null;
         } //End of if
      } //End of method
   } //End of class

   //Inner class DefaultEventObserver.
   private static class DefaultEventObserver extends EventObserver {
      public DefaultEventObserver(EventHandler handler, boolean accu) {
         super(handler, accu);
      }

      //Javadoc copied from super class.
      public void dispatchEvents(PBasedTable table) {
      }

      //Javadoc copied from super class.
      public boolean willProcess(PBasedTable table) {
         return false;
      }
   }

   //Inner class DefaultEventHandler.
   private static class DefaultEventHandler implements EventHandler {
      //javadoc inherited
      public DefaultEventHandler() {
         super();
      }

      //javadoc inherited
      public void setContext(Object context) {
      }

      //javadoc inherited
      public void processEvent(AbstractEvent evt) {
      }

      //javadoc inherited
      public void eventQueueUpdated(int queueSize) {
      }
   }

   public interface Action {
      static final int REFRESH = 1000;
   }

   /**
    * This predicate matches a MappedEvent on id and sourceId. It also matches text, but only when
    * the compare event has non-empty text. It matches CTtimeStamp only when the timestamp flag is
    * set. Any object that is not a MappedEvent never matches.
    */
   private static class MappedEventPredicate implements UnaryPredicate {
      private MappedEvent compareEvent;
      private boolean compareTimeStamp;

      MappedEventPredicate() {
      }

      /**
       * Set the comparison event
       * 
       * @param evt event
       * @param bool true to compare the time stamps as well
       */
      public void setCompareEvent(MappedEvent evt, boolean bool) {
         compareEvent = evt;
         compareTimeStamp = bool;
      }

      //javadoc inherited.
      public boolean execute(Object obj) {
         boolean comparison = false;
         if (obj instanceof MappedEvent) {
            MappedEvent curEvent = (MappedEvent) obj;
            // compareEvent must be set through setCompareEvent before the predicate runs. While it
            // is null, execute would throw on any MappedEvent.
            comparison = compareEvent.id.equals(curEvent.id)
                  && compareEvent.sourceId.equals(curEvent.sourceId);
            if (comparison) {
               if ((compareEvent.text != null)
                     && (compareEvent.text.length() > 0)) {
                  comparison = compareEvent.text.equals(curEvent.text);
               } //End of if
               if (comparison) {
                  if (compareTimeStamp) {
                     comparison = compareEvent.CTtimeStamp
                           .equals(curEvent.CTtimeStamp);
                  } //End of if
               } //End of if
            } //End of if
         } //End of if

         return comparison;
      } //End of method
   } //End of inner class

   static MappedEventPredicate comparator;
   static BinaryPredicate sorter;

   /**
    * Each entry is a request descriptor. -2010 holds its built request and -2016 holds its
    * accumulate flag.
    */
   private transient PBasedArray eventRequestList;
   /**
    * nodeSet must be rebuilt whenever model nodes are replaced, or lookups return stale instances.
    */
   private transient HashSet nodeSet;
} //End of class
