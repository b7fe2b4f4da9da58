package com.ixnotec.guide;

import com.ixnotec.richengine.GuideInfo;
import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.Responses.Response;
import com.ixnotec.guide.jexpp.LogicalExpressionEvaluator;
import com.ixnotec.guide.render.util.EnableStateHandler;
import com.ixnotec.guide.render.util.VisibilityHandler;
import com.ixnotec.guide.store.StoreFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide singleton. readResolve hands back the existing instance, so deserializing never
 * creates a second manager.
 */
public class GuideManager implements Serializable {

    private HashMap<String,String> engageParams;
    private GuideRestService guideRestService = new GuideRestService();
    private RenderingEngine renderingEngine = new RenderingEngine();
    private LogicalExpressionEvaluator evaluator = new LogicalExpressionEvaluator();

    private GuideManager(){
    }

    /**
     * volatile is needed for the double-checked locking below, so other threads never see a
     * half-built instance.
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

    protected GuideManager readResolve() {
        return getInstance();
    }

    /**
     * Null values are dropped and never reach the DVS store.
     */
    public void addRuntimeVariable(String key,Object value){
        if(value!=null){
            StoreFactory.getStoreFromFactory(StoreFactory.Type.DVS).addToStore(key,value);
        }
    }

    public void getGuideConfigs(String configID, OnSuccessListener<Response> onSuccessListener, OnErrorListener onErrorListener){
        this.guideRestService.getGuideConfigs(configID,onSuccessListener,onErrorListener);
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

    public void onViewRemoved(){
        onViewDetached();
    }

    /**
     * Double quotes are stripped before evaluation. Boolean.valueOf gives true only for "true" in
     * any case, so null or any other result is false.
     */
    public boolean checkCondition(String expression){
        expression = expression.replace("\"", "").trim();
        List<String> sequence = new ArrayList<>();
        String res = evaluator.evaluate(expression, sequence);
        return Boolean.valueOf(res);
    }

    /**
     * Throws if setEngageParams has not been called yet.
     */
    public String getSiteID(){
        return engageParams.get("siteID");
    }

    /**
     * Event base fields are rebuilt from the map's contents at this moment. Later changes to the
     * map are not seen by events.
     */
    public void setEngageParams(HashMap<String,String> engageParams){
        this.engageParams = engageParams;
        GuideEventsService.init();
    }

    public HashMap<String,String> getEngageParams(){
        return engageParams;
    }

}
