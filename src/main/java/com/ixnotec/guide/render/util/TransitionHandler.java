/*
 * Moves the guide from node to node in response to bus events. A GuideEvent's name selects a
 * transition, which only runs when it starts at the currently visible node and a view-change
 * listener is set. The node's controls are then validated and their outputs joined into
 * validatedAns. Next, the transition's guards yield either a node name, which is passed to the
 * listener, or an EngageChatEvent, which starts a chat hand-off, optionally after an agent
 * availability request. Reset and cancel events clear the current node's stored state, and end
 * events report the guide as ended.
 */
package com.ixnotec.guide.render.util;

import android.util.Log;

import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.AgentStatusAPI;
import com.ixnotec.chat.Responses.AgentStatusResponse;
import com.ixnotec.chat.Responses.Response;
import com.ixnotec.guide.GuideEventsService;
import com.ixnotec.guide.GuideManager;
import com.ixnotec.guide.RenderingEngine;
import com.ixnotec.richengine.event.EngageChatEvent;
import com.ixnotec.guide.event.GlobalBus;
import com.ixnotec.richengine.event.GuideCancelEvent;
import com.ixnotec.richengine.event.GuideEndEvent;
import com.ixnotec.richengine.event.GuideEvent;
import com.ixnotec.richengine.event.GuideResetEvent;
import com.ixnotec.guide.jexpp.ValueMapper;
import com.ixnotec.guide.store.NodeStore;
import com.ixnotec.guide.store.StoreFactory;
import com.ixnotec.guide.store.TransitionStore;
import com.ixnotec.guide.store.nodestore.Control;
import com.ixnotec.guide.store.nodestore.Node;
import com.ixnotec.guide.store.nodestore.controls.PropsBase;
import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;
import com.ixnotec.richengine.store.transitionstore.Guard;
import com.ixnotec.richengine.store.transitionstore.To;
import com.ixnotec.richengine.store.transitionstore.Transition;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class TransitionHandler {
    /**
     * Every view change and error goes through this listener. While it is null, GuideEvents are
     * ignored and agent status results are dropped.
     */
    private OnViewChangeListener onViewChangeListener;
    /**
     * Comma-joined outputs of the checked controls from the last successful validateForm, for
     * example "Yes,42,".
     */
    private String validatedAns;
    private TransitionStore transitionStore;
    /**
     * Keyed by object identity, so each EngageChatEvent keeps the datapass expressions it held the
     * first time it was engaged, even after its own datapass map is overwritten with evaluated
     * values.
     */
    private final Map<EngageChatEvent, HashMap<String, String>> datapassExpressions = new IdentityHashMap<>();

    public TransitionHandler() {
        GlobalBus.getBus().register(this);
        transitionStore = (TransitionStore) StoreFactory.getStoreFromFactory(StoreFactory.Type.TS);
    }

    @Subscribe
    public void onEvent(GuideEvent event) {
        // The event name is the transition key, and unknown names are ignored.
        Transition trans = (Transition) transitionStore.getFromStore(event.getName());
        if (trans == null)
            return;

        String cnode = GuideManager.getInstance().currentVisibileNode();
        // Only transitions from the node shown right now fire, so events naming a transition from
        // another node are dropped.
        if (trans.getFrom().equals(cnode)) {
            if(onViewChangeListener != null) {
                if(!validateForm(event, cnode))
                    return;
                Object valueToGo = transitionView(trans);
                if (valueToGo instanceof EngageChatEvent) {
                    startEngagement((EngageChatEvent) valueToGo, validatedAns, cnode);

                } else if (valueToGo != null) {
                    String view = String.valueOf(valueToGo);
                    // A target equal to the visible node does nothing, and in that case
                    // validatedAns is kept until the next event.
                    if (view.equals(GuideManager.getInstance().currentVisibileNode()))
                        return;
                    onViewChangeListener.onViewChange(view, validatedAns);
                }
                validatedAns = null;
            }
        }
    }

    /**
     * Clears the stored answers of the current node and asks the listener to show that same node
     * again with no answer.
     */
    @Subscribe
    public void onEvent(GuideResetEvent event) {
        if(onViewChangeListener != null) {
            String cnode = GuideManager.getInstance().currentVisibileNode();
            NodeStore nodeStore = (NodeStore) StoreFactory.getStoreFromFactory(StoreFactory.Type.NS);
            nodeStore.clearNode(cnode);
            onViewChangeListener.onViewChange(cnode, null);
        }
    }

    /**
     * The node's state is cleared first, then the normal transition path runs. validateForm lets
     * cancel events through without checking controls, so invalid input never blocks a cancel.
     */
    @Subscribe
    public void onEvent(GuideCancelEvent event) {
        String cnode = GuideManager.getInstance().currentVisibileNode();
        NodeStore nodeStore = (NodeStore) StoreFactory.getStoreFromFactory(StoreFactory.Type.NS);
        nodeStore.clearNode(cnode);
        onEvent((GuideEvent)event);
    }
    
    @Subscribe
    public void onEvent(GuideEndEvent event) {
    	// The guide is reported as completed but not shifted to chat. The view listener is only
    	// notified when one is set.
    	fireEndedEvent(validatedAns, false, true);
    	if (onViewChangeListener != null)
    	    onViewChangeListener.onEnd();
    }


    public void setOnViewChangeListener(OnViewChangeListener onViewChangeListener) {
        this.onViewChangeListener = onViewChangeListener;
    }

    /**
     * Guards are tried in order; for example, guards [A false with no onFalse, B true with onTrue
     * "n3"] give "n3". The first guard whose condition holds yields its onTrue event if present,
     * otherwise its onTrue target. When a guard fails and has an onFalse with error text, the
     * error is reported and null returned, provided a listener is set. Otherwise onFalse yields
     * its target. A failing guard without onFalse passes on to the next one. With no To, or no
     * deciding guard, the result is null and the view stays put. A To without guards yields its
     * direct target.
     */
    private Object transitionView(Transition t) {
        Object valueToReturn = null;
        To toValue = t.getTo();

        if (toValue != null) {
            if (toValue.getGuard() != null) {
                for (Guard g : toValue.getGuard()) {
                    if (checkCondition(g.getCondition())) {
                        Guard.OnTrue onTrue = g.getOnTrue();
                        valueToReturn = (onTrue.getEvent() != null) ? onTrue.getEvent() : onTrue.getOnTrue();
                        break;
                    } else {
                        if (g.getOnFalse() != null) {
                            Guard.OnFalse onFalse = g.getOnFalse();
                            if (onFalse.getErrorText() != null && onViewChangeListener != null) {
                                onViewChangeListener.onViewChangeError(onFalse.getErrorText());
                                return valueToReturn;
                            }
                            valueToReturn = onFalse.getOnFalse();
                            break;
                        } else continue;
                    }
                }
            } else {
                valueToReturn = toValue.getTo();
            }
        }

        return valueToReturn;
    }

    private boolean checkCondition(String condition){
        return GuideManager.getInstance().checkCondition(condition);
    }

    private void startEngagement(final EngageChatEvent event, final String ans, final String node) {

        // Datapass values are mapped from the first-seen expressions into the event's own map.
        if (event.getDatapass() != null) {
            // The snapshot is taken before the first evaluation, so engaging the same event object
            // again re-evaluates the original expressions rather than the values written on the
            // first pass.
            HashMap<String, String> expressions = datapassExpressions.get(event);
            if (expressions == null) {
                expressions = new HashMap<>(event.getDatapass());
                datapassExpressions.put(event, expressions);
            }
            for (Map.Entry<String, String> entry : event.getDatapass().entrySet()) {
                // setValue writes each evaluated result into the event's own datapass map in
                // place.
                entry.setValue(ValueMapper.getValue(expressions.get(entry.getKey())));
            }
        }

        HashMap<String, String> data = event.getEventData();
        if(data != null && data.get("agentAttributes")!= null) {
            HashMap<String, String> atrs = new HashMap<>();
            // agentAttributes is read as ';'-separated "key,value" pairs, so "skill,sales;lang,en"
            // gives {skill=sales, lang=en}. Pieces without exactly one comma are skipped, and if
            // no pair remains, the event's attributes are left as they were.
            String[] atrss = data.get("agentAttributes").split(";");
            int len = atrss.length;
            for (int i = 0; i < len; i++) {
                String[] atr = atrss[i].split(",");
                if (atr.length == 2) {
                    atrs.put(atr[0], atr[1]);
                }
            }
            if (atrs.size() > 0) {
                event.setAgentAttributes(atrs);
            }
        }
        // This branch reads data without a null check, so it needs getEventData to be non-null.
        if (event.getCheckAgent()) {
            String agID = data.get("agID");
            String buID = data.get("buID");

            // A missing or empty group or unit id skips the status request and engages directly,
            // just as when checkAgent is off.
            if (agID == null || agID.isEmpty() || buID == null || buID.isEmpty()) {
                GlobalBus.fireEngageChatEvent(event);
                fireEndedEvent(ans, true, true);
            } else {
                AgentStatusAPI.AgentAvailabilityBuilder builder = AgentStatusAPI.builder()
                        .siteID(GuideManager.getInstance().getSiteID())
                        .businessUnitID(buID)
                        .agentGroupID(agID);
                if(data.get("qt") != null) {
                    // qt must parse as a double; Double.valueOf throws otherwise, and that happens
                    // outside the try below.
                    builder.queueThreshold(Double.valueOf(data.get("qt")));
                }
                if(event.getAgentAttributes() != null) {
                    builder.agentAttributes(event.getAgentAttributes());
                }
                // When isInHOP is false, the user goes to the getIsNotHop node. Otherwise "online"
                // engages chat and reports the guide ended as shifted, "busy" and "offline" go to
                // their own nodes, and any other status does nothing. The listener is read once
                // into a local, so the null check and the call use the same value.
                builder.setSuccessListener(new OnSuccessListener<AgentStatusResponse>() {
                    @Override
                    public void onResponse(AgentStatusResponse response) {
                        OnViewChangeListener l = onViewChangeListener;
                        String status = response.getStatus();
                        if (!response.isInHOP()) {
                            if (l != null) l.onViewChange(event.getIsNotHop(), ans);
                        } else if (status.equals("online")) {
                            GlobalBus.fireEngageChatEvent(event);
                            fireEndedEvent(ans, true, true);
                        } else if (status.equals("busy")) {
                            if (l != null) l.onViewChange(event.getBuzy(), ans);
                        } else if (status.equals("offline")) {
                            if (l != null) l.onViewChange(event.getOffline(), ans);
                        }
                    }
                });
                builder.setErrorListener(new OnErrorListener() {
                    @Override
                    public void onErrorResponse(Response resp) {
                        // Any error response sends the user to the offline node.
                        OnViewChangeListener l = onViewChangeListener;
                        if (l != null) l.onViewChange(event.getOffline(), ans);
                    }
                });
                // Only exceptions thrown while building or starting the request reach the catch;
                // results arrive through the listeners above.
                try {
                    builder.build().getAgentAvailabilityStatus();
                } catch (Exception e) {
                    // A failure to start the request is logged and treated as offline.
                    Log.d("Nuan Messaging Guide", "Guide Agent availbility: " + e.getMessage());
                    if (onViewChangeListener != null) onViewChangeListener.onViewChange(event.getOffline(), ans);
                }
            }
        } else {
            GlobalBus.fireEngageChatEvent(event);
            fireEndedEvent(ans, true, true);
        }
    }

    /**
     * Cancel events pass without checking and leave validatedAns untouched. Otherwise the controls
     * are checked in order, skipping buttons, controls without a property model and hidden
     * controls. The first explicit validation failure reports its error text and stops with false
     * when a listener is set. Outputs of the checked controls are appended, each followed by a
     * comma.
     */
    private boolean validateForm(GuideEvent event,String node) {
        if (event instanceof GuideCancelEvent)
            return true;
        Node node1 = (Node) StoreFactory.getStoreFromFactory(StoreFactory.Type.NS).getFromStore(node);

        StringBuilder answer = new StringBuilder();
        for (Control control : node1.getControls()) {

            if (control.getElementName().equals("Button"))
                continue;

            PropsBase model = control.getProperty();

            if (model == null)
                continue;
            if (model.getVisible() != null) {
                if (!model.getVisible().isVisible())
                    continue;
            }

            ValidationResult result = model.executeValidation();

            if (result != null) {
                // getResult is a Boolean, and a null result counts as passed.
                if (result.getResult() != null && !result.getResult()) {
                    if (onViewChangeListener != null) {
                        onViewChangeListener.onViewChangeError(result.getErrorText());
                        return false;
                    }
                }
            }
            String str = model.getOutputText();
            if (str != null) {
                answer.append(str).append(",");
            }
        }
        // Only written on success, so a failed validation keeps the previous value.
        validatedAns = answer.toString();
        return true;
    }

    /**
     * Detaches the listener and drops the datapass snapshots; the bus registration made in the
     * constructor stays.
     */
    public void clear() {
        validatedAns = null;
        onViewChangeListener = null;
        datapassExpressions.clear();
    }

    /**
     * Reports the ended run with the rendering engine's current node, its presented question and
     * the answer, then marks the engine ended. shifted tells whether chat was engaged.
     */
    private void fireEndedEvent(String answer, boolean shifted, boolean completed) {
        RenderingEngine rEngine = GuideManager.getInstance().getRenderingEngine();
        String question = rEngine.getPresentedQuestion();
        GuideEventsService.automatonEnded(rEngine.currentNode(), question, answer, shifted, completed);
        rEngine.setGuideStateEnded();
    }

    public interface OnViewChangeListener {
        void onViewChange(String node, String ans);
        void onViewChangeError(String error);
        void onEnd();
    }

}
