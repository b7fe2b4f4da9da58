/*
 * Keeps one in-memory visitor profile, fills it from a remote profile service when a session
 * starts, and keeps it current as custom, conversion and exposed events arrive. startSession
 * requests the stored profile, then starts a session and fetches targeting rules, and creates the
 * SyncQueue that every later event depends on. Each send method first applies the event to the
 * local profile, then queues a data-collection payload for the tag server through syncProfile. All
 * event sends are skipped until setSessionId has given a non-null session id. getProfileField
 * resolves dotted paths such as "genInfo.loyalty" against the same profile, so rule checks see
 * local changes at once.
 */
package com.ixnotec.profile;

import android.text.TextUtils;
import android.util.Log;

import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.BR.BREngine;
import com.ixnotec.chat.Responses.ProfileResponse;
import com.ixnotec.chat.Responses.Response;
import com.ixnotec.chat.interfaces.NuanChatInstance;
import com.ixnotec.chat.persistence.ChatData;
import com.ixnotec.profile.dcapi.Attribute;
import com.ixnotec.profile.dcapi.ConversionAttribute;
import com.ixnotec.profile.dcapi.DataCollection;
import com.ixnotec.profile.dcapi.Product;
import com.ixnotec.profile.dcapi.ProductAttribute;
import com.ixnotec.profile.profilepojo.ApplicationAttributes;
import com.ixnotec.profile.profilepojo.Conversion;
import com.ixnotec.profile.profilepojo.ConversionsContainer;
import com.ixnotec.profile.profilepojo.Engagement;
import com.ixnotec.profile.profilepojo.EngagementAttributes;
import com.ixnotec.profile.profilepojo.EngagementsContainer;
import com.ixnotec.profile.profilepojo.GenInfo;
import com.ixnotec.profile.profilepojo.OrderAttributes;
import com.ixnotec.profile.profilepojo.ProductAttributes;
import com.ixnotec.profile.profilepojo.Profile;
import com.ixnotec.profile.profilepojo.Visit;
import com.ixnotec.profile.profilepojo.VisitorAttributes;
import com.ixnotec.profile.profilepojo.VisitsContainer;
import com.ixnotec.profile.util.ProfileHelper;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Process-wide singleton holding the profile and session state; because it is Serializable,
 * readResolve maps any deserialized copy back to the one shared instance.
 */
public class ProfileManager extends NuanChatInstance implements Serializable {

    private final RichProfileRestService rpService;
    private final StartSessionRequest startSessionRequest;
    private Profile profile;
    /**
     * Maps a caller's user id to an internal id; a repeated user id overwrites the earlier
     * mapping.
     */
    HashMap<String, String> uniqueIds;
    /**
     * Engagement cached by getEngagementFromProfile and cleared by setEngagementEnded, so it is
     * looked up at most once per engagement.
     */
    Engagement curEngagemet;
    BREngine brEngine;
    /**
     * Replaced on every startSession, but only the first call's value reaches the SyncQueue.
     */
    Interval syncInterval;
    /**
     * Created once, on the first startSession; every send method ends in syncProfile, which uses
     * it, so startSession must run first.
     */
    SyncQueue syncQueue;
    /**
     * When null, getProfileId falls back to the value persisted under "PID".
     */
    private String profileId;
    /**
     * Gate for every send method: while null they log SES_EX and return without touching the
     * profile.
     */
    private String sessionId;
    /**
     * Called with an empty Response when the rules finish loading, or at once if they are already
     * loaded when it is registered.
     */
    OnSuccessListener<Response> brListener;
    /** The profile's and the rules' parsers hold these weakly, so they are kept while a request runs. */
    private OnSuccessListener<ProfileResponse> onProfileLoaded;
    private OnErrorListener onProfileFailed;
    private OnSuccessListener<Response> onRulesLoaded;

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ProfileManager nInstance = null;
    /**
     * Joined with the tag server URL and an endpoint; for a conversion the path ends in
     * "/tagserver/v1/dataCollection/conversion".
     */
    private static final String DCAPI_PATH = "/tagserver/v1/dataCollection";
    /**
     * Action strings are compared with equals; applyAttrAction ignores any other action, while
     * addCustomVariable treats it as an append.
     */
    private static final String SET = "set";
    private static final String APPEND = "append";
    private static final String REMOVE = "remove";
    private static final String SES_EX = "Start Session method must be called to perform this request.";

    /**
     * Gives the profile empty GenInfo and containers, so later code calls their getters without
     * null checks; startSession reads GenInfo first-visit dates right away.
     */
    private ProfileManager() {
        rpService = new RichProfileRestService();
        startSessionRequest = new StartSessionRequest();
        profile = new Profile();
        profile.setGenInfo(new GenInfo());
        profile.setConversionsContainer(new ConversionsContainer());
        profile.setVisitsContainer(new VisitsContainer());
        profile.setEngagementsContainer(new EngagementsContainer());
        uniqueIds = new HashMap<>();
        brEngine = BREngine.getInstance();
    }

    /**
     * The first check avoids locking once the instance exists; the second stops two threads that
     * both saw null from each building one.
     */
    public static ProfileManager getInstance() {
        if (nInstance == null) {
            synchronized (ProfileManager.class) {
                if (nInstance == null)
                    nInstance = new ProfileManager();
            }
        }
        return nInstance;
    }

    public Profile getProfile() {
        return profile;
    }

    /**
     * Stores the pair in uniqueIds; a later call with the same userId replaces the internal id.
     */
    public void setUniqueCustomerId(String userId, final String internalUserId) {
        uniqueIds.put(userId, internalUserId);
    }

    public void startSession(String siteID, final String appId, Interval interval, final OnSuccessListener<ProfileResponse> success, final OnErrorListener errorListener) {
        getNuanInst().setSiteID(siteID);
        syncInterval = interval;
        if(syncQueue == null) {
            // interval must be non-null here on the first call; getTimeMs gives the delay the
            // queue works with, 0 for NOW.
            syncQueue = new SyncQueue(syncInterval.getTimeMs());
        }

        // Storing each listener in a field as it is passed keeps it reachable for the whole
        // request, as the field comment requires.
        rpService.requestSSVPProfile(
                onProfileLoaded = new OnSuccessListener<ProfileResponse>() {
                    @Override
                    public void onResponse(final ProfileResponse profileResponse) {
                        // Rules are requested before and beside the session call, so targeting can
                        // load even if starting the session fails.
                        fetchRules();
                        startSessionRequest
                                .startSession(null, appId, new OnSuccessListener<Response>() {
                                    @Override
                                    public void onResponse(Response response) {
                                        ProfileResponse pResp = profileResponse;
                                        // A null response stands for no stored profile, so a 200
                                        // response is built around the local profile and
                                        // ProfileHelper.addUniqueKeyToProfile runs only in this
                                        // case.
                                        if(profileResponse == null){
                                            pResp = new ProfileResponse();
                                            pResp.setStatusCode(HttpURLConnection.HTTP_OK);
                                            pResp.setProfile(profile);
                                            ProfileHelper.addUniqueKeyToProfile();
                                        }
                                        //a new profile has no visit dates yet
                                        if(profile.getGenInfo().getFirstVisitDate() == null){
                                            GenInfo info = profile.getGenInfo();
                                            // One timestamp is used for both, so on a first visit
                                            // the first and last visit dates are equal.
                                            long curms = System.currentTimeMillis();
                                            info.setFirstVisitDate(curms);
                                            info.setLastVisitDate(curms);
                                        }
                                        // success is optional; errors from the session call go
                                        // straight to errorListener.
                                        if (success != null)
                                            success.onResponse(pResp);
                                    }
                                }, errorListener);
                    }
                }, onProfileFailed = new OnErrorListener() {
                    @Override
                    public void onErrorResponse(final Response response) {
                        // Rules are fetched on this path too, so targeting can still work when the
                        // profile can't be loaded.
                        fetchRules();
                        errorListener.onErrorResponse(response);
                    }
                });

    }

    /**
     * Passes null as the error callback, so a failed rule fetch reaches neither brListener nor the
     * caller.
     */
    private void fetchRules() {
        getNuanInst().getTargetingEngine().fetchRules(onRulesLoaded = new OnSuccessListener<Response>() {
            @Override
            public void onResponse(Response response) {
                Log.d("Nuan BR", "Business Rule fetched");
                // brListener is optional; when it is set later, setWhenBRReadylistener checks
                // readiness itself.
                if(brListener != null)
                    brListener.onResponse(new Response());
            }
        }, null);
    }

    /**
     * Builds a fresh DataCollection, lets the private overload fill it and update the profile,
     * then queues it to the "customEvent" endpoint.
     */
    public void sendCustomEvent(DCEvent.AttributeBuilder dcbuilder) {
        if (sessionId == null) {
            Log.e("Nuance BR engine",SES_EX);
            return;
        }
        DataCollection dc = new DataCollection();
        sendCustomEvent(dcbuilder, dc);
        syncProfile("customEvent", dc, null, null);
    }

    /**
     * Writes the event's attributes, custom variables and view id into dc and applies the same
     * changes to the local profile; conversion and exposed events call it so that one payload
     * carries both events.
     */
    private void sendCustomEvent(DCEvent.AttributeBuilder dcbuilder, DataCollection dc) {
        DCEvent dcEvent = dcbuilder.build();
        ArrayList<Attribute> ala = dcEvent.getNewAttributes();
        dc.setAttributes(ala);
        if (dcEvent.getVariableBuilder() != null) {
            // Custom variables go into the payload as built and are also merged into GenInfo by
            // addCustomVariable.
            dc.setCustomVariables(dcEvent.getVariableBuilder().newCustomVars);
            //update the profile with new CV info
            addCustomVariable(dcEvent.getVariableBuilder());
        }
        dc.setViewID(dcEvent.getViewId());
        //Add the attributes to the profile
        for (Attribute attrs : ala) {
            switch (attrs.getAttributeType()) {
                case "visitorAttribute":
                    // An attribute marked "yes" is also tracked in the profile's key list, whose
                    // entries have the form "name:value".
                    if (attrs.getExternalCustomerID() != null && attrs.getExternalCustomerID().equals("yes")) {
                        List<String> keys = profile.getKeyObject();
                        String action = attrs.getAction();
                        int i;
                        for (i = 0; i < keys.size(); i++) {
                            String key = keys.get(i);
                            // Matching is by substring, and a set action skips matching, so set
                            // leaves the key list unchanged.
                            if (key.contains(attrs.getName()) && !action.equals(SET)) {
                                if (action.equals(REMOVE) && key.contains(attrs.getValue())) {
                                    keys.remove(i);
                                } else if (action.equals(APPEND) && key.contains(attrs.getValue())) {
                                    break;
                                }
                            }
                        }
                        // i reaches the list size only when no entry matched; appending name
                        // "email" and value "a@b" with no match adds "email:a@b", while a match
                        // stops the loop early and nothing is added.
                        if (i == keys.size() && action.equals(APPEND))
                            keys.add(new StringBuilder(attrs.getName()).append(":").append(attrs.getValue()).toString());
                    }
                    // Whatever happened to the key list, the attribute is also applied to the
                    // visitor attributes.
                    VisitorAttributes va = profile.getGenInfo().getVisitorAttributes();
                    applyAttrAction(va.getAdditionalProperties(), attrs);
                    break;
                case "applicationAttribute":
                    List<Visit> l = profile.getVisitsContainer().getVisits();
                    // The newest visit counts as the current one; the list must not be empty,
                    // since get(-1) throws on an empty list.
                    Visit v = l.get(l.size() - 1);
                    ApplicationAttributes appAttrs = v.getApplicationAttributes();
                    // Application attributes are created on first use and attached to the visit.
                    if (appAttrs == null) {
                        appAttrs = new ApplicationAttributes();
                        v.setApplicationAttributes(appAttrs);
                    }
                    applyAttrAction(appAttrs.getAdditionalProperties(), attrs);
                    v.setLastUpdatedDate(System.currentTimeMillis());
                    break;
                case "engagementAttribute":
                    // With no session or no matching engagement this is null, and the attribute
                    // stays in the payload only.
                    Engagement engagement = getEngagementFromProfile();
                    if(engagement != null) {
                        EngagementAttributes engAttrs = engagement.getEngagementAttributes();
                        if (engAttrs == null) {
                            engAttrs = new EngagementAttributes();
                            engagement.setEngagementAttributes(engAttrs);
                        }
                        applyAttrAction(engAttrs.getAdditionalProperties(), attrs);
                        engagement.setLastUpdatedDate(System.currentTimeMillis());
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Merges the built custom variables into GenInfo by name. Set replaces value and persistence;
     * remove deletes every occurrence of the substring; anything else appends with a comma unless
     * the text is already there. From "a", appending "b" gives "a,b", appending "a" again changes
     * nothing, and removing "b" then leaves "a,".
     */
    void addCustomVariable(CustomVariable.CustomVariableBuilder cv) {
        CustomVariable customVariable = cv.build();
        ArrayList<com.ixnotec.profile.dcapi.CustomVariable> customVariables = customVariable.getCustomVariables();
        List<com.ixnotec.profile.profilepojo.CustomVariable> pCVs = profile.getGenInfo().getCustomVariables();
        for(com.ixnotec.profile.dcapi.CustomVariable var: customVariables){
            boolean isfound = false;
            for(com.ixnotec.profile.profilepojo.CustomVariable pVar : pCVs){
                if(pVar.getName().equals(var.getName())){
                    isfound = true;
                    String action = var.getAction();
                    if(action.equals(SET)){
                        pVar.setValue(var.getValue());
                        pVar.setPersistence(var.getPersistence());
                        pVar.setLastUpdatedDate(System.currentTimeMillis());
                    } else if(action.equals(REMOVE)){
                        // Persistence is left unchanged on remove.
                        pVar.setValue(pVar.getValue().replace(var.getValue(), ""));
                        pVar.setLastUpdatedDate(System.currentTimeMillis());
                    } else {
                        if(!pVar.getValue().contains(var.getValue())) {
                            pVar.setValue(new StringBuilder(pVar.getValue()).append(",").append(var.getValue()).toString());
                        }
                        pVar.setLastUpdatedDate(System.currentTimeMillis());
                        pVar.setPersistence(var.getPersistence());
                    }
                    // Only the first profile variable with a matching name is updated.
                    break;
                }
            }
            // A name not found is added with the incoming value and persistence whatever the
            // action, so a remove of an unknown name creates it.
            if(!isfound)
            {
                com.ixnotec.profile.profilepojo.CustomVariable newVar = new com.ixnotec.profile.profilepojo.CustomVariable();
                newVar.setName(var.getName());
                newVar.setValue(var.getValue());
                newVar.setPersistence(var.getPersistence());
                newVar.setLastUpdatedDate(System.currentTimeMillis());
                profile.getGenInfo().getCustomVariables().add(newVar);
            }
        }
    }

    /**
     * Turns the conversion into a Conversion record, adds it to the profile, marks the current
     * engagement as sales qualified, updates the GenInfo totals, then queues the payload to
     * "conversion". Two products with counts 2 and 1 and values 10.0 and 5.5 give 3 units and a
     * total of 15.5, since each value is added as given and not multiplied by its count.
     */
    public void sendConversionEvent(ConversionEvent.ConversionBuilder cvbuilder) {
        if (sessionId == null) {
            Log.e("Nuance BR engine", SES_EX);
            return;
        }
        ConversionEvent cvevent = cvbuilder.build();
        double totalValue = 0, units = 0;
        Conversion con  = new Conversion();
        con.setOrderID(cvevent.getDataCollection().getClientOrderNumber());
        con.setOrderType(cvevent.getDataCollection().getOrderType());
        con.setConversionDate(System.currentTimeMillis());

        // Order attributes are attached only when the payload carries a list of them.
        if(cvevent.getDataCollection().getConversionAttributes() != null) {
            con.setOrderAttributes(new OrderAttributes());
            for (ConversionAttribute cAttr : cvevent.getDataCollection().getConversionAttributes()) {
                con.getOrderAttributes().setAdditionalProperty(cAttr.getName(), cAttr.getValue());
            }
        }

        // The payload's product list must be non-null here.
        for(Product prod : cvevent.getDataCollection().getProducts() ){
            com.ixnotec.profile.profilepojo.Product pojoProd = new com.ixnotec.profile.profilepojo.Product();
            pojoProd.setProductName(prod.getProduct());
            int unit = prod.getCount();
            units += unit;
            pojoProd.setCount(unit);
            double val = prod.getValue();
            totalValue += val;
            pojoProd.setValue(val);
            pojoProd.setProductType(prod.getType());
            // ProductAttributes is created only for a non-empty list, so products without
            // attributes keep none.
            if(prod.getProductAttributes().size()>0) {
                pojoProd.setProductAttributes(new ProductAttributes());
                for (ProductAttribute pAttrs : prod.getProductAttributes()) {
                    pojoProd.getProductAttributes().setAdditionalProperty(pAttrs.getName(), pAttrs.getValue());
                }
            }
            con.getProducts().add(pojoProd);
        }
        con.setConversionUnit(units);
        con.setTotalConversionValue(totalValue);
        // Appending here makes this record the one that "conversionsContainer.last" paths read.
        profile.getConversionsContainer().getConversions().add(con);

        //mark the engagement as sales qualified
        Engagement eng = getEngagementFromProfile();
        if(eng != null){
            eng.setSalesQualified(true);
            eng.setSalesQualifiedDate(System.currentTimeMillis());
        }

        //update the conversion in genInfo
        profile.getGenInfo().setTotalConversionValue(profile.getGenInfo().getTotalConversionValue() + totalValue);
        profile.getGenInfo().setConversionCount(profile.getGenInfo().getConversionCount() + 1);

        //check if its has the CE, then include this.
        if(cvevent.getEventBuilder() != null)
            sendCustomEvent(cvevent.getEventBuilder(), cvevent.getDataCollection());

        syncProfile("conversion", cvevent.getDataCollection(), null, null);
    }

    /**
     * Applies any embedded custom event to the profile and its payload, then queues the payload to
     * the "exposed" endpoint; nothing else in the profile changes.
     */
    public void sendExposedEvent(ExposedEvent.ExposedEventBuilder expBuilder) {
        if (sessionId == null) {
            Log.e("Nuance BR engine", SES_EX);
            return;
        }
        ExposedEvent exEvent = expBuilder.build();
        if(exEvent.getEventBuilder() != null)
            sendCustomEvent(exEvent.getEventBuilder(), exEvent.getDataCollection());
        syncProfile("exposed", exEvent.getDataCollection(), null, null);
    }

    /**
     * Builds the full endpoint URL from the tag server URL and queues the request; delivery timing
     * is left to the queue, and flushEvents can push it out early.
     */
    private void syncProfile(String endpoint, DataCollection dc, OnSuccessListener<Response> success, OnErrorListener error) {
        SyncRequest req = new SyncRequest(dc, new StringBuilder(getNuanInst().getTagServerURL())
                .append(DCAPI_PATH).append("/").append(endpoint).toString());
        syncQueue.addToQueue(req);
    }

    /**
     * Deserialization goes through here, so it yields the shared instance and drops the read copy.
     */
    protected ProfileManager readResolve() {
        return getInstance();
    }

    public String getProfileId() {
        // The in-memory id wins; the persisted one covers a fresh start before setProfileId is
        // called.
        return this.profileId == null ? ChatData.getPersistedData("PID") : this.profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
        // Persisted as well, so a later run that has not set it can still read it through
        // getProfileId.
        ChatData.persistToShared("PID", profileId);
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(String sessionId) {
        // A non-null id turns on the event send methods; setting null turns them off again.
        this.sessionId = sessionId;
    }

    public HashMap<String, String> getUniqueIds() {
        return this.uniqueIds;
    }

    /**
     * Returns the cached engagement, or finds the one whose id matches the chat instance's
     * engagement id. It returns null while there is no session. A failed search is not cached, so
     * the next call searches again.
     */
    public Engagement getEngagementFromProfile(){

        if(curEngagemet == null) {
            String engId = getNuanInst().getEngagementID();
            if (sessionId == null)
                return null;

            List<Engagement> engs = profile.getEngagementsContainer().getEngagements();
            for (Engagement e : engs) {
                if (e.getEngagementID() != null && e.getEngagementID().equals(engId)) {
                    curEngagemet = e;
                    break;
                }
            }
        }
        return curEngagemet;
    }

    /**
     * Does nothing before startSession has created the queue.
     */
    public void flushEvents(){
        if(syncQueue != null)
            syncQueue.flush();
    }

    /**
     * Stamps the end date on the cached engagement, then clears the cache so the next lookup finds
     * whichever engagement is current.
     */
    public void setEngagementEnded(){
        if(curEngagemet != null) {
            curEngagemet.setEngagementEndDate(System.currentTimeMillis());
            curEngagemet = null;
        }

    }

    //applies the attribute's set, append or remove action to the given properties
    private void applyAttrAction(Map<String, Set<String>> additionalProperties, Attribute attrs) {
        String action = attrs.getAction();
        // The value is split on commas: set "red,blue" stores {red, blue} and append adds both
        // words to the existing set, but remove takes out the unsplit string "red,blue" as one
        // member.
        String[] val = attrs.getValue().split(",");
        if (action.equals(SET)) {
            additionalProperties.put(attrs.getName(), getAdditionalPropSet(val));
        } else if (action.equals(APPEND)) {
            Set<String> s = additionalProperties.get(attrs.getName());
            if (s != null)
                s.addAll(Arrays.asList(val));
            else
                additionalProperties.put(attrs.getName(), getAdditionalPropSet(val));
        } else if (action.equals(REMOVE)) {
            Set<String> s = additionalProperties.get(attrs.getName());
            if (s != null)
                s.remove(attrs.getValue());
        }
    }

    /**
     * Builds a new mutable set, so later appends and removes can change it in place.
     */
    private Set<String> getAdditionalPropSet(String[] val) {
        return new HashSet<>(Arrays.asList(val));
    }

    /**
     * Resolves a dotted path against the profile; the first part picks the area and later parts
     * narrow it. "genInfo.customVariables.color" gives that variable's value, and
     * "visitsContainer.current.OS" reads the newest visit. Attribute sets come back joined with
     * commas; a path that matches no case returns null.
     */
    public Object getProfileField(String val) {
        if (profile == null)
            return null;

        StringTokenizer tkn = new StringTokenizer(val, ".");
        String pf = tkn.nextToken();
        switch (pf) {
            case "keyObject":
                // Key entries are joined with commas, as in "email:a@b,id:7".
                return TextUtils.join(",", profile.getKeyObject());
            case "genInfo":
                pf = tkn.nextToken();
                GenInfo geninfo = profile.getGenInfo();
                switch (pf) {
                    case "firstVisitDate":
                        return geninfo.getFirstVisitDate();
                    case "lastVisitDate":
                        return geninfo.getLastVisitDate();
                    case "penultimateVisitDate":
                        return geninfo.getPenultimateVisitDate();
                    case "loyalty":
                        return geninfo.getLoyalty();
                    case "frequency":
                        return geninfo.getFrequency();
                    case "recency":
                        return geninfo.getRecency();
                    case "conversionCount":
                        return geninfo.getConversionCount();
                    case "totalConversionValue":
                        return geninfo.getTotalConversionValue();
                    case "totalVisitingTime":
                        return geninfo.getTotalVisitingTime();
                    case "visitorAttributes":
                        pf = tkn.nextToken();
                        // The attribute value set comes back as one comma-joined string, or null
                        // when the name is absent.
                        if (pf != null) {
                            Set<String> vset = geninfo.getVisitorAttributes().getAdditionalProperties().get(pf);
                            return vset == null ? null : TextUtils.join(",", vset);
                        }
                        break;
                    case "customVariables":
                        pf = tkn.nextToken();
                        return getProfileCustomVariable(pf);
                }
                break;
            case "visitsContainer":
                List<Visit> visitList = profile.getVisitsContainer().getVisits();
                pf = tkn.nextToken();
                Visit visit = null;
                // "last" means the visit before the current one, so it needs at least two visits;
                // "current" is the newest and needs one.
                if (pf != null && pf.equals("last") && visitList.size() > 1) {
                    visit = visitList.get(visitList.size() - 2);
                } else if (pf != null && pf.equals("current") && visitList.size() > 0) {
                    visit = visitList.get(visitList.size() - 1);
                }
                if (visit != null) {
                    pf = tkn.nextToken();
                    switch (pf) {
                        case "startDate":
                            return visit.getStartDate();
                        case "endDate":
                            return visit.getEndDate();
                        case "deviceType":
                            return visit.getDeviceType();
                        case "OS":
                            return visit.getOS();
                        case "browserType":
                            return visit.getBrowserType();
                        case "applicationAttributes":
                            pf = tkn.nextToken();
                            ApplicationAttributes attr = visit.getApplicationAttributes();
                            if (pf != null && attr != null) {
                                Set<String> vset = attr.getAdditionalProperties().get(pf);
                                return vset == null ? null : TextUtils.join(",", vset);
                            }
                            break;
                    }
                }
                break;
            case "engagementsContainer":
                pf = tkn.nextToken();
                List<Engagement> engList = profile.getEngagementsContainer().getEngagements();
                Engagement eng = null;
                // Only "last" is supported here: the most recently added engagement.
                if (pf != null && pf.equals("last") && engList.size() > 0) {
                    eng = engList.get(engList.size() - 1);
                }
                if (eng != null) {
                    pf = tkn.nextToken();
                    switch (pf) {
                        case "engagementStartDate":
                            return eng.getEngagementStartDate();
                        case "engagementEndDate":
                            return eng.getEngagementEndDate();
                        case "salesQualified":
                            return eng.isSalesQualified();
                        case "salesQualifiedDate":
                            return eng.getSalesQualifiedDate();
                        case "conference":
                            return eng.isConference();
                        case "abandoned":
                            return eng.isAbandoned();
                        case "escalated":
                            return eng.isEscalated();
                        case "deviceType":
                            return eng.getDeviceType();
                        case "engagementAttributes":
                            pf = tkn.nextToken();
                            EngagementAttributes engattr = eng.getEngagementAttributes();
                            if (pf != null && engattr != null) {
                                Set<String> vset = engattr.getAdditionalProperties().get(pf);
                                return vset == null ? null : TextUtils.join(",", vset);
                            }
                            break;
                    }
                }
                break;
            case "conversionsContainer":
                pf = tkn.nextToken();
                List<Conversion> convList = profile.getConversionsContainer().getConversions();
                Conversion conv = null;
                // Only "last" is supported: the conversion most recently added by
                // sendConversionEvent.
                if (pf != null && pf.equals("last") && convList.size() > 0) {
                    conv = convList.get(convList.size() - 1);
                }
                if (conv != null) {
                    pf = tkn.nextToken();
                    switch (pf) {
                        case "totalConversionValue":
                            return conv.getTotalConversionValue();
                        case "orderID":
                            return conv.getOrderID();
                        case "orderType":
                            return conv.getOrderType();
                        case "conversionDate":
                            return conv.getConversionDate();
                        case "conversionUnit":
                            return conv.getConversionUnit();
                        case "orderAttributes":
                            pf = tkn.nextToken();
                            OrderAttributes orderattr = conv.getOrderAttributes();
                            if (pf != null && orderattr != null) {
                                // The stored value is returned as it is, not joined into a string
                                // like the other attribute lookups.
                                return conv.getOrderAttributes().getAdditionalProperties().get(pf);
                            }
                            break;
                        case "product":
                            pf = tkn.nextToken();
                            if (pf != null) {
                                switch (pf) {
                                    case "name":
                                        // Each name is preceded by a comma, so products A and B
                                        // give ",A,B".
                                        StringBuilder pname = new StringBuilder();
                                        for (com.ixnotec.profile.profilepojo.Product p : conv.getProducts()) {
                                            pname.append(",").append(p.getProductName());
                                        }
                                        return pname.toString();
                                    case "count":
                                        // Sums product counts; counts 2 and 1 give 3.
                                        int count = 0;
                                        for (com.ixnotec.profile.profilepojo.Product p : conv.getProducts()) {
                                            count += p.getCount();
                                        }
                                        return count;

                                }
                            }
                            break;
                    }
                }
                break;
            case "visitcount":
                // Counts every visit in the container, the current one included.
                return profile.getVisitsContainer().getVisits().size();
            case "siteID":
                return getNuanInst().getSiteID();
        }
        return null;
    }

    /**
     * Returns the value of the first GenInfo custom variable with this name, or null for a null or
     * unknown name.
     */
    public String getProfileCustomVariable(String name) {
        if (name != null) {
            List<com.ixnotec.profile.profilepojo.CustomVariable> cvga = profile.getGenInfo().getCustomVariables();
            for (com.ixnotec.profile.profilepojo.CustomVariable c : cvga) {
                if (c.getName().equals(name)) {
                    return c.getValue();
                }
            }
        }
        return null;
    }

    /**
     * If rules are already loaded, the listener is called at once; otherwise fetchRules calls it
     * when loading ends, so it must be non-null in the first case.
     */
    public void setWhenBRReadylistener(OnSuccessListener<Response> listen) {
        brListener = listen;
        if(getNuanInst().getTargetingEngine().isBRReady())
            brListener.onResponse(new Response());
    }

    /**
     * Delays handed to SyncQueue in milliseconds; NOW passes 0.
     */
    public enum Interval{
        NOW(0), FIVE_SECONDS(5000), TEN_SECONDS(10000), THIRTY_SECONDS(30000);

        private long timeMs;
        Interval(long ms){
            this.timeMs = ms;
        }

        public long getTimeMs() {
            return timeMs;
        }
    }

}
