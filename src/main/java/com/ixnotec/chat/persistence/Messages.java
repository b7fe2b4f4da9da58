/*
 * Keeps the chat transcript as an ordered list of Message objects and carries it across activity
 * recreation through a Parcel. writeToParcel writes the count, then each message in order, and the
 * Parcel constructor reads them back the same way with Message.CREATOR. getMessages hands out the
 * live list, so changes made through it change this object. The two counting and text methods walk
 * the list in order and skip lines by their BubbleType.
 */
package com.ixnotec.chat.persistence;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixnotec.chatui.bubble.BubbleType;

import java.util.ArrayList;
import java.util.List;

/**
 * The transcript lines of the chat window, kept across recreation through a Parcel.
 */
public class Messages implements Parcelable {

    private final List<Message> messages = new ArrayList<>();

    public Messages() {
    }

    protected Messages(Parcel in) {
        // Must mirror writeToParcel: the count first, then exactly that many messages, or the rest
        // of the parcel is read out of step.
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            messages.add(Message.CREATOR.createFromParcel(in));
        }
    }

    public void addMessage(Message message) {
        messages.add(message);
    }

    public Message get(int index) {
        // An index outside 0 to size() - 1 throws IndexOutOfBoundsException, as does set below.
        return messages.get(index);
    }

    public void set(int index, Message message) {
        messages.set(index, message);
    }

    public int size() {
        return messages.size();
    }

    public boolean hasMessage() {
        return !messages.isEmpty();
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<Message> getMessages() {
        return messages;
    }

    /**
     * Lines written by an agent, live or virtual.
     */
    public int getAgentMessagesCount() {
        // For example, lines from an agent, the customer and a virtual agent count 2.
        int count = 0;
        for (Message message : messages) {
            BubbleType type = message.getType();
            if (type == BubbleType.AGENT_MESSAGE || type == BubbleType.AGENT_URL_MESSAGE || type == BubbleType.VIRTUAL_AGENT_MESSAGE) {
                count++;
            }
        }
        return count;
    }

    /**
     * The transcript as plain text, one line per message, typing indicators left out.
     */
    public String sharableFormat() {
        StringBuilder text = new StringBuilder();
        for (Message message : messages) {
            // Typing indicators are transient bubbles and are left out of the shared text.
            if (message.getType() == BubbleType.TYPING_MESSAGE) {
                continue;
            }
            // A named line reads "Agent: Hello" plus a newline; with no name it is just "Hello"; a
            // null text is appended as "null".
            if (message.getName() != null) {
                text.append(message.getName()).append(": ");
            }
            text.append(message.getMessageText()).append('\n');
        }
        return text.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count goes first so the Parcel constructor knows how many messages to read back.
        dest.writeInt(messages.size());
        for (Message message : messages) {
            message.writeToParcel(dest, flags);
        }
    }

    public static final Creator<Messages> CREATOR = new Creator<Messages>() {
        public Messages createFromParcel(Parcel in) {
            return new Messages(in);
        }

        public Messages[] newArray(int size) {
            return new Messages[size];
        }
    };
}
