/*
 * Hosts a guide inside the messaging screen. It loads the guide's configuration by ID, lets the
 * shared rendering engine draw into its container view, and swaps views whenever the engine's
 * transition handler reports a change. The fragment is retained across configuration changes, so
 * its listeners and the configsLoaded flag survive rotation and decide whether onCreateView
 * fetches again or re-renders at once. Load errors go to the hosting NuanceMessagingActivity, a
 * failed transition shows a toast, and the guide's end finishes the activity. On final destruction
 * it reports an unfinished guide as ended and clears the engine.
 */
package com.ixnotec.chat.components;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.R;
import com.ixnotec.chat.Responses.Response;
import com.ixnotec.guide.GuideEventsService;
import com.ixnotec.guide.GuideManager;
import com.ixnotec.guide.RenderingEngine;
import com.ixnotec.guide.render.util.TransitionHandler;
import com.ixnotec.guide.render.widgets.GuideListView;
import com.ixnotec.util.Util;

public class MessagingGuideFragment extends Fragment implements TransitionHandler.OnViewChangeListener {
    /**
     * Holds the simple name of the FragmentTransaction class, "FragmentTransaction", and serves as
     * the log tag.
     */
    public static final String TAG = FragmentTransaction.class.getSimpleName();

    /**
     * Read from the "guideID" argument in onCreate and passed to getGuideConfigs.
     */
    private String guideID;

    GuideManager manager;
    RenderingEngine rEngine;
    private ProgressDialog progressDialog;
    /** The guide's parser holds these weakly, so the fragment keeps them while it waits. */
    private OnSuccessListener<Response> onGuideLoaded;
    private OnErrorListener onGuideFailed;
    /**
     * Set when the configs callback runs; because the instance is retained, a recreated view uses
     * it to render without fetching again.
     */
    private boolean configsLoaded;

    /**
     * Assigns the shared GuideManager here; onCreate fetches it again if manager is still null.
     */
    public static MessagingGuideFragment getInstance(Bundle args) {
        MessagingGuideFragment messagingGuideFragment = new MessagingGuideFragment();
        messagingGuideFragment.setArguments(args);
        messagingGuideFragment.manager = GuideManager.getInstance();
        return messagingGuideFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "Coming into onCreate");
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps these fields through rotation, which the branches in
        // onCreateView depend on.
        setRetainInstance(true);
        if (getArguments() != null) {
            guideID = getArguments().getString("guideID");
        }

        if (manager == null)
            manager = GuideManager.getInstance();
        rEngine = manager.getRenderingEngine();
        // Registers this fragment for view changes on every create, so the engine's callbacks
        // reach the current instance.
        rEngine.getTransitionHandler().setOnViewChangeListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "Coming into onCreateView");
        final View view = inflater.inflate(R.layout.messaging_guide_fragment, container, false);
        // A fresh start fetches the guide configs behind a spinner. On recreation the configs are
        // already loaded, rendering resumes straight away; while they load, the callback renders into the current view.
        if (savedInstanceState == null || onGuideLoaded == null) { // initialize if we don't have a saved instance state...
            showSpinner();
            manager.getGuideConfigs(guideID,
                    onGuideLoaded = new OnSuccessListener<Response>() {
                        @Override
                        public void onResponse(Response response) {
                            configsLoaded = true;
                            // getView() is null until onCreateView returns, so the freshly
                            // inflated view is the fallback if the callback fires before then;
                            // afterwards getView() gives the view currently attached.
                            View current = getView() != null ? getView() : view;
                            rEngine.initRendering(getContext(), (ViewGroup) current.findViewById(R.id.guidecontainer));
                            current.invalidate();
                            hideSpinner();
                        }
                    }, onGuideFailed = new OnErrorListener() {
                        @Override
                        public void onErrorResponse(Response response) {
                            // The cast requires the hosting activity to be a
                            // NuanceMessagingActivity.
                            if (getActivity() != null)
                                ((NuanceMessagingActivity) getActivity()).onGuideError();
                        }
                    });
        } else if (configsLoaded) {
            rEngine.initRendering(getContext(), (ViewGroup) view.findViewById(R.id.guidecontainer));
            view.invalidate();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Tells the manager the view is gone, while the retained fragment itself may live on.
        manager.onViewDetached();

    }

    @Override
    public void onDetach() {
        // don't call rEngine.clear() here as we might only be rotating
        super.onDetach();
        // The dialog was built with the departing activity, so it is dismissed here.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null)
            progressDialog.dismiss();
        // Leaving before the guide ends reports it as ended, with empty strings and both flags
        // false.
        if(!rEngine.isGuideEnded()){
            GuideEventsService.automatonEnded(manager.currentVisibileNode(), "", "", false, false);
        }
        // A retained fragment's onDestroy does not run on rotation, so the engine is cleared only
        // on real destruction.
        manager.getRenderingEngine().clear();
    }

    private void showSpinner() {
        // The dialog is built once and reused; hideSpinner only hides it, so it can be shown
        // again.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.guide_loading_message));
        }
        progressDialog.show();
    }

    private void hideSpinner() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
        }
    }

    /**
     * We receive this event when a new view has been set and needs to be rendered
     *
     * @param viewName the new view name to render
     */
    @Override
    public void onViewChange(String viewName, String answers) {

        // Notifies the manager first, then empties the container so the engine renders the new
        // view into a blank layout.
        GuideManager.getInstance().onViewRemoved();

        ViewGroup guideContainer = (ViewGroup) getView().findViewById(R.id.guidecontainer);
        // Removing views from the layout does not remove child fragments, so a list view added
        // under GuideListView.TAG is popped and removed through the child fragment manager first.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(GuideListView.TAG);
        if(fragment != null){
            getChildFragmentManager().popBackStack();
            getChildFragmentManager().beginTransaction().remove(fragment).commit();
        }
        guideContainer.removeAllViewsInLayout();
        rEngine.renderViewByName(viewName, answers);
        if(getActivity() != null)
            Util.hideKeyboard(getActivity().getCurrentFocus(), getContext());
        guideContainer.invalidate();
    }

    /**
     * We receive this event when a transition have failed to happen
     *
     * @param errorText the error text shown to the user
     */
    @Override
    public void onViewChangeError(String errorText) {
        if(getActivity() != null)
            Util.hideKeyboard(getActivity().getCurrentFocus(), getContext());
        // The current view stays in place; only the toast reports the failure.
        Toast.makeText(getContext(), errorText, Toast.LENGTH_LONG).show();
    }

    /**
     * We receive this event when the guide has reached the end
     */
    @Override
    public void onEnd() {
        if (getActivity() != null)
            getActivity().finish();
    }
}
