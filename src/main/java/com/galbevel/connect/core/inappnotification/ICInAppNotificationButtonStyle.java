/*
 * Holds the background resource, background and text colours, text size and typeface for an in-app
 * notification button, and flattens them into a Parcel and back. The values go out as three ints,
 * a float and a final int, in a fixed order that the Parcel constructor reads back in the same
 * order. Only the typeface's style survives the round trip: it is written as an int and rebuilt
 * with Typeface.defaultFromStyle.
 */
package com.galbevel.connect.core.inappnotification;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

public class ICInAppNotificationButtonStyle implements Parcelable {

    private int backgroundResource;
    private int backgroundColor;
    private int textColor;
    private float textSize;
    private Typeface textTypeface;

    public ICInAppNotificationButtonStyle() {
    }

    /**
     * Read order must match writeToParcel: three ints, a float, then the style int.
     */
    protected ICInAppNotificationButtonStyle(Parcel in) {
        this.backgroundResource = in.readInt();
        this.backgroundColor = in.readInt();
        this.textColor = in.readInt();
        this.textSize = in.readFloat();
        // Rebuilds from the style int alone, so a custom font comes back as the default typeface
        // in that style. For example, a bold face writes 1 and returns as the default bold
        // typeface.
        this.textTypeface = Typeface.defaultFromStyle(in.readInt());
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public Typeface getTextTypeface() {
        return textTypeface;
    }

    public void setTextTypeface(Typeface textTypeface) {
        this.textTypeface = textTypeface;
    }

    public int getBackgroundResource() {
        return backgroundResource;
    }

    public void setBackgroundResource(int backgroundResource) {
        this.backgroundResource = backgroundResource;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.backgroundResource);
        dest.writeInt(this.backgroundColor);
        dest.writeInt(this.textColor);
        dest.writeFloat(this.textSize);
        // A null typeface writes 0, the normal style, so after the round trip the field holds the
        // default normal typeface instead of null.
        dest.writeInt(this.textTypeface != null ? this.textTypeface.getStyle() : 0);
    }

    /**
     * Android uses createFromParcel to rebuild a button style and newArray to size arrays of it.
     */
    public static final Parcelable.Creator<ICInAppNotificationButtonStyle> CREATOR = new Parcelable.Creator<ICInAppNotificationButtonStyle>() {
        @Override
        public ICInAppNotificationButtonStyle createFromParcel(Parcel source) {
            return new ICInAppNotificationButtonStyle(source);
        }

        @Override
        public ICInAppNotificationButtonStyle[] newArray(int size) {
            return new ICInAppNotificationButtonStyle[size];
        }
    };
}
