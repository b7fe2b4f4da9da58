/*
 * Single shared entry point for the guide. It holds the engagement parameters, the REST service
 * that loads automata, the guide's own RenderingEngine and an expression evaluator, and forwards
 * calls to them. Two flows sit side by side: methods for the guide's own stores and engine, and
 * overloads taking a rich widget engine that is filled and evaluated on its own. setEngageParams
 * should run before any event is logged, because it also rebuilds the event base fields.
 */
package com.ixnotec.guide;

import com.ixnotec.richengine.EngineManager;
import com.ixnotec.richengine.GuideInfo;
import com.ixnotec.chat.NuanMessaging;
import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.Responses.Response;
import com.ixnotec.guide.jexpp.LogicalExpressionEvaluator;
import com.ixnotec.guide.render.util.EnableStateHandler;
import com.ixnotec.guide.render.util.VisibilityHandler;
import com.ixnotec.guide.store.StoreFactory;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GuideManager implements Serializable {

    private HashMap<String,String> engageParams;
    private GuideRestService guideRestService = new GuideRestService();
    private RenderingEngine renderingEngine = new RenderingEngine();
    private LogicalExpressionEvaluator evaluator = new LogicalExpressionEvaluator();

    private GuideManager(){
    }

    /**
     * volatile so that the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile GuideManager nInstance = null;

    public static GuideManager getInstance() {
        if (nInstance == null) {
            synchronized (GuideManager.class) {
                if (nInstance == null) {
                    nInstance = new GuideManager();
                }
            }
        }
        return nInstance;
    }

    /**
     * Deserialization returns the shared instance instead of creating a second one.
     */
    protected GuideManager readResolve() {
        return getInstance();
    }

    /**
     * Null values are dropped. Others go to the DVS store, where RenderingEngine looks up
     * "initialState" to override the start node.
     */
    public void addRuntimeVariable(String key,Object value){
        if(value!=null){
            StoreFactory.getStoreFromFactory(StoreFactory.Type.DVS).addToStore(key,value);
        }
    }

    /**
     * Loads by ID over the network; the listeners are called later, after the background parse
     * ends.
     */
    public void getGuideConfigs(String configID, OnSuccessListener<Response> onSuccessListener, OnErrorListener onErrorListener){
        this.guideRestService.getGuideConfigs(configID,onSuccessListener,onErrorListener);
    }

    /**
     * Fills a rich widget engine from an automaton given as JSON text (payload), at once: its
     * info, nodes, transitions (into its NuanceTransitionHandler) and constants. Guide events are
     * then logged for the chat's engagement parameters and customer; isReloading and lockView go
     * to the engine's info. The listeners, when given, hear that the engine is filled.
     */
    public void getGuideConfigs(com.ixnotec.richengine.RenderingEngine engine, String payload,
                                OnSuccessListener<Response> onSuccessListener, OnErrorListener onErrorListener,
                                boolean isReloading, boolean lockView) {
        // engageParams is passed as it stands, so it is null here unless setEngageParams ran
        // first.
        NuanMessaging messaging = NuanMessaging.getInstance();
        com.ixnotec.richengine.GuideEventsService.init(engageParams, messaging.getCustomerID(),
                messaging.getTagServerURL().toString(), messaging.getRequestQueue());
        // Parsing runs on the calling thread, so the engine is filled before the flags are set and
        // before success is reported with status 200.
        guideRestService.getGuideConfigs(engine, payload);
        engine.getInfo().setReloading(isReloading);
        engine.getInfo().setLockView(lockView);
        if (onSuccessListener != null) {
            onSuccessListener.onResponse(new Response().setStatusCode(HttpURLConnection.HTTP_OK));
        }
    }

    public GuideInfo getGuideInfo(){
        return guideRestService.getInfo();
    }

    public RenderingEngine getRenderingEngine(){
        return renderingEngine;
    }

    public String currentVisibileNode(){
        return renderingEngine.currentNode();
    }

    public void onViewDetached() {
        EnableStateHandler.getInstance().clear();
        VisibilityHandler.getInstance().clear();
    }

    /**
     * Same as onViewDetached; the guide's own engine and its stores are left as they are.
     */
    public void onViewRemoved(){
        onViewDetached();
    }

    /**
     * The rich widget engine's view left the screen: its rule and error listeners are dropped.
     */
    public void onViewRemoved(com.ixnotec.richengine.RenderingEngine engine) {
        engine.onPageNavigation();
    }

    public boolean checkCondition(String expression){
        // Every double quote is removed, not just the outer ones: the text "a" == "b" written with
        // quotes is evaluated as a == b.
        expression = expression.replace("\"", "").trim();
        List<String> sequence = new ArrayList<>();
        String res = evaluator.evaluate(expression, sequence);
        // Boolean.valueOf is true only for "true" in any letter case; any other result, null
        // included, gives false.
        return Boolean.valueOf(res);
    }

    /**
     * The same for a rich widget engine, against its stores.
     */
    public boolean checkCondition(String expression, com.ixnotec.richengine.RenderingEngine engine) {
        return EngineManager.getEngineManager().evaluateLogicalExpression(expression, engine);
    }

    public String getSiteID(){
        // engageParams is null until setEngageParams runs, so this needs that call first.
        return engageParams.get("siteID");
    }

    public void setEngageParams(HashMap<String,String> engageParams){
        this.engageParams = engageParams;
        // The event base fields are rebuilt from the new map, so events logged after this carry
        // the new site and IDs.
        GuideEventsService.init();
    }

    public HashMap<String,String> getEngageParams(){
        return engageParams;
    }

}
