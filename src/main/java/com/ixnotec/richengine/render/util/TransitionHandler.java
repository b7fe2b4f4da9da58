/*
 * Base for handlers that take the widgets' events for one RenderingEngine and move it between
 * nodes. Subclasses implement one onEvent overload per event type and report results through
 * OnViewChangeListener. getRenderingEngine returns null until setEngine has run.
 */
package com.ixnotec.richengine.render.util;

import com.ixnotec.richengine.RenderingEngine;
import com.ixnotec.richengine.event.GuideCancelEvent;
import com.ixnotec.richengine.event.GuideEndEvent;
import com.ixnotec.richengine.event.GuideEvent;
import com.ixnotec.richengine.event.GuideResetEvent;

/**
 * Receives the widgets' events for one engine and moves it between nodes.
 */
public abstract class TransitionHandler {
    private RenderingEngine renderingEngine;

    public void setEngine(RenderingEngine renderingEngine) {
        this.renderingEngine = renderingEngine;
    }

    public RenderingEngine getRenderingEngine() {
        return renderingEngine;
    }

    public abstract void onEvent(GuideEvent guideEvent);

    public abstract void onEvent(GuideResetEvent e);

    public abstract void onEvent(GuideCancelEvent e);

    public abstract void onEvent(GuideEndEvent e);

    public abstract void setOnViewChangeListener(OnViewChangeListener l);

    public abstract void clear();

    /**
     * Gets the next view and a status on success, an error text on failure, and a call to onEnd at
     * the end.
     */
    public interface OnViewChangeListener {
        void onViewChange(String nextView, String status);

        void onViewChangeError(String error);

        void onEnd();
    }
}
