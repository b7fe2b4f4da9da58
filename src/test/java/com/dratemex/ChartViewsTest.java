package com.dratemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.norteria.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The chart views that JS creates by name, given data and switched with the showDataSet command.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartViewsTest {

  private ViewManager<View> manager;

  /** Starts the app and shows the view that JS creates by this name, 620 by 400 px. */
  private View create(String name) {
    MainActivity activity = AppStartTest.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    manager = AppStartTest.host().getViewManager(name);
    View view = manager.createView(
        new ThemedReactContext(AppStartTest.host().getCurrentReactContext(), activity));
    activity.setContentView(view, new FrameLayout.LayoutParams(620, 400));
    return view;
  }

  private static void settle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  private static JavaOnlyMap bar(double value, String name) {
    return JavaOnlyMap.of("value", value, "name", name, "status", "paid",
        "gradientPositions", JavaOnlyArray.of(0.0, 1.0));
  }

  private static JavaOnlyMap barSet(double jan, double feb, double mar) {
    return JavaOnlyMap.of(
        "statuses", JavaOnlyArray.of(JavaOnlyMap.of("name", "paid", "barRadius", 4.0,
            "topColor", "#2E7D32", "bottomColor", "#1B5E20")),
        "values", JavaOnlyArray.of(bar(jan, "Jan"), bar(feb, "Feb"), bar(mar, "Mar")));
  }

  @Test
  public void barChartDrawsTheShownSet() {
    View chart = create("RCTBarChart");
    manager.updateProperties(chart, JavaOnlyMap.of("data", JavaOnlyMap.of(
        "demoMode", false, "animationDuration", 100, "barMargin", 2.0, "xGranularity", 1,
        "xTextColor", "#000000", "yTextColor", "#000000", "yTextFormat", "£%.0f",
        "gridLines", JavaOnlyArray.of(JavaOnlyMap.of("color", "#BDBDBD", "style", "DOTTED", "height", 1.0)),
        "dataSets", JavaOnlyArray.of(barSet(10, 20, 40), barSet(40, 30, 5)))));
    int showDataSet = manager.getCommandsMap().get("showDataSet");

    manager.receiveCommand(chart, showDataSet, JavaOnlyArray.of(0));
    settle();
    assertBars(chart, 10, 20, 40);

    manager.receiveCommand(chart, showDataSet, JavaOnlyArray.of(1));
    settle();
    assertBars(chart, 40, 30, 5);
  }

  /** Bar heights scale the values to the container, the largest value of all sets filling it. */
  private static void assertBars(View chart, double... values) {
    ViewGroup bars = chart.findViewById(R.id.view_bar_chart_container);
    assertEquals(values.length, bars.getChildCount());
    assertTrue(bars.getHeight() > 0);
    for (int i = 0; i < values.length; i++) {
      assertEquals((int) (values[i] * bars.getHeight() / 40), bars.getChildAt(i).getHeight());
    }
  }

  /** JS may lay a chart out before its data prop arrives; it draws nothing until then. */
  @Test
  public void chartsLaidOutBeforeTheirDataWaitForIt() {
    create("RCTBarChart");
    settle();
    create("RCTLineChart");
    settle();
  }

  /** In demo mode the chart moves to the next set once per animation, leaving the main thread idle between. */
  @Test
  public void barChartDemoModeLeavesTheMainThreadIdle() {
    View chart = create("RCTBarChart");
    manager.updateProperties(chart, JavaOnlyMap.of("data", JavaOnlyMap.of(
        "demoMode", true, "animationDuration", 100, "barMargin", 2.0, "xGranularity", 1,
        "xTextColor", "#000000", "yTextColor", "#000000", "yTextFormat", "£%.0f",
        "gridLines", JavaOnlyArray.of(),
        "dataSets", JavaOnlyArray.of(barSet(10, 20, 40), barSet(40, 30, 5)))));
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    for (int i = 0; i < 200 && !looper.isIdle(); i++) {
      looper.runOneTask();
    }
    assertTrue("the main looper never idles", looper.isIdle());
  }

  @Test
  public void lineChartDrawsEachDataSetThroughItsValues() {
    View chart = create("RCTLineChart");
    manager.updateProperties(chart, JavaOnlyMap.of("data", JavaOnlyMap.of(
        "animationDuration", 100, "xAxisNames", JavaOnlyArray.of("Jan", "Feb", "Mar"), "xGranularity", 1,
        "xTextColor", "#000000", "yTextColor", "#000000", "yTextFormat", "£%.0f",
        "gridLines", JavaOnlyArray.of(JavaOnlyMap.of("color", "#BDBDBD", "style", "LINE", "height", 1.0)),
        "dataSets", JavaOnlyArray.of(
            JavaOnlyMap.of("name", "spent", "color", "#D32F2F", "style", "LINE", "drawCircles", false,
                "values", JavaOnlyArray.of(2.0, 4.0, 8.0)),
            JavaOnlyMap.of("name", "forecast", "color", "#1976D2", "style", "DOTTED", "drawCircles", false,
                "values", JavaOnlyArray.of(6.0, null, 2.0))))));
    settle();
    View lines = chart.findViewById(R.id.linechart);
    float w = lines.getWidth(), h = lines.getHeight();
    assertTrue(w > 0 && h > 0);
    // x runs over the value indexes, y from 0 to the largest value, 8; a null value is a gap that keeps the next value at its own x
    List<List<Object>> expected = Arrays.asList(
        Arrays.<Object>asList(Color.parseColor("#D32F2F"), 0f, h * 6 / 8, w / 2, h / 2),
        Arrays.<Object>asList(Color.parseColor("#D32F2F"), w / 2, h / 2, w, 0f),
        Arrays.<Object>asList(Color.parseColor("#1976D2"), 0f, h * 2 / 8, w, h * 6 / 8));
    assertEquals(expected, drawnLines(lines));

    // The command marks one set shown; the line chart still draws every set, as redraw says.
    manager.receiveCommand(chart, manager.getCommandsMap().get("showDataSet"), JavaOnlyArray.of(1));
    settle();
    assertEquals(expected, drawnLines(lines));

    // New data whose set holds no values leaves no line of the old data on screen.
    manager.updateProperties(chart, JavaOnlyMap.of("data", JavaOnlyMap.of(
        "animationDuration", 100, "xAxisNames", JavaOnlyArray.of("Jan", "Feb", "Mar"), "xGranularity", 1,
        "xTextColor", "#000000", "yTextColor", "#000000", "yTextFormat", "£%.0f",
        "gridLines", JavaOnlyArray.of(),
        "dataSets", JavaOnlyArray.of(
            JavaOnlyMap.of("name", "spent", "color", "#D32F2F", "style", "LINE", "drawCircles", false,
                "values", JavaOnlyArray.of())))));
    settle();
    assertEquals(new ArrayList<List<Object>>(), drawnLines(lines));
  }

  private static List<List<Object>> drawnLines(View view) {
    LineCanvas canvas = new LineCanvas();
    view.draw(canvas);
    return canvas.lines;
  }

  /** Keeps the lines drawn on it, with their colour. */
  private static class LineCanvas extends Canvas {
    final List<List<Object>> lines = new ArrayList<>();

    @Override
    public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
      lines.add(Arrays.<Object>asList(paint.getColor(), startX, startY, stopX, stopY));
    }
  }
}
