/*
 * Shows a rich widget in a dialog-style fragment. The payload string from the arguments is handed
 * to GuideManager to configure a RenderingEngine, which then draws into rich_view_container. The
 * fragment listens to the engine's transition handler to swap views and to close at the end. It
 * also subscribes on GlobalBus, so any CustomActionEvent closes it too. closeFragment removes the
 * fragment by TAG and releases the engine, and onDestroy clears any remaining engine and
 * unregisters from the bus.
 */
package com.ixnotec.chat.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.ixnotec.chat.R;
import com.ixnotec.guide.GuideManager;
import com.ixnotec.guide.NuanceTransitionHandler;
import com.ixnotec.richengine.RenderingEngine;
import com.ixnotec.richengine.event.CustomActionEvent;
import com.ixnotec.richengine.event.GlobalBus;
import com.ixnotec.richengine.render.util.TransitionHandler;
import com.ixnotec.richengine.store.WidgetData;
import com.ixnotec.util.Util;

import org.greenrobot.eventbus.Subscribe;

public class RichViewFragment extends Fragment implements TransitionHandler.OnViewChangeListener {
    public static final String TAG = RichViewFragment.class.getCanonicalName();
    /**
     * Argument keys are prefixed with the class name. A WIDGET_ACTION value of exactly "optional"
     * shows the close button, and any other value hides it.
     */
    public static final String GUIDE_VIEW_PAYLOAD = TAG + ".GUIDE_VIEW_PAYLOAD";
    public static final String WIDGET_ACTION = TAG + ".WIDGET_ACTION";


    /**
     * Null until drawWidget succeeds, and set back to null by closeFragment.
     */
    RenderingEngine engine;

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @param bundle the fragment arguments.
     * @return A new instance of fragment RichViewFragment.
     */
    public static RichViewFragment newInstance(Bundle bundle) {
        RichViewFragment fragment = new RichViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // EventBus rejects a second registration of the same subscriber, so registration happens
        // only if the fragment is not already registered.
        if (!GlobalBus.getBus().isRegistered(this))
            GlobalBus.getBus().register(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rich_view_dialog, container, false);

        //Close button (only visible if action is not mandatory)
        View closeView = view.findViewById(R.id.img_close);
        // showClose hides the button itself when the action is mandatory, so no listener is
        // attached in that case.
        if (showClose(closeView)) {
            //set OnClick listener
            InstrumentationCallbacks.setOnClickListenerCalled(closeView, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeFragment();
                }
            });
        }
        if (getArguments() != null) {
            // On recreation an engine still held by this instance is reattached. A fresh
            // instance has none, so the widget is drawn again.
            if (savedInstanceState == null || engine == null) {
                drawWidget(view);
            } else {
                if (engine != null) {
                    engine.initRendering(getContext(), (LinearLayout) view.findViewById(R.id.rich_view_container));
                    view.invalidate();
                }
            }
        }
        return view;
    }

    private boolean showClose(View closeView) {
        if (isWidgetActionMandatory()) {
            closeView.setVisibility(View.GONE);
            return false;
        }

        return true;
    }


    /**
     * Any value other than "optional", including other letter cases, counts as mandatory.
     */
    private boolean isWidgetActionMandatory() {
        String widgetAction = getArguments().getString(WIDGET_ACTION);
        return !widgetAction.equals("optional");
    }


    /**
     * A null payload draws nothing and leaves engine null.
     */
    public void drawWidget(View view) {
        String payload = getArguments().getString(GUIDE_VIEW_PAYLOAD);
        if (payload == null) return;
        // A new engine is created on each draw. The view-change listener is set before
        // GuideManager configures the engine, so later transitions reach onViewChange.
        engine = new RenderingEngine(new NuanceTransitionHandler());
        engine.getTransitionHandler().setOnViewChangeListener(this);
        GuideManager.getInstance().getGuideConfigs(engine, payload, null, null, false, true);
        LinearLayout containerLayout = (LinearLayout) view.findViewById(R.id.rich_view_container);
        engine.initRendering(this.getContext(), containerLayout);
        view.invalidate();

    }

    /**
     * Reads a parcelable WidgetData and reuses its engine.
     */
    public void drawWidget1(View view) {
        // A variant that expects a parcelable WidgetData under the same key instead of a string.
        WidgetData widgetData = getArguments().getParcelable(GUIDE_VIEW_PAYLOAD);
        if (widgetData == null) return;
        engine = widgetData.getEngine();
        engine.getTransitionHandler().setOnViewChangeListener(this);
        LinearLayout containerLayout = (LinearLayout) view.findViewById(R.id.rich_view_container);
        engine.initRendering(this.getContext(), containerLayout);
        view.invalidate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The engine may already have been cleared and nulled by closeFragment, so this only runs
        // for an engine still held.
        if (engine != null)
            engine.clear();
        GlobalBus.getBus().unregister(this);
    }


    /**
     * Close Rich View fragment
     */
    private void closeFragment() {
        // The lookup only succeeds if the host added this fragment under TAG. The remove commit
        // runs asynchronously.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        // GuideManager is told about the removal before the reference is dropped, and nulling it
        // stops onDestroy from clearing the engine a second time.
        if (engine != null) {
            engine.clear();
            GuideManager.getInstance().onViewRemoved(engine);
            engine = null;
        }
    }

    /**
     * Every CustomActionEvent on the bus closes the fragment, whatever its content.
     */
    @Subscribe
    public void onEvent(final CustomActionEvent event) {
        closeFragment();
    }


    /**
     * Reports the current view as removed, empties the container, renders the next view by name
     * and status, and hides the keyboard. removeAllViewsInLayout skips the layout request, so the
     * closing invalidate triggers the redraw.
     */
    @Override
    public void onViewChange(String nextView, String status) {
        GuideManager.getInstance().onViewRemoved(engine);
        ViewGroup container = (ViewGroup) getView().findViewById(R.id.rich_view_container);
        container.removeAllViewsInLayout();
        engine.renderViewByName(nextView, status);
        if (getActivity() != null)
            Util.hideKeyboard(getActivity().getCurrentFocus(),getContext());
        container.invalidate();
    }

    @Override
    public void onViewChangeError(String error) {

    }

    /**
     * Called by the transition handler when the flow ends.
     */
    @Override
    public void onEnd() {
        closeFragment();
    }
}
