/*
 * Robolectric tests that drive the guided pre-chat form against a local ChatServer. Each test sets
 * up the server with a client, agent group states and an automaton, and launch() then starts the
 * app against it and asks the SDK to open branded messaging with a guideID. The test builds the
 * NuanceMessagingActivity itself from the returned intent and works the form through the views
 * under R.id.guidecontainer, found with find() and shown(). Network work runs off the main thread,
 * so every check goes through waitFor(), which keeps pumping the main looper. stop() runs after
 * each test and needs server to have been assigned by that test.
 */
package com.ixnotec.guide;

import static com.dratemex.AppStartTest.host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dratemex.AppStartTest;
import com.dratemex.MainActivity;
import com.ixnotec.chat.GetMessageAPI;
import com.ixnotec.chat.NuanMessaging;
import com.ixnotec.chat.R;
import com.ixnotec.chat.components.NuanceMessagingActivity;

import chatserver.ChatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The guided pre-chat: a chat launched with a guideID shows the tag server's automaton first, and
 * its last transition engages the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class GuidedChatTest {
    /**
     * Two nodes. In "details", checking the box fires "agreed", whose guard on item 0 both enables
     * the radio group and shows the alert. Submit engages group ag-1, and checkAgent sends the
     * busy, offline and not-hop outcomes to the "busy" node. There, clicking the only list item
     * fires "wait", which engages ag-2 instead. The name input is required and carries the error
     * text the first test expects.
     */
    private static final String AUTOMATON = "{\"automaton.id\": \"guide-1\", \"automaton.name\": \"Pre-chat\","
            + "\"automaton.type\": \"form\", \"initialState\": \"details\", \"nodes\": ["
            + "{\"node.name\": \"details\", \"form-controls\": {"
            + " \"1\": {\"heading\": {\"text\": \"Your details\"}},"
            + " \"2\": {\"label\": \"Name\", \"input\": {\"id\": \"name\","
            + "   \"validation\": {\"required\": {\"value\": true, \"error\": \"Name is required\"}}}},"
            + " \"3\": {\"checkbox\": {\"id\": \"agree\", \"options\": [\"Call me back\"],"
            + "   \"event\": {\"name\": \"agreed\", \"when\": \"onItemChecked\"}}},"
            + " \"4\": {\"radio\": {\"id\": \"when\", \"options\": [\"Today\", \"Tomorrow\"],"
            + "   \"enabled\": {\"trigger\": \"agreed\", \"guard\": \"#details.agree.item.0 == true\"}}},"
            + " \"5\": {\"alert\": {\"text\": \"We call within a day\","
            + "   \"visible\": {\"trigger\": \"agreed\", \"guard\": \"#details.agree.item.0 == true\"}}},"
            + " \"6\": {\"label\": \"Topic\", \"select\": {\"id\": \"topic\", \"items\": [\"Bills\", \"Cards\"]}},"
            + " \"7\": {\"button\": {\"type\": \"submit\", \"text\": \"Send\", \"event\": {\"name\": \"submit\", \"when\": \"onClick\"}}}}},"
            + "{\"node.name\": \"busy\", \"form-controls\": {"
            + " \"1\": {\"subtitle\": {\"text\": \"All agents are busy\"}},"
            + " \"2\": {\"list\": {\"id\": \"choice\", \"items\": [\"Wait for another team\"],"
            + "   \"event\": {\"name\": \"wait\", \"when\": \"onItemClicked\"}}}}}],"
            + "\"transitions\": ["
            + "{\"trigger\": \"submit\", \"from\": \"details\", \"to\": {\"guard\": {\"condition\": \"true\","
            + "  \"onTrue\": {\"engage\": {\"type\": \"chat\", \"data\": {\"agID\": \"ag-1\", \"buID\": \"bu-1\"},"
            + "   \"checkAgent\": {\"buzy\": \"busy\", \"offline\": \"busy\", \"isNotHop\": \"busy\"}}}}}},"
            + "{\"trigger\": \"wait\", \"from\": \"busy\", \"to\": {\"guard\": {\"condition\": \"true\","
            + "  \"onTrue\": {\"engage\": {\"type\": \"chat\", \"data\": {\"agID\": \"ag-2\"}}}}}}]}";

    /**
     * The submit transition passes the typed name through datapass, read when the transition
     * fires. "retry" has a plain node name as its target, so it returns to "details" with no
     * guard. The select declares a placeholder, which the third test expects to render as a single
     * Spinner.
     */
    private static final String RETRY = "{\"automaton.id\": \"guide-2\", \"initialState\": \"details\", \"nodes\": ["
            + "{\"node.name\": \"details\", \"form-controls\": {"
            + " \"1\": {\"label\": \"Name\", \"input\": {\"id\": \"name\"}},"
            + " \"2\": {\"label\": \"Topic\", \"select\": {\"id\": \"topic\", \"placeholder\": \"Choose a topic\", \"items\": [\"Bills\", \"Cards\"]}},"
            + " \"3\": {\"button\": {\"type\": \"submit\", \"text\": \"Send\", \"event\": {\"name\": \"submit\", \"when\": \"onClick\"}}}}},"
            + "{\"node.name\": \"busy\", \"form-controls\": {"
            + " \"1\": {\"subtitle\": {\"text\": \"All agents are busy\"}},"
            + " \"2\": {\"button\": {\"type\": \"submit\", \"text\": \"Try again\", \"event\": {\"name\": \"retry\", \"when\": \"onClick\"}}}}}],"
            + "\"transitions\": ["
            + "{\"trigger\": \"submit\", \"from\": \"details\", \"to\": {\"guard\": {\"condition\": \"true\","
            + "  \"onTrue\": {\"engage\": {\"type\": \"chat\", \"data\": {\"agID\": \"ag-1\", \"buID\": \"bu-1\"},"
            + "   \"datapass\": {\"name\": \"#details.name.text\"},"
            + "   \"checkAgent\": {\"buzy\": \"busy\", \"offline\": \"busy\", \"isNotHop\": \"busy\"}}}}}},"
            + "{\"trigger\": \"retry\", \"from\": \"busy\", \"to\": \"details\"}]}";

    private ChatServer server;

    /**
     * Stops polling and pending requests before the server goes down, so nothing reaches a closed
     * port. It also clears the host property so the next test can point the SDK at its own server.
     */
    @After
    public void stop() {
        GetMessageAPI.getInstance().cancelGetMessages();
        GetMessageAPI.getInstance().clear();
        NuanMessaging.getInstance().getRequestQueue().cancelAll(request -> true);
        NuanMessaging.getInstance().setChatProgressState(false);
        System.clearProperty("ixnotec.chat.host");
        server.stop();
    }

    /**
     * Checks the condition before each pump, so one that is already true returns at once.
     * Otherwise each round idles the main looper so callbacks posted from background threads can
     * run, then sleeps 10 ms so those threads can progress. Once 30 s have passed, the assertion
     * fails the test with "timed out".
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Pre-order and depth-first: the root comes first, then each child subtree in index order, so
     * get(0) is the first match in layout order. Hidden views are included, since visibility is
     * not checked.
     */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /**
     * Returns the first exact text match for which isShown() holds, meaning it and all its
     * ancestors are visible. It returns null if there is none. Buttons are TextViews, so this is
     * also how the tests find buttons to click.
     */
    private static TextView shown(View root, String text) {
        for (TextView view : find(root, TextView.class)) {
            if (view.getText().toString().equals(text) && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /** Starts the app against the server and opens the chat window with that guide. */
    private Intent launch(String guideID) throws Exception {
        System.setProperty("ixnotec.chat.host", server.url());
        Activity app = AppStartTest.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        host().callNativeMethod("ChatController", "initializeNuanceSDK", "dc-1", "client-1", "secret-1", "tags-1");
        HashMap<String, String> engageParams = new HashMap<>();
        engageParams.put("siteID", "site-1");
        engageParams.put("buID", "bu-1");
        engageParams.put("agID", "ag-1");
        engageParams.put("brID", "br-1");
        engageParams.put("guideID", guideID);
        NuanMessaging.getInstance().launchBrandedMessaging(app, engageParams, null, null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Covers one full path through AUTOMATON: the form renders, the rules fire, required
     * validation blocks submit, the busy check reroutes, and the list choice engages the other
     * group.
     */
    @Test
    public void guideValidatesFollowsItsRulesRoutesABusyGroupAndEngagesTheChat() throws Exception {
        server = new ChatServer(0);
        server.addClient("client-1", "secret-1");
        // ag-1 is busy so the first submit is routed to the busy node, while ag-2 is online for
        // the engagement chosen from there.
        server.setAgentGroup("site-1", "bu-1", "ag-1", "busy");
        server.setAgentGroup("site-1", "bu-1", "ag-2", "online");
        server.setAutomaton("guide-1", AUTOMATON);
        Intent started = launch("guide-1");
        final NuanceMessagingActivity window = Robolectric.buildActivity(NuanceMessagingActivity.class, started).setup().get();
        final View guide = window.findViewById(R.id.guidecontainer);
        waitFor(() -> shown(guide, "Your details") != null);
        assertTrue(window.getMessagingGuideFragment().isVisible());
        // The first guide event the server records has to be the start of the guide.
        assertTrue(server.guideEvents().get(0).contains("\"evt\":\"started\""));

        // Rules: the alert shows and the radio group is enabled once the box is checked.
        assertEquals(null, shown(guide, "We call within a day"));
        // Before the checkbox is clicked, the "agreed" guard has not fired, so the radio group is
        // still disabled.
        assertFalse(find(guide, RadioButton.class).get(0).isEnabled());
        find(guide, CheckBox.class).get(0).performClick();
        assertTrue(shown(guide, "We call within a day") != null);
        assertTrue(find(guide, RadioButton.class).get(0).isEnabled());
        // Picks index 1, "Cards", to show that a select answer does not get in the way of submit.
        find(guide, Spinner.class).get(0).setSelection(1);

        // The mistake: an empty required name blocks the transition and shows its error.
        shown(guide, "Send").performClick();
        assertEquals("Name is required", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(guide, "Your details") != null);

        // The agent check finds the group busy and routes to the busy node.
        find(guide, EditText.class).get(0).setText("Ann");
        shown(guide, "Send").performClick();
        waitFor(() -> shown(guide, "All agents are busy") != null);

        // The list's choice engages the chat with the other group.
        ListView list = find(guide, ListView.class).get(0);
        // Fires onItemClicked for item 0, which raises "wait" and so the transition that engages
        // ag-2.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Lets the engage transition finish on the main thread before the message is typed into
        // the chat input.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) window.findViewById(R.id.customer_input_editText)).setText("Hello");
        window.findViewById(R.id.messaging_simpleButton).performClick();
        waitFor(() -> !server.engagements().isEmpty());
        // ag-2 rather than ag-1 shows that the engagement came from the busy node's transition.
        assertEquals("ag-2", server.engagements().get(0).request.get("agentGroupID"));
        waitFor(() -> server.guideEvents().toString().contains("\"evt\":\"ended\""));
    }

    /**
     * Simulates process death by saving the window's state, stopping it and building a new window
     * from the same intent and bundle. The guide must show again.
     */
    @Test
    public void aGuideWhoseProcessEndedIsShownAgainWhenItsWindowIsRestored() throws Exception {
        server = new ChatServer(0);
        server.addClient("client-1", "secret-1");
        // ag-1 is online here, but the test never submits, so the form stays at "details".
        server.setAgentGroup("site-1", "bu-1", "ag-1", "online");
        server.setAutomaton("guide-1", AUTOMATON);
        Intent started = launch("guide-1");
        ActivityController<NuanceMessagingActivity> first = Robolectric.buildActivity(NuanceMessagingActivity.class, started).setup();
        try {
            waitFor(() -> shown(first.get().findViewById(R.id.guidecontainer), "Your details") != null);

            // The system stops the window, keeps its state and ends the process; a new one restores it.
            Bundle state = new Bundle();
            // Same order as the system: pause, save instance state, stop.
            first.pause().saveInstanceState(state).stop();
            ActivityController<NuanceMessagingActivity> restored = Robolectric.buildActivity(NuanceMessagingActivity.class, started).setup(state);
            final View guide = restored.get().findViewById(R.id.guidecontainer);
            waitFor(() -> shown(guide, "Your details") != null);
            assertTrue(restored.get().getMessagingGuideFragment().isVisible());
            restored.pause().stop().destroy();
        } finally {
            // Runs even when an assertion fails, so the first window is always torn down.
            first.destroy();
        }
    }

    /**
     * A busy first attempt leads to "Try again" and a second submit with a new name. The datapass
     * must carry the second answer.
     */
    @Test
    public void aSelectWithAPlaceholderShowsAndARetriedEngagementPassesTheNewAnswer() throws Exception {
        server = new ChatServer(0);
        server.addClient("client-1", "secret-1");
        server.setAgentGroup("site-1", "bu-1", "ag-1", "busy");
        server.setAutomaton("guide-2", RETRY);
        Intent started = launch("guide-2");
        final NuanceMessagingActivity window = Robolectric.buildActivity(NuanceMessagingActivity.class, started).setup().get();
        final View guide = window.findViewById(R.id.guidecontainer);
        waitFor(() -> shown(guide, "Send") != null);
        // The select's placeholder must not add a second Spinner.
        assertEquals(1, find(guide, Spinner.class).size());

        // Busy at first: the user tries again with another name once the group is online.
        find(guide, EditText.class).get(0).setText("Ann");
        shown(guide, "Send").performClick();
        waitFor(() -> shown(guide, "All agents are busy") != null);
        // The group comes online between attempts so that the second agent check passes and
        // engages.
        server.setAgentGroup("site-1", "bu-1", "ag-1", "online");
        shown(guide, "Try again").performClick();
        waitFor(() -> shown(guide, "Send") != null);
        find(guide, EditText.class).get(0).setText("Bob");
        shown(guide, "Send").performClick();
        // Once the engagement is made, the guide fragment is either removed or hidden. Both count.
        waitFor(() -> window.getMessagingGuideFragment() == null || !window.getMessagingGuideFragment().isVisible());
        ((EditText) window.findViewById(R.id.customer_input_editText)).setText("Hello");
        window.findViewById(R.id.messaging_simpleButton).performClick();
        waitFor(() -> !server.engagements().isEmpty());
        final ChatServer.Engagement engagement = server.engagements().get(0);
        // Datapass arrives only after an agent is assigned, hence the assignment before the wait.
        server.assignAgent(engagement.id, "agent-1", "Alex");
        waitFor(() -> engagement.dataPass.containsKey("name"));
        // "Bob", not "Ann", shows that the datapass was read at the second submit and not kept
        // from the first.
        assertEquals("Bob", engagement.dataPass.get("name"));
    }
}
