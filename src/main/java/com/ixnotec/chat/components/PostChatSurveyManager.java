/*
 * Decides what happens when the user leaves a chat: show a post-chat survey in a given container,
 * ask first with a close dialog, or report that no survey applies. openSurvey is the entry point.
 * A survey URL saved on the messaging object is used directly; otherwise one is fetched from the
 * survey API, and that path also closes the engagement. The survey fragment is saved to and
 * restored from the activity's state bundle so a displayed survey survives recreation, and destroy
 * drops the references held here.
 */
package com.ixnotec.chat.components;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.NuanMessaging;
import com.ixnotec.chat.R;
import com.ixnotec.chat.Responses.Response;
import com.ixnotec.chat.Responses.SurveyUrlResponse;
import com.ixnotec.chat.SurveyURLAPI;

public class PostChatSurveyManager {

    private AppCompatActivity activity;
    private NuanMessaging nuanMessaging;
    private PostChatSurveyFragment postChatSurvey;
    private boolean surveyDisplayed;
    /**
     * Layout ID of the view whose contents the survey fragment replaces.
     */
    private int container;
    /**
     * Set by the call screen; it lets openSurvey go ahead even with no running chat or saved URL,
     * and it is reset once the survey shows.
     */
    private boolean callFromCallScreen;
    private PostChatSurveyListener postChatSurveyListener;

    public PostChatSurveyManager(AppCompatActivity activity, NuanMessaging nuanMessagigService, int container) {
        this.activity = activity;
        nuanMessaging = nuanMessagigService;
        this.container = container;
    }

    /**
     * Shows the saved URL, then clears it so a later openSurvey does not reuse it.
     */
    private void openPostChatSurveyFromSavedUrl() {
        showPostChatSurvey(nuanMessaging.getSurveyURL());
        nuanMessaging.setSurveyURL(null);
    }

    private void showChatCloseDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.NuanceAlertDialogTheme_AlertDialogTheme);
        // Accepting moves on to the survey; declining closes the engagement and finishes the
        // activity without one.
        builder.setPositiveButton(R.string.dlg_chat_close_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                openPostChatSurveyFragment();
            }
        });
        builder.setNegativeButton(R.string.dlg_chat_close_neagtive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                tellChatClosed();
                nuanMessaging.closeEngagement();
                activity.finish();
            }
        });

        AlertDialog dialog = builder.create();

        dialog.setTitle(R.string.dlg_chat_close_title);
        dialog.setMessage(activity.getString(R.string.dlg_chat_close_message));

        dialog.show();
    }

    private void openPostChatSurveyFragment() {
        // A saved URL avoids a request to the survey API.
        if(nuanMessaging.getSurveyURL() != null){
            openPostChatSurveyFromSavedUrl();
        }else{
           openPostChatSurveyFragmentAsync();
        }
    }

    private void openPostChatSurveyFragmentAsync() {
        SurveyURLAPI surveyURLAPI = new SurveyURLAPI();
        surveyURLAPI.getSurveyData(new OnSuccessListener<SurveyUrlResponse>() {
            @Override
            public void onResponse(SurveyUrlResponse response) {
                // destroy sets nuanMessaging to null, so a response arriving after it is ignored.
                if(nuanMessaging != null) {
                    // The URL and its launch data are joined as a query string, e.g. "s" and "a=1"
                    // give "s?a=1".
                    showPostChatSurvey(response.getSurveyUrl() + "?" + response.getSurveyLaunchData());
                    nuanMessaging.closeEngagement();
                }
            }
        }, new OnErrorListener() {
            @Override
            public void onErrorResponse(Response response) {
                Log.d("Nuan Messaging:Survey", "" + response.getStatusCode());
                if(nuanMessaging != null) {
                    tellChatClosed();
                    nuanMessaging.closeEngagement();
                    activity.finish();
                }
            }
        });
    }

    private void showPostChatSurvey(String url) {
        postChatSurvey = new PostChatSurveyFragment();
        Bundle args = new Bundle();
        args.putSerializable("url", url);
        postChatSurvey.setArguments(args);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(container, postChatSurvey);
        // commit schedules the transaction rather than running it, so the fragment may not be
        // attached yet when onVisible is called below.
        transaction.commit();

        surveyDisplayed = true;
        callFromCallScreen = false;
        if(postChatSurveyListener != null) {
            postChatSurveyListener.onVisible();
        }
        tellChatClosed();
    }

    /**
     * The chat window (the caller that passes a listener; the call screen passes none) tells its
     * window-state listener once that the chat closed: as the survey shows, is declined or fails.
     */
    private void tellChatClosed() {
        if (postChatSurveyListener != null && nuanMessaging.getWindowStateListener() != null) {
            nuanMessaging.getWindowStateListener().onClosed();
        }
    }

    public boolean isSurveyDisplayed() {
        return surveyDisplayed;
    }

    /**
     * Returns true when it handled the request. Once the survey is displayed, a further call
     * closes the engagement and the survey's layer and finishes the activity. Otherwise it goes
     * ahead only with the call-screen flag, a saved URL or a running chat, and returns false when
     * none of these holds.
     */
    public boolean openSurvey(PostChatSurveyListener postChatSurveyListener) {

        this.postChatSurveyListener = postChatSurveyListener;
        if(surveyDisplayed) {
            nuanMessaging.closeEngagement();
            if (postChatSurvey != null) {
                postChatSurvey.closeCILayer();
            }
            activity.finish();
        } else if (callFromCallScreen ||
                nuanMessaging.getSurveyURL() != null ||
                nuanMessaging.isChatInProgress()) {
            // The showPostChatDialog boolean resource decides whether the user is asked first.
            if (activity.getResources().getBoolean(R.bool.showPostChatDialog)) {
                showChatCloseDialog();
            } else {
                openPostChatSurveyFragment();
            }
        }else{
            return false;
        }
        return true;
    }

    public boolean saveSurveyFragment(Bundle outState){

        if(postChatSurvey != null){
            // Stores a reference through the fragment manager so onSurveyFragmentRestored can find
            // the same fragment after recreation.
            activity.getSupportFragmentManager().putFragment(outState,"surveyFrag", postChatSurvey);
            return true;
        }
        return false;
    }

    public boolean onSurveyFragmentRestored(Bundle savedInstanceState){
        postChatSurvey = (PostChatSurveyFragment) activity.getSupportFragmentManager().getFragment(savedInstanceState, "surveyFrag");
        if(postChatSurvey != null){
            // A restored fragment counts as displayed, so the next openSurvey finishes the
            // activity instead of showing another survey.
            surveyDisplayed = true;
            return true;
        }
        return false;
    }

    public void setCallFromCallScreen(boolean callFromCallScreen) {
        this.callFromCallScreen =  callFromCallScreen;
    }

    /**
     * Async survey callbacks check nuanMessaging for null, so after this they skip their work.
     */
    public void destroy(){
        postChatSurvey = null;
        activity = null;
        nuanMessaging = null;
        surveyDisplayed = false;
        postChatSurveyListener = null;
    }

    /**
     * A listener interface to notifying when the survey fragment is visible on screen and
     * you may perform UI actions
     */
    public interface PostChatSurveyListener {

        void onVisible();
    }
}
