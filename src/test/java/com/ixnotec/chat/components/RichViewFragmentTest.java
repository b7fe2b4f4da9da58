/*
 * Drives RichViewFragment end to end. Each test writes a widget automaton, a JSON flow of nodes
 * that hold form controls plus transitions fired by named events, then shows it in a bare
 * FragmentActivity, works the rendered views as a user would, and checks what is shown and what
 * the Host receives over GlobalBus. startApp runs before every test: it starts a local ChatServer,
 * publishes its URL as a system property, starts the app and initialises the SDK, builds the
 * activity and registers the Host, and stop undoes these steps. The main looper runs queued work
 * only when a test idles it, so show, closed and the polling loops all drain it.
 */
package com.ixnotec.chat.components;

import static com.dratemex.AppStartTest.host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dratemex.AppStartTest;
import com.dratemex.MainActivity;
import com.ixnotec.chat.GetMessageAPI;
import com.ixnotec.chat.NuanMessaging;
import com.ixnotec.chat.R;
import com.ixnotec.guide.GuideManager;
import com.ixnotec.richengine.event.CustomActionEvent;
import com.ixnotec.richengine.event.EngageChatEvent;
import com.ixnotec.richengine.event.GlobalBus;
import com.ixnotec.richengine.render.CoverImageActivity;
import com.ixnotec.richengine.render.GuideMapActivity;
import com.ixnotec.richengine.render.widgets.GuideCoverImage;
import com.ixnotec.richengine.render.widgets.GuideMapView;
import com.ixnotec.richengine.render.widgets.GuideSpinnerView;
import com.ixnotec.richengine.store.nodestore.controls.GMapProps;
import com.ixnotec.richengine.store.transitionstore.Guard;

import com.google.android.gms.dynamic.DeferredLifecycleHelper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import chatserver.ChatServer;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * A rich widget payload shown by RichViewFragment in an activity, as the chat SDK offers it.
 */
@RunWith(RobolectricTestRunner.class)
public class RichViewFragmentTest {
    /**
     * ORDER starts on "form", and only "submit" has a transition, to "thanks"; the required
     * validator on "name", with its errorText, is what holds that transition back while the field
     * is empty.
     */
    private static final String ORDER = automaton("form",
            "{\"node.name\": \"form\", \"form-controls\": {"
            + "\"1\": {\"heading\": {\"id\": \"title\", \"text\": \"Your order\"}},"
            + "\"2\": {\"card\": {\"id\": \"offer\", \"cardTitle\": \"Gold card\", \"buttonProperties\": [{\"text\": \"Take it\"}]}},"
            + "\"3\": {\"input\": {\"id\": \"name\", \"label\": \"Name\","
            + "  \"validator\": {\"required\": {\"required\": true, \"errorText\": \"Name is required\"}}}},"
            + "\"4\": {\"quickReplyButton\": {\"id\": \"reply\", \"buttonTexts\": [\"Yes\", \"No\"], \"event\": {\"name\": \"replied\"}}},"
            + "\"5\": {\"button\": [{\"id\": \"send\", \"text\": \"Send\", \"event\": {\"name\": \"submit\"}},"
            + "  {\"id\": \"back\", \"text\": \"Back\", \"event\": {\"name\": \"back\"}}]}}},"
            + "{\"node.name\": \"thanks\", \"form-controls\": {\"1\": {\"paragraph\": {\"id\": \"done\", \"text\": \"Thanks\"}}}}",
            "{\"trigger\": \"submit\", \"from\": \"form\", \"to\": \"thanks\"}");

    /**
     * RULES has one node and no transitions, since the empty string yields an empty array; "hello"
     * shows and "go" enables when nameChanged fires with a non-empty name, and "end" carries
     * actionType "end", which the test shows closing the fragment.
     */
    private static final String RULES = automaton("n1",
            "{\"node.name\": \"n1\", \"form-controls\": {"
            + "\"1\": {\"input\": {\"id\": \"name\", \"label\": \"Name\", \"event\": {\"name\": \"nameChanged\"}}},"
            + "\"2\": {\"paragraph\": {\"id\": \"hello\", \"text\": \"Hello\","
            + "  \"visible\": {\"trigger\": \"nameChanged\", \"guard\": \"isEmpty(#n1.name.text) == false\"}}},"
            + "\"3\": {\"button\": [{\"id\": \"go\", \"text\": \"Go\", \"event\": {\"name\": \"go\"},"
            + "  \"enabled\": {\"trigger\": \"nameChanged\", \"guard\": \"isEmpty(#n1.name.text) == false\"}},"
            + "  {\"id\": \"end\", \"text\": \"End\", \"actionType\": \"end\"}]}}}",
            "");

    /**
     * On submit, WIDGETS maps each control's value into a custom action: strings starting with #
     * name a node, a control and a property, and the other entries are literals. The "shop" map
     * has only an address, and "from" starts at 06/10/2099.
     */
    private static final String WIDGETS = automaton("n1",
            "{\"node.name\": \"n1\", \"form-controls\": {"
            + "\"1\": {\"rating\": {\"id\": \"stars\", \"values\": [\"bad\", \"poor\", \"ok\", \"good\", \"great\"]}},"
            + "\"2\": {\"select\": {\"id\": \"topic\", \"items\": [\"Bills\", \"Cards\"]}},"
            + "\"3\": {\"switch\": {\"id\": \"agree\"}},"
            + "\"4\": {\"slider\": {\"id\": \"amount\", \"maxValue\": 100, \"step\": 10, \"showSliderValue\": true}},"
            + "\"5\": {\"timePicker\": {\"id\": \"slot\", \"startHour\": 9, \"endHour\": 10, \"step\": 30}},"
            + "\"6\": {\"calendar\": {\"id\": \"day\"}},"
            + "\"7\": {\"coverImage\": {\"id\": \"cover\", \"url\": \"android.resource://com.dratemex/drawable/ic_image_placeholder\"}},"
            + "\"8\": {\"gMap\": {\"id\": \"where\", \"mapLocations\": [{\"name\": \"A\", \"latitude\": 1.5, \"longitude\": 2.5},"
            + " {\"name\": \"B\", \"latitude\": 1.6, \"longitude\": 2.6}]}},"
            + "\"9\": {\"button\": {\"id\": \"send\", \"text\": \"Send\", \"event\": {\"name\": \"submit\"}}},"
            + "\"10\": {\"gMap\": {\"id\": \"shop\", \"mapLocations\": [{\"name\": \"C\", \"address\": \"Nowhere 1\"}]}},"
            + "\"11\": {\"calendar\": {\"id\": \"from\", \"startDate\": \"06/10/2099\"}}}}",
            "{\"trigger\": \"submit\", \"from\": \"n1\", \"to\": {\"custom\": {\"rating\": \"#n1.stars.ratingText\","
            + " \"topic\": \"#n1.topic.selectedText\", \"agree\": \"#n1.agree.state\", \"amount\": \"#n1.amount.selectedTick\","
            + " \"slot\": \"#n1.slot.selectedValue\", \"day\": \"#n1.day.selectedDate\", \"from\": \"#n1.from.selectedDate\", \"count\": 2, \"ok\": true,"
            + " \"none\": null, \"list\": [1.5, null, \"say \\\"hi\\\"\"],"
            + " \"constants\": [{\"name\": \"greeting\", \"value\": \"say \\\"hi\\\"\"}]}}}");

    /**
     * DECK's input fires "left" only when it loses focus, and its required validator is false, so
     * submitting with an empty name still reaches "thanks".
     */
    private static final String DECK = automaton("n1",
            "{\"node.name\": \"n1\", \"form-controls\": {"
            + "\"1\": {\"cardDeck\": {\"id\": \"deck\", \"cardProperties\": [{\"cardTitle\": \"Gold card\"}, {\"cardTitle\": \"Silver card\"}]}},"
            + "\"2\": {\"input\": {\"id\": \"name\", \"label\": \"Name\", \"event\": {\"name\": \"left\", \"when\": \"onFocusOut\"},"
            + "  \"validator\": {\"required\": {\"required\": false}}}},"
            + "\"3\": {\"paragraph\": {\"id\": \"hello\", \"text\": \"Hello\","
            + "  \"visible\": {\"trigger\": \"left\", \"guard\": \"isEmpty(#n1.name.text) == false\"}}},"
            + "\"4\": {\"button\": {\"id\": \"send\", \"text\": \"Send\", \"event\": {\"name\": \"submit\"}}}}},"
            + "{\"node.name\": \"thanks\", \"form-controls\": {\"1\": {\"paragraph\": {\"id\": \"done\", \"text\": \"Thanks\"}}}}",
            "{\"trigger\": \"submit\", \"from\": \"n1\", \"to\": \"thanks\"}");

    /**
     * RETRY's submit guard is always true and engages a chat that passes on the name field;
     * checkAgent sends each of "buzy", "offline" and "isNotHop" to the "busy" node, whose retry
     * button leads back to "form".
     */
    private static final String RETRY = automaton("form",
            "{\"node.name\": \"form\", \"form-controls\": {"
            + "\"1\": {\"input\": {\"id\": \"name\", \"label\": \"Name\"}},"
            + "\"2\": {\"button\": {\"id\": \"send\", \"text\": \"Send\", \"event\": {\"name\": \"submit\"}}}}},"
            + "{\"node.name\": \"busy\", \"form-controls\": {\"1\": {\"paragraph\": {\"id\": \"busy\", \"text\": \"All agents are busy\"}},"
            + "\"2\": {\"button\": {\"id\": \"retry\", \"text\": \"Try again\", \"event\": {\"name\": \"retry\"}}}}}",
            "{\"trigger\": \"submit\", \"from\": \"form\", \"to\": {\"guard\": {\"condition\": \"true\", \"onTrue\": {\"engage\": {"
            + "\"type\": \"chat\", \"data\": {\"agID\": \"ag-1\", \"buID\": \"bu-1\"}, \"datapass\": {\"name\": \"#form.name.text\"},"
            + "\"checkAgent\": {\"buzy\": \"busy\", \"offline\": \"busy\", \"isNotHop\": \"busy\"}}}}}},"
            + "{\"trigger\": \"retry\", \"from\": \"busy\", \"to\": \"form\"}");

    /**
     * CHOICES shows "born" and "size" only while the name is empty and "reply" only when it is
     * not, so typing a name swaps them; "name" comes after "born" in order, so find's first
     * EditText is "born".
     */
    private static final String CHOICES = automaton("n1",
            "{\"node.name\": \"n1\", \"form-controls\": {"
            + "\"1\": {\"input\": {\"id\": \"born\", \"label\": \"Born\", \"actionType\": \"date\","
            + "  \"visible\": {\"trigger\": \"nameChanged\", \"guard\": \"isEmpty(#n1.name.text)\"}}},"
            + "\"2\": {\"radioButton\": {\"id\": \"size\", \"values\": [\"s\", \"m\"], \"options\": [\"Small\", \"Medium\"], \"default\": 0,"
            + "  \"visible\": {\"trigger\": \"nameChanged\", \"guard\": \"isEmpty(#n1.name.text)\"}}},"
            + "\"3\": {\"quickReplyButton\": {\"id\": \"reply\", \"buttonTexts\": [\"Yes\", \"No\"],"
            + "  \"visible\": {\"trigger\": \"nameChanged\", \"guard\": \"isEmpty(#n1.name.text) == false\"}}},"
            + "\"4\": {\"slider\": {\"id\": \"amount\", \"minValue\": 10, \"maxValue\": 50, \"step\": 10, \"showSliderValue\": true}},"
            + "\"5\": {\"linkPreview\": {\"id\": \"link\", \"metaTitle\": \"Our rates\", \"context\": {\"titleColor\": \"#000000\"}}},"
            + "\"6\": {\"input\": {\"id\": \"name\", \"label\": \"Name\", \"event\": {\"name\": \"nameChanged\"}}},"
            + "\"7\": {\"button\": {\"id\": \"send\", \"text\": \"Send\", \"event\": {\"name\": \"submit\"}}}}}",
            "{\"trigger\": \"submit\", \"from\": \"n1\", \"to\": {\"custom\": {\"born\": \"#n1.born.text\","
            + " \"size\": \"#n1.size.selectedIndex\", \"reply\": \"#n1.reply.selectedText\", \"amount\": \"#n1.amount.selectedTick\"}}}");

    private ChatServer server;
    /**
     * The controller is kept because the rotation test recreates the activity through it, after
     * which activity holds the new instance.
     */
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    /**
     * JUnit builds a new test instance for each test, so these lists start empty in every test and
     * only grow within one.
     */
    private final List<CustomActionEvent> actions = new ArrayList<>();
    private final List<EngageChatEvent> engaged = new ArrayList<>();

    /**
     * The nodes and transitions are pasted inside JSON arrays exactly as given, so each must be
     * zero or more comma-separated JSON objects; every widget gets the same id and name.
     */
    private static String automaton(String initial, String nodes, String transitions) {
        return "{\"automaton.id\": \"w-1\", \"automaton.name\": \"Widget\", \"initialState\": \"" + initial + "\","
                + "\"nodes\": [" + nodes + "], \"transitions\": [" + transitions + "]}";
    }

    /** Receives the custom actions the chat screen would get. */
    public class Host {
        @Subscribe
        public void onEvent(CustomActionEvent event) {
            actions.add(event);
        }

        @Subscribe
        public void onEvent(EngageChatEvent event) {
            engaged.add(event);
        }
    }

    /**
     * A single instance, so that stop unregisters the very object startApp registered.
     */
    private final Host host = new Host();

    /** Marker titles and the tap listener that the views hand to the map. */
    private final List<String> markers = new ArrayList<>();
    /**
     * Kept as Object because it is the listener argument exactly as GoogleMap passed it to the
     * delegate; the widget test calls its onMapClick(LatLng) by reflection.
     */
    private Object mapClick;

    /**
     * The map engine comes from Play services on a device, which is not here: each map view's
     * waiting callback gets a GoogleMap whose delegate records what the view asks of it.
     */
    private void mapsReady(Object owner) throws Exception {
        // Every method of the proxy handed to CameraUpdateFactory.zza answers with the call's
        // arguments wrapped by ObjectWrapper instead of null.
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ICameraUpdateFactoryDelegate.class}, (proxy, method, args) -> ObjectWrapper.wrap(args)));
        // The map's delegate records only marker titles and the click listener; every call to it,
        // these two included, returns null.
        GoogleMap map = new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IGoogleMapDelegate.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addMarker")) {
                        markers.add(((MarkerOptions) args[0]).getTitle());
                    } else if (method.getName().equals("setOnMapClickListener")) {
                        mapClick = args[0];
                    }
                    return null;
                }));
        // In these tests the owner is a MapView or a map fragment. The helper field is found by
        // type among the owner class's own fields, and inside the helper any field declared
        // exactly as List is taken as the queue of waiting callbacks, each of which is handed the
        // recording map.
        for (Field helper : owner.getClass().getDeclaredFields()) {
            if (DeferredLifecycleHelper.class.isAssignableFrom(helper.getType())) {
                helper.setAccessible(true);
                Object waiting = helper.get(owner);
                for (Field list : waiting.getClass().getDeclaredFields()) {
                    if (list.getType() == List.class) {
                        list.setAccessible(true);
                        for (Object callback : (List<?>) list.get(waiting)) {
                            ((OnMapReadyCallback) callback).onMapReady(map);
                        }
                    }
                }
            }
        }
    }

    @Before
    public void startApp() throws Exception {
        // Port 0 lets the server take any free port; its URL is published before the app starts
        // and cleared again in stop.
        server = new ChatServer(0);
        System.setProperty("ixnotec.chat.host", server.url());
        AppStartTest.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The client and secret passed here are the pair the retry test later registers with
        // server.addClient.
        host().callNativeMethod("ChatController", "initializeNuanceSDK", "dc-1", "client-1", "secret-1", "tags-1");
        controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme goes on before setup() runs onCreate, so the views the fragment inflates later
        // can resolve the app theme's attributes.
        controller.get().setTheme(com.dratemex.R.style.AppTheme);
        activity = controller.setup().get();
        GlobalBus.getBus().register(host);
    }

    @After
    public void stop() {
        // Teardown runs roughly in reverse: the Host is unregistered first, then pending message
        // fetches and queued requests are cancelled and the chat progress flag is reset, before
        // the property is cleared and the server stops.
        GlobalBus.getBus().unregister(host);
        GetMessageAPI.getInstance().cancelGetMessages();
        GetMessageAPI.getInstance().clear();
        NuanMessaging.getInstance().getRequestQueue().cancelAll(request -> true);
        NuanMessaging.getInstance().setChatProgressState(false);
        System.clearProperty("ixnotec.chat.host");
        server.stop();
    }

    /**
     * The fragment is added under RichViewFragment.TAG with commitNow, so it is in place when the
     * call returns; idling then runs whatever its views posted, and the root view is fetched back
     * by that tag.
     */
    private View show(String payload, String widgetAction) {
        Bundle bundle = new Bundle();
        bundle.putString(RichViewFragment.GUIDE_VIEW_PAYLOAD, payload);
        bundle.putString(RichViewFragment.WIDGET_ACTION, widgetAction);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, RichViewFragment.newInstance(bundle), RichViewFragment.TAG).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag(RichViewFragment.TAG).getView();
    }

    private boolean closed() {
        // Anything the close left queued runs first; no fragment under the tag means it has
        // closed.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag(RichViewFragment.TAG) == null;
    }

    /**
     * Searches depth-first, parent before children, so index 0 is the first match in layout order;
     * a root that is not a ViewGroup ends the loop at once.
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
     * Buttons and EditTexts are TextViews too, so this finds them by their text; it returns the
     * first exact match and fails the test, naming the text, if no view shows it.
     */
    private static TextView text(View root, String text) {
        for (TextView view : find(root, TextView.class)) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    /** The view that takes the tap on a widget's text. */
    private static View clickable(View view) {
        // The text must sit inside some view that has a click listener, since the climb stops only
        // on one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void payloadRendersAndARequiredInputBlocksItsTransitionUntilValid() {
        View view = show(ORDER, "optional");
        // All eight texts of the first node, from the heading to the two buttons, must be laid out
        // and visible.
        for (String shown : new String[]{"Your order", "Gold card", "Take it", "Name", "Yes", "No", "Send", "Back"}) {
            assertTrue(shown, text(view, shown).isShown());
        }

        // With "name" empty, the required rule refuses the transition: its errorText appears, and
        // the heading shows the flow is still on "form".
        text(view, "Send").performClick();
        assertTrue(text(view, "Name is required").isShown());
        assertTrue(text(view, "Your order").isShown());

        find(view, EditText.class).get(0).setText("Ann");
        text(view, "Send").performClick();
        assertTrue(text(view, "Thanks").isShown());
        // No EditText is left, so moving to "thanks" replaced the form's views rather than hiding
        // them.
        assertTrue(find(view, EditText.class).isEmpty());
    }

    @Test
    public void rulesFollowWidgetEventsAndTheFlowOrTheCloseButtonClosesTheFragment() {
        // "mandatory" leaves no close icon, and both rules start false because the name is empty.
        View view = show(RULES, "mandatory");
        assertEquals(View.GONE, view.findViewById(R.id.img_close).getVisibility());
        assertFalse(text(view, "Hello").isShown());
        assertFalse(text(view, "Go").isEnabled());

        // setText fires the input's nameChanged event at once, so the guard sees the text and both
        // rules turn true without idling.
        find(view, EditText.class).get(0).setText("Ann");
        assertTrue(text(view, "Hello").isShown());
        assertTrue(text(view, "Go").isEnabled());

        // A rotation recreates the fragment, which draws its widget again; its flow still closes it.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The old view belonged to the destroyed activity, so the fragment restored under the tag
        // is looked up again.
        view = activity.getSupportFragmentManager().findFragmentByTag(RichViewFragment.TAG).getView();
        text(view, "End").performClick();
        assertTrue(closed());

        // The close icon, shown for "optional", closes the fragment just as the flow's end does.
        view = show(RULES, "optional");
        view.findViewById(R.id.img_close).performClick();
        assertTrue(closed());
    }

    @Test
    public void aCardDeckShowsItsCardsAFocusOutFollowsItsRuleAndAnOptionalInputLetsTheFormOn() {
        View view = show(DECK, "optional");
        assertTrue(text(view, "Gold card").isShown());
        assertTrue(text(view, "Silver card").isShown());

        // setText alone does not fire "left", which waits for focus to leave the field.
        EditText name = find(view, EditText.class).get(0);
        name.setText("Ann");
        assertFalse(text(view, "Hello").isShown());
        name.requestFocus();
        // requestFocus and then clearFocus make the field lose focus, which fires "left" and shows
        // "Hello" because the name is not empty.
        name.clearFocus();
        assertTrue(text(view, "Hello").isShown());

        name.setText("");
        // With the name emptied again, the non-required validator lets submit through to "thanks".
        text(view, "Send").performClick();
        assertTrue(text(view, "Thanks").isShown());
    }

    @Test
    public void widgetsGiveTheirValuesToTheCustomActionAndOpenTheirScreens() throws Exception {
        View view = show(WIDGETS, "optional");
        find(view, RatingBar.class).get(0).setRating(4);
        find(view, Spinner.class).get(0).setSelection(1);
        // Drained so that anything the new spinner selection posted has run before the next steps.
        shadowOf(Looper.getMainLooper()).idle();
        // A select given no border colour gets its plain border back once its error is cleared.
        GuideSpinnerView topic = (GuideSpinnerView) find(view, Spinner.class).get(0);
        topic.showErrorIcon(true);
        topic.showErrorIcon(false);
        assertEquals(activity.getResources().getColor(android.R.color.darker_gray),
                shadowOf((GradientDrawable) topic.getSelectedView().getBackground()).getStrokeColor());
        find(view, Switch.class).get(0).setChecked(true);
        // Progress 3 with step 10 and no minValue is expected back as "30", three ticks of ten;
        // the "09:30" cell, offered by a 9 to 10 range in 30-minute steps, is tapped through the
        // view four levels above its text.
        find(view, SeekBar.class).get(0).setProgress(3);
        ((View) text(view, "09:30").getParent().getParent().getParent().getParent()).performClick();
        GridView days = find(view, GridView.class).get(0);
        int first = 0;
        // Cells before the month's first day show blank text, so the first non-blank cell is the
        // 1st.
        while (((TextView) days.getAdapter().getView(first, null, days)).getText().toString().trim().isEmpty()) {
            first++;
        }
        days.performItemClick(days.getAdapter().getView(first, null, days), first, first);
        // A calendar starting in a later month opens on that month (June 2099 starts on a Monday,
        // after one blank cell); the blank takes no click, and the 10th is the date picked.
        GridView from = find(view, GridView.class).get(1);
        from.performItemClick(from.getAdapter().getView(0, null, from), 0, 0);
        int tenth = 0;
        while (!((TextView) from.getAdapter().getView(tenth, null, from)).getText().toString().equals("10")) {
            tenth++;
        }
        from.performItemClick(from.getAdapter().getView(tenth, null, from), tenth, tenth);
        // The first GuideMapView's inner MapView gets the recording map and is expected to add one
        // marker per location, in order.
        mapsReady(find(find(view, GuideMapView.class).get(0), MapView.class).get(0));
        assertEquals(Arrays.asList("A", "B"), markers);
        Method tap = mapClick.getClass().getMethod("onMapClick", LatLng.class);
        tap.setAccessible(true);
        // Tapping the map at A's coordinates is expected to start a map screen, which the package
        // manager resolves to GuideMapActivity.
        tap.invoke(mapClick, new LatLng(1.5, 2.5));
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GuideMapActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(map, 0).activityInfo.name);
        markers.clear();
        GuideMapActivity mapScreen = Robolectric.buildActivity(GuideMapActivity.class, map).setup().get();
        // The full screen, built from the tap's intent, puts the same two markers on its R.id.map
        // fragment.
        mapsReady(mapScreen.getSupportFragmentManager().findFragmentById(R.id.map));
        assertEquals(Arrays.asList("A", "B"), markers);
        // A location whose address the Geocoder cannot find has no coordinates: its map still gets
        // ready, and the map screen leaves it out.
        mapsReady(find(find(view, GuideMapView.class).get(1), MapView.class).get(0));
        // The places come back from the tap's intent under MAP_LOCATIONS; C, with an address but
        // no coordinates, is added to them for a second screen.
        ArrayList<GMapProps.MapLocation> places = new ArrayList<>(
                map.<GMapProps.MapLocation>getParcelableArrayListExtra(GuideMapView.MAP_LOCATIONS));
        GMapProps.MapLocation unknown = new GMapProps.MapLocation();
        unknown.setName("C");
        unknown.setAddress("Nowhere 1");
        places.add(unknown);
        markers.clear();
        mapScreen = Robolectric.buildActivity(GuideMapActivity.class,
                new Intent(map).putParcelableArrayListExtra(GuideMapView.MAP_LOCATIONS, places)).setup().get();
        mapsReady(mapScreen.getSupportFragmentManager().findFragmentById(R.id.map));
        assertEquals(Arrays.asList("A", "B"), markers);

        GuideCoverImage cover = find(view, GuideCoverImage.class).get(0);
        Intent started = null;
        // The tap on the cover image is retried, with the looper drained between tries, until it
        // starts an activity; 100 tries 50 ms apart bound the wait at about 5 s.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            find(cover, ImageView.class).get(0).performClick();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(CoverImageActivity.class.getName(), started.getComponent().getClassName());

        text(view, "Send").performClick();
        assertEquals(1, actions.size());
        CustomActionEvent action = actions.get(0);
        // Rating 4 out of five values gives the fourth, "good", and select index 1 gives "Cards".
        assertEquals("good", action.getParsedValues().get("rating"));
        assertEquals("Cards", action.getParsedValues().get("topic"));
        // A checked switch is expected to read "on".
        assertEquals("on", action.getParsedValues().get("agree"));
        assertEquals("30", action.getParsedValues().get("amount"));
        assertEquals("09:30", action.getParsedValues().get("slot"));
        assertNotNull(action.getParsedValues().get("day"));
        assertEquals("06/10/2099", action.getParsedValues().get("from"));
        // Literal entries come through as text: 2 as "2", true as "true", null as "null", the list
        // as compact JSON with its quotes escaped, and the constants array as JSON whose value
        // decodes back to say "hi".
        assertEquals("2", action.getParsedValues().get("count"));
        assertEquals("true", action.getParsedValues().get("ok"));
        assertEquals("null", action.getParsedValues().get("none"));
        assertEquals("[1.5,null,\"say \\\"hi\\\"\"]", action.getParsedValues().get("list"));
        assertEquals("say \"hi\"", new JSONArray(action.getParsedValues().get("constants")).getJSONObject(0).getString("value"));
        // Sending a custom action also closes the fragment.
        assertTrue(closed());

        // Sent with nothing picked: the controls with no value give empty text.
        view = show(WIDGETS, "optional");
        text(view, "Send").performClick();
        // The same list now holds both runs' actions, so the second run's action is at index 1.
        assertEquals(2, actions.size());
        assertEquals("", actions.get(1).getParsedValues().get("slot"));
        assertEquals("", actions.get(1).getParsedValues().get("day"));
        assertTrue(closed());
    }

    /**
     * Unlike text, this answers false instead of failing and counts a view only when it is shown,
     * so the polling loops can call it over and over.
     */
    private static boolean shows(View root, String shown) {
        for (TextView view : find(root, TextView.class)) {
            if (view.getText().toString().equals(shown) && view.isShown()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aRetriedEngagementPassesTheAnswerGivenAtTheRetry() throws Exception {
        // The client matches the SDK's initialisation, the agent group matches RETRY's engage
        // data, and the group starts as "busy".
        server.addClient("client-1", "secret-1");
        server.setAgentGroup("site-1", "bu-1", "ag-1", "busy");
        HashMap<String, String> params = new HashMap<>();
        params.put("siteID", "site-1");
        GuideManager.getInstance().setEngageParams(params);
        View view = show(RETRY, "optional");
        find(view, EditText.class).get(0).setText("Ann");
        text(view, "Send").performClick();
        // The answer comes from the server, so the loop sleeps and drains the looper until "busy"
        // shows, for at most 600 tries of 50 ms, about 30 s.
        for (int i = 0; i < 600 && !shows(view, "All agents are busy"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.setAgentGroup("site-1", "bu-1", "ag-1", "online");
        // With the group online, "Try again" follows the retry transition back to "form", where a
        // new name is typed.
        text(view, "Try again").performClick();
        find(view, EditText.class).get(0).setText("Bob");
        text(view, "Send").performClick();
        for (int i = 0; i < 600 && engaged.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // There is exactly one event, so the busy attempt engaged no chat, and its datapass holds
        // "Bob", the name read when the retry was sent, not "Ann".
        assertEquals(1, engaged.size());
        assertEquals("Bob", engaged.get(0).getDatapass().get("name"));

        // A guard with its outcomes can be serialized, as its transition is.
        Guard guard = new Guard();
        guard.setOnTrue(guard.new OnTrue());
        guard.setOnFalse(guard.new OnFalse());
        // writeObject throws if anything reachable from the guard, including the inner outcome
        // objects, cannot be serialized, so the test passes only when the whole graph can be.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(guard);
    }

    @Test
    public void aRuleHidingFieldsResetsThemWhileTheWidgetsShownKeepTheUsersChoice() {
        View view = show(CHOICES, "optional");
        EditText born = find(view, EditText.class).get(0);
        // Digits go in one at a time at the cursor, as typing does, and the date input is expected
        // to insert the slashes itself.
        for (char typed : "05032024".toCharArray()) {
            born.getText().replace(born.getSelectionStart(), born.getSelectionEnd(), String.valueOf(typed));
        }
        assertEquals("05/03/2024", born.getText().toString());
        text(view, "Medium").performClick();
        clickable(text(view, "No")).performClick();
        // Progress 2 on a slider starting at 10 with steps of 10 is expected back as "30": 10 plus
        // two steps of 10.
        find(view, SeekBar.class).get(0).setProgress(2);
        // A preview whose address is not known does nothing when tapped.
        clickable(text(view, "Our rates")).performClick();

        // The name fires nameChanged: the empty-name rule now hides "born" and "size", and the
        // opposite rule shows "reply".
        find(view, EditText.class).get(1).setText("Ann");
        assertFalse(born.isShown());
        assertFalse(text(view, "Medium").isShown());
        text(view, "Send").performClick();
        CustomActionEvent action = actions.get(0);
        // Hiding reset the fields: "born" loses its typed date and "size" goes back to its default
        // index 0 even though "Medium" was picked, while the shown "reply" keeps "No".
        assertEquals("", action.getParsedValues().get("born"));
        assertEquals("0", action.getParsedValues().get("size"));
        assertEquals("No", action.getParsedValues().get("reply"));
        assertEquals("30", action.getParsedValues().get("amount"));
    }
}
