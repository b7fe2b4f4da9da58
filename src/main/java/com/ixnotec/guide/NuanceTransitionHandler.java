/*
 * Moves a guide between nodes when a GuideEvent arrives. It looks up a Transition by the event's
 * name, checks that the transition starts at the current node, validates the node's form, then
 * resolves the target. The target comes from guard conditions and is either a chat-engagement
 * event, a custom action or a node id, each dispatched differently. Validation collects the
 * visible controls' output text into validatedAns, which is handed to listeners and reset after
 * dispatch. Engagement may first query agent availability and route to busy, offline or
 * out-of-hours nodes; clear() drops the listener, pending answer, store values and cached datapass
 * expressions.
 */
package com.ixnotec.guide;

import android.util.Log;

import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.AgentStatusAPI;
import com.ixnotec.chat.Responses.AgentStatusResponse;
import com.ixnotec.chat.Responses.Response;
import com.ixnotec.richengine.event.CustomActionEvent;
import com.ixnotec.richengine.event.EngageChatEvent;
import com.ixnotec.richengine.event.ErrorEvent;
import com.ixnotec.richengine.event.GlobalBus;
import com.ixnotec.richengine.event.GuideCancelEvent;
import com.ixnotec.richengine.event.GuideEndEvent;
import com.ixnotec.richengine.event.GuideEvent;
import com.ixnotec.richengine.event.GuideResetEvent;
import com.ixnotec.richengine.jexpp.ValueMapper;
import com.ixnotec.richengine.render.util.TransitionHandler;
import com.ixnotec.richengine.store.StoreFactory;
import com.ixnotec.richengine.store.TransitionStore;
import com.ixnotec.richengine.store.nodestore.Control;
import com.ixnotec.richengine.store.nodestore.Node;
import com.ixnotec.richengine.store.nodestore.controls.BoxProps;
import com.ixnotec.richengine.store.nodestore.controls.CalendarProps;
import com.ixnotec.richengine.store.nodestore.controls.ColumnProps;
import com.ixnotec.richengine.store.nodestore.controls.ColumnSetProps;
import com.ixnotec.richengine.store.nodestore.controls.ItemsProps;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;
import com.ixnotec.richengine.store.nodestore.controls.RowProps;
import com.ixnotec.richengine.store.nodestore.controls.RowSetProps;
import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;
import com.ixnotec.richengine.store.transitionstore.Guard;
import com.ixnotec.richengine.store.transitionstore.To;
import com.ixnotec.richengine.store.transitionstore.Transition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NuanceTransitionHandler extends TransitionHandler {

    private TransitionStore transitionStore;
    private TransitionHandler.OnViewChangeListener onViewChangeListener;
    private String validatedAns;
    /**
     * Keyed by event identity, not equals. The first engagement of an event copies its raw
     * datapass expressions here, because startEngagement then overwrites the event's own datapass
     * values with resolved ones. Later engagements re-resolve from these saved expressions instead
     * of from already-resolved text.
     */
    private final Map<EngageChatEvent, HashMap<String, String>> datapassExpressions = new IdentityHashMap<>();

    public NuanceTransitionHandler() {
        // The transition store is taken from the factory once, at construction.
        transitionStore = (TransitionStore)StoreFactory.getStoreInstanceFromFactory(StoreFactory.Type.TS);
    }

    /**
     * The event is ignored when no transition matches its name or when the transition's source is
     * not the node currently rendered. A transition also stops here when the form fails
     * validation.
     */
    public void onEvent(GuideEvent guideEvent) {
        String event = guideEvent.getName();
        Transition transition = (Transition) transitionStore.getFromStore(event);
        if(transition != null) {
            String cnode = getRenderingEngine().currentNode();
            if (transition.getFrom().equals(cnode)) {
                if (validateForm(guideEvent,cnode)) {
                    transitionView(transition, cnode);
                }
            }
        }
    }

    public boolean hasKey(String key) {
        // Only these two keys are recognised; any other key gives false.
        if(key.equals("displayText") || key.equals("selectedDate")) {
            return true;
        }
        return false;
    }

    public void onEvent(GuideResetEvent e) {

        // Without a listener nothing happens, not even clearing the node's stored data. With one,
        // the current node is cleared and re-rendered with a null answer.
        if (onViewChangeListener != null) {
            String cnode = getRenderingEngine().currentNode();
            getRenderingEngine().getNodeStore().clearNode(cnode);
            onViewChangeListener.onViewChange(cnode,null);
        }
    }

    public void onEvent(GuideCancelEvent e) {
        String cnode = getRenderingEngine().currentNode();
        getRenderingEngine().getNodeStore().clearNode(cnode);
        // The cast selects the GuideEvent overload, and validateForm accepts any GuideCancelEvent,
        // so cancel transitions skip form validation.
        onEvent((GuideEvent)e);
    }

    /**
     * The view listener is only notified when one is set; after clear() it is null.
     */
    public void onEvent(GuideEndEvent e) {
        // The current validatedAns is passed with isAFormNode false. The listener's onEnd follows
        // only after the rendering engine is marked ended.
        fireEndedEvent(validatedAns,false , true);
        if (onViewChangeListener != null)
            onViewChangeListener.onEnd();
    }

    public void setOnViewChangeListener (TransitionHandler.OnViewChangeListener l) {
        onViewChangeListener = l;
    }

    /**
     * A single target is always passed to processEvent, even when it resolves to null. With a list
     * of targets only non-null ones are dispatched, in order, and each dispatch resets
     * validatedAns, so later targets receive a null answer.
     */
    private void transitionView(Transition transition,String cnode) {
        To to = transition.getTo();
        if(to != null) {
            Object view = processTo(to,cnode);
            processEvent(view,cnode);
        } else if (transition.getTos() != null){
            for (To to1 : transition.getTos()) {
                Object view = processTo(to1,cnode);
                if(view != null) {

                    processEvent(view,cnode);
                }
            }
        }
    }

    /**
     * Guards are checked in order. A true guard with one onTrue returns its target immediately. A
     * true guard with several onTrues dispatches each at once and moves on to the next guard. A
     * false guard with onFalse either shows its error text and returns null, or returns the
     * onFalse target. A guard that neither returns nor dispatches falls through, and null is
     * returned when all guards fall through.
     */
    private Object processTo (To to,String cnode) {
        if(to.getGuard() != null) {
            for (Guard guard : to.getGuard()) {
                if(checkCondition(guard.getCondition())) {      // true
                    Guard.OnTrue onTrue = guard.getOnTrue();
                    if(onTrue != null) {
                        return processOnTrue(onTrue);

                    } else if(guard.getOnTrues() != null) {
                        for (Guard.OnTrue ot : guard.getOnTrues()) {
                            Object view = processOnTrue(ot);
                            processEvent(view,cnode);
                        }
                    }
                } else {
                    if(guard.getOnFalse() != null) {
                        Guard.OnFalse onFalse = guard.getOnFalse();
                        if(onFalse.getErrorText() != null && onViewChangeListener != null) {
                            onViewChangeListener.onViewChangeError(onFalse.getErrorText());
                            return null;
                        }
                        return onFalse.getOnFalse();
                    }
                }
            }
        } else if(to.getCustom() != null) {
            return to.getCustom();
        } else {
            return to.getTo();
        }
        return null;
    }

    /**
     * Precedence is event, then custom action, then plain target value.
     */
    private Object processOnTrue (Guard.OnTrue onTrue) {
        if(onTrue.getEvent() != null) {
            return onTrue.getEvent();
        } else if (onTrue.getCustom() != null) {
            return onTrue.getCustom();
        } else {
            return onTrue.getOnTrue();
        }
    }

    /**
     * The resolved target is an EngageChatEvent (start a chat), a CustomActionEvent (resolve its
     * values and submit) or anything else, which is treated as a node id via String.valueOf.
     */
    private void processEvent(Object view,String cnode) {
        if (view instanceof EngageChatEvent) {
            EngageChatEvent event = (EngageChatEvent) view;
            startEngagement(event, validatedAns,cnode);

        } else if (view instanceof CustomActionEvent) {
            HashMap<String, String> customValues = new HashMap<>();
            CustomActionEvent event = (CustomActionEvent) view;
            for (Map.Entry<String, String> value : event.getCustomValues().entrySet()) {
                // "constants" holds a JSON array of objects with name and value. Each value is
                // replaced by its mapped result and the array is stored back as text. A
                // JSONException leaves this key out of the parsed values.
                if (value.getKey().equals("constants")) {
                    try {
                        String constants = value.getValue();
                        JSONArray callData = new JSONArray(constants);

                        for (int i = 0; i < callData.length(); i++) {
                            JSONObject c = (JSONObject) callData.get(i);
                            Log.i("@@@ name", c.getString("name"));
                            Log.i("@@@ value", c.getString("value"));

                            String newValue = ValueMapper.getValue(c.getString("value"), getRenderingEngine());
                            c.put("value", newValue);
                            Log.i("@@@ new value", c.getString("value"));

                        }
                        customValues.put(value.getKey(), callData.toString());

                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }

                } else {
                    // Every other entry's value is passed through ValueMapper against the
                    // rendering engine; a "displayText" result also becomes the event's display
                    // message.
                    String newValue = ValueMapper.getValue(value.getValue(), getRenderingEngine());
                    customValues.put(value.getKey(), newValue);
                    if(value.getKey().equals("displayText")) {
                        event.setDisplayMessage(newValue);
                    }
                }
            }

            event.setParsedValues(customValues);
            // The action is fired on the bus before the rendering engine is told to submit.
            GlobalBus.fireCustomActionEvent(event, getRenderingEngine());
            getRenderingEngine().onSubmit();

        } else {
            if (view != null) {
                String node = String.valueOf(view);
                // A target equal to the current node returns early, so validatedAns is not reset
                // in this case.
                if (node.equals(cnode))
                    return;
                if (onViewChangeListener != null)
                    onViewChangeListener.onViewChange(node,validatedAns);
            }

        }
        // The collected answer is used for one dispatch only.
        validatedAns = null;
    }

    private boolean checkCondition(String condition) {
        // The condition is evaluated by the GuideManager singleton against the current rendering
        // engine.
        Boolean checkCondition = GuideManager.getInstance().checkCondition(condition, getRenderingEngine());
        return checkCondition;
    }

    private void startEngagement(final EngageChatEvent event, final String ans,final String node) {
        if (event.getDatapass() != null) {
            HashMap<String, String> expressions = datapassExpressions.get(event);
            if (expressions == null) {
                expressions = new HashMap<>(event.getDatapass());
                datapassExpressions.put(event, expressions);
            }
            for (Map.Entry<String, String> pass : event.getDatapass().entrySet()) {
                // Datapass values are resolved from the first-seen expressions into the event's own map.
                pass.setValue(ValueMapper.getValue(expressions.get(pass.getKey()), getRenderingEngine()));
            }
        }

        HashMap<String, String> hashMap = event.getEventData();
        // agentAttributes uses the form "k1,v1;k2,v2". Pairs that do not split into exactly two
        // parts are dropped, e.g. "a,1;b;c,2,3" gives {a=1}. The map is set on the event only when
        // it is non-empty.
        if (hashMap != null && hashMap.get("agentAttributes") != null) {
            HashMap<String, String> agentAttributes = new HashMap<>();
            String attributes = hashMap.get("agentAttributes");
            String[] attributePairs = attributes.split(";");
            for (int j = 0; j < attributePairs.length; j++) {
                String[] keyValue = attributePairs[j].split(",");
                if (keyValue.length == 2) {
                    agentAttributes.put(keyValue[0], keyValue[1]);
                }
            }
            if (agentAttributes.size() > 0) {
                event.setAgentAttributes(agentAttributes);
            }

        }

        // With the availability check on, both agID and buID must be non-empty to query the API;
        // otherwise the chat is engaged directly, as when no check is requested.
        if (event.getCheckAgent()) {
            String agentGroupID = hashMap.get("agID");
            String businessUnitID = hashMap.get("buID");


            if (agentGroupID != null && !agentGroupID.isEmpty() && businessUnitID != null && !businessUnitID.isEmpty()) {
                AgentStatusAPI.AgentAvailabilityBuilder builder = AgentStatusAPI.builder().siteID(GuideManager.getInstance().getSiteID()).businessUnitID(businessUnitID).agentGroupID(agentGroupID);

                if (hashMap.get("qt") != null) {
                    // qt, when present, is parsed as a Double queue threshold.
                    builder.queueThreshold(Double.valueOf(hashMap.get("qt")));
                }

                if (event.getAgentAttributes() != null) {
                    builder.agentAttributes(event.getAgentAttributes());
                }
                builder.setSuccessListener(new OnSuccessListener<AgentStatusResponse>() {

                    @Override
                    public void onResponse(AgentStatusResponse response) {

                        // The listener is read when the response arrives, so a response after
                        // clear() changes no view.
                        TransitionHandler.OnViewChangeListener listener = onViewChangeListener;
                        String status = response.getStatus();
                        // Outside hours of operation the isNotHop target is shown regardless of
                        // status. In hours, "online" engages and ends the guide, "busy" and
                        // "offline" show their targets, and any other status does nothing.
                        if (!response.isInHOP()) {
                            if (listener != null) listener.onViewChange(event.getIsNotHop(),ans);
                        } else if (status.equals("online")) {
                            GlobalBus.fireEngageChatEvent(event);
                            fireEndedEvent(ans, true, true);
                        } else if (status.equals("busy")) {
                            if (listener != null) listener.onViewChange(event.getBuzy(),ans);

                        } else if (status.equals("offline")) {
                            if (listener != null) listener.onViewChange(event.getOffline(),ans);
                        }
                    }

                });

                builder.setErrorListener(new OnErrorListener() {

                    @Override
                    public void onErrorResponse(Response response) {
                        // A failed availability request routes to the offline target, as the catch
                        // below does.
                        if (onViewChangeListener != null) {
                            onViewChangeListener.onViewChange(event.getOffline(),ans);
                        }
                    }
                });

                // Build or request failures are logged and send the user to the offline target.
                try {
                    AgentStatusAPI agentAvailability = builder.build();
                    agentAvailability.getAgentAvailabilityStatus();
                } catch (Exception e) {
                    Log.d("Nuan Messaging Guide", "Guide Agent availbility: " + e.getMessage());
                    if (onViewChangeListener != null) {
                        onViewChangeListener.onViewChange(event.getOffline(),ans);
                    }
                }
            } else {
                GlobalBus.fireEngageChatEvent(event);
                fireEndedEvent(ans, true , true);
            }

        } else {
            GlobalBus.fireEngageChatEvent(event);
            fireEndedEvent(ans, true , true);
        }

    }

    /**
     * Each top-level control is validated even after an earlier one fails, so every failing
     * control fires its own ErrorEvent. On failure validatedAns is left unchanged. On success it
     * becomes the comma-joined output texts with a trailing comma, e.g. "Alice,Blue,".
     */
    private boolean validateForm(GuideEvent guideEvent,String cnode) {
        if (guideEvent instanceof GuideCancelEvent)
            return true;
        Node node =  (Node)getRenderingEngine().getNodeStore().getFromStore(cnode);
        StringBuilder result = new StringBuilder();
        List<Boolean> error = new ArrayList<>();
        Iterator<Control> iterator = node.getControls().iterator();
        while (iterator.hasNext()) {
            Control next = iterator.next();
            Boolean validation = validatePropBase(result, next.getProperty());
            if (validation != null) {
                if (!validation) {
                    error.add(false);
                }
            }
        }
        if (error.size() > 0) {
            return false;
        } else {
            // form is valid, keep the collected answer
            this.validatedAns = result.toString();
        }

        return true;
    }

    /**
     * Returns false when a control fails and null otherwise; it never returns true. Calendar,
     * items, column-set and row-set props recurse into their child props and stop at the first
     * failing child. A box validates its single item, and any other non-null prop is validated
     * directly. Hidden props return null and add no output text.
     */
    private Boolean validatePropBase(StringBuilder result ,PropsBase props) {

        if (props instanceof CalendarProps) {
            Control childControl = ((CalendarProps) props).getControl();
            if(childControl != null) {
                Iterator<PropsBase> subPropList = childControl.getProperties().iterator();
                Boolean validationSum = null;
                while (subPropList.hasNext()) {
                    PropsBase subProp = subPropList.next();
                    validationSum = validatePropBase(result,subProp );
                    if (validationSum != null) {
                        if (!validationSum) {
                            return validationSum;
                        }
                    }
                }
            }
        } else if (props instanceof ItemsProps) {
            ItemsProps itemPropBase = (ItemsProps)props;
            Control control = itemPropBase.getControl();
            Iterator<PropsBase> setRows = control.getProperties().iterator();
            Boolean v = null;
            while (setRows.hasNext()) {
                PropsBase next1 = setRows.next();
                v = validatePropBase(result,next1);
                if (v != null) {
                    if (!v) {
                        return v;
                    }
                }
            }
        } else if (props instanceof ColumnSetProps) {
            Iterator<ColumnProps> setColumns = ((ColumnSetProps) props).getColumns().iterator();
            Boolean val = null;
            while (setColumns.hasNext()) {
                ColumnProps next = setColumns.next();
                Iterator<PropsBase> setItems = next.getControl().getProperties().iterator();
                while (setItems.hasNext()) {
                    PropsBase next1 = setItems.next();
                    val = validatePropBase(result,next1);
                    if (val != null) {
                        if (!val) {
                            return val;
                        }
                    }
                }
            }
        } else if (props instanceof RowSetProps) {
            Iterator<RowProps> setRows = ((RowSetProps) props).getRows().iterator();
            Boolean v = null;
            while (setRows.hasNext()) {
                RowProps next = setRows.next();
                Iterator<PropsBase> setItems = next.getControl().getProperties().iterator();
                while (setItems.hasNext()) {
                    PropsBase next1 = setItems.next();
                    v = validatePropBase(result,next1);
                    if (v != null) {
                        if (!v) {
                            return v;
                        }
                    }
                }
            }
        } else if (props instanceof BoxProps) {
            PropsBase item = ((BoxProps) props).getItem();
            if (item.getVisible() != null && !item.getVisible().isVisible() ) { // hidden items are skipped
                return null;
            }
            if (!executeValidate(item)) {
                return false;
            } else {
                if (item.getOutputText() != null) {
                    result.append(item.getOutputText());
                    result.append(",");
                }
            }
        }  else {
            if (props != null) {
                // Hidden leaf props are skipped without validation or output, the same as hidden
                // box items.
                if (props.getVisible() != null && !props.getVisible().isVisible()) {
                    return null;
                }
                if (!executeValidate(props)) {
                    return false;
                } else {
                    if (props.getOutputText() != null) {
                        result.append(props.getOutputText());
                        result.append(",");
                    }
                }
            }
        }
        return null;
    }

    public boolean executeValidate(PropsBase props) {
        ValidationResult res = props.executeValidation();
        // Only an explicit false result counts as failure; a null result, or a result whose value
        // is null, passes. A failure fires an ErrorEvent with the control's id and error text
        // before returning false.
        if (res != null && res.getResult() != null && !res.getResult()) {
            ErrorEvent errorEvent = new ErrorEvent();
            errorEvent.setControlID(props.getId());
            errorEvent.setErrorText(res.getErrorText());
            GlobalBus.fireErrorEvent(errorEvent, getRenderingEngine());
            return false;
        }
        return true;
    }

    /**
     * Called to reset the handler; afterwards events and agent callbacks no longer reach a view
     * listener until a new one is set.
     */
    public void clear() {
        this.validatedAns = null;
        this.onViewChangeListener = null;
        transitionStore.clearValues();
        datapassExpressions.clear();
    }

    /**
     * Marks the guide state on the rendering engine with the answer and the form and ended flags.
     */
    private void fireEndedEvent(String ans, boolean isAFormNode, boolean isEnded ) {
        getRenderingEngine().setGuideStateEnded(ans, isAFormNode, isEnded);
    }

    public TransitionStore getTransitionStore () {
        return transitionStore;
    }
}
