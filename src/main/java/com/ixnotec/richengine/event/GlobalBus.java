/*
 * Routes engine events either to the handlers of a RenderingEngine or to a shared EventBus.
 * Control events built from a component's props go to the visibility, enable-state and transition
 * handlers in a fixed order. Chat and custom action events are posted on the bus for its
 * subscribers, while errors go only to the error-state handler. The nested TYPE enum supplies the
 * trigger names that a props event's when value is matched against.
 */
package com.ixnotec.richengine.event;

import com.ixnotec.richengine.RenderingEngine;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

import org.greenrobot.eventbus.EventBus;

public class GlobalBus {

    private static EventBus sBus;

    /**
     * Created lazily on first use and then reused, so every caller posts to the same default
     * EventBus.
     */
    public static EventBus getBus() {
        if (sBus == null)
            sBus = EventBus.getDefault();
        return sBus;
    }

    /**
     * Fires only when the props carry an event whose when text equals the type's string, for
     * example ON_CLICK matches "onClick"; otherwise nothing happens.
     */
    public static void fireEventWhenPresent(PropsBase propsBase, TYPE type, RenderingEngine renderingEngine) {
        if (propsBase.getEvent() != null && propsBase.getEvent().getWhen() != null
                && propsBase.getEvent().getWhen().equals(type.toString())) {
            fireEvent(propsBase.getEvent(), renderingEngine);
        }
    }

    /**
     * Visibility and enable state are updated before the transition handler sees the event.
     */
    public static void fireEvent(GuideEvent event, RenderingEngine renderingEngine) {
        renderingEngine.getVisibilityHandler().onEvent(event);
        renderingEngine.getEnableStateHandler().onEvent(event);
        renderingEngine.getTransitionHandler().onEvent(event);
    }

    /**
     * Same handlers as fireEvent, but the transition handler is left out.
     */
    public static void fireInVisible(GuideEvent event, RenderingEngine renderingEngine) {
        renderingEngine.getVisibilityHandler().onEvent(event);
        renderingEngine.getEnableStateHandler().onEvent(event);
    }

    /**
     * The reset event reaches only the transition handler and always carries the name resetForm.
     */
    public static void fireResetEvent(RenderingEngine renderingEngine) {
        GuideResetEvent resetEvent = new GuideResetEvent();
        resetEvent.setName("resetForm");
        renderingEngine.getTransitionHandler().onEvent(resetEvent);
    }

    /**
     * Props without an event fire nothing; otherwise the cancel event copies the name and when
     * values of the props event.
     */
    public static void fireCancelEvent(PropsBase props, RenderingEngine renderingEngine) {
        if (props.getEvent() != null) {
            GuideCancelEvent cancelEvent = new GuideCancelEvent();
            cancelEvent.setName(props.getEvent().getName());
            cancelEvent.setWhen(props.getEvent().getWhen());
            renderingEngine.getTransitionHandler().onEvent(cancelEvent);
        }
    }

    public static void fireEndEvent(PropsBase propsBase, RenderingEngine renderingEngine) {
        GuideEndEvent endEvent = new GuideEndEvent();
        renderingEngine.getTransitionHandler().onEvent(endEvent);
    }

    public static void fireEngageChatEvent(EngageChatEvent engageChatEvent) {
        getBus().post(engageChatEvent);
    }

    /**
     * A null engine or info just skips the enable-state step. The bus post happens in every case,
     * after the handler when the view is locked.
     */
    public static void fireCustomActionEvent(CustomActionEvent customActionEvent, RenderingEngine renderingEngine) {
        if (renderingEngine != null && renderingEngine.getInfo() != null &&
                renderingEngine.getInfo().getLockView())
            renderingEngine.getEnableStateHandler().onEvent(customActionEvent);
        getBus().post(customActionEvent);
    }

    public static void fireErrorEvent(ErrorEvent errorEvent, RenderingEngine renderingEngine) {
        renderingEngine.getErrorStateHandler().onEvent(errorEvent);
    }

    /**
     * Each constant's toString gives the trigger name used in event definitions instead of the
     * constant name.
     */
    public enum TYPE {
        ON_ITEM_CHECKED("onItemChecked"), ON_KEY_ENTER("onEnterKeyPressed"),
        ON_OPTION_CHANGED("onOptionChanged"), ON_ITEM_SELECTED("onItemSelected"),
        ON_TEXT_FOCUS_OUT("onFocusOut"), ON_CLICK("onClick"), ON_TEXT_CHANGED("onTextChange"), ON_ITEM_CLICKED("onItemClicked");

        String type;

        TYPE(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type;
        }
    }
}
