/*
 * Posts application events onto one shared EventBus, which is taken from the library's default
 * instance on first use. fireEventWhenPresent and fireCancelEvent post only when the control's
 * attached event has a "when" string equal to the string form of the given TYPE. fireResetEvent,
 * fireEndEvent and fireEngageChatEvent post without any condition. TYPE supplies the trigger
 * strings that are compared against each event's "when" value.
 */
package com.ixnotec.guide.event;

import com.ixnotec.guide.store.nodestore.controls.PropsBase;
import com.ixnotec.richengine.event.EngageChatEvent;
import com.ixnotec.richengine.event.GuideCancelEvent;
import com.ixnotec.richengine.event.GuideEndEvent;
import com.ixnotec.richengine.event.GuideResetEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * @brief GlobalBus is the module which should be used to fire events around the application
 */
public class GlobalBus {
    /**
     * Cached bus reference; it stays null until the first getBus call.
     */
    private static EventBus sBus;
    public enum TYPE {
        ON_ITEM_CHECKED("onItemChecked"), ON_KEY_ENTER("onEnterKeyPressed"),
        ON_OPTION_CHANGED("onOptionChanged"), ON_ITEM_SELECTED("onItemSelected"),
        ON_TEXT_FOCUS_OUT("onFocusOut"), ON_CLICK("onClick"),
        ON_TEXT_CHANGED("onTextChange"),ON_ITEM_CLICKED("onItemClicked");
        String type;
        TYPE(String type) {this.type = type;}
        /**
         * Returns the trigger string rather than the constant name, so ON_KEY_ENTER compares as
         * "onEnterKeyPressed".
         */
        @Override public String toString() { return type;  }
    }
    public static EventBus getBus() {
        // Uses EventBus.getDefault(), so only subscribers registered on that default instance
        // receive these posts.
        if (sBus == null) sBus = EventBus.getDefault();
        return sBus;
    }
    public static void fireEventWhenPresent(PropsBase propsBase, TYPE when) {
        if (propsBase.getEvent() != null) {
            // Matching is an exact, case-sensitive string check: with ON_CLICK, an event whose
            // when is "onClick" is posted and "onclick" is not.
            if(propsBase.getEvent().getWhen().equals(when.toString())) {
                getBus().post(propsBase.getEvent());
            }
        }
    }
    public static void fireResetEvent() {
        GuideResetEvent resetEvent = new GuideResetEvent();
        resetEvent.setName("resetForm");
        getBus().post(resetEvent);
    }
    /**
     * Builds and posts a new GuideCancelEvent that copies only the name and when of the control's
     * event, instead of posting that event itself.
     */
    public static void fireCancelEvent(PropsBase propsBase, TYPE when) {
        if (propsBase.getEvent() != null) {
            if (propsBase.getEvent().getWhen().equals(when.toString())) {
                GuideCancelEvent cancelEvent = new GuideCancelEvent();
                cancelEvent.setName(propsBase.getEvent().getName());
                cancelEvent.setWhen(propsBase.getEvent().getWhen());
                getBus().post(cancelEvent);
            }
        }
    }
    public static void fireEndEvent(PropsBase propsBase) {
        // The end event is posted with no fields set.
        GuideEndEvent endEvent = new GuideEndEvent();
        getBus().post(endEvent);
    }

    public static void fireEngageChatEvent(EngageChatEvent engageChatEvent) {
        getBus().post(engageChatEvent);
    }
}
