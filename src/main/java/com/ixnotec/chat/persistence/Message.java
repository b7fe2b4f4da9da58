/*
 * Holds one chat bubble: its type, text, timestamp, sender name, an auto flag and an optional
 * detected link. checkForUrlMessage turns an agent message into a link bubble when it finds a URL.
 * Parcelable support lets messages travel in Bundles, and writeToParcel and the Parcel constructor
 * must keep the same field order: text, timestamp, type value, name.
 */
package com.ixnotec.chat.persistence;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import com.ixnotec.chatui.bubble.BubbleType;
import com.ixnotec.preview.UrlMetaDataLookupManager;

public class Message implements Parcelable {

    private BubbleType type;
    private String messageText;
    private String url;
    private String timeStamp;
    private Boolean isAuto = false;
    private String name;


    /**
     * isAuto and url are not written to the parcel, so a restored message has isAuto false and url
     * null until checkForUrlMessage runs again.
     */
    protected Message(Parcel parcel) {
        this.setMessageText((parcel.readString()));
        this.timeStamp = parcel.readString();
        // The type travels as its int value and is mapped back by BubbleType.valueOf.
        this.type = BubbleType.valueOf(parcel.readInt());
        this.name = parcel.readString();
    }

    public Message(BubbleType type, Boolean isAuto, String message) {
        this.type = type;
        this.isAuto = isAuto;
        this.setMessageText(message);

    }

    public Message(BubbleType type, String message) {
        this.type = type;
        this.setMessageText(message);

    }


    public String getMessageText() {
        return this.messageText;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMessageText(String s) {
        this.messageText = s;
    }

    public void checkForUrlMessage() {
        if (type == BubbleType.AGENT_MESSAGE) {
            this.url = UrlMetaDataLookupManager.getLink(messageText);
            if (url == null && URLUtil.isValidUrl(messageText)) {
                url = messageText;
            }
            if (null != this.url) {
                // After the type changes, a second call does nothing, since the type is no longer
                // AGENT_MESSAGE.
                this.type = BubbleType.AGENT_URL_MESSAGE;
            }
        }
    }


    public BubbleType getType() {
        return type;
    }

    public void setType(BubbleType type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.messageText);
        dest.writeString(this.timeStamp);
        // getType must be non-null here or this throws.
        dest.writeInt(this.getType().getValue());
        dest.writeString(this.name);
    }


    public String getTimeStamp() {
        // A null timestamp is shown as an empty string so callers need no null check.
        return timeStamp == null ? "" : timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }


    public String getUrl() {
        return url;
    }


    public Boolean getAuto() {
        return this.isAuto;
    }

    public void setAuto(Boolean auto) {
        this.isAuto = auto;
    }

    public static final Creator<Message> CREATOR
            = new Creator<Message>() {
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

}
