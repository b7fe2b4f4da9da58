/*
 * Keeps one process-wide chat client that holds configuration, per-engagement identifiers and the
 * services used to talk to the chat back end, and that launches or restores the messaging and call
 * screens. initialize must run first: it stores the context and Volley queue, creates the token,
 * close and typing services, and sets up ChatData, which every persisted getter and setter reads
 * or writes. Identifiers such as customer, engagement, agent, site, group and business unit are
 * cached in fields and written through to ChatData so they outlive the process, and getters reload
 * a null field from storage. Whether a chat is live is worked out in isChatInProgress from the
 * stored state, the time of the last message fetch and the engagement ID, and
 * setChatProgressState(false) tears the whole session down. Screens are driven through intents and
 * local broadcasts, and host URLs are built from the data center or tag server name unless a
 * system property overrides them.
 */
package com.ixnotec.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.ixnotec.Listener.NinaTransitionListener;
import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnHybridEngageListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.Listener.RecommendationListener;
import com.ixnotec.Listener.WindowStateListener;
import android.support.v4.content.LocalBroadcastManager;
import com.ixnotec.call.NuanceCallActivity;
import com.ixnotec.chat.BR.BREngine;
import com.ixnotec.chat.Responses.EngageStatusResponse;
import com.ixnotec.chat.Responses.GetMessageResponse;
import com.ixnotec.chat.Responses.Response;
import com.ixnotec.chat.components.IJSFToCEAPIInterface;
import com.ixnotec.chat.components.NuanceMessagingActivity;
import com.ixnotec.chat.interfaces.Engage;
import com.ixnotec.chat.interfaces.NuanEngagement;
import com.ixnotec.chat.persistence.ChatData;
import com.ixnotec.chat.span.Element;
import com.ixnotec.profile.ProfileManager;
import com.ixnotec.util.AudioPlayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class NuanMessaging implements Serializable {

    /**
     * Volatile so that a thread seeing a non-null reference in getInstance's unlocked check also
     * sees a fully constructed object; the double-checked locking below depends on this.
     */
    private static volatile NuanMessaging nInstance;
    /**
     * Key under which updateNuanceMessagingTitle stores the title in ChatData.
     */
    public static final String NUANCE_MESSAGING_TITLE = "NUANCE_MESSAGING_TITLE";

    private String dataCenter;
    private String customerID;
    private String customerName;
    private String engagementID;
    private String groupID;
    private String surveyURL;
    private OnSuccessListener<GetMessageResponse> agentMsgOnMinimized;
    private WindowStateListener windowStateListener;


    /**
     * Data-center names that take the first host suffix in getApiURL, getAuthURL and
     * getFileUploadURL; any other dataCenter value, null included, takes the second suffix.
     */
    private String[] DCS = {"west", "east", "eu1", "lax1", "aus"};

    /**
     * In-memory copy of the persisted "chatstate" value; isChatInProgress re-reads storage only
     * while this is false.
     */
    private Boolean chatProgressState = false;

    private String siteID;
    private String agentID;
    private String businessUnitID;
    private AudioPlayer audioPlayer;

    public String getTranscriptRemoteUserInterfaceUrl() {
        return transcriptRemoteUserInterfaceUrl;
    }

    public void setTranscriptRemoteUserInterfaceUrl(String transcriptRemoteUserInterfaceUrl) {
        this.transcriptRemoteUserInterfaceUrl = transcriptRemoteUserInterfaceUrl;
    }

    private String transcriptRemoteUserInterfaceUrl;

    private RequestQueue requestQueue;
    private RecommendationListener recRef;
    private int fcmAttempts;
    private WebView webView;
    private ArrayList<String> wvDomains;


    /**
     * Context of Android application
     */
    private Context context;

    /**
     * @return Single instance of NuanMessaging
     */
    public static NuanMessaging getInstance() {
        // The unlocked check avoids synchronizing once the instance exists; the second check
        // inside the lock stops two threads that both saw null from each creating an instance.
        if (nInstance == null) {
            synchronized (NuanMessaging.class) {
                if (nInstance == null) {
                    nInstance = new NuanMessaging();
                }
            }
        }
        return nInstance;
    }

    /**
     * Use static method getInstance()
     */
    private NuanMessaging() {
        // Blocks a second construction, for example through reflection, once the singleton exists;
        // Java deserialization does not run this constructor, which is why readResolve is also
        // defined.
        if (nInstance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of NuanChats");
        }
    }

    public void initialize(Context context, String dc, String clientID, String clientSecret, String tagServerName) {
        // Every overload funnels into the seven-argument initialize; this one builds a default
        // Volley queue from the context and passes no FCM token.
        initialize(context, dc, clientID, clientSecret, tagServerName, Volley.newRequestQueue(context), null);
    }

    public void initialize(Context context, String dc, String clientID, String clientSecret, String tagServerName, com.android.volley.RequestQueue requestQueue) {
        initialize(context, dc, clientID, clientSecret, tagServerName, requestQueue, null);
    }

    public void initialize(Context context, String dc, String clientID, String clientSecret, String tagServerName, String fcmToken) {
        initialize(context, dc, clientID, clientSecret, tagServerName, Volley.newRequestQueue(context), fcmToken);
    }

    public void initialize(Context context, String dc, String clientID, String clientSecret, String tagServerName, String fcmToken, HttpStack inStack) {
        // The HttpStack lets the caller supply the network layer the new Volley queue sends
        // through.
        initialize(context, dc, clientID, clientSecret, tagServerName, Volley.newRequestQueue(context, inStack), fcmToken);
    }

    /**
     * Must run before any launch, restore, authorize, close or typing call, since those use the
     * services created here; calling it again replaces the queue and every service with new
     * instances.
     */
    public void initialize(Context context, String dc, String clientID, String clientSecret, String tagServerName, com.android.volley.RequestQueue requestQueue, String fcmToken) {
        this.requestQueue = requestQueue;
        this.context = context;
        dataCenter = dc;

        tokenService = new TokenAuthorizationService();
        tokenService.setClientID(clientID);
        tokenService.setClientSecret(clientSecret);
        closeChat = new CloseMessagingService();
        typingService = new CustomerTypingService();
        getMessageAPI = GetMessageAPI.getInstance();
        this.fcmToken = fcmToken;
        this.tagServerName = tagServerName;
        // ChatData must be set up here because every persisted getter and setter in this class
        // goes through it.
        ChatData.init(context);
    }

    private TokenAuthorizationService tokenService;
    private CloseMessagingService closeChat;
    private CustomerTypingService typingService;
    private GetMessageAPI getMessageAPI;


    private Engage engage;
    private String fcmToken;
    private String tagServerName;

    /**
     * A launchFlag of -1 means no intent flags are added. An IllegalArgumentException is thrown if
     * initialize has not run, or, through insertLaunchParams, if engageParams is null; either way
     * no activity starts.
     */
    public void launchBrandedMessaging(Context launchContext, int launchFlag, HashMap<String, String> engageParams, HashMap<String, String> agentAttributes, HashMap<String, String> datapass) {
        if (tokenService == null) {
            throw new IllegalArgumentException("you must initialize NuanMessaging before launching Activity.");
        }
        Intent mIntent = new Intent(launchContext, NuanceMessagingActivity.class);
        insertLaunchParams(mIntent, engageParams, agentAttributes, datapass);
        if (launchFlag != -1) {
            mIntent.addFlags(launchFlag);
        }
        launchContext.startActivity(mIntent);
    }

    public void launchBrandedVideoCall(Context launchContext, int launchFlag, HashMap<String, String> engageParams, HashMap<String, String> agentAttributes, HashMap<String, String> datapass) {
        // The call type is stored on the singleton before launching, where getCalltype can read
        // it, and it stays set after the call.
        this.calltype = CALLTYPE.VIDEO;
        launchBrandedCall(launchContext, launchFlag, engageParams, agentAttributes, datapass);
    }

    public void launchBrandedAudioCall(Context launchContext, int launchFlag, HashMap<String, String> engageParams, HashMap<String, String> agentAttributes, HashMap<String, String> datapass) {
        this.calltype = CALLTYPE.AUDIO;
        launchBrandedCall(launchContext, launchFlag, engageParams, agentAttributes, datapass);
    }

    /**
     * Same checks and extras as launchBrandedMessaging, but the intent targets NuanceCallActivity.
     */
    private void launchBrandedCall(Context launchContext, int launchFlag, HashMap<String, String> engageParams, HashMap<String, String> agentAttributes, HashMap<String, String> datapass) {
        if (tokenService == null) {
            throw new IllegalArgumentException("you must initialize NuanMessaging before launching Activity.");
        }


        Intent callIntent = new Intent(launchContext, NuanceCallActivity.class);
        insertLaunchParams(callIntent, engageParams, agentAttributes, datapass);

        if (launchFlag != -1) {
            callIntent.addFlags(launchFlag);
        }

        launchContext.startActivity(callIntent);
    }

    /**
     * Restores only when isChatInProgress is true. A call in progress takes precedence and goes to
     * the call screen through restoreBrandedAudioCall, which drops both launchFlag and
     * engageParams; with no live chat the method only logs.
     */
    public void restoreBrandedMessaging(Context launchContext, int launchFlag, HashMap<String, String> engageParams) {
        if (tokenService == null) {
            throw new IllegalArgumentException("you must initialize NuanMessaging before launching Activity.");
        }
        if (isChatInProgress()) {
            if (isCallInProgress()) {
                restoreBrandedAudioCall(launchContext);
            } else {
                Intent mIntent = new Intent(launchContext, NuanceMessagingActivity.class);
                if (launchFlag != -1) {
                    mIntent.addFlags(launchFlag);
                }
                // Unlike the launch methods, engageParams is optional here and is attached only
                // when given.
                if (engageParams != null) {
                    mIntent.putExtra("engageParams", engageParams);
                }
                launchContext.startActivity(mIntent);
            }
        } else {
            Log.e("Nuan Messaging", "There is no chat in progress to restart");
        }
    }

    public void restoreBrandedMessaging(Context launchContext, int launchFlag) {
        restoreBrandedMessaging(launchContext, launchFlag, null);
    }

    /**
     * With no call in progress but a live chat, this falls back to restoreBrandedMessaging with
     * the same flag; with neither, nothing is started.
     */
    public void restoreBrandedAudioCall(Context launchContext, int launchFlag) {
        if (tokenService == null) {
            throw new IllegalArgumentException("you must initialize NuanMessaging before launching Activity.");
        }
        if (isCallInProgress()) {
            Intent mIntent = new Intent(launchContext, NuanceCallActivity.class);
            if (launchFlag != -1) {
                mIntent.addFlags(launchFlag);
            }
            launchContext.startActivity(mIntent);
        } else {
            if (isChatInProgress()) {
                Log.e("Nuan Messaging", "There is no chat in progress to restart");
                restoreBrandedMessaging(launchContext, launchFlag);
            }
        }
    }

    public void restoreBrandedMessaging(Context launchContext) {
        restoreBrandedMessaging(launchContext, -1);
    }

    public void restoreBrandedAudioCall(Context launchContext) {
        restoreBrandedAudioCall(launchContext, -1);
    }

    /**
     * Same as the five-argument launch with launchFlag -1.
     */
    public void launchBrandedMessaging(Context launchContext, HashMap<String, String> engageParams, HashMap<String, String> agentAttributes, HashMap<String, String> datapass) {
        if (tokenService == null) {
            throw new IllegalArgumentException("you must initialize NuanMessaging before launching Activity.");
        }
        this.launchBrandedMessaging(launchContext, -1, engageParams, agentAttributes, datapass);
    }

    public void launchBrandedVideoCall(Context launchContext, HashMap<String, String> engageParams, HashMap<String, String> agentAttributes, HashMap<String, String> datapass) {
        this.calltype = CALLTYPE.VIDEO;
        launchBrandedCall(launchContext, engageParams, agentAttributes, datapass);
    }

    public void launchBrandedAudioCall(Context launchContext, HashMap<String, String> engageParams, HashMap<String, String> agentAttributes, HashMap<String, String> datapass) {
        this.calltype = CALLTYPE.AUDIO;
        launchBrandedCall(launchContext, engageParams, agentAttributes, datapass);
    }

    /**
     * This overload adds no intent flags.
     */
    private void launchBrandedCall(Context launchContext, HashMap<String, String> engageParams, HashMap<String, String> agentAttributes, HashMap<String, String> datapass) {
        Intent callIntent = new Intent(launchContext, NuanceCallActivity.class);
        insertLaunchParams(callIntent, engageParams, agentAttributes, datapass);
        launchContext.startActivity(callIntent);
    }

    /**
     * The engage map is required, while agent attributes and the data pass are attached only when
     * non-null, under the extra names "agentAttrs" and "dataPass".
     */
    private void insertLaunchParams(Intent intent, HashMap<String, String> engageParams, HashMap<String, String> agentAttributes, HashMap<String, String> datapass) {
        if (engageParams == null) {
            throw new IllegalArgumentException("Engage Parameters are not provided");
        }
        intent.putExtra("engageParams", engageParams);
        if (agentAttributes != null) {
            intent.putExtra("agentAttrs", agentAttributes);
        }
        if (datapass != null) {
            intent.putExtra("dataPass", datapass);
        }
    }

    public TokenAuthorizationService getTokenService() {
        return tokenService;
    }

    public com.android.volley.RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ProfileManager getProfileManager() {
        return ProfileManager.getInstance();
    }

    public BREngine getTargetingEngine() {
        return BREngine.getInstance();
    }


    /**
     * @param clientID            provide clientID
     * @param clientSecret        provide clientSecret
     * @param successListener     provide success listener
     * @param failedErrorListener provide error listener
     */
    public void authorizeApplication(String clientID, String clientSecret, OnSuccessListener<Response> successListener,
                                     OnErrorListener failedErrorListener) {
        // Replaces the credentials given at initialize, then requests a new access token;
        // tokenService is used directly, so this must follow initialize.
        tokenService.setClientID(clientID);
        tokenService.setClientSecret(clientSecret);
        tokenService.generateAccessToken(successListener, failedErrorListener);
    }

    /**
     * @param successListener     provide success listener
     * @param failedErrorListener provide error listener
     */
    public void authorizeApplication(OnSuccessListener<Response> successListener, OnErrorListener failedErrorListener) {
        // Relies on credentials set by initialize or an earlier call; if either is null no request
        // is made, the problem is only logged, and neither listener is called.
        if (tokenService.getClientID() != null && tokenService.getClientSecret() != null)
            tokenService.generateAccessToken(successListener, failedErrorListener);
        else
            Log.e("Nuance MessagingAPI", "Unable to perform this request as Nuance SDK has not initialized");
    }

    /**
     * The system property "ixnotec.chat.host" (such as "http://127.0.0.1:8080"), when set, is every
     * host below: it points the SDK at the replacement chat server on this machine.
     */
    private static String localHost() {
        return System.getProperty("ixnotec.chat.host");
    }

    public String getApiURL() {
        // The override is checked on every call, so setting the property at runtime affects the
        // next URL built.
        if (localHost() != null) {
            return localHost();
        }
        StringBuilder apiURL = new StringBuilder();
        apiURL.append("https://api");
        apiURL.append("-").append(dataCenter);
        if (Arrays.asList(DCS).contains(dataCenter)) {
            apiURL.append(".touchcommerce.com");
        } else {
            apiURL.append(".digital.ixnotec.com");
        }
        return apiURL.toString();
    }

    public String getAuthURL() {
        if (localHost() != null) {
            return localHost();
        }
        StringBuilder authURL = new StringBuilder();
        authURL.append("https://auth");
        authURL.append("-").append(dataCenter);
        if (Arrays.asList(DCS).contains(dataCenter)) {
            authURL.append(".touchcommerce.com");
        } else {
            authURL.append(".digital.ixnotec.com");
        }
        return authURL.toString();
    }

    /**
     * Unlike the other hosts, this one always uses digital.ixnotec.com, whether or not the data
     * center is in DCS.
     */
    public String getSSVPUrl() {
        if (localHost() != null) {
            return localHost();
        }
        StringBuilder authURL = new StringBuilder();
        authURL.append("https://api-ssvp");
        authURL.append("-").append(dataCenter);
        authURL.append(".digital.ixnotec.com");
        return authURL.toString();
    }

    public String getFileUploadURL() {
        if (localHost() != null) {
            return localHost();
        }
        StringBuilder authURL = new StringBuilder();
        authURL.append("https://ft");
        authURL.append("-").append(dataCenter);
        if (Arrays.asList(DCS).contains(dataCenter)) {
            authURL.append(".touchcommerce.com");
        } else {
            authURL.append(".digital.ixnotec.com");
        }
        return authURL.toString();
    }

    public StringBuilder getTagServerURL() {
        if (localHost() != null) {
            return new StringBuilder(localHost());
        }
        StringBuilder apiURL = new StringBuilder();
        apiURL.append("https://");
        apiURL.append(tagServerName);
        apiURL.append(".inq.com");
        return apiURL;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns whatever token the token service currently holds; no token is requested here.
     */
    public String getAccessToken() {
        return tokenService.getAccessToken();
    }

    /**
     * Each setter writes through to ChatData so the value survives a restart, and the matching
     * getter reloads it from storage whenever the field is null.
     */
    public void setCustomerID(String customerID) {
        this.customerID = customerID;
        ChatData.persistToShared("custID", this.customerID);
    }

    public void setEngagementID(String engagementID) {
        this.engagementID = engagementID;
        ChatData.persistToShared("engID", this.engagementID);
    }

    public String getCustomerID() {
        if (customerID == null) {
            customerID = ChatData.getPersistedData("custID");
        }
        return customerID;
    }

    public String getSiteID() {
        if (siteID == null) {
            this.siteID = ChatData.getPersistedData("siteID");
        }
        return siteID;
    }

    public void setSiteID(String siteID) {
        this.siteID = siteID;
        ChatData.persistToShared("siteID", this.siteID);
    }

    public String getEngagementID() {
        if (engagementID == null) {
            engagementID = ChatData.getPersistedData("engID");
        }
        return engagementID;
    }

    public String getAgentID() {
        if (agentID == null) {
            agentID = ChatData.getPersistedData("agtID");
        }
        return agentID;
    }

    /**
     * Both arguments are cast to String, so a non-String value throws ClassCastException.
     * onAssigned fires only when a window listener is set and alias is non-null;
     * setChatProgressState passes two nulls to clear the agent without a callback.
     */
    public void setAgentID(Object agentID, Object alias) {
        this.agentID = (String) agentID;
        ChatData.persistToShared("agtID", this.agentID);
        if (windowStateListener != null && alias != null) {
            windowStateListener.onAssigned((String) alias);
        }
    }

    public String getGroupID() {
        if (groupID == null) {
            groupID = ChatData.getPersistedData("grpID");
        }
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
        ChatData.persistToShared("grpID", this.groupID);
    }

    public void setBusinessUnitID(String businessUnitID) {
        this.businessUnitID = businessUnitID;
        ChatData.persistToShared("buID", this.businessUnitID);
    }

    public String getBusinessUnitID() {
        if (businessUnitID == null) {
            businessUnitID = ChatData.getPersistedData("buID");
        }
        return businessUnitID;
    }

    /**
     * Deserialization hands back the live singleton instead of the decoded copy, so no second
     * instance escapes.
     */
    protected NuanMessaging readResolve() {
        return getInstance();
    }


    /**
     * The cast returns null when no engagement is stored and throws ClassCastException if engage
     * holds another Engage implementation.
     */
    public MessagingAPI getMessagingInstance() {
        return (MessagingAPI) engage;
    }

    public void setMessagingInstance(Engage engage) {
        this.engage = engage;
    }

    public void createMessagingEngagment(HashMap<String, String> engageParams, HashMap<String, String> agentAttributes, OnSuccessListener<EngageStatusResponse> sListener, OnErrorListener fListener) {
        // engageParams must be non-null. siteID, buID, agID and brID are read with get, so a
        // missing key passes null to the builder; the initial message is always empty.
        NuanEngagement.EngagementBuilder builder = MessagingAPI.builder().siteID(engageParams.get("siteID"))
                .businessUnitID(engageParams.get("buID")).agentGroupID(engageParams.get("agID"))
                .businessRuleID(engageParams.get("brID")).initialMessage("");
        if (engageParams.containsKey("openerText")) {
            builder.openerMessage(engageParams.get("openerText"));
        }
        if (engageParams.containsKey("brName")) {
            builder.businessRuleName(engageParams.get("brName"));
        }
        // The automation data pass is read only when autoID is present.
        if (engageParams.containsKey("autoID")) {
            builder.automationID(Long.valueOf(engageParams.get("autoID")));
            if (engageParams.containsKey("autoDataPass")) {
                builder.setAutomatonFields(engageParams.get("autoDataPass"));
            }
        }
        if (engageParams.containsKey("pageID")) {
            builder.pageID(Long.valueOf(engageParams.get("pageID")));
        }
        // Long.valueOf and Double.valueOf throw NumberFormatException for text that is not a
        // number, which abandons the method before build, leaving engage as it was.
        if (engageParams.containsKey("priority")) {
            builder.prioity(Long.valueOf(engageParams.get("priority")));
        }
        if (engageParams.containsKey("qmSpecID")) {
            builder.queueMessagingSpecID(Long.valueOf(engageParams.get("qmSpecID")));
        }
        if (engageParams.containsKey("qt")) {
            builder.queueThreshold(Double.valueOf(engageParams.get("qt")));
        }
        if (engageParams.containsKey("scriptID")) {
            builder.scriptID(engageParams.get("scriptID"));
        }
        // Boolean.valueOf yields true only for "true" in any letter case; every other value yields
        // false.
        if (engageParams.containsKey("isAsyncEngagement")) {
            builder.isAsyncEngagement(Boolean.valueOf(engageParams.get("isAsyncEngagement")));
        }
        if (agentAttributes != null) {
            builder.agentAttributes(agentAttributes);
        }
        // Called even when the key is absent, which sets the in-memory name to null without
        // touching storage.
        setCustomerName(engageParams.get("customerName"));
        builder.setSuccessListener(sListener);
        builder.setErrorListener(fListener);
        // The built engagement replaces any earlier one held in engage.
        engage = (Engage) builder.build();
    }

    public void sendCustomerText(String msgBody, OnSuccessListener<Response> resp, OnErrorListener error) {
        // A service for each line: Volley reads its text when it sends, after later lines are given.
        new CustomerMessageService().sendCustomerMessage(msgBody, resp, error);
    }


    private FileUploadMessageService fileUploadMessageService;

    /**
     * One lazily created service is reused for every upload message.
     */
    public void sendFileUploadMessage(String clientFileID, OnSuccessListener<Response> resp, OnErrorListener error) {
        if (fileUploadMessageService == null) {
            fileUploadMessageService = new FileUploadMessageService();
        }
        fileUploadMessageService.sendCustomerMessage(clientFileID, resp, error);
    }

    private NuanceCallService nuanceCallService;


    /**
     * The call service is shared, and the action is set on each call just before sending, so the
     * latest callType is used.
     */
    public void sendCallMessage(String msgBody, String callType, OnSuccessListener<Response> resp, OnErrorListener error) {
        if (nuanceCallService == null) {
            nuanceCallService = new NuanceCallService();
        }
        nuanceCallService.setAction(callType);
        nuanceCallService.sendCustomerMessage(msgBody, resp, error);
    }

    public void sendEndCallMessage(String msgBody, String callType, boolean isCustomerClosed, OnSuccessListener<Response> resp, OnErrorListener error) {
        if (nuanceCallService == null) {
            nuanceCallService = new NuanceCallService();
        }
        nuanceCallService.setAction(callType);
        // The customer-closed flag is set on the shared instance, so it stays as set here for
        // later sends through the same service.
        nuanceCallService.setCustomerClosed(isCustomerClosed);
        nuanceCallService.sendCustomerMessage(msgBody, resp, error);
    }

    private SystemMessageService systemMessageService;

    public void sendSystemMessage(String value, OnSuccessListener<Response> resp, OnErrorListener error) {
        if (systemMessageService == null) {
            systemMessageService = new SystemMessageService();
        }
        Log.i("Nuan", "sendSystemMessage: " + value);
        systemMessageService.sendCustomerMessage(value, resp, error);
    }

    /**
     * A new service is built around each element; element must be non-null because its data is
     * read as the message body.
     */
    public void sendNinaMessage(Element element, OnSuccessListener<Response> resp, OnErrorListener error) {
        NinaMessageService ninaMessageService = new NinaMessageService(element);
        ninaMessageService.sendCustomerMessage(element.getData(), resp, error);
    }

    /**
     * Sends with no listeners, so the caller learns nothing of success or failure.
     */
    public void sendCustomerText(String msgBody) {
        sendCustomerText(msgBody, null, null);
    }

    /**
     * Closes the current engagement
     *
     * @param error Provide error listener
     */
    public void closeEngagement(OnErrorListener error) {
        closeEngagement(null, error);
    }


    /**
     * Order matters: the hybrid page is told to close first, the closing flag is raised, pending
     * "SUR_TAG" requests are cancelled, and only then is the close request sent.
     */
    public void closeEngagement(OnSuccessListener<Response> resp, OnErrorListener error) {
        if (isBridgeUsed && webView != null) {
            try {
                // evaluateJavascript exists from KitKat (API 19); older devices run the same
                // script through a javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript("window.top.inqFrame.Inq.FlashPeer.closeChat();", null);
                } else {
                    InstrumentationCallbacks.loadUrlCalled(webView);
                    webView.loadUrl("javascript:window.top.inqFrame.Inq.FlashPeer.closeChat();");
                }
            } catch (Exception ex) {
                // A failure in the page script is only logged, so the close request below is still
                // sent.
                Log.e("@@@", ex != null ? ex.getMessage() : "closeEngagement exception");
            }
        }
        if (isChatInProgress()) {
            // Raised only for a live chat; it makes isChatInProgress return false at once until
            // setChatProgressState(false) clears it.
            isBeingClosed = true;
        }
        getRequestQueue().cancelAll("SUR_TAG");
        closeChat.sendCustomerMessage(resp, error);
    }

    /**
     * Closes the current engagement
     */
    public void closeEngagement() {
        closeEngagement(null);
    }

    /**
     * @param isCustomerTyping true if the customer is typing, false if the customer has stopped typing
     * @throws IllegalStateException error
     */
    public void sendCustomerTypingStatus(boolean isCustomerTyping, OnErrorListener error) throws IllegalStateException {
        // typingService is created by initialize, so this must not be called before it.
        typingService.sendCustomerMessage(isCustomerTyping, error);
    }

    public void sendCustomerTypingStatus(boolean isCustomerTyping) throws IllegalStateException {
        typingService.sendCustomerMessage(isCustomerTyping, null);
    }

    /**
     * Set by closeEngagement and reset by setChatProgressState(false); while true,
     * isChatInProgress reports no chat.
     */
    boolean isBeingClosed = false;
    /**
     * Seconds since the last message fetch after which isChatInProgress treats the session as
     * expired; 180 by default.
     */
    private int timeout = 180;

    /**
     * Use for checking whether engagement is present or not
     *
     * @return true if engagement is present else false
     */
    public Boolean isChatInProgress() {
        if (isBeingClosed) {
            return false;
        }
        // Once the in-memory state is true, storage is not read again here; a missing stored value
        // counts as false.
        if (!chatProgressState) {
            String val = ChatData.getPersistedData("chatstate");
            if (val == null) {
                val = "false";
            }
            chatProgressState = Boolean.parseBoolean(val);
        }
        if (chatProgressState) {
            String lastGet = ChatData.getPersistedData("lastGet");
            // lastGet holds milliseconds, and Long.valueOf throws on non-numeric text. Example
            // with timeout 180: a fetch 200000 ms ago gives 200, which is at least 180, so the
            // session ends; 179999 ms gives 179 through integer division, so it stays live.
            if (lastGet != null && !lastGet.isEmpty()) {
                Long dif = (System.currentTimeMillis() - Long.valueOf(lastGet)) / 1000;
                if (dif >= timeout) {
                    // Expiry tears down the whole session through setChatProgressState(false)
                    // rather than only returning false.
                    setChatProgressState(false);
                    return false;
                }
            }
            // With no engagement ID in memory or storage, the stored state is reset to false but
            // the in-memory flag stays true, so each later call repeats this check.
            if (getEngagementID() == null) {
                ChatData.persistToShared("chatstate", "false");
                return false;
            }
        }
        return chatProgressState;
    }

    /**
     * Set chat progress state (use only if you know what you are doing, this state is maintained by Messaging SDK)
     *
     * @param progress set progress state
     */
    public void setChatProgressState(Boolean progress) {
        // Only false triggers the teardown below; true just updates the flag and the stored state.
        this.chatProgressState = progress;
        if (!progress) {
            setEngagementID(null);
            // Both nulls clear the agent without firing onAssigned.
            setAgentID(null, null);
            setSiteID(null);
            // Cancels any queued requests tagged "CHAT_TAG".
            getRequestQueue().cancelAll("CHAT_TAG");
            clearOtherStates();
            ProfileManager.getInstance().setEngagementEnded();
            // A hybrid session is also closed in the page and on the server.
            if (webView != null) {
                closeEngagement(null);
            }
            // Reset after that close so the next session's isChatInProgress is not forced to
            // false.
            isBeingClosed = false;
            engage = null;
            synchronized (linkClickListeners) {
                linkClickListeners.clear();
            }
        }
        // Written last, for both true and false, so storage matches the in-memory flag.
        ChatData.persistToShared("chatstate", progress ? "true" : "false");
    }

    /**
     * Clears the stored keys that belong to one engagement and turns the agent sound preference
     * back on.
     */
    private void clearOtherStates() {
        ChatData.persistToShared("grpID", null);
        ChatData.persistToShared("isAsync", null);
        ChatData.persistToShared("opener", null);
        ChatData.persistToShared("lastGet", null);
        ChatData.persistToShared("asist", null);
        ChatData.persistToShared("brid", null);
        ChatData.persistToShared("appKeyID", null);
        ChatData.persistToShared("host", null);
        ChatData.persistToShared("eIcon", null);
        ChatData.persistToShared("noAgentOutcome", null);
        ChatData.persistToShared("esid", null);
        ChatData.toggleAgentSoundPreference(true);
        // Cleared directly because setCustomerName never writes a null name to storage.
        customerName = null;
        ChatData.persistToShared("custName", null);
    }

    public void onFCMTokenRefresh(String token, OnErrorListener errorListener) {
        // The new token is kept on the singleton, where getFcmToken returns it.
        this.fcmToken = token;
        sendFCMToken(errorListener);
    }

    public String getFcmToken() {
        return fcmToken;
    }

    private void sendFCMToken(OnErrorListener errorListener) {
        if (this.fcmToken != null && this.fcmToken.isEmpty()) {
        }
    }

    public String appVersion;

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    private boolean isBridgeUsed;

    /**
     * Exposes the bridge object to the page's script under the name "NuanIJSFBridge", built with
     * the context stored by initialize. Setting isBridgeUsed is what makes closeEngagement also
     * run the close script in the page.
     */
    public void addHybridBridge(WebView webView, OnHybridEngageListener listener) {
        isBridgeUsed = true;
        this.webView = webView;
        webView.addJavascriptInterface(new IJSFToCEAPIInterface(context, listener), "NuanIJSFBridge");
    }

    public void addHybridBridge(WebView webView, OnHybridEngageListener listener, ArrayList<String> whiteListDomains) {
        // The domain list is stored before the bridge is added and is returned by
        // getWhiteListDomains; the two-argument form leaves any earlier list in place.
        wvDomains = whiteListDomains;
        addHybridBridge(webView, listener);
    }

    /**
     * Called when the messaging window is minimized; closes a hybrid engagement
     * that is no longer in progress and notifies the window state listener
     */
    public void onMinimized() {
        // The close runs only for a hybrid session with no chat in progress; the window listener
        // is notified either way.
        if (webView != null) {
            if (!isChatInProgress()) {
                closeEngagement(null);
            }
        }
        if (windowStateListener != null) {
            windowStateListener.onMinimized();
        }
    }

    public void getRecommendation(String eventName, HashMap<String, Object> paramMap) {
        // Delegates to the targeting engine singleton; this method returns nothing.
        getTargetingEngine().executeRules(eventName, paramMap);
    }


    public Boolean isBRReady() {
        return getTargetingEngine().isBRReady();
    }


    public void whenBRReadyListener(OnSuccessListener<Response> restoreChatListener) {
        // The listener is stored on the ProfileManager singleton, not on this object.
        getProfileManager().setWhenBRReadylistener(restoreChatListener);
    }

    public void setRecommendationListener(RecommendationListener listener) {
        recRef = listener;
    }

    public RecommendationListener getRecommendationListener() {
        return recRef;
    }

    public void setSurveyURL(String surveyURL) {
        this.surveyURL = surveyURL;
    }

    public String getSurveyURL() {
        return surveyURL;
    }

    public void playChimeSound() {
        // The player is created once from the application context and reused, so this needs the
        // context from initialize.
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer(context.getApplicationContext(), R.raw.chimes);
        }
        // Sound plays only when the stored agent sound preference allows it, which
        // clearOtherStates resets to on.
        if (ChatData.shouldPlaySoundForAgent()) {
            audioPlayer.playSound();
        }
    }

    public void setCustomerName(String name) {
        this.customerName = name;
        // The field is always replaced, but a null or empty name is not stored, so after a null
        // name getCustomerName reloads the earlier stored name until clearOtherStates removes it.
        if (name != null && !name.isEmpty()) {
            ChatData.persistToShared("custName", customerName);
        }
    }

    public String getCustomerName() {
        if (customerName == null) {
            customerName = ChatData.getPersistedData("custName");
        }
        return customerName;
    }

    public GetMessageAPI getMessageAPIInstance() {
        return getMessageAPI;
    }

    /**
     * Sets the timeout of a session in seconds, default timeout is 180 seconds
     *
     * @param timoutInSeconds pass the duration in seconds
     */
    public void setEngagementTimeoutInSeconds(int timoutInSeconds) {
        // Takes effect on the next isChatInProgress call; with 60, a session whose last fetch was
        // 61 seconds ago is ended at the next check.
        this.timeout = timoutInSeconds;
    }

    /**
     * Exposes the current instance of WebView, if the chat engagement is from the Hybrid App
     * otherwise it will be null.
     *
     * @return returns webView
     */
    public WebView getClientWebView() {
        return webView;
    }

    public ArrayList<String> getWhiteListDomains() {
        return wvDomains;
    }

    /**
     * The launch methods here set only AUDIO or VIDEO; NONE comes only through setCalltype.
     */
    public enum CALLTYPE {
        NONE,
        AUDIO,
        VIDEO
    }

    private CALLTYPE calltype;


    public void updateNuanceMessagingTitle(String title) {
        // Kept for a chat window created later; one already started takes the broadcast.
        ChatData.persistToShared(NUANCE_MESSAGING_TITLE, title);
        // A local broadcast with action "TitleUpdate" and extra "title" reaches only receivers
        // registered with LocalBroadcastManager in this process, using the context from
        // initialize.
        Intent mIntent = new Intent("TitleUpdate");
        mIntent.putExtra("title", title);
        LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);
    }

    /**
     * Every access synchronizes on the list itself; setChatProgressState(false) empties it when a
     * session ends.
     */
    private final List<NinaTransitionListener> linkClickListeners = new ArrayList<>();

    public void registerNinaTransitionListener(NinaTransitionListener linkClickListener) {
        synchronized (linkClickListeners) {
            // contains compares with equals, so a listener registered twice is held once.
            if (!linkClickListeners.contains(linkClickListener)) {
                linkClickListeners.add(linkClickListener);
            }
        }
    }

    public void unregisterNinaTransitionListener(NinaTransitionListener linkClickListener) {
        synchronized (linkClickListeners) {
            linkClickListeners.remove(linkClickListener);
        }
    }

    public void broadcastNinaClickListener(String val) {
        synchronized (linkClickListeners) {
            // Listeners run on the caller's thread while the lock is held; a listener must not
            // register or unregister from inside onNinaTransition, because changing the list
            // during this for-each loop throws ConcurrentModificationException.
            for (NinaTransitionListener listeners : linkClickListeners) {
                listeners.onNinaTransition(val);
            }
        }
    }

    public void finishNuanceMessagingActivity() {
        // Has an effect only if a receiver for this action is registered with
        // LocalBroadcastManager.
        Intent mIntent = new Intent("Finish_NuanceMessagingActivity");
        LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);
    }

    public CALLTYPE getCalltype() {
        return calltype;
    }

    public void setCalltype(CALLTYPE calltype) {
        this.calltype = calltype;
    }

    /**
     * Held in memory only, unlike the chat state, so it reads false after a process restart until
     * setCallInProgress is called.
     */
    private Boolean isCallInProgress = false;

    public Boolean isCallInProgress() {
        return isCallInProgress;
    }

    public void setCallInProgress(Boolean callInProgress) {
        isCallInProgress = callInProgress;
    }

    public void setMessageOnMinimizedListener(OnSuccessListener<GetMessageResponse> agentMsgOnMinimized) {
        // Stored only; it is read back through getMessageOnMinimizedListner.
        this.agentMsgOnMinimized = agentMsgOnMinimized;
    }

    public OnSuccessListener<GetMessageResponse> getMessageOnMinimizedListner() {
        return agentMsgOnMinimized;
    }

    public void setOnWindowStateListener(WindowStateListener listener) {
        windowStateListener = listener;
    }

    public WindowStateListener getWindowStateListener() {
        return windowStateListener;
    }
}
