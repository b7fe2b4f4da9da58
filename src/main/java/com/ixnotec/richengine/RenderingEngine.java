/*
 * Drives a guide through the nodes in a NodeStore, rendering each one into a container through
 * DynamicView and reporting start, response and end events to GuideEventsService. The lifecycle is
 * construct, initRendering with a context and container, renderViewByName for each transition,
 * then setGuideStateEnded and clear. GUIDESTATE tracks the run: initRendering moves it to
 * STARTING, the first render moves it to STARTED, and ending or clearing sets it back to ENDED.
 * presentedQuestion carries the last rendered question forward so each response event can pair the
 * answered question with the next one.
 */
package com.ixnotec.richengine;

import android.content.Context;
import android.view.ViewGroup;

import com.ixnotec.richengine.render.DynamicView;
import com.ixnotec.richengine.render.util.EnableStateHandler;
import com.ixnotec.richengine.render.util.ErrorStateHandler;
import com.ixnotec.richengine.render.util.TransitionHandler;
import com.ixnotec.richengine.render.util.VisibilityHandler;
import com.ixnotec.richengine.store.ConstantStore;
import com.ixnotec.richengine.store.NodeStore;
import com.ixnotec.richengine.store.StoreFactory;
import com.ixnotec.richengine.store.nodestore.Node;

public class RenderingEngine {


    enum GUIDESTATE {
        STARTING, STARTED, ENDED
    }


    private TransitionHandler transitionHandler;

    private String currentVisibleNode;

    private NodeStore nodeStore;

    private ConstantStore constantStore;

    /**
     * Starts as ENDED, so isGuideEnded is true before initRendering runs.
     */
    private GUIDESTATE state = GUIDESTATE.ENDED;

    private ViewGroup container;

    /**
     * The question of the most recently rendered node, which becomes the "previous" question in
     * the next response event.
     */
    private String presentedQuestion;

    private ErrorStateHandler errorStateHandler;

    private VisibilityHandler visibilityHandler;

    private EnableStateHandler enableStateHandler;

    private GuideInfo info;

    private Context context;


    public RenderingEngine( TransitionHandler transitionHandler) {
        // The handler receives its back-reference before it is stored here.
        transitionHandler.setEngine(this);
        this.transitionHandler = transitionHandler;
        // The constant store is not created here; it stays null until setConstantStore is called.
        nodeStore = (NodeStore) StoreFactory.getStoreInstanceFromFactory(StoreFactory.Type.NS);
        info = new GuideInfo();
        errorStateHandler = new ErrorStateHandler();
        visibilityHandler = new VisibilityHandler();
        enableStateHandler = new EnableStateHandler();
    }

    public void initRendering(Context context, ViewGroup relativeLayoutContainer) {
        this.context = context;
        this.container = relativeLayoutContainer;
        // If a node is already current, the guide is not restarted: that node is rendered again
        // and no started event is sent.
        if (currentVisibleNode == null) {
            currentVisibleNode = getInitalGuideState();
            state = GUIDESTATE.STARTING;
        }
        // A null response means this render never produces a customer-responded event.
        renderViewByName(currentVisibleNode, null);
    }

    /**
     * Renders the node specified by the node name and reports the matching guide event.
     *
     * @param viewName the node name of the specified nodes.
     * @param response the customer's answer that led to this node, or null.
     */
    public void renderViewByName(String viewName, String response) {
        // When the name is not in the store, nothing is rendered, currentVisibleNode keeps its old
        // value and the events below still go out with a null question.
        Node targetNode = (Node) nodeStore.getFromStore(viewName);
        String question = null;
        if (targetNode != null) {
            currentVisibleNode = targetNode.getId();
            question = DynamicView.createView(context, targetNode, container);
        }
        // The first render after initRendering reports a start instead of a response, even if a
        // response is passed.
        if (state == GUIDESTATE.STARTING) {
            state = GUIDESTATE.STARTED;
            GuideEventsService.automatonStartedEvent(viewName, question, info);
        } else if (response != null) {
            // At this point currentVisibleNode already holds the new node's id when that node was
            // found, so both node arguments name the node just rendered.
            GuideEventsService.customerResponded(presentedQuestion, question, response, viewName,
                    currentVisibleNode, info);
        }
        // Overwritten even when the node was missing, which leaves null here.
        presentedQuestion = question;
    }

    private String getInitalGuideState() {
        Object nodeId = StoreFactory.getStoreInstanceFromFactory(StoreFactory.Type.DVS).getFromStore("initialState");
        // String.valueOf accepts a non-string id from the store; info's initial state is the
        // fallback.
        return nodeId != null ? String.valueOf(nodeId) : info.getInitialState();
    }


    /**
     * Resets the engine for a new guide without sending an ended event, and replaces info with a
     * fresh GuideInfo, so any guide settings made earlier are dropped.
     */
    public void clear() {
        currentVisibleNode = null;
        context = null;
        container = null;
        if (nodeStore != null) {
            nodeStore.clearValues();
        }
        if (transitionHandler != null) {
            transitionHandler.clear();
        }
        state = GUIDESTATE.ENDED;
        if (constantStore != null) {
            constantStore.clearValues();
        }
        presentedQuestion = null;
        info = new GuideInfo();
        onPageNavigation();
    }


    public void onPageNavigation() {
        enableStateHandler.clear();
        visibilityHandler.clear();
        errorStateHandler.clear();
    }

    /**
     * Drops the container but keeps the current node and guide state.
     */
    public void onSubmit() {
        onPageNavigation();
        container = null;
    }

    /**
     * Returns 0 when there is no node store.
     */
    public int getNodeIndex() {
        if (nodeStore == null) {
            return 0;
        }
        return nodeStore.getNodeIndex(currentVisibleNode);
    }


    public String currentNode() {
        return currentVisibleNode;
    }

    public TransitionHandler getTransitionHandler() {
        return transitionHandler;
    }

    public String getPresentedQuestion() {
        return presentedQuestion;
    }

    /**
     * Marks the guide ended and then reports the current node and the last presented question.
     */
    public void setGuideStateEnded(String response, boolean ifRestore, boolean ifGoingToChat) {
        state = GUIDESTATE.ENDED;
        GuideEventsService.automatonEnded(currentVisibleNode, getPresentedQuestion(), response,
                ifRestore, ifGoingToChat, info);
    }

    public boolean isGuideEnded() {
        return state == GUIDESTATE.ENDED;
    }

    public GuideInfo getInfo() {
        return info;
    }

    public void setConstantStore(ConstantStore constantStore) {
        this.constantStore = constantStore;
    }

    public ConstantStore getConstantStore() {
        return constantStore;
    }

    public NodeStore getNodeStore() {
        return nodeStore;
    }

    public ErrorStateHandler getErrorStateHandler() {
        return errorStateHandler;
    }

    public VisibilityHandler getVisibilityHandler() {
        return visibilityHandler;
    }

    public EnableStateHandler getEnableStateHandler() {
        return enableStateHandler;
    }
}
