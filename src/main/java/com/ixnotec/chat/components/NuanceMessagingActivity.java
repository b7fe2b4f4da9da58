/*
 * Runs the customer side of a live chat with an agent: it builds the toolbar, the send button and
 * an optional voice translator, then shows the transcript, opener text and system notices.
 * onResume picks the startup path: a guide fragment when engageParams has a guideID, a new
 * engagement through setUpEngagement and createEngageInstance, or restoreEngagement for a chat
 * already in progress. Each polled, restored or history message goes through GetMessageListener,
 * which adds it to whichever transcript fragment is active and drives queue, assignment, data-pass
 * and close handling. The MonitorNetwork receiver pauses polling when the network drops and
 * resumes it when it returns, and it runs any startup that onResume deferred through
 * noInternetStatus. Flags such as isRotated, didPaused, isRestoring and asyncPrev are shared
 * across lifecycle callbacks and listeners, and they decide whether work already done before a
 * recreation, pause or history replay is repeated.
 */
package com.ixnotec.chat.components;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.ixnotec.Listener.FragmentPopedListener;
import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import android.support.v4.content.LocalBroadcastManager;
import com.ixnotec.call.NuanceCallSwitchFragment;
import com.ixnotec.chat.AssitedEventAPI;
import com.ixnotec.chat.AsyncTranscriptAPI;
import com.ixnotec.chat.DataPassAPI;
import com.ixnotec.chat.EmailTranscriptAPI;
import com.ixnotec.chat.GetMessageAPI;
import com.ixnotec.chat.NuanMessaging;
import com.ixnotec.chat.Opener;
import com.ixnotec.chat.R;
import com.ixnotec.chat.Responses.EngageStatusResponse;
import com.ixnotec.chat.Responses.GetMessageResponse;
import com.ixnotec.chat.Responses.Response;
import com.ixnotec.chat.constants.MessageTypes;
import com.ixnotec.chat.persistence.ChatData;
import com.ixnotec.chat.persistence.Message;
import com.ixnotec.chat.persistence.Messages;
import com.ixnotec.chat.span.Element;
import com.ixnotec.chat.upload.FileUploadActivity;
import com.ixnotec.chat.upload.FileUploadFragment;
import com.ixnotec.chatui.ArrowSendButton;
import com.ixnotec.chatui.CustomerTextInput;
import com.ixnotec.chatui.GradientSendButton;
import com.ixnotec.chatui.SimpleSendButton;
import com.ixnotec.chatui.UIElementUtil;
import com.ixnotec.chatui.bubble.BubbleType;
import com.ixnotec.chatui.bubble.OnCustomerMessage;
import com.ixnotec.guide.GuideManager;
import com.ixnotec.richengine.event.EngageChatEvent;
import com.ixnotec.guide.event.GlobalBus;
import com.ixnotec.profile.ExposedEvent;
import com.ixnotec.translator.ConnectionListener;
import com.ixnotec.translator.NinaMobileController;
import com.ixnotec.translator.recognition.EndpointingListener;
import com.ixnotec.translator.recognition.InterpretationListener;
import com.ixnotec.translator.recognition.RecognitionUpdateListener;
import com.ixnotec.translator.recognition.RecordingListener;
import com.ixnotec.translator.recognition.result.RecognitionResult;
import com.ixnotec.translator.synthesis.PlaybackListener;
import com.ixnotec.translatorpersona.NinaTranslatorFragment;
import com.ixnotec.util.Util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * This class is the main Activity that controls the interactions between agent and customer.
 */
public class NuanceMessagingActivity extends AppCompatActivity implements TranscriptFragment.EmailDialogListener, FragmentPopedListener, TranscriptFragment.LinkClickListener {

    private static final String TAG = NuanceMessagingActivity.class.getSimpleName();
    /**
     * Fallback system text used when there are no engagement parameters or when the closed state
     * arrives with status 401; agentLeftMessage shows the agentNowLeft string resource instead
     * whenever that resource is non-empty.
     */
    private static final String AGENT_LEFT_MESSAGE = "Agent Left the conversation";
    /**
     * Main-looper handler shared by all instances; runOnUIThread posts to it when a translator
     * callback arrives on another thread, so view updates happen on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Values stored in noInternetStatus when onResume finds no network: 110 means start a new
     * engagement and 109 means restore the one in progress. processEngagementOnInternet reads the
     * value on the next connected broadcast and resets it to -1, so the deferred step runs once.
     */
    private final static int START_CHAT_ON_NO_INTERNET = 110;
    private final static int RESTORE_CHAT_ON_NO_INTERNET = 109;

    // Marks the AppDynamics build id as seen.
    static {
        try {
            if (!BuildInfo.appdynamicsGeneratedBuildId_a2a3b1e0_b57c_4f67_a5fd_47cc65d6224a) {
                BuildInfo.appdynamicsGeneratedBuildId_a2a3b1e0_b57c_4f67_a5fd_47cc65d6224a = true;
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Polling client taken from NuanMessaging in initActivity. It is cancelled in onPause and on
     * disconnect, restarted on resume or reconnect, and switched to background polling in
     * onDestroy while a chat continues.
     */
    GetMessageAPI getMessageAPI;
    NuanMessaging nuanMessaging;
    private MonitorNetwork monitorNetwork;
    /**
     * Backing list given to a newly created transcript fragment. setOpener and addOpener put
     * messages here when no fragment exists yet, so those messages appear once showListFragment
     * creates the fragment.
     */
    private Messages messages;
    private CustomerTextInput chatMessageInput;
    private MessagingGuideFragment messagingGuideFragment;
    private CustomerMessageListener customerMessageListener;
    /**
     * Engagement parameters read from the launching intent's engageParams extra; they stay null
     * when the chat was already in progress at creation, and setUpEngagement treats null as an
     * ended chat. A guideID entry diverts startup to the guide fragment until onEvent or
     * onGuideError removes it.
     */
    private HashMap<String, String> engageParams;
    /**
     * Non-empty data-pass values collected from guide events; configureDataPass copies them over
     * the intent's values, so a guide answer wins for the same key.
     */
    private HashMap<String, String> eventDataPass;
    private HashMap<String, String> agentAttrs;
    /**
     * Key/value pairs sent to the agent on assignment; seeded from persisted ChatData in onCreate
     * and rebuilt by configureDataPass once the engage request succeeds.
     */
    private HashMap<String, String> dataPasses;
    private FormFragment formFragment;
    private String openerText;
    /**
     * Localized replacements for the server's typing text used by processTypingMessage; when
     * typingMsg is empty the server text is shown unchanged.
     */
    private String typingMsg;
    private String stoppedTypingMsg;
    private GetMessageListener getMessageListener;
    private String custName;
    private String brName;
    private String brID;
    private String buID;
    private String agID;
    private String emailSpecID;
    private NuanceCallSwitchFragment nuanceCallSwitchFragment;
    private FileUploadFragment fileUploadFragment;
    private String serviceNotAvailable;
    private String serviceQueued;
    private String agentAvailable;
    private String networkDis;
    private String networkRecon;
    /**
     * True while the engagement waits in a queue, so the assigned state announces agent
     * availability once and onDestroy persists the data pass for the background poller.
     */
    private boolean isEngagementQueued;
    /**
     * Tracks registration so unRegisterConnectivityStateBR only unregisters a receiver that was
     * registered.
     */
    private boolean isConnectivityRecReg;
    /**
     * Latch so the disconnect and reconnect notices, the polling changes and the input state flip
     * once per transition, even when several connectivity broadcasts arrive in a row.
     */
    private boolean isNetworkDiscon;
    /*Control wrappers*/
    private ArrowSendButton arrowButton;
    private GradientSendButton gradientButton;
    private SimpleSendButton simpleButton;
    /**
     * Set when onCreate receives saved state. restoreEngagement, setUpEngagement and
     * agentLeftMessage use it to skip work that was already done before the recreation, and
     * restoreEngagement clears it again.
     */
    private boolean isRotated;
    private boolean useFullFooterHeight = false;
    /**
     * Set when sendDataPass held the data pass back because a virtual assistant owned the chat;
     * the next member-connected message sends it and clears the flag.
     */
    private boolean reSentDp = false;
    private TranscriptFragment transcriptFragment;
    private WebTranscriptFragment webTranscriptFragment;
    private PostChatSurveyManager postChatSurveyManager;
    /**
     * Resource switch choosing WebTranscriptFragment over TranscriptFragment; the transcript code
     * tests this flag together with the matching field before using either fragment.
     */
    private boolean webTranscript;
    /**
     * Each flag marks an overlay fragment on the back stack. onBackPressed pops the stack instead
     * of minimizing while any flag is set, and fragmentDetached and onResume clear them;
     * switchFragmentDisplayed also keeps onDestroy from starting background polling.
     */
    boolean pushformdisplayed = false;
    boolean switchFragmentDisplayed = false;
    boolean fileFragmentDisplayed = false;
    /**
     * Becomes true after the first successful Chat Window Restored call, so a later success
     * callback does not reload history or restart polling again. While true, configureDataPass
     * keeps an existing dataPasses map, and the assigned state resends only a persisted pass.
     */
    private boolean isRestoring = false;
    private ProgressDialog progressDialog;
    /**
     * Mirrors the persisted asist value, so sendAssistedEvent fires at most once while that value
     * stays true, even across new activity instances.
     */
    private boolean isAssisted = false;
    /**
     * Counts of customer and agent bubbles shown so far, compared with integer resources in
     * sendAssistedEvent.
     */
    private int customerMsgCount;
    private int agentMsgCount;
    /**
     * Resource flag; when true, onPrepareOptionsMenu manages the minimize item's visibility.
     */
    private Boolean showMinimze;
    /**
     * Persisted as noAgentOutcome when the engagement started from an agentOutcome text. During a
     * transcript or history replay, the first customer line is dropped once while no customer
     * message has been counted, and the flag is then cleared.
     */
    boolean isAgentOutcome = false;
    /**
     * Async engagements rebuild their conversation from AsyncTranscriptAPI instead of fetching an
     * opener; the flag is persisted as isAsync with value 1.
     */
    private boolean isAsyncChat;
    /**
     * True while a previous conversation is being replayed. It suppresses the chime, the
     * accessibility announcements, push forms and commands for historical messages, and
     * getPrevConversation or the error handler clears it.
     */
    private boolean asyncPrev;
    /**
     * -1 means no startup step is waiting for connectivity.
     */
    private int noInternetStatus = -1;
    /**
     * Held as Object and cast to NinaTranslatorFragment at each use. It stays null unless the
     * translator resource is on and the controller is initialized, and the null checks across the
     * class decide whether voice features run.
     */
    private Object ninaTranslatorFragment;
    /**
     * Translator callbacks built in initTranslatorFragment and registered with the controller's
     * observer; onDestroy unregisters these same instances.
     */
    private Object interpretationListener;
    private Object recordingListener;
    private Object recognitionUpdateListener;
    private Object playbackListener;
    private Object endpointingListener;
    private Object connectionListener;
    /**
     * Input views looked up only when the translator is active; showSendContainer checks txtChat
     * for null before touching the others.
     */
    private EditText txtChat;
    private View inputContainer;
    private View lblProgress;
    private View btnSend;
    /**
     * Set in onPause. The next restoreEngagement then only restarts polling, without sending
     * another restored notice, and an async setUpEngagement returns before reloading history.
     */
    private boolean didPaused;
    /**
     * Cached toolbar action views for close and minimize; onCreateOptionsMenu resets them so the
     * next description update looks them up again.
     */
    private View closeMenuItemView;
    private View minimizeMenuItemView;

    /**
     * Local broadcast receiver active between onStart and onStop: the
     * Finish_NuanceMessagingActivity action finishes this window, and TitleUpdate replaces the
     * toolbar title with the title extra.
     */
    private BroadcastReceiver broadcast_reciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            if (action.equals("Finish_NuanceMessagingActivity")) {
                NuanceMessagingActivity.this.finish();
            } else if (action.equals("TitleUpdate")) {
                NuanceMessagingActivity.this.setTitle(intent.getStringExtra("title"));

            }
        }
    };
    /**
     * Left-side toolbar menu, inflated separately from the options menu;
     * initLeftMenuActionListener routes its selections to onOptionsItemSelected.
     */
    private ActionMenuView leftMenu;

    /**
     * Builds the views before initActivity runs. customerMessageListener must exist before
     * renderButtonToFullHeight wires the buttons, and initTranslatorFragment must run before
     * initActivity because setOpener checks the translator fragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        // A fresh list for each instance; on recreation showListFragment takes back the saved
        // fragment and never passes this list to it.
        messages = new Messages();
        setContentView(R.layout.activity_nuance_chat);
        Toolbar toolBar = (Toolbar) findViewById(R.id.MessagingToolbar);
        setSupportActionBar(toolBar);
        // The built-in title is turned off and cleared because the private setTitle writes into
        // the custom toolbar_title view.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolBar.setTitle("");
        toolBar.setSubtitle("");
        // Title persisted by NuanMessaging; when it is null, setTitle falls back to the
        // messaging_title string.
        setTitle(ChatData.getPersistedData(NuanMessaging.NUANCE_MESSAGING_TITLE));
        if (getResources().getBoolean(R.bool.showLogoInTitleBar)) {
            toolBar.setLogo(R.drawable.messaging_logo);
        }
        typingMsg = getString(R.string.msg_typing);
        stoppedTypingMsg = getString(R.string.msg_stopped_typing);
        webTranscript = getResources().getBoolean(R.bool.webTranscript);
        showMinimze = getResources().getBoolean(R.bool.showMinimizeIcon);
        leftMenu = (ActionMenuView) toolBar.findViewById(R.id.left_menu);
        initLeftMenuActionListener();

        chatMessageInput = (CustomerTextInput) findViewById(R.id.customer_input_editText);
        customerMessageListener = new CustomerMessageListener();
        dataPasses = ChatData.getDataPass();
        renderButtonToFullHeight();

        initTranslatorFragment();
        initActivity(savedInstanceState);

    }

    /**
     * Private overload that writes to the custom toolbar_title view. With showTitleImage the text
     * is cleared and an image background is used. Otherwise a title of two or more lines gets
     * separate size and color spans for its first line and for the rest: for "Chat\nHelp",
     * subTitles[0] is "Chat", so the first spans cover 0..4, the newline at index 4 is skipped,
     * and the second spans cover 5..9.
     */
    private void setTitle(String extTitle) {
        TextView lblTitle = (TextView) findViewById(R.id.toolbar_title);
        if (getResources().getBoolean(R.bool.showTitleImage)) {
            lblTitle.setText("");
            lblTitle.setBackgroundResource(R.drawable.ic_title_image);
        } else {
            String string;
            if (extTitle == null) {
                string = getString(R.string.messaging_title);
            } else {
                string = extTitle;
            }
            // Single-line titles keep this HTML rendering; multi-line titles are replaced below by
            // spanned raw text, so HTML markup in them is not interpreted.
            lblTitle.setText(Html.fromHtml(string));
            String[] subTitles = string.split("\n");
            if (subTitles.length >= 2) {

                SpannableString spannableString = new SpannableString(string);
                TypedValue typedValue = new TypedValue();

                // The size factors come from float resources read through TypedValue; getFloat
                // reads the resolved float value.
                getResources().getValue(R.dimen.title_proportion_up, typedValue, true);
                float upProportion = typedValue.getFloat();
                spannableString.setSpan(new RelativeSizeSpan(upProportion), 0, subTitles[0].length(), 0);
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.title_up_color)), 0, subTitles[0].length(), 0);

                getResources().getValue(R.dimen.title_proportion_below, typedValue, true);
                float downProportion = typedValue.getFloat();
                spannableString.setSpan(new RelativeSizeSpan(downProportion), subTitles[0].length() + 1, string.length(), 0);
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.title_down_color)), subTitles[0].length() + 1, string.length(), 0);


                lblTitle.setText(spannableString);

            }
        }
    }

    /**
     * Registers the connectivity receiver on every resume. With a network it starts the guide or a
     * new engagement when no chat is in progress, or restores the running one. Without a network
     * it records which of these to run later, and MonitorNetwork replays it on reconnect.
     */
    @Override
    protected void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
        // Returning from a form or call-switch screen clears these flags, so Back minimizes or
        // confirms again instead of popping the stack.
        pushformdisplayed = false;
        switchFragmentDisplayed = false;
        registerConnectivityStateBR(NuanceMessagingActivity.this);
        Log.i(TAG, "onResume");
        if (isNetworkAvailable()) {
            if (!nuanMessaging.isChatInProgress()) {
                if (engageParams != null && engageParams.get("guideID") != null) {
                    launchGuideFramework();
                } else {
                    setUpEngagement();
                }
            } else {
                restoreEngagement();
            }
        } else {
            // Starts from the new-chat value and switches to the restore value when a chat is
            // already running, so processEngagementOnInternet later takes the matching path.
            noInternetStatus = START_CHAT_ON_NO_INTERNET;
            if (nuanMessaging.isChatInProgress()) {
                noInternetStatus = RESTORE_CHAT_ON_NO_INTERNET;
            }
        }

    }

    /**
     * The ActionMenuView's MenuBuilder callback forwards selections to onOptionsItemSelected, so
     * close and minimize behave the same from either menu. Items with custom action views are also
     * wired through setActionViewListeners.
     */
    private void initLeftMenuActionListener() {
        MenuBuilder menuBuilder = (MenuBuilder) leftMenu.getMenu();
        menuBuilder.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                return NuanceMessagingActivity.this.onOptionsItemSelected(item);
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {

            }
        });
        getMenuInflater().inflate(R.menu.menu_messaging_left, leftMenu.getMenu());
        setActionViewListeners(leftMenu.getMenu());
    }


    /**
     * Loads persisted chat state (opener, assisted flag, agent-outcome flag, async flag, email
     * spec id) before wiring the NuanMessaging singletons. setOpener runs before showListFragment,
     * so an in-progress opener is already in messages and engageParams is known when
     * showListFragment checks for a guide.
     */
    private void initActivity(Bundle savedInstanceState) {
        openerText = ChatData.getPersistedData("opener");
        // Boolean.valueOf yields false for null and for any text other than true, ignoring case.
        isAssisted = Boolean.valueOf(ChatData.getPersistedData("asist"));
        if (openerText == null) {
            openerText = getResources().getString(R.string.messagingOpenerText);

        }
        serviceNotAvailable = getResources().getString(R.string.messagingNotAvailable);
        serviceQueued = getResources().getString(R.string.serviceQueued);
        agentAvailable = getResources().getString(R.string.agentNowAvailable);

        networkDis = getResources().getString(R.string.networkNotAvailable);
        networkRecon = getResources().getString(R.string.networkAvailable);

        // Comparing on the literal keeps a missing key false.
        isAgentOutcome = "true".equals(ChatData.getPersistedData("noAgentOutcome"));
        String temp = ChatData.getPersistedData("isAsync");
        isAsyncChat = temp != null && temp.equals("1");
        emailSpecID = ChatData.getPersistedData("esid");

        nuanMessaging = NuanMessaging.getInstance();
        getMessageAPI = nuanMessaging.getMessageAPIInstance();
        getMessageListener = new GetMessageListener();
        monitorNetwork = new MonitorNetwork();
        // The survey manager draws into the same container as the transcript, which is why saving
        // and restoring deal with whichever of the two is showing.
        postChatSurveyManager = new PostChatSurveyManager(this, nuanMessaging, R.id.messaging_trascript_container);

        chatMessageInput.setOnCustomerMessage(customerMessageListener);
        setOpener(savedInstanceState);
        showListFragment(savedInstanceState, messages);
        custName = nuanMessaging.getCustomerName();
        setBackgroundColor();

    }

    /**
     * Inflates the right-hand menu and resets the cached close and minimize views. The description
     * update is posted so that it runs after the current message, once the toolbar has had a
     * chance to create the item views.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.menu_messaging, menu);
        setActionViewListeners(menu);
        closeMenuItemView = null;
        minimizeMenuItemView = null;
        updateMenuItemContentDescriptionAsync();
        return true;
    }

    /**
     * Attaches an ActionViewClickListener, bound to its item, to every item that has a custom
     * action view; items without one are left to the normal menu dispatch.
     */
    private void setActionViewListeners(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            View view = MenuItemCompat.getActionView(menuItem);
            if (view != null) {
                InstrumentationCallbacks.setOnClickListenerCalled(view, new ActionViewClickListener(this, menuItem));
            }
        }
    }

    /**
     * With showCloseIcon off, the close item moves to the overflow. The minimize item is looked up
     * in the left menu first, then in this menu. It is hidden while the survey shows, shown while
     * a chat is in progress, and left unchanged otherwise.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!getResources().getBoolean(R.bool.showCloseIcon)) {
            if (menu.findItem(R.id.action_close) != null) {
                menu.findItem(R.id.action_close).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }

        if (showMinimze) {
            Menu leftMenuItems = leftMenu.getMenu();
            MenuItem min = leftMenuItems.findItem(R.id.action_minimize) != null ? leftMenuItems.findItem(R.id.action_minimize) : menu.findItem(R.id.action_minimize);
            if (postChatSurveyManager != null && postChatSurveyManager.isSurveyDisplayed() && min != null) {
                min.setVisible(false);
            } else if (nuanMessaging.isChatInProgress() && min != null) {
                min.setVisible(true);
            }

        }
        return true;
    }

    /**
     * The Handler is bound to the calling thread's looper, so the update runs later on that same
     * thread.
     */
    public void updateMenuItemContentDescriptionAsync() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                updateMenuItemContentDescription();
            }
        });
    }

    /**
     * Sets the talkback descriptions. Each view is looked up only while its cached field is null,
     * so a later call retries a view the toolbar had not created yet.
     */
    public void updateMenuItemContentDescription() {
        closeMenuItemView = closeMenuItemView == null ? findViewById(R.id.action_close) : closeMenuItemView;
        if (closeMenuItemView != null) {
            closeMenuItemView.setContentDescription(getString(R.string.close_talkback_text));
        }
        minimizeMenuItemView = minimizeMenuItemView == null ? findViewById(R.id.action_minimize) : minimizeMenuItemView;
        if (minimizeMenuItemView != null) {
            minimizeMenuItemView.setContentDescription(getString(R.string.minimize_talkback_text));
        }

    }

    /**
     * Close asks for confirmation only when an engagement id exists and showCloseConfirmation is
     * set. Minimize tells the agent, notifies NuanMessaging and finishes without closing the
     * engagement, so onDestroy hands polling to the background. The method returns true for close
     * and defers to super for every other id, including minimize.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_close) {
            if (hasExitConfirmation()) {
                showChatInProgressDialog(new Runnable() {
                    @Override
                    public void run() {
                        onChatClose();
                    }
                }, R.string.close_confirmation_msg);
            } else {
                onChatClose();
            }
        }
        if (id == R.id.action_minimize) {
            sendSystemMessageToAgent("Chat Window Minimized.", null, null);
            nuanMessaging.onMinimized();
            finish();
        }

        return id == R.id.action_close || super.onOptionsItemSelected(item);
    }

    /**
     * Clears the persisted opener. It closes at once when the active transcript holds fewer than
     * three items: with only the opener and one system line (two items) there is nothing to
     * survey. Otherwise it tries the post-chat survey and closes at once when openSurvey returns
     * false. With a native transcript that is null, the survey path is taken.
     */
    private void onChatClose() {
        ChatData.persistToShared("opener", null);
        if ((!webTranscript && transcriptFragment != null && transcriptFragment.getAMessageSize() < 3) ||
                (webTranscript && webTranscriptFragment != null && webTranscriptFragment.getAMessageSize() < 3)) {
            closeUtil();
        } else {
            if (transcriptFragment != null) {
                // Hides the transcript list from accessibility services so screen readers skip it
                // behind the survey.
                transcriptFragment.recyclerView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
            if (postChatSurveyManager == null || postChatSurveyManager.openSurvey(new PostChatSurveyManager.PostChatSurveyListener() {
                @Override
                public void onVisible() {
                    // When the survey becomes visible, typing is removed, the minimize item is
                    // re-evaluated, the title is reset and translator speech is stopped.
                    findViewById(R.id.messaging_footer).setVisibility(View.GONE);
                    hideShowMinimize();
                    setTitle(null);
                    if (ninaTranslatorFragment != null) {
                        ((NinaTranslatorFragment) ninaTranslatorFragment).cancelListening();
                        ((NinaTranslatorFragment) ninaTranslatorFragment).stopPlaying();
                    }

                }
            }) == false) {
                closeUtil();
            }
        }
    }

    /**
     * Notifies the window-state listener, if one is set, before the engagement is closed and the
     * window finishes.
     */
    private void closeUtil() {
        if (nuanMessaging.getWindowStateListener() != null) {
            nuanMessaging.getWindowStateListener().onClosed();
        }
        nuanMessaging.closeEngagement();
        finish();
    }

    /**
     * Saves one fragment reference: the survey when it shows, else whichever transcript fragment
     * exists. showListFragment reads back the same keys, and when it finds no transcript it
     * restores the survey instead.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (postChatSurveyManager != null && postChatSurveyManager.isSurveyDisplayed()) {
            postChatSurveyManager.saveSurveyFragment(outState);
        } else if (transcriptFragment != null) {
            getSupportFragmentManager().putFragment(outState, "messageListFrag", transcriptFragment);
        } else if (webTranscriptFragment != null) {
            getSupportFragmentManager().putFragment(outState, WebTranscriptFragment.TAG, webTranscriptFragment);
        }


    }

    @Override
    protected void onRestart() {
        InstrumentationCallbacks.onRestartCalled(this);
        super.onRestart();
        if (nuanMessaging.isChatInProgress()) {
        }
    }

    /**
     * Stops foreground polling and the connectivity receiver while hidden. didPaused tells the
     * next restoreEngagement to skip the restored notice and just restart polling.
     */
    @Override
    protected void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
        hideSpinner();
        Util.hideKeyboard(this.getCurrentFocus(), this);
        unRegisterConnectivityStateBR(getBaseContext());
        getMessageAPI.cancelGetMessages();
        didPaused = true;
    }


    /**
     * Local broadcasts are received only between onStart and onStop.
     */
    @Override
    protected void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
        listenToMinimizeBroadCast();
    }

    @Override
    protected void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        Log.i(TAG, "onStop");
        super.onStop();
        // Also leaves GlobalBus, which launchGuideFramework joins on demand, so guide events stop
        // reaching a stopped window.
        unRegisterMinimizeBroadCast();
        GlobalBus.getBus().unregister(this);
    }


    /**
     * Releases the dialog, input, survey and button resources and the token listeners. While a
     * chat is still running and this is neither a configuration change nor a hand-off to the
     * call-switch screen, polling moves to getMessageInBackground with the persisted data pass.
     */
    @Override
    protected void onDestroy() {
        InstrumentationCallbacks.onDestroyCalled(this);
        Log.i(TAG, "onDestroy");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        chatMessageInput.clear();
        if (postChatSurveyManager != null) {
            postChatSurveyManager.destroy();
        }
        if (simpleButton != null) {
            simpleButton.clear();
        }
        if (gradientButton != null) {
            gradientButton.clear();
        }
        if (arrowButton != null) {
            arrowButton.clear();
        }
        if (nuanMessaging.getTokenService() != null) {
            nuanMessaging.getTokenService().clearSuccessListeners();
            nuanMessaging.getTokenService().clearErrorListeners();
        }
        if (nuanMessaging.isChatInProgress() && !isChangingConfigurations() && !switchFragmentDisplayed) {
            getMessageAPI.clear();
            // A queued engagement or a data pass held back for a virtual assistant still needs
            // sending when an agent arrives, so the current map is persisted before the background
            // poller reads it.
            if (isEngagementQueued || reSentDp) {
                ChatData.setDataPass(dataPasses);
            }
            getMessageAPI.getMessageInBackground(ChatData.getDataPass());
        }

        // Unregisters the same listener instances that initTranslatorFragment registered, and only
        // when the controller is initialized.
        if (getResources().getBoolean(R.bool.translator)) {
            NinaMobileController ninaInstane = getNinaMC();
            if (ninaInstane.isInitialized()) {
                ninaInstane.getObserver().unregisterInterpretationListener((InterpretationListener) interpretationListener);
                ninaInstane.getObserver().unregisterRecognitionUpdateListener((RecognitionUpdateListener) recognitionUpdateListener);
                ninaInstane.getObserver().unregisterRecordingListener((RecordingListener) recordingListener);
                ninaInstane.getObserver().unregisterPlaybackListener((PlaybackListener) playbackListener);
                ninaInstane.getObserver().unregisterConnectionListener((ConnectionListener) connectionListener);
                ninaInstane.getObserver().unregisterEndpointingListener((EndpointingListener) endpointingListener);
            }

        }
        // Nulling the listener makes a late getPrevConversation response return early instead of
        // updating this destroyed activity.
        getMessageListener = null;
        if (NuanMessaging.getInstance().getMessagingInstance() != null) {
            NuanMessaging.getInstance().getMessagingInstance().clear();
        }
        super.onDestroy();


    }

    /**
     * Chooses one of three send buttons from resources: gradient wins over arrow, and the simple
     * button is the default. The simple button receives the message listener in every case, and a
     * chosen gradient or arrow button receives it too.
     */
    private void renderButtonToFullHeight() {
        simpleButton = (SimpleSendButton) findViewById(R.id.messaging_simpleButton);
        simpleButton.setOnCustomerMessage(customerMessageListener);
        useFullFooterHeight = getResources().getBoolean(R.bool.useFooterHeight);
        boolean isGradient = getResources().getBoolean(R.bool.useGradientButton);
        Button sendButton = simpleButton;

        if (isGradient) {
            simpleButton.setVisibility(View.GONE);
            gradientButton = (GradientSendButton) findViewById(R.id.messaging_gradientButton);
            gradientButton.setVisibility(View.VISIBLE);
            sendButton = gradientButton;
            gradientButton.setOnCustomerMessage(customerMessageListener);
        } else {
            boolean isArrow = getResources().getBoolean(R.bool.useArrowButton);
            if (isArrow) {
                simpleButton.setVisibility(View.GONE);
                arrowButton = (ArrowSendButton) findViewById(R.id.messaging_arrowButton);
                arrowButton.setVisibility(View.VISIBLE);
                arrowButton.setOnCustomerMessage(customerMessageListener);
            }
        }

        // arrowButton is non-null only when the arrow was chosen, so this stretches the simple or
        // gradient button held in sendButton to the footer height.
        if (useFullFooterHeight && arrowButton == null) {
            ViewGroup.LayoutParams params = sendButton.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            sendButton.setLayoutParams(params);
        }
    }

    /**
     * Does nothing while a guide is pending. On recreation it takes back the saved transcript
     * fragment; when none was saved, the survey was showing, so the survey is restored and the
     * footer hidden. On a fresh start it adds a new transcript fragment backed by messages.
     */
    private void showListFragment(Bundle savedInstanceState, Messages messages) {
        Log.d(TAG, "entering showListFragment");
        if (engageParams == null || engageParams.get("guideID") == null) {
            if (savedInstanceState != null) {
                isRotated = true;
                if (webTranscript) {
                    webTranscriptFragment = (WebTranscriptFragment) getSupportFragmentManager().getFragment(savedInstanceState, WebTranscriptFragment.TAG);
                } else {
                    transcriptFragment = (TranscriptFragment) getSupportFragmentManager().getFragment(savedInstanceState, "messageListFrag");
                }

                if ((!webTranscript && transcriptFragment == null) || (webTranscript && webTranscriptFragment == null)) {
                    if (postChatSurveyManager != null) {
                        postChatSurveyManager.onSurveyFragmentRestored(savedInstanceState);
                    }

                    findViewById(R.id.messaging_footer).setVisibility(View.GONE);
                }
            } else {
                if (webTranscript) {
                    webTranscriptFragment = WebTranscriptFragment.newInstance(messages);
                    getSupportFragmentManager().beginTransaction().add(R.id.messaging_trascript_container, webTranscriptFragment).commit();
                } else {
                    transcriptFragment = TranscriptFragment.newInstance(messages);
                    getSupportFragmentManager().beginTransaction().add(R.id.messaging_trascript_container, transcriptFragment).commit();
                }
            }

        }
    }


    /**
     * A full restore runs only when there was no rotation, no pause and no earlier restore. It
     * shows the spinner, stops polling and sends Chat Window Restored; on success, async chats
     * reload their history and others restart polling with true as the first argument. In any
     * other case it only clears the rotation and pause flags and restarts polling with false.
     */
    private void restoreEngagement() {
        if (!isRotated && (!isRestoring) && (!didPaused)) {
            Log.i(TAG, "Chat Window Restored.");
            showSpinner();
            getMessageAPI.cancelGetMessages();
            sendSystemMessageToAgent("Chat Window Restored.", new OnSuccessListener<Response>() {
                @Override
                public void onResponse(Response response) {
                    Log.i(TAG, "Chat Window Restored success");
                    // The isRestoring check lets only the first success callback reload history or
                    // restart polling.
                    if (isRestoring == false) {
                        if (isAsyncChat) {
                            asyncPrev = true;
                            getPrevConversation(true);
                        } else {
                            getMessageAPI.restartGetMessages(true, getMessageListener, getMessageListener);
                        }
                        isRestoring = true;
                    }
                }
            }, new OnErrorListener() {
                @Override
                public void onErrorResponse(Response response) {
                    hideSpinner();
                    Log.i(TAG, "Chat Window Restored failed");
                }
            });
        } else {
            isRotated = false;
            didPaused = false;
            getMessageAPI.restartGetMessages(false, getMessageListener, getMessageListener);
        }
    }

    /**
     * For a chat in progress, synchronous chats put the persisted opener into messages (async
     * chats get it back with their history), and the translator speaks it only on a fresh create.
     * Otherwise engageParams, agentAttrs and the async flag come from the intent, and synchronous
     * chats fetch an opener unless the activity is being recreated.
     */
    private void setOpener(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (nuanMessaging.isChatInProgress()) {
            if (!isAsyncChat) {
                messages.addMessage(new Message(BubbleType.AGENT_MESSAGE, openerText));
                if (ninaTranslatorFragment != null && savedInstanceState == null) {
                    ((NinaTranslatorFragment) ninaTranslatorFragment).playPrompt(openerText);
                }
            }

        } else if (intent != null) {
            engageParams = (HashMap<String, String>) intent.getSerializableExtra("engageParams");
            if (engageParams != null) {
                agentAttrs = (HashMap<String, String>) intent.getSerializableExtra("agentAttrs");
                isAsyncChat = Boolean.valueOf(engageParams.get("isAsyncEngagement"));
                if (!isAsyncChat && savedInstanceState == null) {
                    getOpener();
                }
            }

        }

    }

    /**
     * Does nothing while a guide is pending. The callback prefers the fetched opener, then the
     * openerText entry in engageParams, then the current text, and persists the choice when it
     * came from either of the first two. The chosen text is written back into engageParams, given
     * to the translator and messaging instance, and added as an agent bubble.
     */
    private void getOpener() {
        if (engageParams == null || engageParams.get("guideID") == null) {
            Opener.getOpener(engageParams, new Opener.OnOpenerReadyListener() {
                @Override
                public void onOpenerReady(String opener) {
                    if (opener != null) {
                        openerText = opener;
                        ChatData.persistToShared("opener", openerText);
                    } else if (engageParams != null && engageParams.get("openerText") != null) {
                        openerText = engageParams.get("openerText");
                        ChatData.persistToShared("opener", openerText);
                    }
                    if (engageParams != null) {
                        engageParams.put("openerText", openerText);
                    }
                    if (ninaTranslatorFragment != null) {
                        ((NinaTranslatorFragment) ninaTranslatorFragment).playPrompt(openerText);
                    }
                    if (nuanMessaging.getMessagingInstance() != null) {
                        nuanMessaging.getMessagingInstance().setOpenerMsg(openerText);
                    }

                    addOpener(new Message(BubbleType.AGENT_MESSAGE, openerText));
                }
            });
        }
    }

    /**
     * Null engageParams means there is nothing to start, so the agent-left notice is shown; while
     * the survey shows, nothing happens. Otherwise the ids are copied, the customer name is
     * settled (parameter, then existing name, then default string), esid and brid are persisted
     * and the engagement is created. Async chats then load history, and agent-outcome chats seed
     * the messaging instance with that text; the exposed event is sent except on the early return.
     */
    private void setUpEngagement() {

        if (engageParams == null) {
            agentLeftMessage(AGENT_LEFT_MESSAGE);
        } else if (postChatSurveyManager == null || !postChatSurveyManager.isSurveyDisplayed()) {
            brID = engageParams.get("brID");
            buID = engageParams.get("buID");
            agID = engageParams.get("agID");
            brName = engageParams.get("brName");
            emailSpecID = engageParams.get("emailSpecID");
            if (engageParams.get("customerName") != null) {
                custName = engageParams.get("customerName");
            }
            if (custName == null) {
                custName = getResources().getString(R.string.defaultCustomerName);
            }
            if (emailSpecID != null) {
                ChatData.persistToShared("esid", emailSpecID);
            }
            nuanMessaging.setCustomerName(custName);
            ChatData.persistToShared("brid", brID);
            createEngageInstance();
            if (isAsyncChat) {
                // Rotation or pause already loaded the history, so only the spinner and both flags
                // are reset, and no history reload or exposed event follows.
                if (isRotated || didPaused) {
                    hideSpinner();
                    isRotated = didPaused = false;
                    return;
                }
                ChatData.persistToShared("isAsync", "1");
                nuanMessaging.setSiteID(engageParams.get("siteID"));
                asyncPrev = true;
                showSpinner();
                getPrevConversation(false);
            } else if (engageParams.get("agentOutcome") != null) {
                ChatData.persistToShared("noAgentOutcome", "true");
                nuanMessaging.getMessagingInstance().setInitialText(engageParams.get("agentOutcome"));
                nuanMessaging.getMessagingInstance().startNewEngagement();
            }
            sendExposedEvent();
        }
    }

    /**
     * configureDataPass runs on every success before the status is read. denied disables input.
     * queued announces the queue and falls through into accepted, so polling starts in both cases;
     * other statuses add nothing more. Any error disables input; 401 shows the unavailable notice
     * and other codes are only logged.
     */
    private void createEngageInstance() {
        nuanMessaging.createMessagingEngagment(engageParams, agentAttrs, new OnSuccessListener<EngageStatusResponse>() {
            @Override
            public void onResponse(EngageStatusResponse response) {
                configureDataPass();
                switch (response.getStatus()) {
                    case "denied":
                        addSystemMessage(serviceNotAvailable);
                        chatMessageInput.setEnabled(false);
                        stopAnimation();
                        break;
                    case "queued":
                        hideShowMinimize();
                        isEngagementQueued = true;
                        addSystemMessage(serviceQueued);
                        stopAnimation();
                    case "accepted":
                        hideShowMinimize();
                        getMessageAPI.getMessages(getMessageListener, getMessageListener);
                        break;
                }
            }
        }, new OnErrorListener() {
            @Override
            public void onErrorResponse(Response response) {
                chatMessageInput.setEnabled(false);
                if (response.getStatusCode() == 401) {
                    addSystemMessage(serviceNotAvailable);
                } else {
                    Log.e("Nuance MessagingAPI", "Engage Request:error code:" + response.getStatusCode());
                }
            }
        });

    }

    /**
     * System notices use the same routing as every other bubble through displayMessage.
     */
    private void addSystemMessage(String text) {

        displayMessage(new Message(BubbleType.SYSTEM_MESSAGE, text));

    }

    /**
     * Sends the message to the active transcript; on the native path a message is skipped while
     * its fragment is absent.
     */
    private void displayMessage(Message message) {
        if (webTranscript) {
            webTranscriptFragment.addNewItem(message);
        } else {
            if (transcriptFragment != null) {
                transcriptFragment.addNewItem(message);
            }

        }
    }

    /**
     * Unlike displayMessage, this falls back to the messages list when no fragment exists yet, so
     * an opener that arrives before showListFragment is shown once the fragment is created.
     */
    private void addOpener(Message msg) {

        if (transcriptFragment != null) {
            transcriptFragment.addNewItem(msg);
        } else if (webTranscriptFragment != null) {
            webTranscriptFragment.addNewItem(msg);
        } else {
            messages.addMessage(msg);
        }
    }

    /**
     * Intent values replace the whole map when present. Otherwise a fresh map is made unless a
     * restore already holds one. OS becomes Android_ followed by the release string, Model gets
     * the device name, a non-empty business rule name is added, and non-empty guide event values
     * override earlier keys.
     */
    private void configureDataPass() {

        HashMap<String, String> intentDataPass = (HashMap<String, String>) getIntent().getSerializableExtra("dataPass");
        if (intentDataPass != null && intentDataPass.size() > 0) {
            dataPasses = intentDataPass;
            Log.i("Nuan", "Datapass:" + dataPasses.size());
        } else if (!isRestoring || dataPasses == null) {
            dataPasses = new HashMap<>();

        }
        dataPasses.put("OS", "Android_" + Build.VERSION.RELEASE);
        dataPasses.put("Model", Util.getDeviceName());
        if (brName != null && !brName.isEmpty()) {
            dataPasses.put("BusinessRuleName", brName);
        }
        if (eventDataPass != null && eventDataPass.size() > 0) {
            for (Map.Entry<String, String> entry : eventDataPass.entrySet()) {
                if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                    dataPasses.put(entry.getKey(), entry.getValue());
                }
            }
        }

    }

    /**
     * Server text containing stopped becomes stoppedTypingMsg when that string is set, and any
     * other text becomes typingMsg. When typingMsg is empty, the server text passes through as is.
     */
    private void processTypingMessage(GetMessageResponse response) {
        String typingMessage = (String) response.getProperty("display.text");
        if (!TextUtils.isEmpty(typingMsg)) {
            if (!TextUtils.isEmpty(stoppedTypingMsg) && typingMessage.contains("stopped")) {
                typingMessage = stoppedTypingMsg;
            } else {
                typingMessage = typingMsg;
            }
        }
        displayMessage(new Message(BubbleType.TYPING_MESSAGE, typingMessage));
    }

    /**
     * Returns true whenever the response carries a push-form URL, so onResponse drops that chat
     * line. The form itself opens only for live traffic, not during a transcript or history
     * replay.
     */
    private boolean showForm(GetMessageResponse response) {
        boolean result = true;
        String url = Util.getPushFormUrl(response);
        if (url != null) {
            if (!getMessageAPI.isRequestFullTranscript() && !asyncPrev) {
                pushformdisplayed = true;
                openFormFragment(url);
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Hides the spinner and, unless the activity was recreated after a rotation, shows the
     * agentNowLeft text (or msg when that resource is empty) and disables input.
     */
    private void agentLeftMessage(String msg) {
        hideSpinner();
        if (!isRotated) {
            String exit = getResources().getString(R.string.agentNowLeft);
            if (exit == null || exit.isEmpty()) {
                exit = msg;
            }
            addSystemMessage(exit);
            chatMessageInput.setEnabled(false);

        }
    }

    private void openFileUploadActivity() {
        Intent intent = new Intent(this, FileUploadActivity.class);
        startActivity(intent);
    }

    /**
     * Reuses a tagged fragment when one exists and replaces the root with it on the back stack, so
     * Back returns to the chat; fileFragmentDisplayed lets onBackPressed pop it.
     */
    private void openFileUploadFragment() {
        Util.hideKeyboard(getCurrentFocus(), this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fileUploadFragment = (FileUploadFragment) fragmentManager.findFragmentByTag(FileUploadFragment.TAG);
        if (fileUploadFragment == null) {
            fileUploadFragment = FileUploadFragment.getInstance(null);
        }
        if (!fileUploadFragment.isVisible()) {
            fileFragmentDisplayed = true;
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container_root, fileUploadFragment, FileUploadFragment.TAG);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }

    }

    /**
     * A reused form fragment gets the new url through its arguments; the transaction runs only
     * when the form is not already visible.
     */
    protected void openFormFragment(String url) {
        Util.hideKeyboard(this.getCurrentFocus(), this);
        formFragment = (FormFragment) getSupportFragmentManager().findFragmentByTag(FormFragment.TAG);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);

        if (formFragment == null) {
            formFragment = FormFragment.getInstance(bundle);
        } else {
            formFragment.setArguments(bundle);
        }
        if (!formFragment.isVisible()) {

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container_root, formFragment, FormFragment.TAG);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        }

    }

    /**
     * switchFragmentDisplayed is set even when the fragment is already visible, which also stops
     * onDestroy from moving polling to the background.
     */
    protected void openCallSwitchFragment() {
        Util.hideKeyboard(this.getCurrentFocus(), this);
        nuanceCallSwitchFragment = (NuanceCallSwitchFragment) getSupportFragmentManager().findFragmentByTag(NuanceCallSwitchFragment.TAG);
        if (nuanceCallSwitchFragment == null) {
            nuanceCallSwitchFragment = NuanceCallSwitchFragment.getInstance(null);
        }
        switchFragmentDisplayed = true;
        if (!nuanceCallSwitchFragment.isVisible()) {

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container_root, nuanceCallSwitchFragment, NuanceCallSwitchFragment.TAG);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        }
    }

    /**
     * Text containing .sendVA is treated as automated even without a virtual-assistant id. The
     * chime plays only for live messages. With a translator the text is spoken with HTML removed
     * and newlines turned into spaces ("Hi<br>there" becomes "Hi there"), and the screen-reader
     * announcement is then not sent; without one the announcement goes out for live messages only.
     */
    private void addAgentMessage(String text, String timeStamp, String name, Boolean isAuto) {
        if (!isAuto && text.indexOf(".sendVA", 0) != -1) {
            isAuto = true;
        }
        Message message = new Message(isAuto ? BubbleType.VIRTUAL_AGENT_MESSAGE : BubbleType.AGENT_MESSAGE, isAuto, text);
        message.setTimeStamp(timeStamp);
        message.setName(name);
        displayMessage(message);
        if (!getMessageAPI.isRequestFullTranscript() && !asyncPrev) {
            nuanMessaging.playChimeSound();
        }
        agentMsgCount++;
        sendAssistedEvent();
        if (ninaTranslatorFragment != null) {
            ((NinaTranslatorFragment) ninaTranslatorFragment).playPrompt(Html.fromHtml(text).toString().replaceAll("\n", " "));
        } else if (!getMessageAPI.isRequestFullTranscript() && !asyncPrev) {
            handleAccessibility(text);
        }
    }

    /**
     * Sends an announcement event with the HTML-stripped text, and only while accessibility is
     * enabled.
     */
    private void handleAccessibility(String text) {
        AccessibilityManager manager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (manager.isEnabled()) {
            AccessibilityEvent e = AccessibilityEvent.obtain();
            e.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            e.setClassName(getClass().getName());
            e.setPackageName(getPackageName());
            e.getText().add(Html.fromHtml(text).toString());
            manager.sendAccessibilityEvent(e);
        }
    }

    /**
     * Used for typed text, recognized speech and dialog links; each call counts toward the
     * assisted threshold.
     */
    private void addCustomerMessage(String text) {
        Message message = new Message(BubbleType.CUSTOMER_MESSAGE, text);
        message.setName(custName);
        displayMessage(message);
        customerMsgCount++;
        sendAssistedEvent();
    }

    /**
     * While the agent id starts with virtualAssistant, the pass is deferred through reSentDp until
     * a member-connected message. Otherwise every dataPasses entry goes to the agent and the
     * persisted copy is cleared, so an assigned state during a restore does not send it again.
     */
    private void sendDataPass() {
        if (nuanMessaging.getAgentID() != null && nuanMessaging.getAgentID().startsWith("virtualAssistant")) {
            reSentDp = true;
        } else {
            DataPassAPI.DataPassProps props = DataPassAPI.builder();
            for (Map.Entry<String, String> entry : dataPasses.entrySet()) {
                props.add(entry.getKey(), entry.getValue());
            }
            ((DataPassAPI.DataPassBuilder) props).build().sendDataPassToAgent();
            ChatData.setDataPass(null);
        }


    }

    /*
     * Registers the connectivity broadcast receiver; called from onResume.
     */
    private void registerConnectivityStateBR(Context context) {

        // CONNECTIVITY_ACTION is a sticky broadcast, so MonitorNetwork can run right after
        // registering with the current state.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(monitorNetwork, intentFilter);
        isConnectivityRecReg = true;

    }

    /**
     * The flag is cleared before unregistering; an IllegalArgumentException for a receiver that is
     * not registered is only logged.
     */
    private void unRegisterConnectivityStateBR(Context context) {
        try {
            if (isConnectivityRecReg) {
                isConnectivityRecReg = false;
                context.unregisterReceiver(monitorNetwork);
            }
        } catch (IllegalArgumentException e) {
            Log.e("@@@", e != null ? e.getMessage() : "unRegisterConnectivityStateBR exception");
        }
    }

    /**
     * Acts once per outage: the notice appears only with the native transcript, polling stops, and
     * input stays disabled until showNetworkReconnected.
     */
    public void showNetworkDisconnected() {
        if (!isNetworkDiscon) {
            if (transcriptFragment != null) {
                addSystemMessage(networkDis);
            }
            getMessageAPI.cancelGetMessages();
            isNetworkDiscon = true;
            chatMessageInput.setEnabled(false);

        }

    }

    /**
     * Undoes showNetworkDisconnected once per outage, restarting polling and re-enabling input.
     */
    public void showNetworkReconnected() {
        if (isNetworkDiscon) {
            isNetworkDiscon = false;
            if (transcriptFragment != null) {
                addSystemMessage(networkRecon);
            }
            getMessageAPI.restartGetMessages();
            chatMessageInput.setEnabled(true);
        }

    }

    /**
     * Replays the startup step that onResume skipped while offline, after resetting the status so
     * later broadcasts do nothing. For example, with a chat running offline, onResume stores 109,
     * and the first connected broadcast runs restoreEngagement once.
     */
    private void processEngagementOnInternet() {
        switch (noInternetStatus) {
            case RESTORE_CHAT_ON_NO_INTERNET:
                noInternetStatus = -1;
                restoreEngagement();
                break;
            case START_CHAT_ON_NO_INTERNET:
                noInternetStatus = -1;
                if (engageParams != null && engageParams.get("guideID") != null) {
                    launchGuideFramework();
                } else {
                    setUpEngagement();
                }
                break;
        }
    }

    /**
     * Loads an async conversation. If the first item comes from _opener_, its text becomes
     * openerText and the replay starts at index 1; otherwise the current opener is shown with the
     * first item's timestamp and the replay starts at 0. For [opener, agent, customer], the opener
     * and then two items are shown. Empty history fetches a fresh opener. Errors go to
     * getMessageListener.onErrorResponse.
     */
    private void getPrevConversation(final boolean restart) {
        Log.i(TAG, "getPrevConversation: " + restart);
        new AsyncTranscriptAPI().getAsyncMessages(new OnSuccessListener<ArrayList<GetMessageResponse>>() {
            @Override
            public void onResponse(ArrayList<GetMessageResponse> response) {
                // A null listener means onDestroy already ran, so the response is dropped.
                if (getMessageListener == null) {
                    return;
                }
                hideSpinner();
                if (response != null && response.size() > 0) {
                    String op;
                    int i = 1;
                    Object tID = response.get(0).getProperty("agentID");

                    if (tID != null && tID.equals("_opener_")) {
                        op = (String) response.get(0).getProperty("messageText");
                        openerText = op;
                    } else {
                        op = openerText;
                        i = 0;
                    }
                    Message msg = new Message(BubbleType.AGENT_MESSAGE, op);
                    msg.setTimeStamp((String) response.get(0).getProperty("timestamp"));
                    addOpener(msg);
                    if (ninaTranslatorFragment != null) {
                        ((NinaTranslatorFragment) ninaTranslatorFragment).playPrompt(op);
                    }
                    for (; i < response.size(); i++) {
                        Object aID = response.get(i).getProperty("agentID");
                        if (!(aID != null && aID.equals("_opener_"))) {
                            // Replayed items go through the live handler while asyncPrev is still
                            // true, so they render without chime, forms or commands.
                            getMessageListener.onResponse(response.get(i));
                        }
                    }

                    if (nuanMessaging.getMessagingInstance() != null) {
                        nuanMessaging.getMessagingInstance().setOpenerMsg(openerText);
                    }
                }
                if (response == null || response.size() == 0) {
                    getOpener();
                }
                asyncPrev = false;
                // Polling restarts only after the replay, so live messages follow the history.
                if (restart) {
                    getMessageAPI.restartGetMessages(false, getMessageListener, getMessageListener);
                }
            }
        }, getMessageListener);
    }

    /**
     * Only when showSpinnerInRestore is set. The dialog is created once and reused: hideSpinner
     * only hides it, and onDestroy dismisses it.
     */
    private void showSpinner() {
        if (getResources().getBoolean(R.bool.showSpinnerInRestore)) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getResources().getString(R.string.previousMessageDownloadText));
            }
            progressDialog.show();
        }
    }

    private void hideSpinner() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
        }
    }


    private void setBackgroundColor() {
        getWindow().getDecorView().setBackgroundResource(R.color.messagingActivityBackground);
    }

    private void sendExposedEvent() {
        nuanMessaging.getProfileManager().sendExposedEvent(ExposedEvent.builder().addBusinessRuleID(brID).addAgentGroupID(agID).addBusinessUnitId(buID));
    }

    /**
     * Invalidating the menu reruns onPrepareOptionsMenu, which decides whether the minimize item
     * shows.
     */
    private void hideShowMinimize() {
        invalidateOptionsMenu();
    }

    /**
     * An overlay screen is popped first and all overlay flags are cleared. From the guide, Back
     * finishes the window. With an engagement id and showBackPressConfirmation, a dialog asks
     * first and its positive button minimizes. Otherwise the chat is minimized at once.
     */
    @Override
    public void onBackPressed() {
        if (pushformdisplayed || switchFragmentDisplayed || fileFragmentDisplayed) {
            pushformdisplayed = switchFragmentDisplayed = fileFragmentDisplayed = false;
            super.onBackPressed();
        } else {
            if (messagingGuideFragment != null && messagingGuideFragment.isVisible()) {
                finish();
            } else if (NuanMessaging.getInstance().getEngagementID() != null && getResources().getBoolean(R.bool.showBackPressConfirmation)) {
                showChatInProgressDialog(null, R.string.back_press_confirmation_msg);
            } else {
                nuanMessaging.onMinimized();
                super.onBackPressed();
            }


        }
    }

    /**
     * Needs both an engagement id and the showCloseConfirmation resource.
     */
    private boolean hasExitConfirmation() {
        return NuanMessaging.getInstance().getEngagementID() != null && getResources().getBoolean(R.bool.showCloseConfirmation);
    }

    /**
     * The positive button runs action when one is given; otherwise it minimizes and performs the
     * default Back. NuanceMessagingActivity.super is used because calling this class's
     * onBackPressed would open the dialog again. The negative button only dismisses.
     */
    private void showChatInProgressDialog(final Runnable action, int title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NuanceAlertDialogTheme_AlertDialogTheme);
        builder.setTitle(title).setPositiveButton(R.string.back_press_dialog_positive_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (action != null) {
                    action.run();
                } else {

                    nuanMessaging.onMinimized();
                    NuanceMessagingActivity.super.onBackPressed();
                }


            }
        }).setNegativeButton(R.string.back_press_dialog_negative_button_text, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Fires once when both counts reach their resource thresholds. With thresholds of 2 and 2, the
     * event goes out on whichever of the second customer or second agent message comes later, and
     * it is persisted so later instances skip it.
     */
    private void sendAssistedEvent() {
        if (!isAssisted && (customerMsgCount >= getResources().getInteger(R.integer.assisted_customer_message_count)) && (agentMsgCount >= getResources().getInteger(R.integer.assisted_agent_message_count))) {
            isAssisted = true;
            ChatData.persistToShared("asist", "true");
            new AssitedEventAPI().sendAssistedEvent(brID);
        }
    }

    private void sendSystemMessageToAgent(String text, OnSuccessListener<Response> listener, OnErrorListener error) {
        NuanMessaging.getInstance().sendSystemMessage(text, listener == null ? null : listener, error == null ? null : error);
    }

    /**
     * Only a connected active network counts; a network that is still connecting is treated as
     * unavailable.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }

    /**
     * Without a network this only shows a toast. The dialog fragment is reused by tag. The entered
     * address builds an email request, with the stored email spec id when one exists, and success
     * hides the email icon of the active transcript.
     */
    private void shareTranscriptInEmail() {
        if (isNetworkAvailable()) {
            EmailDialogFragment.EmailDialogFragmentListener listener = new EmailDialogFragment.EmailDialogFragmentListener() {
                @Override
                public void emailId(String emailId) {
                    OnSuccessListener<Response> sListener = new OnSuccessListener<Response>() {
                        @Override
                        public void onResponse(Response response) {
                            Toast.makeText(NuanceMessagingActivity.this, R.string.email_success, Toast.LENGTH_SHORT).show();
                            if (!webTranscript && transcriptFragment != null) {
                                transcriptFragment.hideEmailIcon();
                            }
                            if (webTranscript && webTranscriptFragment != null) {
                                webTranscriptFragment.hideEmailIcon();
                            }
                        }
                    };
                    OnErrorListener eListener = new OnErrorListener() {
                        @Override
                        public void onErrorResponse(Response response) {
                            Toast.makeText(NuanceMessagingActivity.this, R.string.email_failure, Toast.LENGTH_LONG).show();
                        }
                    };
                    EmailTranscriptAPI.EmailTranscriptBuilder builder = EmailTranscriptAPI.builder().emailAddress(emailId).successListener(sListener).errorListener(eListener);
                    if (emailSpecID != null) {
                        builder.emailSpecID(emailSpecID);
                    }
                    EmailTranscriptAPI emailTranscriptAPI = builder.build();
                    emailTranscriptAPI.sendTranscriptByEmail();
                }

                @Override
                public void finish(int event) {
                    // For event 1011, focus is cleared and moved to the chat input for screen
                    // readers, which hear its content description.
                    if (event == 1011) {
                        View current = getCurrentFocus();
                        if (current != null) {
                            current.clearFocus();
                        }
                        chatMessageInput.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        chatMessageInput.announceForAccessibility(chatMessageInput.getContentDescription());
                    }
                }
            };
            dialogFragment = (EmailDialogFragment) getSupportFragmentManager().findFragmentByTag(EmailDialogFragment.TAG);
            if (dialogFragment == null) {
                dialogFragment = new EmailDialogFragment(listener);
            }
            dialogFragment.show(getSupportFragmentManager(), EmailDialogFragment.TAG);

        } else {
            Toast.makeText(NuanceMessagingActivity.this, R.string.no_internet, Toast.LENGTH_LONG).show();
        }
    }

    private EmailDialogFragment dialogFragment;

    @Override
    public void handleEmail() {
        shareTranscriptInEmail();
    }

    /**
     * Both actions go to the same receiver through the local broadcast manager, so only broadcasts
     * sent inside this app through that manager arrive.
     */
    private void listenToMinimizeBroadCast() {
        LocalBroadcastManager inst = LocalBroadcastManager.getInstance(this);
        inst.registerReceiver(broadcast_reciever, new IntentFilter("Finish_NuanceMessagingActivity"));
        inst.registerReceiver(broadcast_reciever, new IntentFilter("TitleUpdate"));
    }

    private void unRegisterMinimizeBroadCast() {
        LocalBroadcastManager inst = LocalBroadcastManager.getInstance(this);
        inst.unregisterReceiver(broadcast_reciever);
        inst.unregisterReceiver(broadcast_reciever);
    }

    /**
     * Without the translator resource the container is hidden and every translator field stays
     * null. With an initialized controller it caches the input views, adds the translator fragment
     * unless one survived recreation, builds the six listeners and registers them. An
     * uninitialized controller leaves the container visible with no fragment.
     */
    private void initTranslatorFragment() {

        if (!getResources().getBoolean(R.bool.translator)) {
            findViewById(R.id.translator_container).setVisibility(View.GONE);
        } else if (getNinaMC().isInitialized()) {
            getNinaMC().setListeningMode(911);
            txtChat = (EditText) findViewById(R.id.customer_input_editText);
            inputContainer = findViewById(R.id.input_container);
            lblProgress = findViewById(R.id.lbl_processing);
            btnSend = findViewById(R.id.messaging_simpleButton);

            ninaTranslatorFragment = (NinaTranslatorFragment) getSupportFragmentManager().findFragmentByTag(NinaTranslatorFragment.TAG);
            if (ninaTranslatorFragment == null) {
                ninaTranslatorFragment = NinaTranslatorFragment.newInstance(null);
                getSupportFragmentManager().beginTransaction().add(R.id.translator_container, (NinaTranslatorFragment) ninaTranslatorFragment, NinaTranslatorFragment.TAG).commit();
            }
            setInterpretationListener();
            setRecordingListener();
            setRecognitionUpdateListener();
            setPlaybackListener();
            setEndpointingListener();
            setConnectionListener();
            getNinaMC().getObserver().registerRecognitionUpdateListener((RecognitionUpdateListener) recognitionUpdateListener);
            getNinaMC().getObserver().registerInterpretationListener((InterpretationListener) interpretationListener);
            getNinaMC().getObserver().registerRecordingListener((RecordingListener) recordingListener);
            getNinaMC().getObserver().registerPlaybackListener((PlaybackListener) playbackListener);
            getNinaMC().getObserver().registerConnectionListener((ConnectionListener) connectionListener);
            getNinaMC().getObserver().registerEndpointingListener((EndpointingListener) endpointingListener);
        }

    }

    /**
     * A null result restores the send controls. A final result starts the completion animation,
     * then on the main thread fills the input, adds a customer bubble and plays the success
     * prompt; when the slide-down ends, the input hides and its text is sent through UIElementUtil
     * while processing is animated. Non-final results are ignored here because recognition updates
     * already fill the input.
     */
    private void setInterpretationListener() {
        interpretationListener = new InterpretationListener() {
            public void onInterpretation(final RecognitionResult recognitionResult) {
                if (recognitionResult == null) {
                    showSendContainer();
                } else if (recognitionResult != null && recognitionResult.isFinal()) {
                    ((NinaTranslatorFragment) (ninaTranslatorFragment)).recognitionCompleteAnimation();
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("@@@", "onInterpretation" + recognitionResult.getBestResult() + " is final " + recognitionResult.isFinal());
                            Util.hideKeyboard(getCurrentFocus(), getApplicationContext());
                            txtChat.setText(recognitionResult.getBestResult());
                            Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
                            slideDown.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    lblProgress.setVisibility(View.VISIBLE);
                                    txtChat.setVisibility(View.GONE);
                                    inputContainer.setVisibility(View.GONE);
                                    UIElementUtil.sendCustomerMessage(txtChat, null, null);
                                    ((NinaTranslatorFragment) ninaTranslatorFragment).processingAnimation();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            txtChat.startAnimation(slideDown);
                            addCustomerMessage(recognitionResult.getBestResult());
                            getNinaMC().playPrompt(R.raw.successful_recognition);

                        }
                    });
                }
            }

            // The error prompt and the restored controls are skipped while the post-chat survey
            // shows.
            public void onInterpretationError(com.ixnotec.translator.result.Error error) {
                Log.i("@@@", "error" + (error != null ? error.getMessage() : ""));
                if (postChatSurveyManager == null || postChatSurveyManager.isSurveyDisplayed() == false) {
                    getNinaMC().playPrompt(R.raw.interpretation_error);
                    showSendContainer();

                }
            }

            // Cancelling restores typing and clears any partial recognized text.
            public void onInterpretationCancel() {
                showSendContainer();
                txtChat.setText("");
            }
        };

    }

    /**
     * Recording start clears the input and animates recording; a recording error returns the
     * translator to sleep and restores typing.
     */
    private void setRecordingListener() {
        recordingListener = new RecordingListener() {


            public void onRecordingStarted() {
                ((NinaTranslatorFragment) (ninaTranslatorFragment)).recordingAnimation();
                txtChat.setText("");
            }


            public void onRecordingStopped() {

            }


            public void onRecordingError() {
                ((NinaTranslatorFragment) (ninaTranslatorFragment)).sleepAnimation();
                showSendContainer();
            }
        };

    }

    /**
     * Each partial result flows through setRecognisedText into the input box as the customer
     * speaks.
     */
    private void setRecognitionUpdateListener() {

        recognitionUpdateListener = new RecognitionUpdateListener() {


            public void onRecognitionUpdate(RecognitionResult recognitionResult) {
                setRecognisedText(recognitionResult);
            }
        };
    }

    /**
     * Playback start ends the processing animation; every playback end, empty queue or error
     * restores the send controls.
     */
    private void setPlaybackListener() {
        playbackListener = new PlaybackListener() {
            public void onPlaybackStarted() {
                ((NinaTranslatorFragment) (ninaTranslatorFragment)).processingCompleteAnimation();
                showSendContainer();
            }


            public void onPlaybackStopped() {

            }


            public void onPlaybackQueueEmptied() {
                showSendContainer();
            }


            public void onPlaybackError(com.ixnotec.translator.result.Error error) {
                showSendContainer();
            }
        };


    }

    /**
     * Start of speech hides the send button through onRecordingInit on the main thread; end of
     * speech does nothing.
     */
    private void setEndpointingListener() {

        endpointingListener = new EndpointingListener() {
            public void onStartOfSpeech() {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        onRecordingInit();
                    }
                });
            }

            public void onEndOfSpeech() {


            }
        };

    }

    /**
     * Each connection error, loss or disconnect restores typing controls so the customer can keep
     * typing.
     */
    private void setConnectionListener() {
        connectionListener = new ConnectionListener() {
            public void onConnect() {

            }

            public void onConnectError(com.ixnotec.translator.result.Error error) {
                showSendContainer();
            }

            public void onConnectionLost() {
                showSendContainer();
            }

            public void onDisconnect() {
                showSendContainer();
            }

            public void onDisconnectError(com.ixnotec.translator.result.Error error) {
                showSendContainer();
            }
        };

    }

    private void setRecognisedText(final RecognitionResult recognitionResult) {
        Log.i("@@@", "setRecognisedText" + recognitionResult.getBestResult());
        inputText(recognitionResult.getBestResult());
    }

    /**
     * Posted to the main thread; empty partial results leave the current text untouched.
     */
    private void inputText(final String message) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(message)) {
                    txtChat.setText(message);
                }
            }
        });
    }

    /**
     * Shows the input row, then slides the send button down and hides it when the animation ends,
     * while speech is being recorded.
     */
    private void onRecordingInit() {
        showInputContainer();
        Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                btnSend.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        btnSend.startAnimation(slideDown);

    }

    /**
     * Only with a translator fragment; ends processing and restores typing after engage statuses
     * that add a notice.
     */
    private void stopAnimation() {
        if (ninaTranslatorFragment != null) {
            ((NinaTranslatorFragment) ninaTranslatorFragment).processingCompleteAnimation();
            showSendContainer();
        }
    }

    /**
     * Runs on the main thread and acts only when the translator views exist and either the input
     * row or the send button is hidden; it then shows all input views and slides the row up.
     */
    private void showSendContainer() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (txtChat != null && (inputContainer.getVisibility() == View.GONE || inputContainer.getVisibility() == View.INVISIBLE || btnSend.getVisibility() == View.GONE || btnSend.getVisibility() == View.INVISIBLE)) {
                    showInputContainer();
                    Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
                    inputContainer.startAnimation(slideDown);

                }
            }
        });

    }

    private void showInputContainer() {
        lblProgress.setVisibility(View.GONE);
        txtChat.setVisibility(View.VISIBLE);
        btnSend.setVisibility(View.VISIBLE);
        inputContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Runs inline when already on the main thread, otherwise posts to the shared main-looper
     * handler.
     */
    private static void runOnUIThread(Runnable r) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    private NinaMobileController getNinaMC() {
        return NinaMobileController.getInstance();
    }


    /**
     * Receives every polled, restored or history message and dispatches by type. Chat lines become
     * agent bubbles, or customer bubbles during replay only. State changes drive close, typing,
     * assignment, transfer and queue, and automation requests become virtual-agent bubbles. Member
     * connections set the agent id and send any pending data pass, live commands open upload or
     * call-switch screens, and queue notices become system lines.
     */
    class GetMessageListener implements OnSuccessListener<GetMessageResponse>, OnErrorListener {


        public void onResponse(GetMessageResponse response) {
            Log.i("@@@", response.toString());
            if (response.getMessageType() == MessageTypes.TYPE_CHATLINE) {
                String text = (String) response.getProperty("messageText");
                String timeStamp = (String) response.getProperty("time.log");
                if (timeStamp == null) {
                    timeStamp = (String) response.getProperty("timestamp");
                }
                // A chat line with a script id and a push-form URL is handled by the form and not
                // shown as a bubble.
                if (!(response.getProperty("script.id") != null && showForm(response))) {
                    Object aID = response.getProperty("agentID");
                    if (aID != null) {
                        // Agent ids beginning with virtualAssistant mark the line as automated.
                        addAgentMessage(text, timeStamp, (String) response.getProperty("agent.alias"), ((String) aID).startsWith("virtualAssistant") ? true : false);
                    } else if (getMessageAPI.isRequestFullTranscript() || asyncPrev) {
                        hideSpinner();
                        if (isAgentOutcome && customerMsgCount == 0) {
                            isAgentOutcome = false;
                        } else {
                            Message message = new Message(BubbleType.CUSTOMER_MESSAGE, text);
                            message.setTimeStamp(timeStamp);
                            message.setName(custName);
                            displayMessage(message);
                            customerMsgCount++;
                            sendAssistedEvent();
                        }

                    }
                }
            } else if (response.getMessageType() == MessageTypes.TYPE_STATECHANGE) {
                if (response.getProperty("state").equals("closed")) {
                    // After close, the connectivity receiver is dropped so a reconnect does not
                    // restart polling.
                    unRegisterConnectivityStateBR(NuanceMessagingActivity.this.getBaseContext());
                    if (response.getStatusCode() == 401) {
                        agentLeftMessage(AGENT_LEFT_MESSAGE);
                    } else {
                        agentLeftMessage((String) response.getProperty("display.text"));
                    }
                    if (ninaTranslatorFragment != null) {
                        NinaTranslatorFragment tranf = ((NinaTranslatorFragment) ninaTranslatorFragment);
                        tranf.cancelListening();
                        tranf.processingCompleteAnimation();
                        // The translator stops listening, marks the agent unavailable and restores
                        // typing controls.
                        tranf.setAgentStatus(false);
                        showSendContainer();


                    }

                } else if (response.getProperty("state").equals("agentIsTyping")) {
                    processTypingMessage(response);
                } else if (response.getProperty("state").equals("assigned")) {
                    if (isEngagementQueued) {
                        isEngagementQueued = false;
                        addSystemMessage(agentAvailable);
                    }
                    // The pass goes out on a fresh chat, or during a restore only when a persisted
                    // copy is still pending.
                    if (!isRestoring || ChatData.getDataPass() != null) {
                        sendDataPass();
                    }

                } else if (response.getProperty("state").equals("transfer")) {
                    addSystemMessage((String) response.getProperty("client.display.text"));
                } else if (response.getProperty("state").equals("queued")) {
                    isEngagementQueued = true;
                    addSystemMessage(serviceQueued);
                }
            } else if (response.getMessageType() == MessageTypes.TYPE_AUTOMATION_REQUEST) {
                String text = (String) response.getProperty("automaton.data");
                String timeStamp = (String) response.getProperty("time.log");
                if (timeStamp == null) {
                    timeStamp = (String) response.getProperty("timestamp");
                }
                addAgentMessage(text, timeStamp, (String) response.getProperty("agent.alias"), true);
            } else if (response.getMessageType() == MessageTypes.TYPE_MEMBER_CONNECTED) {
                String text = (String) response.getProperty("display.text");
                // The member id becomes the agent id that sendDataPass checks, so a human agent
                // joining after a virtual assistant receives the deferred pass here.
                nuanMessaging.setAgentID(response.getProperty("chatroom.member.id"), response.getProperty("agent.alias"));
                if (reSentDp || ChatData.getDataPass() != null) {
                    sendDataPass();
                    reSentDp = false;
                }
                if (!text.isEmpty()) {
                    addSystemMessage(text);
                }
            } else if (!getMessageAPI.isRequestFullTranscript() && !asyncPrev && response.getMessageType() == MessageTypes.TYPE_COMMAND) {
                String cmd = (String) response.getProperty("chat.cmd");
                String text = (String) response.getProperty("messageText");
                if (text != null && text.equals("Show File Upload")) {
                    openFileUploadFragment();
                } else if (cmd != null && (cmd.contains("SWITCH_TO_CALL") || cmd.contains("SWITCHTOCALL"))) {
                    openCallSwitchFragment();
                } else {
                    String initiater = (String) response.getProperty("initiator");
                    // Other commands with text from the automaton are handed to NuanMessaging's
                    // broadcastNinaClickListener.
                    if (text != null && initiater != null && initiater.equals("automaton")) {
                        NuanMessaging.getInstance().broadcastNinaClickListener(text);
                    }
                }
            } else if (response.getMessageType() == MessageTypes.TYPE_CHAT_COMMUNICATION_QUEUE) {
                String text = (String) response.getProperty("messageText");
                if (text != null) {
                    addSystemMessage(text);
                }
            }

        }


        /**
         * Any polling or history error restores the input controls, hides the spinner and ends the
         * history replay.
         */
        public void onErrorResponse(Response response) {
            showSendContainer();
            hideSpinner();
            asyncPrev = false;
            Log.e("Nuance Chat", "Get Messages:error code:" + response.getStatusCode());
        }
    }

    /**
     * Listener shared by the text input and the send buttons. onInfoCmd shows a dialog with the
     * engagement id and, from engageParams, the buID, agID, brID, brName, pageID and autoID
     * entries; it does nothing when engageParams is null.
     */
    class CustomerMessageListener implements OnCustomerMessage {
        public void onNewMessage(String text) {
            addCustomerMessage(text);
        }

        @Override
        public void onInfoCmd() {
            if (engageParams != null) {
                String[] key = {"buID", "agID", "brID", "brName", "pageID", "autoID", "brName"};
                AlertDialog alertDialog = new AlertDialog.Builder(NuanceMessagingActivity.this).create();
                NuanMessaging inst = NuanMessaging.getInstance();

                StringBuilder sb = new StringBuilder();
                sb.append("ChatID:").append(inst.getEngagementID()).append("\n");
                for (Map.Entry<String, String> entry : engageParams.entrySet()) {
                    if (Arrays.asList(key).indexOf(entry.getKey()) != -1) {
                        sb.append(entry.getKey()).append(":");
                        sb.append(entry.getValue()).append("\n");
                    }
                }

                alertDialog.setMessage(sb.toString());
                alertDialog.setCancelable(true);
                alertDialog.show();
            }

        }

    }

    /**
     * Joins GlobalBus so onEvent receives the guide's result, and gives engageParams to
     * GuideManager. It adds the guide fragment over the root on the back stack unless a fragment
     * with its tag already exists.
     */
    private void launchGuideFramework() {
        Log.d(TAG, "enter launchGuideFramework");
        if (!GlobalBus.getBus().isRegistered(this)) {
            GlobalBus.getBus().register(this);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        messagingGuideFragment = (MessagingGuideFragment) fragmentManager
                .findFragmentByTag(MessagingGuideFragment.TAG);

        if (messagingGuideFragment == null) {
            Log.d(TAG, "messagingGuideFragment==null");
            Bundle b = new Bundle();
            GuideManager.getInstance().setEngageParams(engageParams);
            b.putString("guideID", engageParams.get("guideID"));
            messagingGuideFragment = MessagingGuideFragment.getInstance(b);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container_root, messagingGuideFragment, MessagingGuideFragment.TAG);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        }
        Log.d(TAG, "Leaving launchGuideFramework");
    }


    /**
     * Merges the event data into engageParams and non-empty data-pass values into eventDataPass (a
     * customerName also updates the name), and takes any new agent attributes. It then pops the
     * guide and removes guideID before getOpener and showListFragment, both of which skip their
     * work while guideID is set, and finally starts the engagement.
     */
    @Subscribe
    public void onEvent(EngageChatEvent event) {
        HashMap<String, String> eData = event.getEventData();
        if (eData != null) {
            for (Map.Entry<String, String> entry : eData.entrySet()) {
                engageParams.put(entry.getKey(), entry.getValue());
            }
        }

        if (event.getDatapass() != null) {
            if (eventDataPass == null) {
                eventDataPass = new HashMap<>();
            }
            for (Map.Entry<String, String> entry : event.getDatapass().entrySet()) {
                if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                    eventDataPass.put(entry.getKey(), entry.getValue());
                }
            }
            if (eventDataPass.get("customerName") != null) {
                custName = eventDataPass.get("customerName");
                nuanMessaging.setCustomerName(custName);
            }
        }
        if (event.getAgentAttributes() != null) {
            agentAttrs = event.getAgentAttributes();
        }
        Util.hideKeyboard(this.getCurrentFocus(), this);
        getSupportFragmentManager().popBackStack();
        engageParams.remove("guideID");
        getOpener();
        showListFragment(null, messages);
        setUpEngagement();
    }


    /**
     * Same recovery as onEvent without merging any event data, so the chat starts with the
     * original engagement parameters.
     */
    public void onGuideError() {
        getSupportFragmentManager().popBackStack();
        engageParams.remove("guideID");
        getOpener();
        showListFragment(null, messages);
        setUpEngagement();
    }

    public MessagingGuideFragment getMessagingGuideFragment() {
        return messagingGuideFragment;
    }

    /**
     * Called when an overlay fragment detaches; clearing the flags lets Back and onDestroy act on
     * the chat again.
     */
    @Override
    public void fragmentDetached() {
        switchFragmentDisplayed = false;
        pushformdisplayed = false;
        fileFragmentDisplayed = false;

    }

    @Override
    public void onAgentLinkMovementMethod(String url) {
        navigateLinkToWebview(url);

    }

    /**
     * Dialog links with a data-vtz-jump target post the link text as a customer message. Web links
     * with data-vtz-browse open that URL, or href when browse is empty. Only handled links are
     * reported through sendNinaMessage, and links without attributes are ignored.
     */
    @Override
    public void onNinaLinkMovementMethod(Element element) {
        if (element != null && element.getAttributes() != null && element.getAttributes().size() > 0) {
            boolean send = false;
            String linkType = element.getAttributeValue("data-vtz-link-type");
            String vtzJump = element.getAttributeValue("data-vtz-jump");
            String vtzBrowse = element.getAttributeValue("data-vtz-browse");
            if (linkType != null && linkType.equalsIgnoreCase("Dialog") && vtzJump != null) {
                onLinkDialog(element);
                send = true;

            } else if (linkType != null && linkType.equalsIgnoreCase("Web") && vtzBrowse != null) {
                if (TextUtils.isEmpty(vtzBrowse)) {
                    vtzBrowse = element.getAttributeValue("href");
                }
                navigateLinkToWebview(vtzBrowse);
                send = true;
            }
            if (send) {
                NuanMessaging.getInstance().sendNinaMessage(element, null, null);
            }
        }

    }

    /**
     * The host web view loads the URL and this window finishes when the URL's host matches the
     * current page's host or is in the allowed domains. Otherwise an external viewer opens it. Malformed
     * URLs are logged and ignored.
     */
    private void navigateLinkToWebview(String url) {
        NuanMessaging nInstance = NuanMessaging.getInstance();
        WebView webView = nInstance.getClientWebView();
        // Both exceptions are only logged: a malformed URL from the URL constructor, or no app to
        // handle ACTION_VIEW in onLinkWeb.
        try {
            URL oUrl = new URL(url);
            if (webView == null) {
                onLinkWeb(url);
            } else if (oUrl.getHost().equalsIgnoreCase(Uri.parse(webView.getUrl()).getHost()) || (nInstance.getWhiteListDomains() != null && nInstance.getWhiteListDomains().contains(oUrl.getHost()))) {
                InstrumentationCallbacks.loadUrlCalled(webView);
                webView.loadUrl(url);
                finish();
            } else {
                onLinkWeb(url);
            }
        } catch (MalformedURLException e) {
            Log.e("Nuan Messaging", e.getMessage());
        } catch (ActivityNotFoundException e) {
            Log.e("Nuan Messaging", e.getMessage());
        }
    }


    /**
     * Opens the URL with any app that handles ACTION_VIEW; navigateLinkToWebview catches the
     * ActivityNotFoundException thrown when none does.
     */
    private void onLinkWeb(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);

    }

    /**
     * The link's text is shown and counted like a customer message.
     */
    private void onLinkDialog(Element element) {
        addCustomerMessage(element.getData());

    }

    /**
     * Reports each touch to InstrumentationCallbacks before the default dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        InstrumentationCallbacks.dispatchTouchEventCalled(this, event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        InstrumentationCallbacks.onConfigurationChangedCalled(this, configuration);
        super.onConfigurationChanged(configuration);
    }

    /**
     * A connected state reconnects polling, restores the send controls and runs any start or
     * restore deferred by onResume; any other state counts as a disconnect.
     */
    class MonitorNetwork extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = (NetworkInfo) intent.getExtras().getParcelable(ConnectivityManager.EXTRA_NETWORK_INFO);
            NetworkInfo.State state = info.getState();
            if (state == NetworkInfo.State.CONNECTED) {
                showNetworkReconnected();
                showSendContainer();
                processEngagementOnInternet();
            } else {
                showNetworkDisconnected();
            }
        }
    }


}
