package com.ixnotec.richengine;

import android.content.Context;
import android.text.method.MovementMethod;
import android.util.TypedValue;

import com.ixnotec.richengine.jexpp.LogicalExpressionEvaluator;

import java.util.ArrayList;

/**
 * This class manages commonly shared components and functions
 *
 */
public final class EngineManager {

    private MovementMethod linkMovementMethod;

    private MovementMethod webViewLinkMovementMethod;

    private LogicalExpressionEvaluator logicalExpressionEvaluator;

    private static volatile EngineManager engineManager;

    private EngineManager() {
        logicalExpressionEvaluator = new LogicalExpressionEvaluator();
    }

    /**
     * Lazily creates the single shared instance; the second null check inside the lock keeps two
     * threads that both saw null from each building an instance.
     */
    public static EngineManager getEngineManager() {
        if (engineManager == null) {
            synchronized (EngineManager.class) {
                if (engineManager == null) {
                    engineManager = new EngineManager();
                }
            }
        }
        return engineManager;
    }

    /**
     * Evaluates a logical expression against the given guide instance.
     *
     * @param expression The expression that is to be evaluated.
     * @param guideInstance The engine the expression is evaluated for.
     * @return Result of the logical expression, false if the expression is null
     */
    public boolean evaluateLogicalExpression(String expression, RenderingEngine guideInstance) {
        ArrayList parameters;
        if (expression != null) {
            // Double quotes are removed and the ends trimmed, so a quoted expression is evaluated
            // as its bare text; a null expression returns false without reaching the evaluator.
            expression = expression.replace("\"", "").trim();
        } else {
            return false;
        }
        // Every call passes a fresh, empty parameter list.
        parameters = new ArrayList<>();
        return logicalExpressionEvaluator.evaluate(expression, parameters, guideInstance);
    }


    public MovementMethod getLinkMovementMethod() {
        return linkMovementMethod;
    }

    public void setLinkMovementMethod(MovementMethod linkMovementMethod) {
        this.linkMovementMethod = linkMovementMethod;
    }

    public void setWebViewLinkMovementMethod(MovementMethod linkMovementMethod) {
        this.webViewLinkMovementMethod = linkMovementMethod;
    }

    public MovementMethod getWebViewLinkMovementMethod() {
        return webViewLinkMovementMethod;
    }


    /**
     * Converts DP to Pixels
     *
     * @return pixels as integer
     */
    public static int convertPxToDp(int dpVal, Context cntx) {
        // Scales by screen density, for example 16 at density 2.0 gives 32.0; the cast then drops
        // any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
                cntx.getResources().getDisplayMetrics());
    }
}
