package com.dratemex.livechat;

import static com.dratemex.AppStartTest.events;
import static com.dratemex.AppStartTest.host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dratemex.AppStartTest;
import com.dratemex.MainActivity;
import com.facebook.react.bridge.JavaOnlyMap;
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

import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * ChatController as JS calls it, with the chat SDK talking to the replacement chat server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatControllerTest {

  private ChatServer server;

  @Before
  public void startServerAndApp() throws Exception {
    server = new ChatServer(0);
    server.addClient("client-1", "secret-1");
    server.setAgentGroup("site-1", "bu-1", "ag-1", "available");
    System.setProperty("ixnotec.chat.host", server.url());
    AppStartTest.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
  }

  @After
  public void stopServer() {
    System.clearProperty("ixnotec.chat.host");
    server.stop();
  }

  static void waitFor(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.call()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  private void initialize() {
    host().callNativeMethod("ChatController", "initializeNuanceSDK", "dc-1", "client-1", "secret-1", "tags-1");
  }

  @Test
  public void startChatOpensTheChatWindowAndTheFirstLineEngages() throws Exception {
    initialize();
    host().callNativeMethod("ChatController", "startChat", "site-1", "bu-1", "ag-1", "br-1", "0.5", "Support");

    assertEquals(1, events("chatInitialised").size());
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(NuanceMessagingActivity.class.getName(), started.getComponent().getClassName());
    HashMap<?, ?> params = (HashMap<?, ?>) started.getSerializableExtra("engageParams");
    assertEquals("ag-1", params.get("agID"));

    final NuanceMessagingActivity window = Robolectric.buildActivity(NuanceMessagingActivity.class, started).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    ((EditText) window.findViewById(R.id.customer_input_editText)).setText("Hello");
    window.findViewById(R.id.messaging_simpleButton).performClick();
    waitFor(() -> server.engagements().size() == 1);
    ChatServer.Engagement engagement = server.engagements().get(0);
    assertEquals("Hello", engagement.messages.get(0).get("messageText"));
    assertEquals("0.5", engagement.request.get("queueThreshold"));

    server.assignAgent(engagement.id, "agent-7", "Ann");
    server.postAgentLine(engagement.id, "agent-7", "Hi, I am Ann");
    waitFor(() -> shows(window.getWindow().getDecorView(), "Hi, I am Ann"));
  }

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
}
