package com.ixnotec.richengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.JsonReader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.dratemex.AppStartTest;
import com.dratemex.MainActivity;
import com.ixnotec.richengine.event.ErrorEvent;
import com.ixnotec.richengine.event.GlobalBus;
import com.ixnotec.richengine.event.GuideCancelEvent;
import com.ixnotec.richengine.event.GuideEndEvent;
import com.ixnotec.richengine.event.GuideEvent;
import com.ixnotec.richengine.event.GuideResetEvent;
import com.ixnotec.richengine.jexpp.ValueMapper;
import com.ixnotec.richengine.render.CoverImageActivity;
import com.ixnotec.richengine.render.util.TransitionHandler;
import com.ixnotec.richengine.render.widgets.GuideCoverImage;
import com.ixnotec.richengine.render.widgets.GuideMapView;
import com.ixnotec.richengine.store.nodestore.Control;
import com.ixnotec.richengine.store.nodestore.Node;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;
import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A node parsed from its JSON and rendered by the engine in the app's activity: its widgets, their
 * rules and the values they give to the output.
 */
@RunWith(RobolectricTestRunner.class)
public class RenderingEngineTest {
    private static final String NODE = "{\"form-controls\": {"
            + "\"1\": {\"heading\": {\"id\": \"title\", \"text\": \"Your details\"}},"
            + "\"2\": {\"input\": {\"id\": \"name\", \"label\": \"Name\", \"event\": {\"name\": \"nameChanged\"},"
            + "  \"validator\": {\"required\": {\"required\": true, \"errorText\": \"Name is required\"}}}},"
            + "\"3\": {\"paragraph\": {\"id\": \"hello\", \"text\": \"Thanks\","
            + "  \"visible\": {\"trigger\": \"nameChanged\", \"guard\": \"isEmpty(#n1.name.text) == false\"}}},"
            + "\"4\": {\"button\": [{\"id\": \"send\", \"text\": \"Send\", \"event\": {\"name\": \"submit\"}},"
            + "  {\"id\": \"back\", \"text\": \"Back\", \"event\": {\"name\": \"back\"}}]},"
            + "\"5\": {\"rating\": {\"id\": \"stars\", \"values\": [\"bad\", \"poor\", \"ok\", \"good\", \"great\"]}},"
            + "\"6\": {\"select\": {\"id\": \"topic\", \"items\": [\"Bills\", \"Cards\"]}},"
            + "\"7\": {\"switch\": {\"id\": \"agree\"}},"
            + "\"8\": {\"slider\": {\"id\": \"amount\", \"maxValue\": 100, \"step\": 10, \"showSliderValue\": true}},"
            + "\"9\": {\"timePicker\": {\"id\": \"slot\", \"startHour\": 9, \"endHour\": 10, \"step\": 30}},"
            + "\"10\": {\"calendar\": {\"id\": \"day\"}},"
            + "\"11\": {\"quickReplyButton\": {\"id\": \"reply\", \"buttonTexts\": [\"Yes\", \"No\"], \"event\": {\"name\": \"replied\"}}},"
            + "\"12\": {\"card\": {\"id\": \"offer\", \"cardTitle\": \"Gold card\", \"buttonProperties\": [{\"text\": \"Take it\"}]}},"
            + "\"13\": {\"coverImage\": {\"id\": \"cover\", \"url\": \"android.resource://com.dratemex/drawable/ic_image_placeholder\"}},"
            + "\"14\": {\"gMap\": {\"id\": \"where\", \"mapLocations\": [{\"name\": \"A\", \"latitude\": 1.5, \"longitude\": 2.5}]}}"
            + "}}";

    private final List<String> events = new ArrayList<>();
    private LinearLayout container;
    private RenderingEngine engine;

    @Before
    public void render() {
        Activity activity = AppStartTest.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        container = new LinearLayout(activity);
        activity.setContentView(container);
        engine = new RenderingEngine(new TransitionHandler() {
            @Override
            public void onEvent(GuideEvent guideEvent) {
                events.add(guideEvent.getName());
            }

            @Override
            public void onEvent(GuideResetEvent e) {
            }

            @Override
            public void onEvent(GuideCancelEvent e) {
            }

            @Override
            public void onEvent(GuideEndEvent e) {
            }

            @Override
            public void setOnViewChangeListener(OnViewChangeListener l) {
            }

            @Override
            public void clear() {
            }
        });
        engine.getNodeStore().addToStore("n1", new JsonReader(new StringReader(NODE)), engine);
        engine.getInfo().setInitialState("n1");
        engine.initRendering(activity, container);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    private TextView text(String text) {
        for (TextView view : find(container, TextView.class)) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    private PropsBase props(String id) {
        for (Control control : ((Node) engine.getNodeStore().getFromStore("n1")).getControls()) {
            for (PropsBase props : control.getProperties() != null ? control.getProperties()
                    : Collections.singletonList(control.getProperty())) {
                if (id.equals(props.getId())) {
                    return props;
                }
            }
        }
        throw new AssertionError("no control " + id);
    }

    private String value(String reference) {
        return ValueMapper.getValue(reference, engine);
    }

    @Test
    public void requiredInputShowsItsErrorAndVisibleRuleFollowsItsEvent() {
        assertTrue(text("Your details").isShown());
        assertFalse(text("Thanks").isShown());

        ValidationResult empty = props("name").executeValidation();
        assertFalse(empty.getResult());
        ErrorEvent error = new ErrorEvent();
        error.setControlID("name");
        error.setErrorText(empty.getErrorText());
        GlobalBus.fireErrorEvent(error, engine);
        assertTrue(text("Name is required").isShown());

        find(container, EditText.class).get(0).setText("Ann");
        assertTrue(props("name").executeValidation().getResult());
        assertEquals("Ann", value("#n1.name.text"));
        assertTrue(events.contains("nameChanged"));
        assertTrue(text("Thanks").isShown());

        text("Send").performClick();
        assertEquals("submit", events.get(events.size() - 1));
    }

    @Test
    public void widgetsGiveTheirValuesToTheOutput() {
        find(container, RatingBar.class).get(0).setRating(4);
        assertEquals("good", value("#n1.stars.ratingText"));

        find(container, Spinner.class).get(0).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cards", value("#n1.topic.selectedText"));

        find(container, Switch.class).get(0).setChecked(true);
        assertEquals("on", value("#n1.agree.state"));

        find(container, SeekBar.class).get(0).setProgress(3);
        assertEquals("30", value("#n1.amount.selectedTick"));

        ((View) text("09:30").getParent().getParent().getParent().getParent()).performClick();
        assertEquals("09:30", value("#n1.slot.selectedValue"));

        ((View) text("No").getParent().getParent().getParent().getParent()).performClick();
        assertEquals("No", value("#n1.reply.selectedText"));
        assertEquals("replied", events.get(events.size() - 1));

        GridView days = find(container, GridView.class).get(0);
        int first = 0;
        while (((TextView) days.getAdapter().getView(first, null, days)).getText().toString().trim().isEmpty()) {
            first++;
        }
        days.performItemClick(days.getAdapter().getView(first, null, days), first, first);
        assertNotNull(value("#n1.day.selectedDate"));

        assertTrue(text("Gold card").isShown());
        assertTrue(text("Take it").isShown());
        assertEquals(1, find(container, GuideMapView.class).size());
    }

    @Test
    public void coverImageOpensItsScreenOnceLoaded() throws InterruptedException {
        GuideCoverImage cover = find(container, GuideCoverImage.class).get(0);
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            find(cover, android.widget.ImageView.class).get(0).performClick();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(CoverImageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("android.resource://com.dratemex/drawable/ic_image_placeholder",
                started.getStringExtra(CoverImageActivity.COVER_IMAGE_BITMAP));
    }
}
