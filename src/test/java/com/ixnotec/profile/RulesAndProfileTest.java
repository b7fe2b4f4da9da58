/*
 * Robolectric tests of the chat SDK's rules engine and visitor profile, run through NuanMessaging
 * against a local ChatServer. Before each test the server is started, the SDK host property is
 * pointed at it, the app is started and the SDK is initialized with the same client credentials.
 * After each test the two singletons are reset by reflection and shared SDK state is cleared. Rule
 * tests load rules with fetchRules, fire events with getRecommendation and read what reaches the
 * recommendation listener. Profile tests start a session and read fields, and their events are
 * queued until flushEvents posts them.
 */
package com.ixnotec.profile;

import static com.dratemex.AppStartTest.host;
import static com.dratemex.livechat.ChatControllerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.dratemex.AppStartTest;
import com.dratemex.MainActivity;
import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.BR.BREngine;
import com.ixnotec.chat.BR.BRPojo.AbstractCondition;
import com.ixnotec.chat.BR.evaluators.ConditionalEvaluator;
import com.ixnotec.chat.NuanMessaging;
import com.ixnotec.chat.Responses.ProfileResponse;
import com.ixnotec.chat.Responses.RecommendationResponse;
import com.ixnotec.chat.Responses.Response;

import chatserver.ChatServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The chat SDK's business rules and visitor profile, as a caller of NuanMessaging uses them,
 * against the replacement tag server.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesAndProfileTest {

  private ChatServer server;
  /** The rules parser holds its listener weakly. */
  private OnSuccessListener<Response> onRulesLoaded;
  /**
   * Kept as a field for the same reason as onRulesLoaded, so it stays reachable while the test
   * waits.
   */
  private OnErrorListener onRulesFailed;

  /**
   * Each test gets a new server and app. The host property has to be set before the app starts,
   * because the SDK reads it then.
   */
  @Before
  public void startServerAndApp() throws Exception {
    server = new ChatServer(0);
    server.addClient("client-1", "secret-1");
    System.setProperty("ixnotec.chat.host", server.url());
    AppStartTest.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    host().callNativeMethod("ChatController", "initializeNuanceSDK", "dc-1", "client-1", "secret-1", "tags-1");
  }

  /** The rules engine and the profile are process-wide singletons: the next test starts without them. */
  @After
  public void clearSdkAndStopServer() throws Exception {
    // Sets the static nInstance field of each class to null so the next getInstance call builds a
    // new one. A rename of that field makes getDeclaredField throw here, in teardown.
    for (Class<?> singleton : new Class<?>[] {BREngine.class, ProfileManager.class}) {
      Field instance = singleton.getDeclaredField("nInstance");
      instance.setAccessible(true);
      instance.set(null, null);
    }
    NuanMessaging.getInstance().setCustomerID(null);
    NuanMessaging.getInstance().getRequestQueue().cancelAll(request -> true);
    NuanMessaging.getInstance().setChatProgressState(false);
    System.clearProperty("ixnotec.chat.host");
    server.stop();
  }

  /**
   * Event data carrying the two keys that rule 7 compares: "page" as a string and "total" as an
   * integer.
   */
  private static HashMap<String, Object> data(String page, int total) {
    HashMap<String, Object> data = new HashMap<>();
    data.put("page", page);
    data.put("total", total);
    return data;
  }

  /**
   * Rule 7 matches only when cartViewed arrives with page equal to "checkout" and total greater
   * than 100. Its action fills datum "text" from the string constant greeting.
   */
  @Test
  public void theMatchingRulesActionReachesTheListenerAndNoMatchGivesNone() throws Exception {
    server.setRules("site-1", "{\"business\":{\"constants\":{\"string\":{\"name\":\"greeting\",\"content\":\"Need a hand?\"}},"
        + "\"rules\":{\"business-rule\":[{\"id\":\"7\",\"active\":true,\"condition\":{"
        + "\"when\":{\"event\":{\"custom-event\":\"cartViewed\"}},"
        + "\"and\":{\"string-compare\":{\"test\":\"equals\",\"event-data\":\"page\",\"string\":\"checkout\"},"
        + "\"number-compare\":{\"test\":\"greater-than\",\"as-number\":{\"event-data\":\"total\"},\"number\":\"100\"}}},"
        + "\"actions\":{\"provide-recommendation\":{\"recommendedActionName\":\"offerChat\","
        + "\"data\":{\"datum\":{\"name\":\"text\",\"c\":{\"name\":\"greeting\"}}}}}}]}}}");
    NuanMessaging chat = NuanMessaging.getInstance();
    chat.setSiteID("site-1");
    List<RecommendationResponse> given = new ArrayList<>();
    chat.setRecommendationListener(given::add);
    boolean[] loaded = {false};
    onRulesLoaded = response -> loaded[0] = true;
    // No error listener is given, so a failed load shows up only as a timeout in waitFor.
    chat.getTargetingEngine().fetchRules(onRulesLoaded, null);
    waitFor(() -> loaded[0]);

    // 40 is not greater than 100, so the number compare fails.
    chat.getRecommendation("cartViewed", data("checkout", 40));
    // The total is big enough, but the event name does not match the rule's custom event.
    chat.getRecommendation("pageViewed", data("checkout", 400));
    // Rules run one event after another: once this runs, both events have been evaluated.
    boolean[] evaluated = {false};
    AsyncTask.SERIAL_EXECUTOR.execute(() -> evaluated[0] = true);
    waitFor(() -> evaluated[0]);
    // Runs any results that evaluation posted to the main thread, so an empty list here really
    // means that neither event matched.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(given.isEmpty());

    // The same event with total 400 passes both compares and yields the greeting.
    chat.getRecommendation("cartViewed", data("checkout", 400));
    waitFor(() -> !given.isEmpty());
    assertEquals("Need a hand?", given.get(0).getDatum().get("text"));
  }

  /**
   * The first rule set uses event-type onPageView, which the engine reports through the error
   * listener with status 500. A second set then exercises a scalar "yes" condition, an extra
   * "note" key beside datum, and a date compare against a duration constant.
   */
  @Test
  public void scalarConditionsExtraDataKeysAndDurationConstantsAreReadAndAnUnknownEventIsAnError() throws Exception {
    server.setRules("site-1", "{\"business\":{\"rules\":{\"business-rule\":{\"id\":\"3\",\"active\":true,\"condition\":{"
        + "\"when\":{\"event\":{\"event-type\":\"onPageView\"}}}}}}}");
    NuanMessaging chat = NuanMessaging.getInstance();
    chat.setSiteID("site-1");
    int[] failed = {0};
    onRulesFailed = error -> failed[0] = error.getStatusCode();
    // onRulesLoaded is still null in this test instance, so only the error listener is given.
    chat.getTargetingEngine().fetchRules(onRulesLoaded, onRulesFailed);
    waitFor(() -> failed[0] == 500);

    // The engine singleton still holds the failed load. Clearing it makes the next fetchRules read
    // the second rule set.
    Field instance = BREngine.class.getDeclaredField("nInstance");
    instance.setAccessible(true);
    instance.set(null, null);
    // P1D is an ISO 8601 duration of one day. Rule 9 compares the event's "placed" time against
    // now with that window.
    server.setRules("site-1", "{\"business\":{\"constants\":{\"duration\":{\"name\":\"window\",\"content\":\"P1D\"}},"
        + "\"rules\":{\"business-rule\":[{\"id\":\"8\",\"active\":true,\"condition\":{"
        + "\"when\":{\"event\":{\"custom-event\":\"helpAsked\"}},\"yes\":true},"
        + "\"actions\":{\"provide-recommendation\":{\"recommendedActionName\":\"offerChat\","
        + "\"data\":{\"datum\":{\"name\":\"text\",\"string\":\"Chat with us\"},\"note\":\"shown once\"}}}},"
        + "{\"id\":\"9\",\"active\":true,\"condition\":{\"when\":{\"event\":{\"custom-event\":\"orderPlaced\"}},"
        + "\"date-compare\":{\"op\":\"before\",\"as-date\":{\"event-data\":\"placed\"},\"now\":{\"duration-constant-ref\":{\"name\":\"window\"}}}},"
        + "\"actions\":{\"provide-recommendation\":{\"recommendedActionName\":\"offerTracking\"}}}]}}}");
    List<RecommendationResponse> given = new ArrayList<>();
    chat.setRecommendationListener(given::add);
    boolean[] loaded = {false};
    onRulesLoaded = response -> loaded[0] = true;
    chat.getTargetingEngine().fetchRules(onRulesLoaded, null);
    waitFor(() -> loaded[0]);

    chat.getRecommendation("helpAsked", new HashMap<>());
    waitFor(() -> given.size() == 1);
    assertEquals("Chat with us", given.get(0).getDatum().get("text"));
    HashMap<String, Object> order = new HashMap<>();
    // Epoch milliseconds for now. Rule 9 reads this as a date.
    order.put("placed", System.currentTimeMillis());
    chat.getRecommendation("orderPlaced", order);
    waitFor(() -> given.size() == 2);
    assertEquals("offerTracking", given.get(1).getName());

    // Evaluates a boolean-constant condition directly, with no event data, outside the engine.
    AbstractCondition constant = new AbstractCondition();
    constant.setType("boolean-constant");
    constant.setValue("true");
    assertTrue(new ConditionalEvaluator().evaluate(constant, "boolean-constant", null));
  }

  /**
   * As waitFor, with a collection between each background task and the delivery of its result:
   * the tasks started on the main thread wait behind a gate until it has run.
   */
  private static void waitCollecting(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.call()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      CountDownLatch gate = new CountDownLatch(1);
      CountDownLatch tasksDone = new CountDownLatch(1);
      AsyncTask.SERIAL_EXECUTOR.execute(() -> await(gate));
      shadowOf(Looper.getMainLooper()).idle();
      gate.countDown();
      AsyncTask.SERIAL_EXECUTOR.execute(tasksDone::countDown);
      assertTrue(await(tasksDone));
      System.gc();
      Thread.sleep(10);
    }
  }

  /**
   * Returns false on timeout or interrupt. The callers that assert on it then fail, while the gate
   * task ignores it.
   */
  private static boolean await(CountDownLatch latch) {
    try {
      return latch.await(10, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      return false;
    }
  }

  /**
   * Rule 8 matches any cartViewed event, and its two datums read profile fields. The first
   * recommendation must show the stored profile and the second the attributes set in between.
   */
  @Test
  public void aSessionSurvivesACollectionAndEachMatchNamesItsActionAndReadsTheProfileAfresh() throws Exception {
    server.setRules("site-1", "{\"business\":{\"rules\":{\"business-rule\":{\"id\":\"8\",\"active\":true,\"condition\":{"
        + "\"when\":{\"event\":{\"custom-event\":\"cartViewed\"}}},"
        + "\"actions\":{\"provide-recommendation\":{\"recommendedActionName\":\"offerUpgrade\",\"data\":{\"datum\":["
        + "{\"name\":\"tier\",\"visitor-profile-field\":\"genInfo.visitorAttributes.tier\"},"
        + "{\"name\":\"color\",\"visitor-profile-field\":\"genInfo.visitorAttributes.color\"}]}}}}}}}");
    // The profile is stored under the same email key that setUniqueCustomerId sets below, so that
    // startSession can find it.
    server.putProfile("site-1", "p-2", "{\"_id\":\"p-2\",\"siteID\":\"site-1\",\"keyObject\":[\"email:bo@example.com\"],"
        + "\"genInfo\":{\"visitorAttributes\":{\"tier\":[\"platinum\"]}},\"visitsContainer\":{\"visits\":[{\"startDate\":1000}]}}",
        "email:bo@example.com");
    ProfileManager profile = NuanMessaging.getInstance().getProfileManager();
    profile.setUniqueCustomerId("email", "bo@example.com");
    boolean[] rulesReady = {false};
    profile.setWhenBRReadylistener(response -> rulesReady[0] = true);
    List<ProfileResponse> started = new ArrayList<>();
    profile.startSession("site-1", "app-1", ProfileManager.Interval.THIRTY_SECONDS, started::add,
        error -> fail("profile error " + error.getStatusCode()));
    // Uses the collecting wait, so both the rules-ready listener and the session listener must
    // survive a collection to be called.
    waitCollecting(() -> rulesReady[0] && !started.isEmpty());
    assertNotNull(profile.getSessionId());

    List<RecommendationResponse> given = new ArrayList<>();
    NuanMessaging.getInstance().setRecommendationListener(given::add);
    NuanMessaging.getInstance().getRecommendation("cartViewed", data("cart", 1));
    waitFor(() -> given.size() == 1);
    // The builder is chained: each addName starts another attribute, so this sets both tier and
    // color.
    profile.sendCustomEvent(DCEvent.builder().addName("tier").addValue("diamond").addType(DCEvent.Type.VISITOR_ATTRIBUTE)
        .addAction(DCEvent.Action.SET).addName("color").addValue("red").addType(DCEvent.Type.VISITOR_ATTRIBUTE)
        .addAction(DCEvent.Action.SET));
    NuanMessaging.getInstance().getRecommendation("cartViewed", data("cart", 1));
    waitFor(() -> given.size() == 2);
    assertEquals("offerUpgrade", given.get(1).getName());
    // The first result keeps the values read at its own match: platinum, and no color yet.
    assertEquals("platinum", given.get(0).getDatum().get("tier"));
    assertNull(given.get(0).getDatum().get("color"));
    assertEquals("diamond", given.get(1).getDatum().get("tier"));
    assertEquals("red", given.get(1).getDatum().get("color"));
  }

  /**
   * Reads derived profile fields after startSession, then checks that events change the local
   * profile at once but reach the server only on flushEvents.
   */
  @Test
  public void startSessionGetsTheProfileAndItsEventsAreQueuedThenPosted() throws Exception {
    server.putProfile("site-1", "p-1", "{\"_id\":\"p-1\",\"siteID\":\"site-1\",\"keyObject\":[\"email:ann@example.com\"],"
        + "\"genInfo\":{\"firstVisitDate\":1000,\"visitorAttributes\":{\"tier\":[\"gold\"]}},"
        + "\"visitsContainer\":{\"visits\":[{\"startDate\":1000,\"OS\":\"Android_14\"}]},"
        + "\"engagementsContainer\":{\"engagements\":[{\"abandoned\":false,\"escalated\":true}]}}", "email:ann@example.com");
    ProfileManager profile = NuanMessaging.getInstance().getProfileManager();
    profile.setUniqueCustomerId("email", "ann@example.com");
    // Before the session the profile has no visit, so no current one.
    assertNull(profile.getProfileField("visitsContainer.current.OS"));
    List<ProfileResponse> started = new ArrayList<>();
    profile.startSession("site-1", "app-1", ProfileManager.Interval.THIRTY_SECONDS, started::add,
        error -> fail("profile error " + error.getStatusCode()));
    waitFor(() -> !started.isEmpty());
    assertEquals("gold", profile.getProfileField("genInfo.visitorAttributes.tier"));
    // The stored profile lists one visit, so the count of 2 includes the visit that this session
    // began.
    assertEquals(2, profile.getProfileField("visitcount"));
    // "last" reads the final entry of the engagements list, here its only one.
    assertEquals(true, profile.getProfileField("engagementsContainer.last.escalated"));
    assertEquals(false, profile.getProfileField("engagementsContainer.last.abandoned"));

    String session = profile.getSessionId();
    profile.sendCustomEvent(DCEvent.builder().addName("color").addValue("red")
        .addType(DCEvent.Type.VISITOR_ATTRIBUTE).addAction(DCEvent.Action.SET));
    profile.sendConversionEvent(ConversionEvent.builder().addProductName("shoe").addCount(2).addValue(40.0).addOrderId("o-1"));
    profile.sendExposedEvent(ExposedEvent.builder().addBusinessRuleID("7"));
    // After idling, the server still has nothing for the session, yet the local fields below
    // already reflect the custom and conversion events.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, server.dataCollection(session).size());
    assertEquals("red", profile.getProfileField("genInfo.visitorAttributes.color"));
    assertEquals("o-1", profile.getProfileField("conversionsContainer.last.orderID"));

    profile.flushEvents();
    // One posted entry for each of the three events.
    waitFor(() -> server.dataCollection(session).size() == 3);
    String posted = String.join("\n", server.dataCollection(session));
    // The server's field names differ from the builder's: the product name is sent as "product"
    // and the order id as "clientOrderNumber". On failure, the whole posted text is the message.
    for (String sent : new String[] {"customEvent {", "\"name\":\"color\"", "\"value\":\"red\"", "conversion {",
        "\"product\":\"shoe\"", "\"clientOrderNumber\":\"o-1\"", "exposed {", "\"businessRuleID\":\"7\""}) {
      assertTrue(posted, posted.contains(sent));
    }
  }
}
