/*
 * Polls the message endpoint in a repeating loop. startPooling sends a GET, turns each entry of
 * the "messages" array into a GetMessageResponse, updates the engagement profile, and then either
 * hands the message to the success listener or adds it to the queue. rePoolGetMessage then arms a
 * one-shot Timer, and MyTimerTask posts startPooling back onto the Handler's thread 100 ms later.
 * A "closed" state change or a polling error ends the loop. The paused flag, the queue,
 * requestFullTranscript and the two listeners are shared by the loop, restartGetMessages and the
 * one-off GetTranscript request.
 */
package com.ixnotec.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.Responses.GetMessageResponse;
import com.ixnotec.chat.Responses.SurveyUrlResponse;
import com.ixnotec.chat.components.GetMessagingService;
import com.ixnotec.chat.constants.MessageTypes;
import com.ixnotec.chat.interfaces.GetRequest;
import com.ixnotec.chat.persistence.ChatData;
import com.ixnotec.profile.ProfileManager;
import com.ixnotec.profile.profilepojo.Agent;
import com.ixnotec.profile.profilepojo.Engagement;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to retrieve messages from the server asynchronously.
 *
 * Each get message call is re-issued through a timer once its response has been handled,
 * until the engagement is closed.
 */
public class GetMessageAPI extends GetRequest {
    /*Message endpoint*/
    private static final String MESSAGE_PATH = "/engagementAPI/v1/customer/message";
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * partly built object.
     */
    private static volatile GetMessageAPI nInstance;
    /**
     * The no-argument Handler binds to the Looper of the thread that first builds the singleton,
     * and every timer tick runs startPooling on that thread.
     */
    private final Handler handler = new Handler();
    private TimerTask myTimerTask;
    /**
     * Replaced on each rePoolGetMessage and set to null by cancelTimer.
     */
    private Timer timer;
    private OnErrorListener errorListener;
    /**
     * True from the moment startPooling sends a request until a closed state or an error.
     * restartGetMessages and GetTranscript check it so they do not start a second loop.
     */
    private boolean poolingStarted = false;
    /**
     * Set by cancelGetMessages. While true, parsed messages go to the queue, and timer ticks
     * reschedule themselves instead of sending a request.
     */
    private boolean paused = false;
    /**
     * Holds messages in arrival order while paused or while no success listener is set.
     * restartGetMessages flushes it, and a closed state clears it.
     */
    ArrayList<GetMessageResponse> queue = new ArrayList<>();
    private OnSuccessListener<GetMessageResponse> successListener;
    /**
     * While true, a polling response is dropped unparsed and GetTranscript sends
     * requestEntireTranscript=true. It is cleared once the transcript is handled or when any error
     * arrives.
     */
    private boolean requestFullTranscript;

    /**
     * GetMessage instance, Singleton class.
     */
    private GetMessageAPI() {
    }

    /**
     * Retrieve singleton object of GetMessageAPI
     *
     * @return object of GetMessageAPI
     */
    public static GetMessageAPI getInstance() {
        // The first check avoids taking the lock once the instance exists. The second check, made
        // inside the lock, stops two threads that both saw null from each creating an instance.
        if (nInstance == null) {
            synchronized (NuanMessaging.class) {
                if (nInstance == null) {
                    nInstance = new GetMessageAPI();
                }
            }
        }
        return nInstance;
    }

    /**
     * Start pooling get messages
     * This function will call get message on the server and handle the returned messages.
     * <p>
     * State change events (closed, assigned, transfer, conference) update the engagement profile.
     * Messages are delivered to the success listener, or queued while paused or without a listener.
     * The call is repeated until the chat is closed.
     * </p>
     */
    public void startPooling() {
        // Set before the request goes out, so a restartGetMessages call made while the request is
        // in flight does not start a second loop.
        poolingStarted = true;
        // The profile is read once per request and may be null. Every use below checks for null,
        // directly or inside the called helper.
        final Engagement engProfile = ProfileManager.getInstance().getEngagementFromProfile();

        super.get(MESSAGE_PATH, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        boolean needRepool = true;
                        // During a full-transcript fetch this poll's body is ignored. The loop is
                        // only rescheduled, and lastGet is not updated.
                        if (requestFullTranscript) {
                            Log.d("Nuan", "refetching full transcript");
                            rePoolGetMessage();
                        } else {
                            try {
                                // A null or empty body delivers nothing, but needRepool stays
                                // true, so the loop still continues.
                                if (response != null && !response.isEmpty()) {
                                    JSONObject jsonObj = new JSONObject(response);
                                    // If "messages" is missing, getJSONArray throws. The catch
                                    // below logs the error and the loop still reschedules.
                                    JSONArray jArray = jsonObj.getJSONArray("messages");
                                    for (int i = 0; i < jArray.length(); i++) {
                                        JSONObject item = jArray.getJSONObject(i);
                                        GetMessageResponse mesgResp = createResponse(item);
                                        if (mesgResp.getMessageType() == MessageTypes.TYPE_STATECHANGE) {
                                            String state = (String) mesgResp.getProperty("state");
                                            if (state != null) {
                                                // Closing stops further polls, but any messages
                                                // after this one in the same array are still
                                                // processed and delivered.
                                                if (state.equals("closed")) {
                                                    needRepool = false;
                                                    if (engProfile != null) {
                                                        // Boolean.valueOf yields true only for a
                                                        // case-insensitive "true". A missing escalate
                                                        // property gives false.
                                                        engProfile.setEscalated(Boolean.valueOf((String) mesgResp.getProperty("escalate")));
                                                    }
                                                    getSurveyUrl();
                                                    poolingStarted = false;
                                                    cancelTimer();
                                                } else if (state.equals("assigned")) {
                                                    String id = (String) mesgResp.getProperty("agentID");
                                                    Object alias = mesgResp.getProperty("agent.alias");
                                                    // A missing agent.alias falls back to "VA".
                                                    getNuanInst().setAgentID(id, alias == null ? "VA" : alias);

                                                    if (!requestFullTranscript) {
                                                        // The id may be null, in which case
                                                        // addAgentInfoToProfile uses chatroom.member.id or
                                                        // skips the entry.
                                                        addAgentInfoToProfile(engProfile, mesgResp, id);
                                                    }
                                                } else if (state.equals("transfer")) {
                                                    if (engProfile != null) {
                                                        engProfile.setTransferred(true);
                                                    }
                                                } else if (state.equals("conference")) {
                                                    if (engProfile != null) {
                                                        engProfile.setConference(true);
                                                    }
                                                }
                                            }
                                        }
                                        // Runs for every message, state changes included. It
                                        // counts chat lines and records connected members.
                                        updateProfile(mesgResp, engProfile);
                                        // Parsed messages carry 200. The synthetic close built in
                                        // onError carries the server's status instead.
                                        mesgResp.setStatusCode(200);
                                        mesgResp.setRawData(item);
                                        // Delivered at once only when a listener is set and
                                        // polling is not paused. Otherwise the message joins the
                                        // queue for restartGetMessages to flush.
                                        if (successListener != null && !paused) {
                                            successListener.onResponse(mesgResp);
                                        } else {
                                            Log.d("Nuan", "added to queue");
                                            Log.d("Nuan", mesgResp.getRawData());
                                            queue.add(mesgResp);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // When parsing fails midway, the messages before the failure have
                                // already been delivered or queued and the rest are dropped.
                                Log.e("Nuance MessagingAPI", e.getMessage());
                            }
                            if (needRepool) {
                                // Stores the completion time of this poll, in epoch milliseconds
                                // as a string, before the next tick is armed.
                                ChatData.persistToShared("lastGet", System.currentTimeMillis() + "");
                                rePoolGetMessage();
                            } else {
                                // On close, the queue is emptied, including messages from this
                                // same response that were queued because polling was paused.
                                queue.clear();
                            }
                        }
                    }
                },
                new OnErrorListener() {
                    @Override
                    public void onErrorResponse(com.ixnotec.chat.Responses.Response response) {
                        // The error is reported first, then the loop is marked stopped. Only a
                        // later startPooling, for example through restartGetMessages, resumes
                        // polling.
                        onError(response);
                        poolingStarted = false;
                        cancelTimer();
                    }
                });
    }


    /**
     * Clears requestFullTranscript so the next poll is parsed normally. A 401 becomes a synthetic
     * closed state-change carrying status 401 and marks the chat as no longer in progress. That
     * message goes to the success listener even while paused, or to the queue when no listener is
     * set. Any other status goes to the error listener, or is dropped if none is set.
     */
    private void onError(com.ixnotec.chat.Responses.Response response) {
        requestFullTranscript = false;
        if (response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            getNuanInst().setChatProgressState(false);
            GetMessageResponse mesgResp = new GetMessageResponse();
            mesgResp.setMessageType(MessageTypes.TYPE_STATECHANGE);
            mesgResp.addAdditionalProperty("state", "closed");
            mesgResp.setStatusCode(response.getStatusCode());
            if (successListener != null) {
                successListener.onResponse(mesgResp);
            } else {
                queue.add(mesgResp);
            }

        } else {
            if (errorListener != null) {
                errorListener.onErrorResponse(response);
            }
        }
    }

    /**
     * Replaces both listeners, then flushes anything queued and starts the loop if none is
     * running.
     */
    public void getMessages(OnSuccessListener<GetMessageResponse> success, OnErrorListener errorListener) {
        this.successListener = success;
        this.errorListener = errorListener;

        restartGetMessages();
    }

    /**
     * Appends an Agent built from message properties to the profile's agent list, and does nothing
     * when the profile is null. Example: with id null, screening "false" and tc.mode "conference",
     * it returns without adding anything. With id null otherwise, chatroom.member.id becomes the
     * agent id. No existing entry is checked, so each qualifying message adds another Agent.
     */
    private void addAgentInfoToProfile(Engagement engProfile, GetMessageResponse mesgResp, String id) {
        if (engProfile != null) {
            Agent ag = new Agent();
            if (id == null) {
                if (!Boolean.valueOf((String) mesgResp.getProperty("screening")) && "conference".equals(mesgResp.getProperty("tc.mode"))) {
                    // non-screening conference members are not added to the profile
                    return;
                }
                ag.setId((String) mesgResp.getProperty("chatroom.member.id"));
            } else {
                ag.setId(id);
            }
            ag.setAgentType((String) mesgResp.getProperty("chatroom.member.type"));
            ag.setAlias((String) mesgResp.getProperty("agent.alias"));
            // A missing agentGroupID or business_unit.id adds a null element to the respective
            // list.
            ag.getAgentGroups().add((String) mesgResp.getProperty("agentGroupID"));
            ag.getBusinessUnits().add((String) mesgResp.getProperty("business_unit.id"));
            engProfile.getAgents().add(ag);
        }

    }

    /**
     * Removes the first agent whose id equals chatroom.member.id. The break after remove stops the
     * for-each from advancing its iterator over the modified list. The profile must be non-null.
     */
    private void removeAgentFromProfile(Engagement engProfile, GetMessageResponse mesgResp) {

        List<Agent> ags = engProfile.getAgents();

        for (Agent ag : ags) {
            if (ag.getId().equals(mesgResp.getProperty("chatroom.member.id"))) {
                ags.remove(ag);
                break;
            }
        }
    }

    @Override
    protected void appendQueryParam(Uri.Builder builder) {
        // Identifies the engagement and customer and asks for JSON output. GetTranscript sends the
        // same query plus requestEntireTranscript.
        builder.appendQueryParameter("engagementID", getNuanInst().getEngagementID()).
                appendQueryParameter("customerID", getNuanInst().getCustomerID()).
                appendQueryParameter("output", "json");
    }

    /**
     * Cancels any pending tick so that at most one is armed. A new Timer is created because a
     * cancelled java.util.Timer rejects further schedule calls. The task fires once after 100 ms.
     */
    private void rePoolGetMessage() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        myTimerTask = new MyTimerTask();
        timer.schedule(myTimerTask, 100);
    }

    /**
     * Nulling the field lets rePoolGetMessage skip the cancel call on a timer that is already
     * dead.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Only sets the flag. A request already in flight still completes and queues its messages, and
     * ticks keep rescheduling every 100 ms without sending requests.
     */
    public void cancelGetMessages() {
        paused = true;
    }

    public void restartGetMessages() {
        paused = false;
        Log.i("@@@", "restartGetMessages");
        // Flushes queued messages in arrival order once successListener is set. If a loop is
        // already running, its next timer tick resumes it.
        if (queue.size() > 0 && successListener != null) {
            for (GetMessageResponse response : queue) {
                successListener.onResponse(response);
            }
            queue.clear();
        }
        Log.i("@@@", "poolingStarted: " + poolingStarted);
        // Starts a new loop only when none is running. Otherwise the running loop's next tick sees
        // paused cleared and polls.
        if (!poolingStarted) {
            startPooling();
        }
    }

    /**
     * Stops the background service before the foreground takes over. When needPreviousTranscript
     * is true, paused is left as it is, because GetTranscript sets it once the transcript arrives.
     * When it is false, this acts like the plain restart with new listeners.
     */
    public void restartGetMessages(boolean needPreviousTranscript, OnSuccessListener<GetMessageResponse> success, OnErrorListener errorListener) {
        requestFullTranscript = needPreviousTranscript;
        this.successListener = success;
        this.errorListener = errorListener;
        stopBackgroundService();
        if (needPreviousTranscript) {
            Log.d("Nuance", "Getting previous");
            // Queued messages are discarded here rather than flushed.
            queue.clear();
            new GetTranscript().getFullTranscript();
        } else {
            restartGetMessages();
        }
    }

    /**
     * Starts GetMessagingService only while a chat is in progress. A non-null map is attached as
     * the Serializable extra "dataPass".
     */
    public void getMessageInBackground(HashMap<String, String> datapass) {
        if (getNuanInst().isChatInProgress()) {
            Intent intent = new Intent(getNuanInst().getContext(), GetMessagingService.class);
            if (datapass != null) {
                intent.putExtra("dataPass", datapass);
            }
            getNuanInst().getContext().startService(intent);
        }
    }

    private void stopBackgroundService() {
        getNuanInst().getContext().stopService(new Intent(getNuanInst().getContext(), GetMessagingService.class));
    }

    public boolean isRequestFullTranscript() {
        return requestFullTranscript;
    }

    @Override
    protected void setRequestTag(StringRequest stringRequest) {
        // Tags every request so that Volley's RequestQueue.cancelAll with "CHAT_TAG" can cancel
        // them together.
        stringRequest.setTag("CHAT_TAG");
    }

    /**
     * Fetches the survey data asynchronously. The chat is marked not in progress at once, before
     * that response arrives. On success, the URL is stored as surveyUrl + "?" + launch data and
     * the access token is cleared. A failure is only logged.
     */
    private void getSurveyUrl() {
        SurveyURLAPI surveyURLAPI = new SurveyURLAPI();
        surveyURLAPI.getSurveyData(new OnSuccessListener<SurveyUrlResponse>() {
            @Override
            public void onResponse(SurveyUrlResponse response) {
                getNuanInst().setSurveyURL(response.getSurveyUrl() + "?" + response.getSurveyLaunchData());
                getNuanInst().getTokenService().setAccessToken(null);
            }
        }, new OnErrorListener() {
            @Override
            public void onErrorResponse(com.ixnotec.chat.Responses.Response response) {
                Log.d("Nuan Messaging", "unable to init survey url:" + response.getStatusCode());
            }
        });
        getNuanInst().setChatProgressState(false);
    }

    /**
     * item.get throws JSONException when "messageType" is absent. Every key, messageType included,
     * is copied as an additional property.
     */
    private GetMessageResponse createResponse(JSONObject item) throws JSONException {
        GetMessageResponse mesgResp = new GetMessageResponse();
        mesgResp.setMessageType(MessageTypes.getValueOf((String) item.get("messageType")));
        Iterator<String> itmIter = item.keys();
        while (itmIter.hasNext()) {
            String key = itmIter.next();
            Object value = item.get(key);
            mesgResp.addAdditionalProperty(key, value);
        }
        return mesgResp;
    }

    /**
     * Chat lines that carry an agentID raise the agent count, and all other chat lines raise the
     * customer count. Example: agentLineCount 3 becomes 4. Member-connected messages add an agent
     * even when no profile exists, because addAgentInfoToProfile checks for null itself.
     */
    private void updateProfile(GetMessageResponse mesgResp, Engagement engProfile) {
        if (engProfile != null && mesgResp.getMessageType() == MessageTypes.TYPE_CHATLINE) {
            if (mesgResp.getProperty("agentID") != null) {
                engProfile.setAgentLineCount(engProfile.getAgentLineCount() + 1);
            } else {
                engProfile.setCustomerLineCount(engProfile.getCustomerLineCount() + 1);
            }
        }
        if (mesgResp.getMessageType() == MessageTypes.TYPE_MEMBER_CONNECTED) {
            addAgentInfoToProfile(engProfile, mesgResp, (String) mesgResp.getProperty("agentID"));
        }
    }

    /**
     * With the success listener gone, later polled messages are queued. The existing queue is
     * kept.
     */
    public void clear() {
        this.successListener = null;
        this.errorListener = null;
    }

    public void clearQueue() {
        if (queue != null) {
            queue.clear();
        }
    }

    public void clearErrorListeners() {
        this.errorListener = null;
    }

    public void clearSuccessListeners() {
        this.successListener = null;
    }

    /**
     * A one-off GET on the same path with requestEntireTranscript. Each message goes straight to
     * successListener, ignoring paused, and is dropped if no listener is set. Afterwards it clears
     * the flag, sets paused from whether a close was seen, and resumes the loop.
     */
    private class GetTranscript extends GetRequest {

        public void getFullTranscript() {
            super.get(MESSAGE_PATH, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            // Becomes false once a closed state appears in the transcript.
                            boolean needPool = true;
                            Log.d("Nuance", response);
                            Engagement engProfile = ProfileManager.getInstance().getEngagementFromProfile();
                            // With an empty body nothing is delivered, and requestFullTranscript
                            // is cleared below.
                            if (response != null && !response.isEmpty()) {
                                try {
                                    JSONObject jsonObj = new JSONObject(response);
                                    JSONArray jArray = jsonObj.getJSONArray("messages");
                                    for (int i = 0; i < jArray.length(); i++) {
                                        JSONObject item = jArray.getJSONObject(i);
                                        GetMessageResponse mesgResp = createResponse(item);
                                        if (mesgResp.getMessageType() == MessageTypes.TYPE_STATECHANGE) {
                                            String state = (String) mesgResp.getProperty("state");
                                            if (state != null) {
                                                if (state.equals("closed")) {
                                                    if (engProfile != null) {
                                                        engProfile.setEscalated(Boolean.valueOf((String) mesgResp.getProperty("escalate")));
                                                    }
                                                    getSurveyUrl();
                                                    needPool = false;
                                                    paused = true;
                                                    poolingStarted = false;
                                                    cancelTimer();
                                                } else if (state.equals("assigned")) {
                                                    String id = (String) mesgResp.getProperty("agentID");
                                                    Object alias = mesgResp.getProperty("agent.alias");
                                                    getNuanInst().setAgentID(id, alias == null ? "VA" : alias);
                                                }
                                            }
                                        }
                                        updateProfile(mesgResp, engProfile);
                                        mesgResp.setStatusCode(200);
                                        mesgResp.setRawData(item);
                                        if (successListener != null) {
                                            successListener.onResponse(mesgResp);
                                        }
                                    }
                                    // Clearing the flag lets the next polling response be parsed.
                                    // paused ends up true only when the transcript contained a
                                    // close.
                                    requestFullTranscript = false;
                                    paused = !needPool;
                                    Log.i("Nuan", "getFullTranscript:");
                                    // If a loop is already running, its next poll simply proceeds
                                    // now that the flag is cleared, so no second timer is armed.
                                    if (needPool && !poolingStarted) {
                                        rePoolGetMessage();
                                    }
                                } catch (JSONException ex) {
                                    Log.e("Nuance MessagingAPI", ex.getMessage());
                                }
                            }
                            // This covers an empty body or a parse failure, where the flag is
                            // still set. Example: an empty body leaves needPool true, so paused
                            // becomes false and polling restarts if it was not running. After a
                            // successful parse the flag is already false and this block is
                            // skipped.
                            if (requestFullTranscript) {
                                requestFullTranscript = false;
                                paused = !needPool;
                                if (needPool && !poolingStarted) {
                                    rePoolGetMessage();
                                }
                            }

                        }
                    },
                    new OnErrorListener() {
                        @Override
                        public void onErrorResponse(com.ixnotec.chat.Responses.Response response) {
                            // onError clears the transcript flag and reports the error. Marking
                            // the loop stopped lets restartGetMessages start it again.
                            onError(response);
                            poolingStarted = false;
                        }
                    });
        }

        @Override
        protected void appendQueryParam(Uri.Builder builder) {
            // Sends the flag's current value, which is "true" during a fetch started by
            // restartGetMessages(true, ...).
            builder.appendQueryParameter("engagementID", getNuanInst().getEngagementID()).
                    appendQueryParameter("customerID", getNuanInst().getCustomerID()).appendQueryParameter("requestEntireTranscript", Boolean.toString(requestFullTranscript)).appendQueryParameter("output", "json");
        }
    }

    /**
     * Posts the next get message call to the handler. While paused, the call is rescheduled instead.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {

            // run executes on the Timer's own thread. Posting moves startPooling, and the shared
            // fields it touches, onto the Handler's thread.
            handler.post(new Runnable() {
                public void run() {
                    // While paused, no request is sent. A fresh 100 ms tick is armed, so the loop
                    // idles until paused is cleared.
                    if (!paused) {
                        startPooling();
                    } else {
                        rePoolGetMessage();
                    }
                }
            });
        }
    }
}
