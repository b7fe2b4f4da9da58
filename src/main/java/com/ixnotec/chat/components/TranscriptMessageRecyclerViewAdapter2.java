/*
 * Turns each stored chat message into a RecyclerView row, choosing a bubble layout from the
 * message's BubbleType and filling it with HTML-rendered text. Three resource flags are read once
 * in the constructor: URL lookup, names in bubbles and speech-style lines. They fix which layouts
 * are inflated and whether a bold name prefix is added, while ninaNativeView is read again on
 * every create and bind call. onCreateViewHolder returns the holder subclass that onBindViewHolder
 * later casts to, so both must agree on the flag and view type. Link taps in auto messages go
 * through one shared NinaLinkMovementMethod whose listener is set with setNinaLinkClickListener.
 */
package com.ixnotec.chat.components;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnotec.HtmlNativeView;
import com.ixnotec.chat.NinaLinkMovementMethod;
import com.ixnotec.chat.R;
import com.ixnotec.chat.persistence.Message;
import com.ixnotec.chat.persistence.Messages;
import com.ixnotec.chat.span.HtmlTagHandler;
import com.ixnotec.chatui.AgentLinkMovementMethod;
import com.ixnotec.chatui.bubble.BubbleType;
import com.ixnotec.chatui.bubble.TimeStampTextView;
import com.ixnotec.chatui.urlpreview.ImageDownloadListener;
import com.ixnotec.chatui.urlpreview.UrlMetaDataDownloader;
import com.ixnotec.util.Util;

public class TranscriptMessageRecyclerViewAdapter2 extends RecyclerView.Adapter<TranscriptMessageRecyclerViewAdapter2.ViewHolder> {
    /**
     * getItemCount uses messages.size() while binding and view types use
     * messages.getMessages().get(position), so both must count the same list.
     */
    private final Messages messages;
    private FragmentActivity context;
    private ImageDownloadListener imageDownloadListener;
    /**
     * Overwritten on every bind, so it is true only while the most recently bound row is the final
     * position.
     */
    private boolean onLastItem;
    private NinaLinkMovementMethod.OnLinkClickListener onLinkClickListener;
    boolean useUrlLookup = false;
    boolean showName;
    boolean isSpeach;
    private NinaLinkMovementMethod ninaLinkMovementMethod;

    public TranscriptMessageRecyclerViewAdapter2(Messages messages, FragmentActivity context, ImageDownloadListener imageDownloadListener) {
        this.messages = messages;
        this.context = context;
        this.imageDownloadListener = imageDownloadListener;
        useUrlLookup = context.getResources().getBoolean(R.bool.showUrlLookup);
        showName = context.getResources().getBoolean(R.bool.displayNameInBubbles);
        isSpeach = context.getResources().getBoolean(R.bool.useSpeechChatLine);
        // Shared instance, so a listener set on it later applies to every row already bound with
        // it.
        ninaLinkMovementMethod = NinaLinkMovementMethod.getInstance();

    }

    public boolean isLastItemVisible() {
        return onLastItem;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Virtual-agent rows get a NinaViewHolder only when ninaNativeView is true, URL rows
        // always get a UrlViewHolder, and every other type gets a plain ViewHolder.
        if (viewType == BubbleType.AGENT_MESSAGE.getValue()) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(getLeftChatView(parent.getContext()), parent, false);
        } else if (viewType == BubbleType.VIRTUAL_AGENT_MESSAGE.getValue()) {
            // onBindViewHolder checks this same flag before casting to NinaViewHolder, so the
            // resource must not change between the two calls.
            if (context.getResources().getBoolean(R.bool.ninaNativeView)) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(getVirtualAgentChatView(parent.getContext()), parent, false);
                return new NinaViewHolder(view);
            } else
                view = LayoutInflater.from(parent.getContext()).inflate(getLeftChatView(parent.getContext()), parent, false);
        } else if (viewType == BubbleType.CUSTOMER_MESSAGE.getValue()) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(getRightChatView(parent.getContext()), parent, false);
        } else if (viewType == BubbleType.SYSTEM_MESSAGE.getValue()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bubble_system_msg, parent, false);
        } else if (viewType == BubbleType.TYPING_MESSAGE.getValue()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bubble_typing_msg, parent, false);
        } else if (viewType == BubbleType.AGENT_URL_MESSAGE.getValue()) {
            view = LayoutInflater.from(parent.getContext()).inflate(getUrlChatLayout(context), parent, false);
            return new UrlViewHolder(view);
        }
        return new ViewHolder(view);
    }

    private int getUrlChatLayout(Context context) {
        return isUrlLookupOn() ? getUrlLookupView(context) : getLeftChatView(context);
    }

    private int getUrlLookupView(Context context) {
        // Outer choice is side, inner choice is style; for example useRightUrlLookupLayout true
        // with isSpeach false gives item_bubble_agent_url_right.
        return context.getResources().getBoolean(R.bool.useRightUrlLookupLayout) ? isSpeach ? R.layout.item_bubble_agent_speech_url_right : R.layout.item_bubble_agent_url_right : isSpeach ? R.layout.item_bubble_agent_speech_url_left : R.layout.item_bubble_agent_url_left;
    }

    private int getRightChatView(Context context) {
        return isSpeach ? R.layout.item_bubble_customer_speech : R.layout.item_bubble_customer;
    }

    private int getLeftChatView(Context context) {
        return isSpeach ? R.layout.item_bubble_agent_speech : R.layout.item_bubble_agent;
    }

    private int getVirtualAgentChatView(Context context) {
        return isSpeach ? R.layout.item_bubble_virtual_agent_speech : R.layout.item_bubble_virtual_agent;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The name prefix is added before branching, so every rendering path below receives the
        // prefixed text.
        final Message message = messages.getMessages().get(position);
        String text = message.getMessageText();
        if (shouldShowName(message)) {
            text = appendNameInBold(message, text).toString();
        }
        // The holder's view type is tested before the message's auto flag, so a URL row is
        // rendered as plain HTML even when its message is auto.
        if (isAgentUrlMessage(holder)) {
            if (isUrlLookupOn())
                onUrlLookUp((UrlViewHolder) holder, message);
            setHtmlText(holder, text);
        } else if (isNinaMessage(message)) {
            // With native views on, auto messages here are assumed to have been created as
            // VIRTUAL_AGENT_MESSAGE, the only type given a NinaViewHolder.
            if (context.getResources().getBoolean(R.bool.ninaNativeView)) {
                setNinaText((NinaViewHolder) holder, text, message);
            } else {
                // getNinaLinkMethod runs first, attaching the shared movement method to the label
                // and returning a tag handler built from that label's paint.
                setNinaText(holder, text, getNinaLinkMethod(holder, text));
            }
        } else if (text != null) {
            setHtmlText(holder, text);
        }
        // Null when the inflated layout has no view with the timestamp id.
        if (holder.lblTimeStamp != null)
            holder.lblTimeStamp.setText(message.getTimeStamp());
        onLastItem = false;
        if (isListLastItem(position)) {
            onLastItem = true;
        }
    }

    private void setNinaText(NinaViewHolder holder, String text, Message message) {
        // When no native view is produced, the container is left unchanged, which for a recycled
        // holder still shows the previous message's view.
        View view=new HtmlNativeView().getNativeView(text,ninaLinkMovementMethod.getNativeListenerInstance(),context);
        if(view!=null){
            view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_agent_chat_bubble));
            // Holders are recycled, so earlier children are cleared before the new view is added.
            holder.bubbleContainer.removeAllViews();
            holder.bubbleContainer.addView(view);

        }
    }

    private boolean isListLastItem(int position) {
        // For example, with five messages only position 4 counts as last.
        return position == getItemCount() - 1;
    }

    private void setNinaText(ViewHolder holder, String text, HtmlTagHandler htmlTagHandler) {
        // The same handler first rewrites the tags in the text and then handles tags during
        // parsing, and the resulting Spanned has its bottom padding stripped.
        holder.lblMessage.setText(Util.removeHtmlBottomPadding(Html
                .fromHtml(htmlTagHandler.overrideTags(text), null, htmlTagHandler)));
    }

    private boolean isUrlLookupOn() {
        return useUrlLookup;
    }

    private void setHtmlText(ViewHolder holder, String text) {
        // Set on every bind so the label's link handling matches this path rather than any earlier
        // one.
        holder.lblMessage.setMovementMethod(AgentLinkMovementMethod.getInstance());
        holder.lblMessage.setText(Html.fromHtml(text));
    }

    private Boolean isNinaMessage(Message message) {
        return message.getAuto();
    }


    private boolean isAgentUrlMessage(ViewHolder holder) {
        return holder.getItemViewType() == BubbleType.AGENT_URL_MESSAGE.getValue();
    }

    private void onUrlLookUp(UrlViewHolder holder, Message message) {
        new UrlMetaDataDownloader().download(context, message.getUrl(), holder, imageDownloadListener);
    }

    @NonNull
    private StringBuilder appendNameInBold(Message message, String text) {
        // For example, name "Ann" with text "Hi" gives <b>Ann:</b> Hi, and a null text becomes the
        // literal null after the prefix.
        StringBuilder source = new StringBuilder();
        source.append("<b>");
        source.append(message.getName());
        source.append(":</b> ");
        source.append(text);
        return source;
    }

    private boolean shouldShowName(Message message) {
        // Speech-style layouts never get the prefix, whatever displayNameInBubbles says.
        return showName && !isSpeach && message.getName() != null;
    }

    private HtmlTagHandler getNinaLinkMethod(ViewHolder holder, String text) {
        holder.lblMessage.setMovementMethod(ninaLinkMovementMethod);
        return new HtmlTagHandler(holder.lblMessage.getPaint());
    }

    @Override
    public int getItemViewType(int position) {
        // The returned value must be one of the BubbleType values handled in onCreateViewHolder.
        return messages.getMessages().get(position).getType().getValue();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public void setNinaLinkClickListener(NinaLinkMovementMethod.OnLinkClickListener onLinkClickListener) {
        // Stored and forwarded to the shared movement method, so already bound auto-message rows
        // also use the new listener.
        this.onLinkClickListener = onLinkClickListener;
        ninaLinkMovementMethod.setOnLinkClickListener(onLinkClickListener);
    }

    class NinaViewHolder extends ViewHolder {
        /**
         * Receives the single view built by HtmlNativeView in place of a TextView.
         */
        LinearLayout bubbleContainer;
        public NinaViewHolder(View itemView) {
            super(itemView);
            bubbleContainer= (LinearLayout) itemView.findViewById(R.id.bubble_container);
        }
    }

    public class UrlViewHolder extends ViewHolder {
        public ImageView imgIcon;
        public TextView lblTitle;
        public TextView lblDescription;
        public RelativeLayout container;

        public UrlViewHolder(View view) {
            super(view);
            imgIcon = (ImageView) view.findViewById(R.id.img_url_icon_bubble);
            lblTitle = (TextView) view.findViewById(R.id.lbl_url_title_bubble);
            lblDescription = (TextView) view.findViewById(R.id.lbl_url_description_bubble);
            container = (RelativeLayout) view.findViewById(R.id.container_url_agent_bubble);
        }

        /**
         * Collapses the preview container, title, description and icon so the row takes no space
         * for them.
         */
        public void hideAllViews() {
            container.setVisibility(View.GONE);
            lblTitle.setVisibility(View.GONE);
            lblDescription.setVisibility(View.GONE);
            imgIcon.setVisibility(View.GONE);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView lblMessage;
        public TimeStampTextView lblTimeStamp;

        public ViewHolder(View view) {
            super(view);
            // Either lookup yields null when the layout lacks that id.
            lblMessage = (TextView) view.findViewById(R.id.lbl_item_bubble_msg);
            lblTimeStamp = (TimeStampTextView) view.findViewById(R.id.lbl_item_timestamp);
        }

        @Override
        public String toString() {
            return "";
        }
    }
}
