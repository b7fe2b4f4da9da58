/*
 * Drives the chat SDK's screens under Robolectric against an in-process ChatServer that each test
 * starts on a free port. Setup registers a client and an online agent group, points the SDK at the
 * server through a system property, starts the app and initializes the SDK through the native
 * bridge. Teardown stops polling, drops queued requests, resets the chat and call state and stops
 * the server, so no test inherits a chat in progress. Tests act on views, menus, dialogs and touch
 * events, wait with waitFor for the SDK or the server to react, then check what the server
 * recorded on its Engagement and what the views show.
 */
package com.dratemex.livechat;

import static com.dratemex.AppStartTest.events;
import static com.dratemex.AppStartTest.host;
import static com.dratemex.livechat.ChatControllerTest.shows;
import static com.dratemex.livechat.ChatControllerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dratemex.AppStartTest;
import com.dratemex.MainActivity;
import com.ixnotec.HtmlNativeView;
import com.ixnotec.call.NuanceCallActivity;
import com.ixnotec.chat.GetMessageAPI;
import com.ixnotec.chat.NinaLinkMovementMethod;
import com.ixnotec.chat.NuanMessaging;
import com.ixnotec.chat.R;
import com.ixnotec.chat.components.EmailDialogFragment;
import com.ixnotec.chat.components.GetMessagingService;
import com.ixnotec.chat.components.NuanceMessagingActivity;
import com.ixnotec.chat.components.TranscriptMessageRecyclerViewAdapter;
import com.ixnotec.chat.fcm.NuanFirebaseMessagingService;
import com.ixnotec.chat.components.WebTranscriptFragment;
import com.ixnotec.chat.persistence.ChatData;
import com.ixnotec.chat.persistence.Message;
import com.ixnotec.chat.persistence.Messages;
import com.ixnotec.chat.upload.FileUploadActivity;
import com.ixnotec.chatui.ArrowSendButton;
import com.ixnotec.chatui.CustomerTextInput;
import com.ixnotec.chatui.GradientSendButton;
import com.ixnotec.chatui.SimpleSendButton;
import com.ixnotec.chatui.bubble.BubbleType;
import com.ixnotec.nuancecall.CallManager;
import com.ixnotec.preview.UrlMetaDataLookupManager;

import chatserver.ChatServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat SDK's screens as ChatController and NuanMessaging start them, against the replacement
 * chat server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

  /**
   * A new server for each test, stopped in teardown after the SDK has been quieted.
   */
  private ChatServer server;
  /**
   * Set only by openChatWindow; tests use it to recreate the window or run it through pause, stop
   * and destroy.
   */
  private ActivityController<NuanceMessagingActivity> controller;

  @Before
  public void startServerAndApp() throws Exception {
    // Port 0 lets the server take any free port, so its address is read back through url()
    // wherever it is needed.
    server = new ChatServer(0);
    // The client ID and secret must match the ones initializeNuanceSDK passes below, and the site,
    // bu and ag IDs must match what startChat passes.
    server.addClient("client-1", "secret-1");
    server.setAgentGroup("site-1", "bu-1", "ag-1", "online");
    // Set before the app starts; teardown clears it.
    System.setProperty("ixnotec.chat.host", server.url());
    // The app is started first because host() and events(), which the tests call, come from the
    // same AppStartTest class.
    AppStartTest.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    // Calls the SDK initializer by name, as the JS side does, with the client registered above.
    host().callNativeMethod("ChatController", "initializeNuanceSDK", "dc-1", "client-1", "secret-1", "tags-1");
  }

  /** As ChatControllerTest: end the SDK's chat and hold its polling before the next test. */
  @After
  public void endChatAndStopServer() {
    // Polling is cancelled before its state is cleared; the request queue is then emptied with a
    // predicate that accepts every request.
    GetMessageAPI.getInstance().cancelGetMessages();
    GetMessageAPI.getInstance().clear();
    NuanMessaging.getInstance().getRequestQueue().cancelAll(request -> true);
    // engage waits for this flag to turn true, so it is reset to false here.
    NuanMessaging.getInstance().setChatProgressState(false);
    // Resets the call status that the call tests wait on.
    CallManager.resetStatus();
    System.clearProperty("ixnotec.chat.host");
    server.stop();
  }

  /**
   * Runs every task queued on the paused main looper; used after clicks and commits whose effects
   * are posted rather than run at once.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** startChat as JS calls it, and the chat window it opens. */
  private NuanceMessagingActivity openChatWindow() {
    // Passes the IDs registered on the server, a "0.5" argument and the title that the first test
    // reads back from the toolbar.
    host().callNativeMethod("ChatController", "startChat", "site-1", "bu-1", "ag-1", "br-1", "0.5", "Support");
    // Robolectric records the activity intent without launching it, so the window is built from
    // that intent and taken through create, start and resume by setup().
    controller = Robolectric.buildActivity(NuanceMessagingActivity.class,
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    idle();
    return controller.get();
  }

  /**
   * Uses the simple send button because it is the one the default layout shows, as the first test
   * asserts.
   */
  private static void send(NuanceMessagingActivity window, String line) {
    ((EditText) window.findViewById(R.id.customer_input_editText)).setText(line);
    window.findViewById(R.id.messaging_simpleButton).performClick();
  }

  /** The first line engages; the engagement on the server. */
  private ChatServer.Engagement engage(NuanceMessagingActivity window) throws Exception {
    send(window, "Hello");
    // Only once the SDK marks the chat in progress does the server hold the engagement that the
    // next line reads.
    waitFor(() -> NuanMessaging.getInstance().isChatInProgress());
    // Index 0 holds only while this is the server's first engagement; the survey test reads index
    // 1 for its second chat.
    return server.engagements().get(0);
  }

  /**
   * True when any message the server recorded for the engagement has the given value under the
   * key; false for an engagement with no messages.
   */
  private boolean sent(ChatServer.Engagement engagement, String key, String value) {
    // Reads under the server object's lock because waitFor calls this over and over while messages
    // may still be arriving.
    synchronized (server) {
      for (Map<String, String> message : engagement.messages) {
        if (value.equals(message.get(key))) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * The default layout shows only the simple send button, the toolbar carries the title from
   * startChat, and only non-empty lines reach the server.
   */
  @Test
  public void chatWindowSendsTypedLinesShowsAgentLinesAndSendsNoEmptyLine() throws Exception {
    NuanceMessagingActivity window = openChatWindow();
    assertEquals("Support", ((TextView) window.findViewById(R.id.toolbar_title)).getText().toString());
    assertEquals(View.VISIBLE, window.findViewById(R.id.messaging_simpleButton).getVisibility());
    assertEquals(View.GONE, window.findViewById(R.id.messaging_gradientButton).getVisibility());
    assertEquals(View.GONE, window.findViewById(R.id.messaging_arrowButton).getVisibility());
    ChatServer.Engagement engagement = engage(window);

    ((EditText) window.findViewById(R.id.customer_input_editText)).setText("Where is my order?");
    // The line is only typed here, so the server's typing flag must turn true before any click
    // sends it.
    waitFor(() -> engagement.customerTyping);
    window.findViewById(R.id.messaging_simpleButton).performClick();
    // A blank line goes through the same send path; the assertion below checks that no empty text
    // reached the server.
    send(window, "   ");
    send(window, "Thanks");
    // Waits only for the last line sent; the earlier one is then asserted without waiting.
    waitFor(() -> sent(engagement, "messageText", "Thanks"));
    assertTrue(sent(engagement, "messageText", "Where is my order?"));
    assertFalse(sent(engagement, "messageText", ""));
    waitFor(() -> shows(window.getWindow().getDecorView(), "Where is my order?"));

    // An input and send buttons built in code, without a layout's attributes, work as the
    // layout's do: the input takes focus, a cancelled touch sends nothing, and a press sends the
    // typed line and clicks once.
    ViewGroup inputRow = (ViewGroup) window.findViewById(R.id.input_container);
    // Built without layout attributes, yet must still take focus once added to the input row.
    CustomerTextInput builtInput = new CustomerTextInput(window);
    inputRow.addView(builtInput);
    assertTrue(builtInput.requestFocus());
    View[] builtButtons = {new GradientSendButton(window), new ArrowSendButton(window), new SimpleSendButton(window)};
    // A one-element array, so the click lambdas can increment a shared count.
    int[] clicks = {0};
    for (int i = 0; i < builtButtons.length; i++) {
      inputRow.addView(builtButtons[i]);
      builtButtons[i].setOnClickListener(v -> clicks[0]++);
      // Each built button sends the text of the layout's input, not of the built one.
      EditText input = (EditText) window.findViewById(R.id.customer_input_editText);
      input.setText("Sent by button " + i);
      // A press that is cancelled leaves the text untouched, showing that nothing was sent.
      builtButtons[i].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
      builtButtons[i].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
      assertEquals("Sent by button " + i, input.getText().toString());
      // A full down-up press is a click: it sends the line and fires the button's listener.
      builtButtons[i].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
      builtButtons[i].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
      // Copied to an effectively final local so the waitFor lambda can capture it.
      String line = "Sent by button " + i;
      waitFor(() -> sent(engagement, "messageText", line));
      // Lets the posted click run before the count is checked. All three listeners share one
      // counter, so after button 0 it must be 1 and after button 2 it must be 3; any extra or
      // missing click breaks the running total.
      idle();
      assertEquals(i + 1, clicks[0]);
    }

    // An agent line posted on the server must reach the open window through polling.
    server.postAgentLine(engagement.id, "agent-7", "Let me check");
    waitFor(() -> shows(window.getWindow().getDecorView(), "Let me check"));
  }

  /**
   * The live window, the RecyclerView transcript adapter and the web transcript each show
   * customer, agent and system lines.
   */
  @Test
  public void bothTranscriptAdaptersAndTheWebTranscriptShowAgentCustomerAndSystemLines() throws Exception {
    NuanceMessagingActivity window = openChatWindow();
    ChatServer.Engagement engagement = engage(window);
    server.postAgentLine(engagement.id, "agent-7", "Hi, I am Ann");
    // A stateChange to "closed" is what makes the window add the system line waited for next.
    server.postAgentMessage(engagement.id, "messageType", "stateChange", "state", "closed");
    View shown = window.getWindow().getDecorView();
    waitFor(() -> shows(shown, "The agent has left the chat."));
    assertTrue(shows(shown, "Hello") && shows(shown, "Hi, I am Ann"));

    // A separate transcript built by hand with one message of each bubble type.
    Messages lines = new Messages();
    lines.addMessage(new Message(BubbleType.CUSTOMER_MESSAGE, "Hello"));
    lines.addMessage(new Message(BubbleType.AGENT_MESSAGE, "Hi, I am Ann"));
    lines.addMessage(new Message(BubbleType.SYSTEM_MESSAGE, "The agent has left the chat."));
    RecyclerView bubbles = new RecyclerView(window);
    bubbles.setLayoutManager(new LinearLayoutManager(window));
    bubbles.setAdapter(new TranscriptMessageRecyclerViewAdapter(lines));
    // Measuring and laying out at a fixed 1080 by 1920 makes the RecyclerView bind child views;
    // without it, it has no children for shows to search.
    bubbles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    bubbles.layout(0, 0, 1080, 1920);
    for (Message line : lines.getMessages()) {
      assertTrue(shows(bubbles, line.getMessageText()));
    }

    // Starts empty so that each line is fed in through addNewItem below.
    WebTranscriptFragment web = WebTranscriptFragment.newInstance(new Messages());
    // commitNow attaches the fragment at once, so getView is not null on the next line.
    window.getSupportFragmentManager().beginTransaction().add(R.id.container_root, web).commitNow();
    WebView page = (WebView) web.getView().findViewById(R.id.webview_messages);
    assertEquals("file:///android_asset/nuance/index.html", shadowOf(page).getLastLoadedUrl());
    // Robolectric loads no page, so the client's page-finished callback is called by hand before
    // any item is added.
    shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/nuance/index.html");
    for (Message line : lines.getMessages()) {
      web.addNewItem(line);
      idle();
      // Each item is pushed as a javascript: URL with JSON; for the customer line it starts with
      // addNewItem('{"type": followed by that type's value and ends with Hello').
      assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:addNewItem('{\"type\":" + line.getType().getValue()));
      assertTrue(shadowOf(page).getLastLoadedUrl().endsWith(line.getMessageText() + "')"));
    }
  }

  @Test
  public void menuTogglesSoundSharesMailsAndMinimizingLeavesTheServicePolling() throws Exception {
    NuanceMessagingActivity window = openChatWindow();
    ChatServer.Engagement engagement = engage(window);
    server.postAgentLine(engagement.id, "agent-7", "Hi, I am Ann");
    waitFor(() -> shows(window.getWindow().getDecorView(), "Hi, I am Ann"));

    // Reads the current setting first, so the check holds whichever way the toggle starts.
    boolean sound = ChatData.shouldPlaySoundForAgent();
    shadowOf(window).clickMenuItem(R.id.action_toggle_agent_sound);
    assertEquals(!sound, ChatData.shouldPlaySoundForAgent());

    shadowOf(window).clickMenuItem(R.id.action_share);
    // The shared intent is read from the started intent's EXTRA_INTENT extra, where the action and
    // text under test live.
    Intent shared = shadowOf(window).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, shared.getAction());
    assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("Hi, I am Ann"));

    shadowOf(window).clickMenuItem(R.id.action_mail);
    // Lets the dialog fragment attach before it is looked up by its tag.
    idle();
    Dialog mail = ((DialogFragment) window.getSupportFragmentManager().findFragmentByTag(EmailDialogFragment.TAG)).getDialog();
    ((EditText) mail.findViewById(R.id.txt_dialog_email)).setText("ann at example");
    mail.findViewById(R.id.btn_dialog_email_positive).performClick();
    assertTrue(mail.isShowing());
    ((EditText) mail.findViewById(R.id.txt_dialog_email)).setText("ann@example.com");
    mail.findViewById(R.id.btn_dialog_email_positive).performClick();
    // Waits for the success toast; the server must then hold exactly one address, the valid one.
    waitFor(() -> window.getString(R.string.email_success).equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("ann@example.com", engagement.emails.get(0));
    assertEquals(1, engagement.emails.size());

    // Minimizing finishes the window; the controller then runs the rest of its lifecycle.
    shadowOf(window).clickMenuItem(R.id.action_minimize);
    assertTrue(window.isFinishing());
    controller.pause().stop().destroy();
    // Robolectric records started services without running them, so the polling service is built
    // from the recorded intent and started with flags 0 and start ID 1.
    Intent polling = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    Robolectric.buildService(GetMessagingService.class, polling).create().startCommand(0, 1);
    // A line posted after minimizing must come back as a NEW_MESSAGE broadcast whose message extra
    // contains it.
    server.postAgentLine(engagement.id, "agent-7", "Are you still there?");
    waitFor(() -> {
      for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
        if (broadcast.getAction().equals("com.ixnotec.chat.NEW_MESSAGE")
            && broadcast.getStringExtra("message").contains("Are you still there?")) {
          return true;
        }
      }
      return false;
    });
  }

  /**
   * recreate() destroys and rebuilds the window as a rotation does; the dialog must be found in
   * the new window's fragment manager and closed by its negative button.
   */
  @Test
  public void theMailDialogThatARotationRestoresClosesOnCancel() throws Exception {
    NuanceMessagingActivity window = openChatWindow();
    engage(window);
    shadowOf(window).clickMenuItem(R.id.action_mail);
    idle();
    NuanceMessagingActivity rotated = controller.recreate().get();
    idle();
    Dialog mail = ((DialogFragment) rotated.getSupportFragmentManager().findFragmentByTag(EmailDialogFragment.TAG)).getDialog();
    assertTrue(mail.isShowing());
    mail.findViewById(R.id.btn_dialog_email_negative).performClick();
    idle();
    // Cancelling both hides the dialog and removes its fragment, so the tag finds nothing.
    assertFalse(mail.isShowing());
    assertTrue(rotated.getSupportFragmentManager().findFragmentByTag(EmailDialogFragment.TAG) == null);
  }

  @Test
  public void closingAfterAgentLinesShowsTheServersSurveyAndEndsTheEngagement() throws Exception {
    // The survey address is registered before the chat starts.
    server.setSurvey("site-1", server.url() + "/survey");
    NuanceMessagingActivity window = openChatWindow();
    ChatServer.Engagement engagement = engage(window);
    server.postAgentLine(engagement.id, "agent-7", "Hi, I am Ann");
    server.postAgentLine(engagement.id, "agent-7", "Your order ships today");
    waitFor(() -> shows(window.getWindow().getDecorView(), "Your order ships today"));

    // Closing opens two confirmation dialogs in turn; both are accepted here, while the second
    // chat answers the second one with its negative button.
    shadowOf(window).clickMenuItem(R.id.action_close);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitFor(() -> engagement.closed);
    idle();
    // After the close the footer is hidden and the transcript container holds a WebView loading
    // the survey with engagementID appended as a query parameter.
    assertEquals(View.GONE, window.findViewById(R.id.messaging_footer).getVisibility());
    WebView survey = (WebView) window.getSupportFragmentManager().findFragmentById(R.id.messaging_trascript_container).getView();
    assertEquals(server.url() + "/survey?engagementID=" + engagement.id, shadowOf(survey).getLastLoadedUrl());
    // The window stays open to show the survey, and onClosed has fired once.
    assertFalse(window.isFinishing());
    assertEquals(1, events("onClosed").size());
    waitFor(() -> NuanMessaging.getInstance().getEngagementID() == null);
    // With the engagement ID already cleared, a second close finishes the window without firing
    // onClosed again, so the count stays 1.
    shadowOf(window).clickMenuItem(R.id.action_close);
    assertTrue(window.isFinishing());
    assertEquals(1, events("onClosed").size());
    controller.pause().stop().destroy();

    // A second chat on the same server; the wait needs both a second engagement and the
    // in-progress flag.
    NuanceMessagingActivity declined = openChatWindow();
    send(declined, "Hello again");
    waitFor(() -> server.engagements().size() == 2 && NuanMessaging.getInstance().isChatInProgress());
    ChatServer.Engagement second = server.engagements().get(1);
    server.postAgentLine(second.id, "agent-7", "Hi again");
    server.postAgentLine(second.id, "agent-7", "Anything else?");
    waitFor(() -> shows(declined.getWindow().getDecorView(), "Anything else?"));
    shadowOf(declined).clickMenuItem(R.id.action_close);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();
    assertTrue(declined.isFinishing());
    assertEquals(2, events("onClosed").size());
    waitFor(() -> second.closed);
  }

  @Test
  public void fileUploadScreenUploadsTheChosenFileAndTheChatGetsItsLink() throws Exception {
    NuanceMessagingActivity window = openChatWindow();
    ChatServer.Engagement engagement = engage(window);
    // This agent command makes the window show the file upload button.
    server.postAgentMessage(engagement.id, "messageType", "command", "messageText", "Show File Upload");
    waitFor(() -> window.findViewById(R.id.btn_file_upload) != null);
    // Back removes the upload view without minimizing or finishing the window.
    window.onBackPressed();
    idle();
    assertTrue(window.findViewById(R.id.btn_file_upload) == null);
    assertTrue(events("onMinimized").isEmpty());
    assertFalse(window.isFinishing());
    // A file name with a space, written to the app's cache, is the one chosen later.
    File receipt = new File(RuntimeEnvironment.getApplication().getCacheDir(), "police report.pdf");
    Files.write(receipt.toPath(), "%PDF receipt".getBytes(StandardCharsets.UTF_8));

    FileUploadActivity screen = Robolectric.buildActivity(FileUploadActivity.class).setup().get();
    screen.findViewById(R.id.btn_file_upload).performClick();
    // The upload button asks for a document with ACTION_OPEN_DOCUMENT; the result is returned by
    // hand with the file's URI.
    ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, chooser.intent.getAction());
    shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(receipt)));
    waitFor(() -> sent(engagement, "messageType", "chat.fileUpload"));
    waitFor(() -> shows(screen.getWindow().getDecorView(), screen.getString(R.string.file_upload_success_text)));

    // Keeps the text of the last chat.fileUpload message, since the ternary keeps the earlier
    // value on every other message.
    String link = null;
    for (Map<String, String> message : engagement.messages) {
      link = "chat.fileUpload".equals(message.get("messageType")) ? message.get("messageText") : link;
    }
    // The link must be under the server's chatfiles path for site-1, and reading it must return
    // the bytes written above.
    assertTrue(link.startsWith(server.url() + "/chatfiles/site-1/"));
    try (InputStream in = new URL(link).openStream()) {
      assertEquals("%PDF receipt", new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
  }

  /** The options menu as the window's panel makes it when the menu is opened. */
  private static Menu preparedMenu(Activity screen) {
    // A fresh menu is passed to create and then prepare, in that order, because item visibility is
    // read after preparing.
    MenuBuilder menu = new MenuBuilder(screen);
    screen.getWindow().getCallback().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
    screen.getWindow().getCallback().onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
    return menu;
  }

  private static HashMap<String, String> callParamsWithMicrophoneGranted() {
    // The microphone permission is granted first, and the four ID keys match those registered on
    // the server.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    HashMap<String, String> params = new HashMap<>();
    params.put("siteID", "site-1");
    params.put("buID", "bu-1");
    params.put("agID", "ag-1");
    params.put("brID", "br-1");
    return params;
  }

  @Test
  public void callScreenRequestsTheCallOnceAnAgentJoinsAndEndingItPostsTheEndMessage() throws Exception {
    HashMap<String, String> params = callParamsWithMicrophoneGranted();
    // The audio launch is only checked for its target activity; the video launch that follows is
    // the one run.
    NuanMessaging.getInstance().launchBrandedAudioCall(RuntimeEnvironment.getApplication(), Intent.FLAG_ACTIVITY_NEW_TASK, params, null, null);
    assertEquals(NuanceCallActivity.class.getName(),
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    NuanMessaging.getInstance().launchBrandedVideoCall(RuntimeEnvironment.getApplication(), Intent.FLAG_ACTIVITY_NEW_TASK, params, null, null);
    ActivityController<NuanceCallActivity> call = Robolectric.buildActivity(NuanceCallActivity.class,
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    // The call screen starts a chat of its own, so the server holds its engagement once the flag
    // turns true.
    waitFor(() -> NuanMessaging.getInstance().isChatInProgress());
    ChatServer.Engagement engagement = server.engagements().get(0);
    // Minimize stays hidden until the call is up.
    assertFalse(preparedMenu(call.get()).findItem(R.id.action_minimize).isVisible());

    // Assigning an agent makes the screen post webcallRequest, whose message text must match this
    // exact string, server URL included.
    server.assignAgent(engagement.id, "agent-7", "Ann");
    waitFor(() -> sent(engagement, "chat.webCall.action", "webcallRequest"));
    assertTrue(sent(engagement, "messageText", "true,true," + server.url() + ",,Start call"));
    server.postAgentMessage(engagement.id, "messageType", "chat.webCall", "chat.webCall.action", "room.created");
    // After room.created the call status must reach 1303, and minimize then shows.
    waitFor(() -> CallManager.getCallStatus() == 1303);
    assertTrue(preparedMenu(call.get()).findItem(R.id.action_minimize).isVisible());

    // Closing the call screen posts webcallEnded.
    shadowOf(call.get()).clickMenuItem(R.id.action_close);
    waitFor(() -> sent(engagement, "chat.webCall.action", "webcallEnded"));
    call.pause().stop().destroy();
  }

  @Test
  public void callScreenTellsTheAgentOfARoomThatFailedWithoutADetail() throws Exception {
    HashMap<String, String> params = callParamsWithMicrophoneGranted();
    Activity from = Robolectric.buildActivity(Activity.class).setup().get();
    // Passing -1 as the flags from an activity yields an intent with no flags, as the next
    // assertion checks.
    NuanMessaging.getInstance().launchBrandedVideoCall(from, -1, params, null, null);
    Intent started = shadowOf(from).getNextStartedActivity();
    assertEquals(0, started.getFlags());
    ActivityController<NuanceCallActivity> call = Robolectric.buildActivity(NuanceCallActivity.class, started).setup();
    waitFor(() -> NuanMessaging.getInstance().isChatInProgress());
    ChatServer.Engagement engagement = server.engagements().get(0);
    server.assignAgent(engagement.id, "agent-7", "Ann");
    waitFor(() -> sent(engagement, "chat.webCall.action", "webcallRequest"));
    // An action of room.created.reconnect with failed and no detail after it must still post
    // webcallError and set the status to 1305.
    server.postAgentMessage(engagement.id, "messageType", "chat.webCall", "chat.webCall.action", "room.created.reconnect,failed");
    waitFor(() -> sent(engagement, "chat.webCall.action", "webcallError"));
    assertEquals(1305, CallManager.getCallStatus());
    call.pause().stop().destroy();
  }

  /** The text view that shows text, or null. */
  private static TextView find(View view, String text) {
    // Depth-first, the view itself first and then children in order; the first TextView whose text
    // contains the string wins.
    if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
      return (TextView) view;
    }
    // The instanceof test in the loop condition ends the loop at once for a view that is not a
    // group.
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      TextView found = find(((ViewGroup) view).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** A finger's tap on the first character of a line. */
  private static void tap(TextView line) {
    // Needs the view to be laid out already, otherwise getLayout returns null.
    Layout layout = line.getLayout();
    // One pixel inside the padding and below the top of the first line, so the touch lands on the
    // first character.
    float x = line.getTotalPaddingLeft() + 1;
    float y = line.getTotalPaddingTop() + layout.getLineTop(0) + 1;
    // Down at time 0 and up at 10 ms at the same spot, passed straight to onTouchEvent so the link
    // handling sees a click.
    line.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    line.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
  }

  @Test
  public void tappedLinksInAgentLinesSendTheAssistantsDialogAndOpenAgentsPages() throws Exception {
    NuanceMessagingActivity window = openChatWindow();
    ChatServer.Engagement engagement = engage(window);
    View shown = window.getWindow().getDecorView();
    // A virtual assistant's Dialog link, when tapped, must send its vtz-jump value, its text and
    // the chat.communication type.
    server.postAgentLine(engagement.id, "virtualAssistant-1",
        "<a href=\"#\" data-vtz-link-type=\"Dialog\" data-vtz-jump=\"track\">Track my order</a>");
    waitFor(() -> find(shown, "Track my order") != null);
    tap(find(shown, "Track my order"));
    waitFor(() -> sent(engagement, "vtz-jump", "track"));
    assertTrue(sent(engagement, "messageText", "Track my order"));
    assertTrue(sent(engagement, "messageType", "chat.communication"));

    // Two links in one line; a tap on the first character hits the first link, Yes.
    server.postAgentLine(engagement.id, "virtualAssistant-1", "<a href=\"#\" data-vtz-link-type=\"Dialog\" data-vtz-jump=\"yes\">Yes</a>"
        + " or <a href=\"#\" data-vtz-link-type=\"Dialog\" data-vtz-jump=\"no\">No</a>");
    waitFor(() -> find(shown, "Yes or No") != null);
    tap(find(shown, "Yes or No"));
    waitFor(() -> sent(engagement, "vtz-jump", "yes"));
    assertTrue(sent(engagement, "messageText", "Yes"));
    // A link followed by plain text; the tap still hits the link at the line's start.
    server.postAgentLine(engagement.id, "virtualAssistant-1",
        "<a href=\"#\" data-vtz-link-type=\"Dialog\" data-vtz-jump=\"block\">Block my card</a> if it is lost");
    waitFor(() -> find(shown, "Block my card if it is lost") != null);
    tap(find(shown, "Block my card if it is lost"));
    waitFor(() -> sent(engagement, "vtz-jump", "block"));
    assertTrue(sent(engagement, "messageText", "Block my card"));

    // A plain link from an agent opens its address with ACTION_VIEW.
    server.postAgentLine(engagement.id, "agent-7", "<a href=\"https://shop.example/orders\">Your orders</a>");
    waitFor(() -> find(shown, "Your orders") != null);
    tap(find(shown, "Your orders"));
    Intent opened = shadowOf(window).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertEquals("https://shop.example/orders", opened.getDataString());

    // A list rendered into native views; clicking the item opens its address with the HTML entity
    // decoded, so &amp; becomes &.
    View listed = new HtmlNativeView().getNativeView("<ul><li><a href=\"https://shop.example/orders?id=7&amp;tab=2\""
        + " data-vtz-link-type=\"Web\" data-vtz-browse=\"\">Order 7</a></li></ul>", NinaLinkMovementMethod.getInstance().getNativeListenerInstance(), window);
    find(listed, "Order 7").performClick();
    assertEquals("https://shop.example/orders?id=7&tab=2", shadowOf(window).getNextStartedActivity().getDataString());
  }

  /**
   * Only an intent carrying the nuan_push_message extra becomes a NEW_PUSH_MESSAGE broadcast; the
   * second intent, which lacks it, must add none.
   */
  @Test
  public void aChatPushReachingTheFirebaseServiceIsBroadcastAndAnotherPushIsNot() {
    NuanFirebaseMessagingService service = Robolectric.buildService(NuanFirebaseMessagingService.class).create().get();
    service.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE")
        .putExtra("nuan_push_message", "true").putExtra("engagementID", "e-1"));
    service.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("offer", "10%"));

    List<String> pushes = new ArrayList<>();
    for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
      if (broadcast.getAction().equals("com.ixnotec.chat.NEW_PUSH_MESSAGE")) {
        pushes.add(broadcast.getStringExtra("message"));
      }
    }
    assertEquals(1, pushes.size());
    // The broadcast's message extra must include the push's engagementID as engagementID=e-1.
    assertTrue(pushes.get(0).contains("engagementID=e-1"));
  }

  /**
   * The og:image content starts with two slashes and no scheme, so the preview gives it the page's
   * https scheme.
   */
  @Test
  public void aLinksPreviewTakesItsImageFromAnotherHostWithThePagesScheme() {
    HashMap<String, String> preview = new UrlMetaDataLookupManager("https://shop.example/p/1").getUrlMetaDataLookUp1(
        "<html><head><title>Shoe</title><meta property=\"og:image\" content=\"//cdn.example/shoe.png\"></head></html>");
    assertEquals("Shoe", preview.get("title"));
    assertEquals("https://cdn.example/shoe.png", preview.get("image"));
  }
}
