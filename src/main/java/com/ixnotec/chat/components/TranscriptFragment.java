/*
 * Shows chat transcript messages in a RecyclerView and runs the options menu for sharing, email
 * and the agent chime. The Messages list comes from the fragment arguments, and that same object
 * is handed to the adapter, so addNewItem changes the list and then notifies the adapter. Each new
 * item either replaces a trailing system or typing bubble or is appended, and a delayed smooth
 * scroll to the end follows. The host activity must implement EmailDialogListener and
 * LinkClickListener; link clicks from both movement-method instances are forwarded to it, and
 * those listeners are cleared in onDetach.
 */
package com.ixnotec.chat.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixnotec.chat.NinaLinkMovementMethod;
import com.ixnotec.chat.NuanMessaging;
import com.ixnotec.chat.R;
import com.ixnotec.chat.persistence.ChatData;
import com.ixnotec.chat.persistence.Message;
import com.ixnotec.chat.persistence.Messages;
import com.ixnotec.chat.span.Element;
import com.ixnotec.chatui.AgentLinkMovementMethod;
import com.ixnotec.chatui.bubble.BubbleType;
import com.ixnotec.chatui.urlpreview.ImageDownloadListener;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Use a linear list and bubble alignment to update the display message
 */
public class TranscriptFragment extends Fragment {
    /**
     * Key under which newInstance stores the Messages parcelable and onCreate reads it back.
     */
    protected static final String MESSAGE_LIST = "message";
    private static final String TAG = TranscriptFragment.class.getSimpleName();
    protected Messages messages;
    protected EmailDialogListener emailDialogListener;
    protected LinkClickListener linkClickListener;
    RecyclerView recyclerView;
    /**
     * Set to true only when the inflated root is a RecyclerView; while false, addNewItem only
     * appends to the list and never touches the adapter or scrolls.
     */
    Boolean onViewCreated = false;

    /**
     * Becomes true once the first posted content-description update has run; toggleAgentSound
     * relies on it because soundMenuItemView is only looked up by that update.
     */
    private boolean hasMenuDescriptionUpdated;
    private RecyclerView.Adapter messageRecyclerViewAdapter;
    /**
     * Cached menu item views, reset to null in each onCreateOptionsMenu so that a rebuilt menu is
     * looked up again.
     */
    private View shareMenuItemView;
    private View soundMenuItemView;
    private Menu optionsMenu;
    /**
     * Resource flags read in onCreate; showing the share item also forces the email item hidden in
     * onCreateOptionsMenu.
     */
    private boolean needShare = false;
    private boolean hideEmailIcon;
    private boolean showChime = true;

    /**
     * When true, incoming messages are checked for URLs, and the bubble adapter gets a download
     * listener that scrolls when an image finishes loading.
     */
    private boolean useUrlLookup=false;

    public static TranscriptFragment newInstance(Messages messages) {
        TranscriptFragment fragment = new TranscriptFragment();

        Bundle args = new Bundle();
        args.putParcelable(MESSAGE_LIST, messages);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // With no arguments the fragment starts from an empty list, so later code can always call
        // methods on messages.
        if (getArguments() != null) {
            messages = getArguments().getParcelable(MESSAGE_LIST);
        }else{
            messages=new Messages();
        }
        needShare = getContext().getResources().getBoolean(R.bool.showShareIcon);

        // The email icon is hidden if the resource flag is false or the persisted "eIcon" value is
        // "0", which hideEmailIcon() writes, so hiding carries over to later fragment instances.
        hideEmailIcon = !getContext().getResources().getBoolean(R.bool.showEmailIcon) || "0".equals(ChatData.getPersistedData("eIcon"));

        showChime = getContext().getResources().getBoolean(R.bool.showChimeIcon);

        useUrlLookup=getContext().getResources().getBoolean(R.bool.showUrlLookup);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            recyclerView = (RecyclerView) view;
            LinearLayoutManager lm =new LinearLayoutManager(context);
            recyclerView.setLayoutManager(lm);
            messageRecyclerViewAdapter = getMessagesAdapter();
            setMovementListener(messageRecyclerViewAdapter);
            recyclerView.setAdapter(messageRecyclerViewAdapter);

            // When the list's bottom edge moves up, for example from 1800 to 1100 as its height
            // shrinks, it scrolls to the last message so that message stays in view.
            recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (bottom < oldBottom)
                    {
                        if(messages.hasMessage()) {
                            scroll();
                        }
                    }
                }
            });

            onViewCreated = true;
        }
        // Registered whether or not the root was a RecyclerView; onDetach clears it again.
        AgentLinkMovementMethod.getInstance().setOnLinkClickListener(agentLinkClickListener);
        return view;
    }

    /**
     * Only the two known adapter classes get the link listener; any other adapter is left without
     * one.
     */
    private void setMovementListener(RecyclerView.Adapter messageRecyclerViewAdapter) {
        if(messageRecyclerViewAdapter instanceof TranscriptMessageRecyclerViewAdapter2){
            TranscriptMessageRecyclerViewAdapter2 adapter2=(TranscriptMessageRecyclerViewAdapter2)messageRecyclerViewAdapter;
            adapter2.setNinaLinkClickListener(onLinkClickListener);
        }else if (messageRecyclerViewAdapter instanceof TranscriptMessageRecyclerViewAdapter) {
            TranscriptMessageRecyclerViewAdapter adapter = (TranscriptMessageRecyclerViewAdapter) messageRecyclerViewAdapter;
            adapter.setNinaLinkClickListener(onLinkClickListener);
        }
    }

    @NonNull
    private RecyclerView.Adapter getMessagesAdapter() {
        // True selects TranscriptMessageRecyclerViewAdapter with no download listener; false
        // selects TranscriptMessageRecyclerViewAdapter2, passing a download listener only when
        // useUrlLookup is set.
        return getResources().getBoolean(R.bool.use_2d_bubble_style) ?
                new TranscriptMessageRecyclerViewAdapter(messages) : new TranscriptMessageRecyclerViewAdapter2(messages,getActivity(),useUrlLookup? getDownloadListener():null);
    }

    public void addNewItem(Message response) {
        BubbleType lastItemType = null;
        String strCheck = response.getMessageText();
        // Null or empty text, and any text containing "Minimized." or "Restored.", is dropped and
        // never reaches the list.
        if (strCheck == null || strCheck.isEmpty() || strCheck.contains("Minimized.") || strCheck.contains("Restored.")) {
            return;
        }
        if(useUrlLookup) {
            response.checkForUrlMessage();
        }
        if (onViewCreated) {
            if (messages.hasMessage())
                lastItemType = messages.get(messages.size() - 1).getType();
            // A trailing system or typing bubble is replaced rather than kept. Example: for the
            // list [agent, typing], a new customer message overwrites index 1, the size stays 2
            // and only item 1 is redrawn.
            if (lastItemType != null && (lastItemType == BubbleType.SYSTEM_MESSAGE || lastItemType == BubbleType.TYPING_MESSAGE)) {
                messages.set(messages.size() - 1, response);
                messageRecyclerViewAdapter.notifyItemChanged(messages.size() - 1);
            } else {
                messages.addMessage(response);
                messageRecyclerViewAdapter.notifyDataSetChanged();
            }
            if(messages.hasMessage()) {
                scroll();
            }
        } else {
            // Before the view exists the message only goes into the list; the adapter created
            // later in onCreateView reads the same list.
            messages.addMessage(response);
        }
    }

    private void scroll() {
        // The 100 ms delay lets the RecyclerView lay out the new item before scrolling to it.
        recyclerView.postDelayed(new RecyclePostDelayed(), 100);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only Activity contexts are cast; a context that lacks either interface makes attaching
        // fail with a ClassCastException.
        if (context instanceof Activity) {
            try {
                emailDialogListener = (EmailDialogListener) context;
                linkClickListener = (LinkClickListener) context;
            } catch (ClassCastException castException) {
                throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both movement methods come from getInstance, so the listeners are cleared here to stop
        // clicks reaching a detached fragment.
        AgentLinkMovementMethod.getInstance().setOnLinkClickListener(null);
        NinaLinkMovementMethod.getInstance().setOnLinkClickListener(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_share, menu);
        if (needShare) {
            menu.findItem(R.id.action_share).setVisible(true);
            hideEmailIcon = true;
        }
        if (hideEmailIcon) {
            menu.findItem(R.id.action_mail).setVisible(false);
        }
        // Hiding the chime item also switches the stored agent-sound preference off, so no chime
        // plays while the control is unavailable.
        if (!showChime) {
            menu.findItem(R.id.action_toggle_agent_sound).setVisible(false);
            ChatData.toggleAgentSoundPreference(false);
        }
        this.optionsMenu = menu;
        shareMenuItemView = null;
        soundMenuItemView = null;
        // Sets the sound icon from the stored preference each time the menu is rebuilt.
        toggleSoundMenuIcon(menu);
        updateMenuItemContentDescriptionAsync();
    }

    public void updateMenuItemContentDescriptionAsync() {
        // The no-argument Handler uses the current thread's looper, so the description update runs
        // on a later pass of that loop rather than inside menu creation.
        CustomHandler handler = new CustomHandler();
        handler.post(new RunnableForHandler());
    }

    /**
     * Reuses cached views and falls back to looking them up in the activity; a view that is not
     * found is skipped without error.
     */
    public void updateMenuItemContentDescription() {
        if (getActivity() != null) {
            shareMenuItemView = shareMenuItemView == null ? getActivity().findViewById(R.id.action_share) : shareMenuItemView;
            if (shareMenuItemView != null) {
                shareMenuItemView.setContentDescription(getString(R.string.share_talkback_text));
            }
            soundMenuItemView = soundMenuItemView == null ? getActivity().findViewById(R.id.action_toggle_agent_sound) : soundMenuItemView;
            if (soundMenuItemView != null) {
                upDateSoundViewDescription(soundMenuItemView);
            }
        }
    }

    public void upDateSoundViewDescription(View soundMenuView) {
        if (soundMenuView != null) {
            if (ChatData.shouldPlaySoundForAgent()) {
                soundMenuView.setContentDescription(getString(R.string.chime_on_talkback_text));
            } else {
                soundMenuView.setContentDescription(getString(R.string.chime_off_talkback_text));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share and mail are handled as alternatives, the sound toggle is checked separately, and
        // the superclass result is always returned.
        if (item.getItemId() == R.id.action_share) {
            shareTranscriptToOtherApp();
        } else {
            if (item.getItemId() == R.id.action_mail) {
                onEmailAction();
            }
        }
        if (item.getItemId() == R.id.action_toggle_agent_sound) {
            toggleAgentSound();
        }
        return super.onOptionsItemSelected(item);
    }

    private void toggleAgentSound() {
        // Flips the persisted preference and swaps the icon; the description is refreshed only
        // after the first posted update has cached the sound view.
        if (shouldPlayAgentSound()) {
            ChatData.toggleAgentSoundPreference(false);
            showMuteIcon(optionsMenu);
        } else {
            ChatData.toggleAgentSoundPreference(true);
            showUnMuteIcon(optionsMenu);
        }
        if (hasMenuDescriptionUpdated) {
            upDateSoundViewDescription(soundMenuItemView);
        }
    }

    private void toggleSoundMenuIcon(Menu menu) {
        if (shouldPlayAgentSound()) {
            showUnMuteIcon(menu);
        } else {
            showMuteIcon(menu);
        }
    }

    private void showMuteIcon(Menu menu) {
        menu.findItem(R.id.action_toggle_agent_sound).setIcon(getResources().getDrawable(R.drawable.ic_stat_volume_off));
    }

    private void showUnMuteIcon(Menu menu) {
        menu.findItem(R.id.action_toggle_agent_sound).setIcon(getResources().getDrawable(R.drawable.ic_stat_volume_up));
    }

    private boolean shouldPlayAgentSound() {
        return ChatData.shouldPlaySoundForAgent();
    }

    private void onEmailAction() {
        // Email needs an engagement ID; without one a long toast is shown and the host listener is
        // not called.
        if (NuanMessaging.getInstance().getEngagementID() != null) {
            emailDialogListener.handleEmail();
        } else {
            Toast.makeText(getActivity(), R.string.email_dialog_error_on_no_engagment, Toast.LENGTH_LONG).show();
        }
    }


    void hideEmailIcon() {
        ChatData.persistToShared("eIcon", "0");
        hideEmailIcon = true;
        // Invalidating the menu runs onCreateOptionsMenu again, which now hides the mail item.
        getActivity().invalidateOptionsMenu();
    }

    public void shareTranscriptToOtherApp() {
        Log.i("@@@",messages.toString());
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Shares messages.sharableFormat() as plain text through a chooser.
        sendIntent.putExtra(Intent.EXTRA_TEXT,messages.sharableFormat());
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.openWith)));
    }

    public int getAMessageSize(){
        // Returns the agent-message count kept by the Messages list.
        return messages.getAgentMessagesCount();
    }

    /**
     * Adds no behaviour to Handler; it serves only to post RunnableForHandler.
     */
    class CustomHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
        }
    }

    class RunnableForHandler implements Runnable {
        @Override
        public void run() {
            updateMenuItemContentDescription();
            hasMenuDescriptionUpdated = true;
        }
    }

    NinaLinkMovementMethod.OnLinkClickListener onLinkClickListener = new NinaLinkMovementMethod.OnLinkClickListener() {

        @Override
        public void onClick(Element linkData) {
            // Clicks are forwarded only while a host listener is set.
            if (linkClickListener != null) {
                linkClickListener.onNinaLinkMovementMethod(linkData);
            }
        }
    };

    AgentLinkMovementMethod.OnLinkClickListener agentLinkClickListener = new AgentLinkMovementMethod.OnLinkClickListener() {
        @Override
        public void onClick(String url) {
            if (linkClickListener != null) {
                linkClickListener.onAgentLinkMovementMethod(url);
            }

        }
    };

    private ImageDownloadListener getDownloadListener() {
        return new ImageDownloadListener() {
            @Override
            public void onComplete() {
                // Scrolls after an image download only when the bubble adapter is in use, its last
                // item is visible and the message at the adapter's last position has a URL; onFail
                // does nothing.
                if(recyclerView.getAdapter() instanceof TranscriptMessageRecyclerViewAdapter2) {
                    TranscriptMessageRecyclerViewAdapter2 adapter = (TranscriptMessageRecyclerViewAdapter2) recyclerView.getAdapter();
                    if (adapter.isLastItemVisible()) {
                        Message lastItem = (Message) messages.getMessages().get(adapter.getItemCount() - 1);
                        if (lastItem.getUrl() != null) {
                            Log.i("@@@","Last item has image and should scroll");
                            scroll();
                        }
                    }
                }
            }
            @Override
            public void onFail() {

            }
        };
    }

    /**
     * Must be implemented by the host activity; called when the mail item is chosen and an
     * engagement exists.
     */
    interface EmailDialogListener {
        void handleEmail();
    }

    /**
     * Must be implemented by the host activity; it receives URLs from agent links and Element data
     * from the other movement method.
     */
    interface LinkClickListener {

        void onAgentLinkMovementMethod(String url);

        void onNinaLinkMovementMethod(Element linkData);
    }

    class RecyclePostDelayed implements Runnable {
        @Override
        public void run() {
            // Targets the adapter's last position, so it always scrolls to the newest message.
            recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
        }
    }
}
