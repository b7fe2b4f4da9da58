/*
 * Drives the guide's own on-screen run: it shows nodes from the node store inside a container and
 * reports them to GuideEventsService. A small state machine controls the events. The state is
 * ENDED until initRendering starts a fresh run in STARTING; the first rendered node then sends the
 * started events and moves to STARTED. Later renders that carry answers send a response event.
 * clear resets the run and empties the global constant, runtime variable and transition stores.
 */
package com.ixnotec.guide;

import com.ixnotec.richengine.GuideInfo;
import android.content.Context;
import android.view.ViewGroup;

import com.ixnotec.guide.render.DynamicView;
import com.ixnotec.guide.render.util.TransitionHandler;
import com.ixnotec.guide.store.NodeStore;
import com.ixnotec.guide.store.StoreFactory;
import com.ixnotec.guide.store.nodestore.Node;

public class RenderingEngine {
    enum GUIDESTATE{STARTING,STARTED,ENDED}
    private String currentVisibleNode;
    private GUIDESTATE state = GUIDESTATE.ENDED;
    private NodeStore nodeStore;
    private Context context;
    private ViewGroup container;
    private TransitionHandler transitionHandler = new TransitionHandler();
    private String presentedQuestion;

    RenderingEngine(){
    }

    public void initRendering(Context context, ViewGroup container){
        this.context = context;
        this.container = container;
        // Only a fresh run picks the start node and enters STARTING. With a node already set, that
        // same node is rendered again and no event is sent.
        if(currentVisibleNode == null){
            currentVisibleNode = getInitalGuideState();
            state = GUIDESTATE.STARTING;
        }

        nodeStore = (NodeStore) StoreFactory.getStoreFromFactory(StoreFactory.Type.NS);
        renderViewByName(currentVisibleNode,null);
    }

    public void renderViewByName(String targetNodeName, String selectedAnswers){
        // createView returns the question text shown for the node, which the events below need.
        String  ques = DynamicView.createView(context,(Node)nodeStore.getFromStore(targetNodeName),container);
         if(state == GUIDESTATE.STARTING){
             state = GUIDESTATE.STARTED;
             GuideEventsService.automatonStartedEvent(targetNodeName,ques);
        }else if(selectedAnswers != null){
             // presentedQuestion and currentVisibleNode are read before they are overwritten
             // below, so the event pairs the old node's question with the new node's. Updating
             // them first would log the new node in place of the old one.
             GuideEventsService.customerResponded(presentedQuestion,ques,selectedAnswers,targetNodeName,currentVisibleNode);

        }
        presentedQuestion = ques;
        currentVisibleNode = targetNodeName;
    }

    private String getInitalGuideState(){
        // A runtime variable "initialState", set through addRuntimeVariable, overrides the
        // automaton's initial state.
        Object state = StoreFactory.getStoreFromFactory(StoreFactory.Type.DVS).getFromStore("initialState");
        return (state != null) ? String.valueOf(state) : GuideManager.getInstance().getGuideInfo().getInitialState();
    }

    public void clear() {
        currentVisibleNode = null;
        context = null;
        container = null;
        if(nodeStore != null) nodeStore.clearValues();
        transitionHandler.clear();
        state = GUIDESTATE.ENDED;
        StoreFactory.getStoreFromFactory(StoreFactory.Type.CS).clearValues();
        StoreFactory.getStoreFromFactory(StoreFactory.Type.DVS).clearValues();
        StoreFactory.getStoreFromFactory(StoreFactory.Type.TS).clearValues();
        presentedQuestion = null;

    }

    public String currentNode() {
        return currentVisibleNode;
    }

    public TransitionHandler getTransitionHandler(){
        return transitionHandler;
    }

    public String getPresentedQuestion(){
        return presentedQuestion;
    }

    public void setGuideStateEnded(){
        state = GUIDESTATE.ENDED;
    }

    public boolean isGuideEnded(){
        return state == GUIDESTATE.ENDED;
    }
}
