/*
 * Drives ChatController through the React bridge, with the chat SDK talking to a local ChatServer.
 * Before each test a new server is started with one client and one online agent group, the SDK
 * host property is pointed at it, and the app is started; after each test, SDK singleton state is
 * cleared and the server stops. waitFor polls a condition while draining the main looper. shows
 * searches a view tree for text. chatWithFirstLine initializes the SDK, calls startChat, opens the
 * chat window from the started intent and sends one line. Events are read through
 * AppStartTest.events.
 */
package com.dratemex.livechat;

import static com.dratemex.AppStartTest.events;
import static com.dratemex.AppStartTest.host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dratemex.AppStartTest;
import com.dratemex.MainActivity;
import com.facebook.react.bridge.JavaOnlyMap;
import com.ixnotec.chat.GetMessageAPI;
import com.ixnotec.chat.NuanMessaging;
import com.ixnotec.chat.R;
import com.ixnotec.chat.components.NuanceMessagingActivity;

import chatserver.ChatServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * ChatController as JS calls it, with the chat SDK and its chat window talking to the replacement
 * chat server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatControllerTest {

  private ChatServer server;

  @Before
  public void startServerAndApp() throws Exception {
    // Port 0 gives each test a free port, so the server URL changes from test to test.
    server = new ChatServer(0);
    server.addClient("client-1", "secret-1");
    server.setAgentGroup("site-1", "bu-1", "ag-1", "online");
    // Points the chat SDK at this test's server.
    System.setProperty("ixnotec.chat.host", server.url());
    AppStartTest.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
  }

  /**
   * The SDK's singletons outlive the app of one test: end its chat, and hold its polling (which
   * would ask the next test's server for a token) until the next chat window resumes it.
   */
  @After
  public void endChatAndStopServer() {
    GetMessageAPI.getInstance().cancelGetMessages();
    GetMessageAPI.getInstance().clear();
    // The request queue is null when the SDK never sent anything, so only a chat that did send has
    // requests to cancel and a progress flag to clear.
    if (NuanMessaging.getInstance().getRequestQueue() != null) {
      // The filter accepts every request, so all pending ones are cancelled.
      NuanMessaging.getInstance().getRequestQueue().cancelAll(request -> true);
      // Otherwise the next test would begin with a chat already in progress.
      NuanMessaging.getInstance().setChatProgressState(false);
    }
    // Cleared so later tests do not reach a server that has stopped.
    System.clearProperty("ixnotec.chat.host");
    server.stop();
  }

  public static void waitFor(Callable<Boolean> condition) throws Exception {
    // Ten-second deadline, measured from the first check.
    long end = System.currentTimeMillis() + 10000;
    while (!condition.call()) {
      // The assertion fails only once the deadline has passed and the condition is still false.
      assertTrue("timed out", System.currentTimeMillis() < end);
      // Runs the callbacks that network threads posted to the main thread; the short sleep lets
      // those threads make progress between checks.
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  /**
   * Depth-first search with substring matching, so a line shown alongside other text, such as a
   * time stamp, still counts.
   */
  static boolean shows(View view, String text) {
    if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
      return true;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        if (shows(((ViewGroup) view).getChildAt(i), text)) {
          return true;
        }
      }
    }
    return false;
  }

  private void initialize() {
    host().callNativeMethod("ChatController", "initializeNuanceSDK", "dc-1", "client-1", "secret-1", "tags-1");
  }

  private NuanceMessagingActivity open(Intent started) {
    // Built from the intent startChat launched, so its extras, such as engageParams, reach the
    // window.
    NuanceMessagingActivity window = Robolectric.buildActivity(NuanceMessagingActivity.class, started).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return window;
  }

  /** startChat, then the customer's first line in the chat window it opens. */
  private NuanceMessagingActivity chatWithFirstLine(String line) throws Exception {
    initialize();
    host().callNativeMethod("ChatController", "startChat", "site-1", "bu-1", "ag-1", "br-1", "0.5", "Support");
    NuanceMessagingActivity window = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    ((EditText) window.findViewById(R.id.customer_input_editText)).setText(line);
    window.findViewById(R.id.messaging_simpleButton).performClick();
    // The first customer line starts the engagement; the chat is in progress once the SDK says so.
    waitFor(() -> NuanMessaging.getInstance().isChatInProgress());
    return window;
  }

  @Test
  public void initializeReportsEachEmptyValueInTheCodesOrder() {
    host().callNativeMethod("ChatController", "initializeNuanceSDK", "", "", "", "");

    List<Pair<String, Object>> missing = events("illegalArgumentException");
    // One event for each empty value, in the order the keys array lists.
    assertEquals(4, missing.size());
    String[] keys = {"bgDataCenter", "bgClientId", "bgTagServerName", "bgClientSecret"};
    for (int i = 0; i < keys.length; i++) {
      assertEquals("Missing value for key " + keys[i], ((JavaOnlyMap) missing.get(i).second).getString("argument"));
    }
  }

  @Test
  public void checkAgentStatusReportsEachGroupsStatusOrTheServersError() throws Exception {
    server.setAgentGroup("site-1", "bu-1", "ag-2", "busy");
    server.setAgentGroup("site-1", "bu-1", "ag-3", "offline");
    initialize();

    // Asked together, before the SDK holds a token: each answer reaches its own call.
    for (String group : new String[] {"ag-1", "ag-2", "ag-3"}) {
      // All three calls are made without waiting, so each answer has to be matched to its own
      // request.
      host().callNativeMethod("ChatController", "checkAgentStatus", "site-1", "bu-1", group);
    }
    waitFor(() -> events("agentStatus").size() == 3);
    List<String> statuses = new ArrayList<>();
    for (Pair<String, Object> event : events("agentStatus")) {
      statuses.add(((JavaOnlyMap) event.second).getString("status"));
    }
    // Sorted because the answers can arrive in any order.
    Collections.sort(statuses);
    assertEquals(Arrays.asList("busy", "offline", "online"), statuses);

    host().callNativeMethod("ChatController", "checkAgentStatus", "site-1", "bu-1", "no-such-group");
    waitFor(() -> !events("errorResponse").isEmpty());
    // An unknown group produces an errorResponse and no fourth agentStatus.
    assertEquals(3, events("agentStatus").size());
  }

  @Test
  public void startChatOpensTheChatWindowWhoseFirstLineEngagesAndAgentLinesArrive() throws Exception {
    NuanceMessagingActivity window = chatWithFirstLine("Hello");

    assertEquals(1, events("chatInitialised").size());
    // startChat hands the engagement parameters to the window as a serialized HashMap extra.
    HashMap<?, ?> params = (HashMap<?, ?>) window.getIntent().getSerializableExtra("engageParams");
    assertEquals("ag-1", params.get("agID"));
    ChatServer.Engagement engagement = server.engagements().get(0);
    assertEquals("Hello", engagement.messages.get(0).get("messageText"));
    // The threshold argument reaches the server unchanged as the string "0.5".
    assertEquals("0.5", engagement.request.get("queueThreshold"));

    // An agent is assigned before posting, so the line comes from the engaged agent.
    server.assignAgent(engagement.id, "agent-7", "Ann");
    server.postAgentLine(engagement.id, "agent-7", "Hi, I am Ann");
    waitFor(() -> shows(window.getWindow().getDecorView(), "Hi, I am Ann"));
  }

  @Test
  public void startChatWithNoThresholdEngagesAndLinesTypedBeforeTheAnswerReachTheServerOnce() throws Exception {
    initialize();
    host().callNativeMethod("ChatController", "startChat", "site-1", "bu-1", "ag-1", "br-1", "", "Support");
    // An empty threshold is reported as missing key qt, but the chat window still opens.
    assertEquals("Missing value for key qt", ((JavaOnlyMap) events("illegalArgumentException").get(0).second).getString("argument"));
    NuanceMessagingActivity window = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    // All three lines are sent before the server answers the engagement.
    for (String line : new String[] {"Hi", "Order 5521", "Thanks"}) {
      ((EditText) window.findViewById(R.id.customer_input_editText)).setText(line);
      window.findViewById(R.id.messaging_simpleButton).performClick();
    }
    // Waits until exactly three messages have arrived: the first with the engagement, the others
    // queued and sent after it.
    waitFor(() -> !server.engagements().isEmpty() && server.engagements().get(0).messages.size() == 3);

    ChatServer.Engagement engagement = server.engagements().get(0);
    // With no threshold, the engagement request carries no queueThreshold key.
    assertFalse(engagement.request.containsKey("queueThreshold"));
    assertEquals("Hi", engagement.request.get("InitialMessage"));
    List<String> queued = new ArrayList<>();
    // subList(1, 3) skips the first message and takes the two queued lines, sorted because they
    // can arrive in either order.
    for (Map<String, String> message : engagement.messages.subList(1, 3)) {
      queued.add(message.get("messageText"));
    }
    Collections.sort(queued);
    assertEquals(Arrays.asList("Order 5521", "Thanks"), queued);
  }

  @Test
  public void maximizeChatRestoresAChatInProgressWithItsWholeTranscript() throws Exception {
    initialize();
    host().callNativeMethod("ChatController", "maximizeChat", "site-1", "bu-1", "ag-1", "br-1", "0.5", "Support");
    // Before any chat exists, maximizeChat reports chatNotRecovered.
    assertEquals(1, events("chatNotRecovered").size());

    chatWithFirstLine("Hello");
    ChatServer.Engagement engagement = server.engagements().get(0);
    server.postAgentLine(engagement.id, "agent-7", "Hi, I am Ann");
    host().callNativeMethod("ChatController", "maximizeChat", "site-1", "bu-1", "ag-1", "br-1", "0.5", "Support");

    // With a chat in progress, maximizeChat reports chatRecovered and starts a new window titled
    // with the last argument.
    assertEquals(1, events("chatRecovered").size());
    NuanceMessagingActivity restored = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    assertEquals("Support", ((TextView) restored.findViewById(R.id.toolbar_title)).getText().toString());
    waitFor(() -> shows(restored.getWindow().getDecorView(), "Hi, I am Ann"));
    // The restored transcript shows both the agent's line and the customer's first line.
    assertTrue(shows(restored.getWindow().getDecorView(), "Hello"));
  }

  @Test
  public void minimizingAndClosingTheWindowReachJsAndClosingEndsTheEngagement() throws Exception {
    NuanceMessagingActivity window = chatWithFirstLine("Hello");

    shadowOf(window).clickMenuItem(R.id.action_minimize);
    // The minimize menu item reaches JS as onMinimized.
    assertEquals(1, events("onMinimized").size());

    host().callNativeMethod("ChatController", "maximizeChat", "site-1", "bu-1", "ag-1", "br-1", "0.5", "Support");
    NuanceMessagingActivity again = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    // The user closes once the window shows its transcript again.
    waitFor(() -> shows(again.getWindow().getDecorView(), "Hello"));
    shadowOf(again).clickMenuItem(R.id.action_close);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Lets the click's posted work run before the events are counted.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, events("onClosed").size());
    // The server sees the engagement closed asynchronously, so the test waits for it.
    waitFor(() -> server.engagements().get(0).closed);
  }

  @Test
  public void enableDebugLogSwitchesChatControllersLog() {
    initialize();
    host().callNativeMethod("ChatController", "enableDebugLog", false);
    // The count is compared with the count before the call, since initialize may already have
    // logged.
    int before = ShadowLog.getLogsForTag("ChatController").size();
    host().callNativeMethod("ChatController", "maximizeChat", "site-1", "bu-1", "ag-1", "br-1", "0.5", "Support");
    assertEquals(before, ShadowLog.getLogsForTag("ChatController").size());

    host().callNativeMethod("ChatController", "enableDebugLog", true);
    host().callNativeMethod("ChatController", "maximizeChat", "site-1", "bu-1", "ag-1", "br-1", "0.5", "Support");
    // With logging on, the same call adds at least one entry under the tag.
    assertFalse(ShadowLog.getLogsForTag("ChatController").size() == before);
  }
}
