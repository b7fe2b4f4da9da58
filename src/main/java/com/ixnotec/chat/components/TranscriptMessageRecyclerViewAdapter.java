/*
 * Binds each Message to either a speech-style or bubble-style chat line, chosen by the
 * useSpeechChatLine resource flag. onCreateViewHolder reads that flag into a field before it
 * builds the holder, and both the ViewHolder constructor and onBindViewHolder depend on it. Every
 * holder shares a single NinaLinkMovementMethod instance, so setNinaLinkClickListener affects all
 * rows at once.
 */
package com.ixnotec.chat.components;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixnotec.chat.NinaLinkMovementMethod;
import com.ixnotec.chat.R;
import com.ixnotec.chat.persistence.Message;
import com.ixnotec.chat.persistence.Messages;
import com.ixnotec.chatui.BubbleChatLine;
import com.ixnotec.chatui.SpeechChatLine;
import com.ixnotec.chatui.bubble.ArrowDirection;
import com.ixnotec.chatui.bubble.BubbleType;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Message}.
 */
public class TranscriptMessageRecyclerViewAdapter extends RecyclerView.Adapter<TranscriptMessageRecyclerViewAdapter.ViewHolder> {


    /**
     * The same Messages object that the fragment changes; the fragment then calls the notify
     * methods.
     */
    private final Messages messages;
    private NinaLinkMovementMethod ninaLinkMovementMethod;
    /**
     * Reassigned on every onCreateViewHolder call and read by the ViewHolder constructor, so it
     * must be set before a holder is built.
     */
    boolean useSpeachChatLine;

    public TranscriptMessageRecyclerViewAdapter(Messages items) {
        messages = items;
        ninaLinkMovementMethod = NinaLinkMovementMethod.getInstance();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Resources resources = parent.getContext().getResources();
        useSpeachChatLine = resources.getBoolean(R.bool.useSpeechChatLine);
        int id = useSpeachChatLine ? R.layout.fragment_speach : R.layout.fragment_message;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(id, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        Message message = messages.get(position);
        holder.mItem = message;
        // Resets the automaton flag first because holders are recycled; without this, a row that
        // earlier showed an automated message would keep that look.
        if (useSpeachChatLine) {
            holder.speachChatLine.isAutomatonMessage(false);
        } else {
            holder.bubbleChatLine.isAutomatonMessage(false);
        }

        if (message.getAuto()) {
            if (useSpeachChatLine)
                holder.speachChatLine.isAutomatonMessage(true);
            else
                holder.bubbleChatLine.isAutomatonMessage(true);
        }
        if (useSpeachChatLine) {
            holder.speachChatLine.setSpeachTypeText(message.getType(), message.getMessageText());
        } else {
            // Agent-type messages point left with a name, customer messages point right, and
            // typing or system messages have no arrow and no name; any other type leaves the line
            // as it was last bound.
            if (message.getType() == BubbleType.AGENT_MESSAGE || message.getType() == BubbleType.AGENT_URL_MESSAGE || message.getType() == BubbleType.VIRTUAL_AGENT_MESSAGE) {
                holder.bubbleChatLine.setBubbleTypeTextDirection(message.getType(), message.getMessageText(), message.getName(), ArrowDirection.LEFT);
            } else if (message.getType() == BubbleType.CUSTOMER_MESSAGE) {
                holder.bubbleChatLine.setBubbleTypeTextDirection(message.getType(), message.getMessageText(), message.getName(), ArrowDirection.RIGHT);
            } else if (message.getType() == BubbleType.TYPING_MESSAGE || message.getType() == BubbleType.SYSTEM_MESSAGE) {
                holder.bubbleChatLine.setBubbleTypeTextDirection(message.getType(), message.getMessageText(), null, ArrowDirection.NONE);
            }
        }
    }

    private void setLayoutMargin(View v, int l, int t, int r, int b) {
        // Replaces the view's layout params entirely with full width, wrapped height and the given
        // margins in pixels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(l, t, r, b);
        v.setLayoutParams(layoutParams);
    }

    public void setNinaLinkClickListener(NinaLinkMovementMethod.OnLinkClickListener listener) {
        // Sets the listener on the shared movement method, so it applies to every row, bound or
        // not.
        ninaLinkMovementMethod.setOnLinkClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public Message mItem;
        public SpeechChatLine speachChatLine;
        public BubbleChatLine bubbleChatLine;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            // Looks up the same message_list_item id in either layout and casts it to the class
            // that matches the flag.
            if (useSpeachChatLine) {
                speachChatLine = (SpeechChatLine) view.findViewById(R.id.message_list_item);
                speachChatLine.setLinkMovementMethod(ninaLinkMovementMethod);
            } else {
                bubbleChatLine = (BubbleChatLine) view.findViewById(R.id.message_list_item);
                bubbleChatLine.setLinkMovementMethod(ninaLinkMovementMethod);
            }
        }

        @Override
        public String toString() {
            // Returns an empty string, so holders print nothing when logged.
            return "";
        }
    }
}
