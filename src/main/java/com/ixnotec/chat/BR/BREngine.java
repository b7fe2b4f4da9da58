/*
 * Keeps one process-wide rule engine that matches app events against the fetched server-side
 * business rules and hands the first matching rule's recommendation to the registered listener.
 * fetchRules starts a download only while no rules are loaded. executeRules then walks the rules
 * in an AsyncTask, checking each active rule's "when" events and then its abstract condition
 * through an evaluator. On the main thread, onPostExecute resolves placeholder values in the
 * action's data (constants, profile fields, current time) before calling the listener. Rules and
 * constants live in the FetchBRJson instance, so executeRules does nothing until a fetch has
 * produced at least one rule.
 */
package com.ixnotec.chat.BR;

import android.os.AsyncTask;
import android.util.Log;

import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.Listener.RecommendationListener;
import com.ixnotec.chat.BR.BRPojo.AbstractCondition;
import com.ixnotec.chat.BR.BRPojo.AbstractEventType;
import com.ixnotec.chat.BR.BRPojo.BusinessRuleType;
import com.ixnotec.chat.BR.BRPojo.ConditionType;
import com.ixnotec.chat.BR.BRPojo.CustomEvent;
import com.ixnotec.chat.BR.BRPojo.Event;
import com.ixnotec.chat.BR.BRPojo.Events;
import com.ixnotec.chat.BR.evaluators.Evaluator;
import com.ixnotec.chat.BR.evaluators.EvaluatorFactory;
import com.ixnotec.chat.Responses.RecommendationResponse;
import com.ixnotec.chat.Responses.Response;
import com.ixnotec.chat.interfaces.NuanChatInstance;
import com.ixnotec.profile.ProfileManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class BREngine extends NuanChatInstance implements Serializable {

    private EvaluatorFactory factory = new EvaluatorFactory();
    /**
     * Owns the downloaded rules and constants; every rule and constant lookup in this class goes
     * through it.
     */
    private FetchBRJson fetch = new FetchBRJson();
    private BREngine() {
    }

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed engine.
     */
    private static volatile BREngine nInstance = null;

    /**
     * Creates the singleton lazily; the second null check inside the lock stops two threads that
     * both saw null from each building an instance.
     */
    public static BREngine getInstance() {
        if (nInstance == null) {
            synchronized (BREngine.class) {
                if (nInstance == null) nInstance = new BREngine();
            }
        }
        return nInstance;
    }

    /**
     * Deserialization returns the shared singleton, so a serialized engine never becomes a second
     * instance with its own rule store.
     */
    protected BREngine readResolve() {
        return getInstance();
    }

    /**
     * Only fetches while the rule list is null or empty; once rules exist, the call returns
     * without invoking either listener.
     */
    public void fetchRules(OnSuccessListener<Response> success, OnErrorListener error) {
        if (fetch.getRules() == null || !(fetch.getRules().size() > 0)) {
            fetch.getRules(success, error);
        }
    }

    /**
     * True once a parse has produced at least one rule, which is the same test executeRules uses
     * before running anything.
     */
    public Boolean isBRReady() {
        return fetch.getRules() != null && fetch.getRules().size() > 0;
    }

    /**
     * Returns at once and reports only through the recommendation listener; with no rules loaded
     * nothing runs and no listener hears anything.
     */
    public void executeRules(final String eventName, final HashMap<String, Object> eventData) {
        final List<BusinessRuleType> rules = fetch.getRules();
        if (rules != null && (rules.size() > 0)) {

            new AsyncTask<BusinessRuleType, Void, RecommendationResponse>() {
                @Override
                protected RecommendationResponse doInBackground(BusinessRuleType... params) {
                    // Rules are tried in the order they were parsed; the first active rule whose
                    // events and condition match and that has an action wins, and later rules are
                    // not evaluated.
                    for (BusinessRuleType rule : params) {
                        if (rule.getActive()) {
                            ConditionType conType = rule.getCondition();
                            if (evaluateWhenCondition(eventName, conType.getWhen())) {
                                // This if has no braces, so the action check below runs only when
                                // the condition holds; otherwise the loop moves on to the next
                                // rule.
                                if (evaluteCondition(conType.getAbstractCondition(), eventData))
                                if (rule.getAction() != null) {
                                    RecommendationResponse response = new RecommendationResponse();
                                    response.setName(rule.getAction().getName());
                                    // A copy: each match resolves the rule's placeholders afresh.
                                    HashMap<String, String> datum = rule.getAction().datum;
                                    response.setDatum(datum != null ? new HashMap<>(datum) : null);
                                    return response;
                                }
                            }
                        }
                    }
                    // Null means no rule matched, and onPostExecute then calls no listener.
                    return null;
                }

                @Override
                protected void onPostExecute(RecommendationResponse response) {
                    // Runs on the main thread; without a listener the response is dropped and its
                    // data is never resolved.
                    RecommendationListener listener = getNuanInst().getRecommendationListener();
                    if (listener != null && response != null) {
                        processDatum(response.getDatum());
                        listener.onRecommendation(response);
                    }
                }

                // Replaces each placeholder in place: "Constant:greeting" becomes the constant
                // named greeting, "visitor-profile-field:age" becomes profile field age, and "now"
                // becomes the device-local time as yyyy-MM-dd'T'HH:mm:ss. Values matching none of
                // these forms are left unchanged. Putting an existing key only replaces its value,
                // so iterating keySet meanwhile is allowed.
                private void processDatum(HashMap<String, String> datum) {
                    if (datum != null) {
                        Set<String> keys = datum.keySet();
                        for (String key : keys) {
                            String val = datum.get(key);
                            if (val.startsWith("Constant")) {
                                // The name is the text between the first and second colon, so
                                // "Constant:a:b" looks up "a".
                                String cName = val.split(":")[1];
                                datum.put(key, getConstant(cName));
                            } else if (val.equals("last-visit")) {
                                datum.put(key, getProfileItem("genInfo.lastVisitDate"));
                            } else if (val.equals("first-visit")) {
                                datum.put(key, getProfileItem("genInfo.firstVisitDate"));
                            } else if (val.equals("visit-count")) {
                                datum.put(key, getProfileItem("visitcount"));
                            } else if (val.startsWith("visitor-profile-field")) {
                                datum.put(key, getProfileItem(val.split(":")[1]));
                            } else if (val.equals("now")) {
                                Calendar cal = Calendar.getInstance();
                                cal.setTimeInMillis(System.currentTimeMillis());
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                datum.put(key, dateFormat.format(cal.getTime()));
                            }

                        }
                    }
                }

                // An absent profile field yields null rather than the text "null".
                private String getProfileItem(String id) {
                    Object val = ProfileManager.getInstance().getProfileField(id);
                    return val != null ? String.valueOf(val) : null;
                }

                // A rule with no abstract condition matches on its events alone. A
                // NullPointerException while picking or running the evaluator is logged and counts
                // as no match; the evaluator's result is cast to Boolean.
                private boolean evaluteCondition(AbstractCondition con, HashMap<String, Object> eventData) {
                    if (con != null) {
                        try {
                            Evaluator evalEngine = EvaluatorFactory.getEvaluator(con.getType());
                            return (Boolean) evalEngine.evaluate(con, con.getType(), eventData);
                        } catch (NullPointerException ex) {
                            Log.e("Nuance BR", ex.getMessage());
                            return false;
                        }
                    }
                    return true;
                }

                // A single event takes precedence and the "or" list is then never consulted; with
                // neither set, the rule never fires.
                private boolean evaluateWhenCondition(String eventName, ConditionType.When abEvent) {
                    if (abEvent.getAbstractEvent() != null) {
                        return checkEventType(eventName, abEvent.getAbstractEvent());
                    }
                    if (abEvent.getOr() != null) {
                        List<AbstractEventType> eventList = abEvent.getOr().getAbstractEvent();
                        for (AbstractEventType event : eventList) {
                            if (checkEventType(eventName, event)) {
                                return true;
                            }
                        }
                    }
                    return false;
                }

                private boolean checkEventType(String eventName, AbstractEventType event) {
                    if (event instanceof Event) {
                        Events eType = ((Event)event).getEventType();
                        // onAnyEvent matches every event name; otherwise the enum's value string
                        // must equal the name exactly, case included.
                        if (eType == Events.onAnyEvent || eType.value().equals(eventName)) {
                            return true;
                        }
                    } else if (event instanceof CustomEvent) {
                        CustomEvent custEv = (CustomEvent)event;
                        if (custEv.getEvent().equals(eventName)) {
                            return true;
                        }
                    }
                    return false;
                }

            }.execute(fetch.getRules().toArray(new BusinessRuleType[rules.size()]));
        }
    }

    /**
     * Delegates to the constants table parsed together with the rules.
     */
    public String getConstant(String name) {
        return fetch.getConstants().getConstant(name);
    }

}
