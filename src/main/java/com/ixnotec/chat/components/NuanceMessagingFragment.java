/*
 * Runs one chat conversation screen. It starts a new engagement or restores one already in
 * progress, shows the transcript in a child fragment, and polls for messages through the shared
 * GetMessageAPI. GetMessageListener sorts each response by type into agent, customer, system or
 * typing bubbles. Lifecycle callbacks cancel polling on stop, restart it on start after a stop,
 * and hand it to background polling when the view is destroyed mid-chat. A connectivity receiver
 * disables input and pauses polling while offline. Closing runs through onChatClose, which may
 * swap the transcript for a post-chat survey before telling the CloseListener.
 */
package com.ixnotec.chat.components;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.AsyncTranscriptAPI;
import com.ixnotec.chat.DataPassAPI;
import com.ixnotec.chat.GetMessageAPI;
import com.ixnotec.chat.NuanMessaging;
import com.ixnotec.chat.R;
import com.ixnotec.chat.Responses.EngageStatusResponse;
import com.ixnotec.chat.Responses.GetMessageResponse;
import com.ixnotec.chat.Responses.Response;
import com.ixnotec.chat.Responses.SurveyUrlResponse;
import com.ixnotec.chat.SurveyURLAPI;
import com.ixnotec.chat.constants.MessageTypes;
import com.ixnotec.chat.persistence.ChatData;
import com.ixnotec.chat.persistence.Message;
import com.ixnotec.chat.persistence.Messages;
import com.ixnotec.chatui.ArrowSendButton;
import com.ixnotec.chatui.CustomerTextInput;
import com.ixnotec.chatui.GradientSendButton;
import com.ixnotec.chatui.SimpleSendButton;
import com.ixnotec.chatui.bubble.BubbleType;
import com.ixnotec.chatui.bubble.OnCustomerMessage;
import com.ixnotec.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NuanceMessagingFragment extends Fragment {

    /**
     * Used only to log a failed system message in sendSystemMessageToAgent.
     */
    private static final String TAG = NuanceMessagingFragment.class.getSimpleName();
    /**
     * Greeting shown as the first agent bubble; onCreate prefers the value persisted under
     * "opener" over the string resource.
     */
    private String openerText;
    private String serviceNotAvailable;
    private String serviceQueued;
    private String agentAvailable;
    private String networkDis;
    private String networkRecon;
    /**
     * Read from a boolean resource; when true the gradient or simple send button is stretched to
     * the footer height, but the arrow button never is.
     */
    private boolean useFullFooterHeight = false;
    /**
     * isTempPaused is set in onStop and cleared in initActivity and onDestroyView, so onStart
     * restarts polling only after a real stop. isRotated marks a view rebuilt from a saved bundle.
     * asyncPrev stays true while an earlier async transcript is replayed, which lets customer
     * lines through and mutes the chime.
     */
    private boolean isAsyncChat, isTempPaused, isConnectivityRecReg, isRotated, asyncPrev, isEngagementQueued;
    /**
     * Stops repeated connectivity broadcasts from adding duplicate disconnect or reconnect
     * messages.
     */
    private boolean isNetworkDiscon;
    private CustomerTextInput chatMessageInput;
    NuanMessaging nuanMessaging;
    private GetMessageListener getMessageListener;
    GetMessageAPI getMessageAPI;
    private MonitorNetwork monitorNetwork;
    private String custName, buID, agID, brID, brName;
    private Messages messages;
    private ProgressDialog progressDialog;
    /**
     * dataPasses is also handed to background polling in onDestroyView, but only while the
     * engagement is still queued.
     */
    private HashMap<String, String> engageParams, agentAttrs, dataPasses;
    private CustomerMessageListener customerMessageListener;
    private View minimizeMenuItemView;
    private View closeMenuItemView;
    // button ui
    private SimpleSendButton simpleButton;
    private GradientSendButton gradientButton;
    private ArrowSendButton arrowButton;
    /**
     * Set when an ongoing chat is restored and consumed by the next "assigned" state, so the
     * default data pass is skipped that one time.
     */
    private boolean isRestoring = false;

    /**
     * When true, the minimize item is hidden, the footer stays gone, and the next close shuts the
     * engagement without asking for a survey again.
     */
    boolean surveyDisplayed;
    MinimizedListener minimizedListener;
    CloseListener closeListener;

    /**
     * Null after recreation when the saved bundle held the survey fragment instead of the
     * transcript.
     */
    private TranscriptFragment transcriptFragment;
    PostChatSurveyFragment postChatSurvey;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        messages = new Messages();
        // The opener persists across screens. setUpEngagement stores a caller-supplied opener, and
        // onChatClose clears it.
        openerText = ChatData.getPersistedData("opener");
        if (openerText == null)
            openerText = getResources().getString(R.string.messagingOpenerText);

        serviceNotAvailable = getResources().getString(R.string.messagingNotAvailable);
        serviceQueued = getResources().getString(R.string.serviceQueued);
        agentAvailable = getResources().getString(R.string.agentNowAvailable);
        networkDis = getResources().getString(R.string.networkNotAvailable);
        networkRecon = getResources().getString(R.string.networkAvailable);

        // Shared singleton; the polling API is taken from it once and used by every lifecycle
        // callback below.
        nuanMessaging = NuanMessaging.getInstance();
        getMessageAPI = nuanMessaging.getMessageAPIInstance();
        getMessageListener = new GetMessageListener();
        monitorNetwork = new MonitorNetwork();
        customerMessageListener = new CustomerMessageListener();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.messaging_fragment, container, false);
        // Must be found before initActivity, which attaches the customer message listener to it.
        this.chatMessageInput = (CustomerTextInput) rootView.findViewById(R.id.customer_input_editText);
        renderButtonToFullHeight(rootView);
        // Runs before initActivity because it sets isRotated and surveyDisplayed, which decide
        // whether initActivity sets up, restores or skips the engagement.
        showListFragment(savedInstanceState, messages);
        initActivity();

        setBackgroundColor(rootView);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_messaging, menu);
        // Clearing the cached views makes updateMenuItemContentDescription look them up again for
        // the newly inflated menu.
        closeMenuItemView = null;
        minimizeMenuItemView = null;
        updateMenuItemContentDescriptionAsync();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The minimize item is hidden while the survey shows and made visible only while a chat is
        // in progress; otherwise it keeps its inflated state. hideShowMinimize triggers this
        // through invalidateOptionsMenu.
        if(surveyDisplayed) {
            menu.findItem(R.id.action_minimize).setVisible(false);
        } else if(nuanMessaging.isChatInProgress()) {
            menu.findItem(R.id.action_minimize).setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_close) {
            onChatClose();
        }

        if (id == R.id.action_minimize) {
            // The agent is told about the minimize before the local minimize handlers run.
            sendSystemMessageToAgent("Chat Window Minimized.");
            nuanMessaging.onMinimized();
            if (minimizedListener != null) {
                minimizedListener.onMinimized();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    public void updateMenuItemContentDescriptionAsync(){
        /*
            Reason for posting this Runnable is because we need to wait
            for the view hierarchy to load before finding the menu item
            views. Posting a runnable is a quick way to achieve this
         */
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                updateMenuItemContentDescription();
            }
        });
    }

    public void updateMenuItemContentDescription() {
        if(getActivity()!= null) {
            // Each view is looked up once by id in the activity and then reused until the menu is
            // inflated again.
            closeMenuItemView = closeMenuItemView != null ? closeMenuItemView : getActivity().findViewById(R.id.action_close);
            if (closeMenuItemView != null) {
                closeMenuItemView.setContentDescription(getString(R.string.close_talkback_text));
            }
            minimizeMenuItemView = minimizeMenuItemView != null ? minimizeMenuItemView : getActivity().findViewById(R.id.action_minimize);
            if (minimizeMenuItemView != null) {
                minimizeMenuItemView.setContentDescription(getString(R.string.minimize_talkback_text));
            }
        }
    }

    private void onChatClose() {
        // Clearing the persisted opener makes the next engagement fall back to its own or the
        // resource opener.
        ChatData.persistToShared("opener", null);

        // Closes at once, with no survey, when the survey is already showing or the transcript
        // holds fewer than 3 items. For example, the opener plus one customer line gives 2, which
        // is below 3.
        if (surveyDisplayed || (transcriptFragment != null && transcriptFragment.getAMessageSize() < 3)) {
            nuanMessaging.closeEngagement();
            if (postChatSurvey != null) {
                postChatSurvey.closeCILayer();
            }
            if (closeListener != null) {
                closeListener.onEngagementClosed();
            }
        } else if (nuanMessaging.getSurveyURL() != null) {
            showPostChatSurvey(nuanMessaging.getSurveyURL());
            nuanMessaging.setSurveyURL(null);
        } else if (nuanMessaging.isChatInProgress()) {
            // The URL is built as surveyUrl + "?" + launch data. On success the engagement closes
            // but the listener is not told until the user closes the survey. On error the
            // engagement closes and the listener is told at once.
            SurveyURLAPI surveyURLAPI = new SurveyURLAPI();
            surveyURLAPI.getSurveyData(new OnSuccessListener<SurveyUrlResponse>() {
                @Override
                public void onResponse(SurveyUrlResponse response) {
                    showPostChatSurvey(response.getSurveyUrl() + "?" + response.getSurveyLaunchData());
                    nuanMessaging.closeEngagement();
                }
            }, new OnErrorListener() {
                @Override
                public void onErrorResponse(Response response) {
                    Log.d("Nuan Messaging:Survey", ""+response.getStatusCode());
                    nuanMessaging.closeEngagement();
                    if (closeListener != null) {
                        closeListener.onEngagementClosed();
                    }
                }
            });
        } else {
            // No chat is running and no survey is pending, so the engagement closes directly.
            nuanMessaging.closeEngagement();
            if (closeListener != null) {
                closeListener.onEngagementClosed();
            }
        }
    }

    private void initActivity() {
        isTempPaused = false;
        this.custName = nuanMessaging.getCustomerName();
        // The listener is attached before the survey check, so the input is wired even on the
        // survey screen.
        chatMessageInput.setOnCustomerMessage(customerMessageListener);
        if (surveyDisplayed) {
            return;
        }
        // A chat already in progress, for example after minimizing, is restored rather than
        // created again.
        if (!nuanMessaging.isChatInProgress()) {
            setUpEngagement();
        } else {
            restoreEngagement();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // On the first start isTempPaused is false, so only a return from onStop during a live
        // chat restarts polling.
        if (nuanMessaging.isChatInProgress() && isTempPaused) {
            // if device left lock screen
            getMessageAPI.restartGetMessages();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After recreation the footer must be hidden again if the survey is the visible child.
        View v = getActivity().findViewById(R.id.messaging_footer);
        if (v != null && surveyDisplayed) {
            v.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Util.hideKeyboard(getActivity().getCurrentFocus(), getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops foreground polling and sets isTempPaused so onStart knows to restart it.
        getMessageAPI.cancelGetMessages();// clears runonuithread to stop get
        // Messages thread
        isTempPaused = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is dismissed so it is not left attached to a view that is being torn down.
        isTempPaused = false;
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        // Keeps the chat alive after the view is gone; the data passes go along only while the
        // engagement is still queued.
        if (nuanMessaging.isChatInProgress()) {// started keep alive service
            getMessageAPI
                    .getMessageInBackground(isEngagementQueued ? dataPasses : null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Goes through the guard flag, so calling it when nothing is registered does nothing.
        unRegisterConnectivityStateBR(getContext());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Exactly one child is saved. showListFragment treats a missing "messageListFrag" entry as
        // a sign that the survey was showing.
        super.onSaveInstanceState(outState);
        if (postChatSurvey != null) {
            getChildFragmentManager().putFragment(outState, "surveyFrag", postChatSurvey);
        } else {
            getChildFragmentManager().putFragment(outState, "messageListFrag", transcriptFragment);
        }
    }

    /**
     * Chooses one send button: gradient if useGradientButton is set, otherwise arrow if
     * useArrowButton is set, otherwise simple. The simple button gets the listener even when it
     * ends up hidden.
     */
    private void renderButtonToFullHeight(View v) {
        simpleButton = (SimpleSendButton)v.findViewById(R.id.messaging_simpleButton);
        simpleButton.setOnCustomerMessage(customerMessageListener);
        useFullFooterHeight = getResources().getBoolean(R.bool.useFooterHeight);
        boolean isGradient = getResources().getBoolean(R.bool.useGradientButton);
        Button sendButton = simpleButton;
        if (isGradient) {
            simpleButton.setVisibility(View.GONE);
            gradientButton = (GradientSendButton)v.findViewById(R.id.messaging_gradientButton);
            gradientButton.setVisibility(View.VISIBLE);
            sendButton = gradientButton;
            gradientButton.setOnCustomerMessage(customerMessageListener);
        } else {
            boolean isArrow = getResources().getBoolean(R.bool.useArrowButton);
            if (isArrow) {
                simpleButton.setVisibility(View.GONE);
                arrowButton = (ArrowSendButton) v.findViewById(R.id.messaging_arrowButton);
                arrowButton.setVisibility(View.VISIBLE);
                arrowButton.setOnCustomerMessage(customerMessageListener);
            }
        }

        // sendButton refers to the gradient or simple button, so stretching applies only when no
        // arrow button was chosen.
        if (useFullFooterHeight && arrowButton == null) {
            ViewGroup.LayoutParams params = sendButton.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            sendButton.setLayoutParams(params);
        }
    }
    /**
     * On recreation the child fragment manager restores the fragments itself, so only references
     * are fetched. A fresh start adds a new transcript built from the messages list.
     */
    private void showListFragment(Bundle savedInstanceState, Messages messages) {
        if (savedInstanceState != null) {
            isRotated = true;
            transcriptFragment = (TranscriptFragment) getChildFragmentManager().getFragment(savedInstanceState, "messageListFrag");
            if (transcriptFragment == null) {
                //true needs survey screen showing
                surveyDisplayed = true;
                postChatSurvey = (PostChatSurveyFragment) getChildFragmentManager().getFragment(savedInstanceState, "surveyFrag");
            }
        } else {
            transcriptFragment = TranscriptFragment.newInstance(messages);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.messaging_trascript_container, transcriptFragment)
                    .commit();
        }
    }

    private void restoreEngagement() {
        // Not rotated means a new view for an ongoing chat. The opener bubble is added again and
        // history is reloaded, either by async replay (restart=true resumes live polling
        // afterwards) or by restarting polling with true under the spinner. The rotation path
        // passes false instead.
        if (!isRotated) {

            messages.addMessage(new Message(BubbleType.AGENT_MESSAGE, openerText));
            String temp = ChatData.getPersistedData("isAsync");
            // setUpEngagement persists "1" under "isAsync" for async chats; any other value, or
            // none, means a normal chat.
            isAsyncChat = temp != null && temp.equals("1");
            if (isAsyncChat) {
                asyncPrev = true;
                getPrevConversation(true);
            } else {
                showSpinner();
                getMessageAPI.restartGetMessages(true, getMessageListener, getMessageListener);
            }
            // Set after restoring so the next "assigned" state does not send the default data pass
            // again.
            isRestoring = true;
            sendSystemMessageToAgent("Chat Window Restored.");
        } else {
            isRotated = false;
            getMessageAPI.restartGetMessages(false, getMessageListener, getMessageListener);
        }
        // Registered in both branches, so network changes are tracked for a restored chat.
        registerConnectivityStateBR(getContext());
    }

    private void setUpEngagement() {
        Bundle bundle = getArguments();
        // Expects the arguments to carry "engageParams" and "agentAttrs" maps.
        engageParams = (HashMap<String, String>) bundle.getSerializable("engageParams");
        agentAttrs = (HashMap<String, String>) bundle.getSerializable("agentAttrs");
        // Boolean.valueOf yields true only for "true" in any letter case; a missing key gives
        // false.
        isAsyncChat = Boolean.valueOf(engageParams.get("isAsyncEngagement"));
        brID = engageParams.get("brID");
        buID = engageParams.get("buID");
        agID = engageParams.get("agID");
        brName = engageParams.get("brName");
        // A missing opener is filled in from the default, so the request and the bubble use the
        // same text. A supplied opener is persisted so a restore shows it again.
        if(engageParams.get("openerText") == null){
            engageParams.put("openerText", openerText);
        } else{
                ChatData.persistToShared("opener", engageParams.get("openerText"));
        }
        /**.
         * show opener msg at client side .
         */
            messages.addMessage(new Message(BubbleType.AGENT_MESSAGE, engageParams.get("openerText")));


        // The engagement request goes out before the customer name is settled below.
        createEngageInstance();

        if (engageParams.get("customerName") != null) {
            custName = engageParams.get("customerName");
        }

        // The name is chosen in order: the "customerName" parameter, then the name read in
        // initActivity, then the default resource.
        if (custName == null) {
            custName = getResources().getString(R.string.defaultCustomerName);
        }
        nuanMessaging.setCustomerName(custName);

        if (isAsyncChat) {
            ChatData.persistToShared("isAsync", "1");
            // used for async transcript retrieval
            nuanMessaging.setSiteID(engageParams.get("siteID"));

            asyncPrev = true;
            // Passes restart=false because the accepted branch of createEngageInstance starts
            // polling itself.
            getPrevConversation(false);
        }
    }
    private void createEngageInstance() {
        nuanMessaging.createMessagingEngagment(engageParams, agentAttrs,
                new OnSuccessListener<EngageStatusResponse>() {
                    @Override
                    public void onResponse(EngageStatusResponse response) {
                        // "queued" has no break, so after the queued notice it also runs the
                        // "accepted" branch, which starts polling and refreshes the menu.
                        switch (response.getStatus()) {
                            case "queued":
                                isEngagementQueued = true;
                                addSystemMessage(serviceQueued);
                                hideShowMinimize();
                            case "accepted":
                                // start chat
                                getMessageAPI.getMessages(getMessageListener, getMessageListener);
                                hideShowMinimize();
                                break;
                            case "denied":
                                addSystemMessage(serviceNotAvailable);
                                break;
                            default:
                                break;
                        }

                        if (response.getStatus().equals("queued")) {
                            isEngagementQueued = true;
                        }
                    }
                }, new OnErrorListener() {
                    @Override
                    public void onErrorResponse(Response response) {
                        // Any engage error disables input. A 401 shows the unavailable notice, and
                        // other codes are only logged.
                        chatMessageInput.setEnabled(false);
                        if (response.getStatusCode() == 401) {
                            addSystemMessage(serviceNotAvailable);
                        } else { // err
                            Log.e("Nuance MessagingAPI", "Engage Request:error code:" + response.getStatusCode());
                        }
                    }
                });
    }

    /**
     * Shared by the text input and every send button. It shows the customer's own text at once
     * under custName; onInfoCmd does nothing.
     */
    class CustomerMessageListener implements OnCustomerMessage {

        @Override
        public void onNewMessage(String message) {
            Message newMessage = new Message(BubbleType.CUSTOMER_MESSAGE, message);
            newMessage.setName(custName);
            transcriptFragment.addNewItem(newMessage);
        }

        @Override
        public void onInfoCmd() {
        }

    }

    class GetMessageListener implements OnSuccessListener<GetMessageResponse>, OnErrorListener {

        @Override
        public void onResponse(GetMessageResponse response) {
            // Sorts each polled or replayed response by message type. Types not listed here are
            // ignored.
            if (response.getMessageType() == MessageTypes.TYPE_CHATLINE) {
                // chat messages,server messages and event(typing) message
                    final String msg = (String) response.getProperty("messageText");
                    final String time = (String) response.getProperty("time.log");
                    // A line with an agentID is treated as agent text; anything else is customer
                    // or server text.
                    if (response.getProperty("agentID") != null) {// agent
                        addAgentMessage(msg,time,(String) response.getProperty("agent.alias"),false);

                    } else { // customer messages or server messages
                        // Live customer lines are already shown by CustomerMessageListener, so
                        // server copies are added only during a full transcript or async replay.
                        // Lines containing "-- Data Pass" are dropped.
                        if (getMessageAPI.isRequestFullTranscript() || asyncPrev) {
                            if(msg.contains("-- Data Pass")){
                                return;
                            }
                            Message message = new Message(BubbleType.CUSTOMER_MESSAGE, msg);
                            message.setTimeStamp(time);
                            message.setName(custName);
                            transcriptFragment.addNewItem(message);
                        }
                    }

                    // During history loading, the first chat line to arrive closes the spinner.
                    if (getMessageAPI.isRequestFullTranscript() || asyncPrev) {
                        hideSpinner();
                    }
            } else if (response.getMessageType() == MessageTypes.TYPE_STATECHANGE) {

                    // A closed state ends the chat: the network receiver is removed and input is
                    // disabled. A 401 gets a fixed text, and any other status uses the server's
                    // display text.
                    if (response.getProperty("state").equals("closed")) {
                        // Chat is ended after this.
                        unRegisterConnectivityStateBR(getContext());
                        if (response.getStatusCode() == 401) {
                            hideSpinner();
                            addSystemMessage("Agent left the conversation.");
                        } else {
                            addSystemMessage((String) response.getProperty("display.text"));
                        }
                        chatMessageInput.setEnabled(false);

                    } else if (response.getProperty("state").equals("agentIsTyping")) {
                        transcriptFragment.addNewItem(new Message(BubbleType.TYPING_MESSAGE, (String) response.getProperty("display.text")));
                    } else if (response.getProperty("state").equals("assigned")) {
                        // The "agent now available" notice appears only if the engagement had been
                        // queued.
                        if(isEngagementQueued){
                            isEngagementQueued = false;
                            addSystemMessage(agentAvailable);
                        }

                        // Caller data passes from the arguments get OS, Model and, if set,
                        // BusinessRuleName added before sending. Without them, a default map with
                        // the same keys is sent, unless this assignment follows a restore.
                        dataPasses = (HashMap<String, String>) getArguments().getSerializable("dataPass");
                        if (dataPasses != null && dataPasses.size() > 0) {
                            dataPasses.put("OS", "Android_" + Build.VERSION.RELEASE);
                            dataPasses.put("Model", Util.getDeviceName());
                            if(brName != null && !brName.isEmpty()){
                                dataPasses.put("BusinessRuleName", brName);
                            }
                            sendDataPass();
                        } else {
                            // Sending default DataPass if no DataPass was set
                            if (isRestoring) {
                                isRestoring = false;
                            } else {
                                dataPasses = new HashMap<String, String>();
                                dataPasses.put("OS", "Android_" + Build.VERSION.RELEASE);
                                dataPasses.put("Model", Util.getDeviceName());
                                if(brName != null && !brName.isEmpty()){
                                    dataPasses.put("BusinessRuleName", brName);
                                }
                                sendDataPass();
                            }

                        }

                        // Network monitoring starts once an agent is assigned.
                        registerConnectivityStateBR(getContext());
                    } else if (response.getProperty("state").equals("transfer")) {
                        // in call transfer
                        String msg = (String) response.getProperty("client.display.text");
                        addSystemMessage(msg);
                    } else if (response.getProperty("state").equals("queued")) {
                        isEngagementQueued = true;
                        addSystemMessage(serviceQueued);
                    }

            } else if (response.getMessageType() == MessageTypes.TYPE_AUTOMATION_REQUEST) {
                    // Automation requests appear as agent bubbles flagged as automation, using the
                    // automaton data as text.
                    addAgentMessage((String) response.getProperty("automaton.data"),(String) response.getProperty("time.log"),(String) response.getProperty("agent.alias"),true);
            } else if (response.getMessageType() == MessageTypes.TYPE_MEMBER_CONNECTED) {// transfer
                // agent connected
                String msg = (String) response.getProperty("display.text");
                // An empty display text on a member connect adds no system line.
                if (!msg.isEmpty()) // for in chat transfer to another skill
                    addSystemMessage(msg);
            } else if (response.getMessageType() == MessageTypes.TYPE_COMMAND) {
                // Command messages are not shown; their raw data is rebroadcast for the host app
                // to handle.
                Intent intent = new Intent("com.ixnotec.chat.NEW_COMMAND_MESSAGE");
                intent.putExtra("message", response.getRawData());
                getContext().sendBroadcast(intent);
            }
        }

        @Override
        public void onErrorResponse(Response response) {
            // Errors are only logged and the spinner hidden; polling is not restarted from here.
            Log.e("Nuance Chat", "Get Messages:error code:" + response.getStatusCode());
            hideSpinner();
        }
    }

    private void addSystemMessage(String msg) {
        transcriptFragment.addNewItem(new Message(BubbleType.SYSTEM_MESSAGE, msg));

    }

    /**
     * Also used for automation messages, which set the flag on the bubble.
     */
    private void addAgentMessage(String msg, String time, String name, Boolean isAutomation) {
        Message m = new Message(BubbleType.AGENT_MESSAGE, isAutomation, msg);
        m.setTimeStamp(time);
        m.setName(name);
        transcriptFragment.addNewItem(m);
        // The chime plays only for live messages, not for transcript or async replays.
        if (!getMessageAPI.isRequestFullTranscript() && !asyncPrev)
            nuanMessaging.playChimeSound();
    }

    private void sendDataPass() {
        // Copies every entry into the builder. The cast is needed because builder() returns the
        // props type, while build() belongs to DataPassBuilder.
        DataPassAPI.DataPassProps props = DataPassAPI.builder();
        for (Map.Entry<String, String> entry : dataPasses.entrySet()) {
            props.add(entry.getKey(), entry.getValue());
        }
        ((DataPassAPI.DataPassBuilder) props).build().sendDataPassToAgent();
    }

    /**
     * Reads the "networkInfo" extra from the connectivity broadcast. CONNECTED means reconnected,
     * and every other state counts as disconnected.
     */
    class MonitorNetwork extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            NetworkInfo info = (NetworkInfo) extras
                    .getParcelable("networkInfo");
            NetworkInfo.State state = info.getState();
            if (state == NetworkInfo.State.CONNECTED) {
                showNetworkReconnected();
            } else {
                showNetworkDisconnected();
            }
        }

    }

    private void registerConnectivityStateBR(Context context) {
        final IntentFilter filter = new IntentFilter();
        // The system connectivity change action is the only one this receiver listens for.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(monitorNetwork, filter);
        isConnectivityRecReg = true;
    }

    private void unRegisterConnectivityStateBR(Context context) {
        // The flag is cleared before unregistering, so later calls do nothing. An
        // IllegalArgumentException from unregistering is logged, not thrown.
        try {
            if (isConnectivityRecReg) {
                isConnectivityRecReg = false;
                context.unregisterReceiver(monitorNetwork);
            }
        } catch (IllegalArgumentException e) {
            Log.e("@@@",
                    e != null ? e.getMessage()
                            : "unRegisterConnectivityStateBR exception");
        }
    }

    public void showNetworkDisconnected() {

        // Only the first disconnect adds a notice, cancels polling and disables input. Repeats are
        // ignored until a reconnect resets the flag.
        if (!isNetworkDiscon) {
            addSystemMessage(networkDis);
            getMessageAPI.cancelGetMessages();// clear runonuithread
            isNetworkDiscon = true;
            chatMessageInput.setEnabled(false);
        }
    }

    public void showNetworkReconnected() {

        // Reverses a recorded disconnect only: it adds a notice, restarts polling and enables
        // input.
        if (isNetworkDiscon) {
            isNetworkDiscon = false;
            addSystemMessage(networkRecon);
            getMessageAPI.restartGetMessages();
            chatMessageInput.setEnabled(true);
        }
    }

    /**
     * Replays an earlier async conversation through GetMessageListener while asyncPrev is true.
     * The first element is always skipped; for example, 4 responses replay entries 1 to 3. The
     * opener is cleared on the messaging instance when any were returned. Errors go to the same
     * listener, which hides the spinner.
     */
    private void getPrevConversation(boolean restart) {
        showSpinner();
        AsyncTranscriptAPI asyncAPI = new AsyncTranscriptAPI();
        asyncAPI.getAsyncMessages(
                new OnSuccessListener<ArrayList<GetMessageResponse>>() {

                    @Override
                    public void onResponse(ArrayList<GetMessageResponse> response) {
                        hideSpinner();

                        if (response != null) {
                            if (response.size() > 0) {
                                if(nuanMessaging.getMessagingInstance()!= null)
                                    nuanMessaging.getMessagingInstance().setOpenerMsg(null);
                            }

                            for (int i = 1; i < response.size(); i++) {  // the first response is skipped
                                getMessageListener.onResponse(response.get(i));
                            }
                        }

                        // Live messages chime again from here on; restart decides whether
                        // foreground polling resumes after the replay.
                        asyncPrev = false;
                        if (restart) {
                            getMessageAPI.restartGetMessages(false, getMessageListener, getMessageListener);
                        }
                    }
                }, getMessageListener);
    }
    private void setBackgroundColor(View v) {
        v.setBackgroundResource(R.color.messagingFragmentBackground);
    }
    /**
     * show process spinner
     */

    private void showSpinner() {
        // The spinner appears only when the showSpinnerInRestore resource is true. The dialog is
        // created once and shown again on later calls.
        boolean showSpinner = getResources().getBoolean(R.bool.showSpinnerInRestore);
        if (showSpinner) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getResources().getString(R.string.previousMessageDownloadText));
            }
            progressDialog.show();
        }

    }
    /**
     * hide process spinner
     */
    private void hideSpinner() {
            // Hides rather than dismisses so showSpinner can reuse the same dialog; onDestroyView
            // dismisses it.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.hide();
            }
    }
    /**
     * Rebuilds the options menu, which runs onPrepareOptionsMenu and its minimize visibility rules
     * again.
     */
    private void hideShowMinimize() {
        if(getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    private void sendSystemMessageToAgent(String msg) {
        // Success passes no listener; only failures are logged.
        NuanMessaging.getInstance().sendSystemMessage(msg, null, new OnErrorListener() {
            @Override
            public void onErrorResponse(Response response) {
                Log.i(TAG, "System message not sent");
            }
        });
    }

    /************************* Post Survey related code **************************/

    private void showPostChatSurvey(String surveyURL) {
        // Replaces the transcript in the same container, while the transcriptFragment reference is
        // kept. The footer is hidden and surveyDisplayed is set, so the menu hides minimize and
        // the next close ends the engagement.
        postChatSurvey = new PostChatSurveyFragment();
        Bundle b = new Bundle();
        b.putSerializable("url", surveyURL);
        postChatSurvey.setArguments(b);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.messaging_trascript_container, postChatSurvey);
        ft.commit();

        View v = getActivity().findViewById(R.id.messaging_footer);
        v.setVisibility(View.GONE);
        surveyDisplayed = true;
        hideShowMinimize();
    }

    /**
     * Called after the agent and NuanMessaging have been told of the minimize.
     */
    public void setMinimizedListener(MinimizedListener minimizedListener) {
        this.minimizedListener = minimizedListener;
    }

    /**
     * onEngagementClosed fires after closeEngagement, either at once or after a survey URL request
     * fails.
     */
    public void setOnClosedListener(CloseListener closedListener) {
        this.closeListener = closedListener;
    }

    /**
     * Host callback for the minimize menu action.
     */
    public interface MinimizedListener {
        void onMinimized();
    }

    /**
     * Host callback for when the engagement has been closed.
     */
    public interface CloseListener {
        void onEngagementClosed();
    }

}
