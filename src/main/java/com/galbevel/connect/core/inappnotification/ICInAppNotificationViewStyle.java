/*
 * Holds the text, title, background and button settings for an in-app notification view, and
 * carries them between Android components as a Parcelable. Callers build an instance with the
 * no-arg constructor and fill it through the setters. writeToParcel flattens the fields in a fixed
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 * Typefaces survive only as their style int, so a custom font comes back as the system default
 * face with that style.
 */
package com.galbevel.connect.core.inappnotification;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

public class ICInAppNotificationViewStyle
implements Parcelable {
    private int textColor;
    private float textSize;
    private Typeface textTypeface;
    private int titleTextColor;
    private float titleTextSize;
    private Typeface titleTextTypeface;
    private int backgroundResource;
    private int backgroundColor;
    private ICInAppNotificationButtonStyle buttonStyle;
    /**
     * Android uses this creator to rebuild instances from a Parcel and to size arrays of them. The
     * Parcelable contract requires the field's name and its public static modifiers.
     */
    public static final Parcelable.Creator<ICInAppNotificationViewStyle> CREATOR = new Parcelable.Creator<ICInAppNotificationViewStyle>(){

        @Override
        public ICInAppNotificationViewStyle createFromParcel(Parcel in) {
            return new ICInAppNotificationViewStyle(in);
        }

        @Override
        public ICInAppNotificationViewStyle[] newArray(int size) {
            return new ICInAppNotificationViewStyle[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Moving or adding a read on
     * only one side shifts every later value.
     */
    protected ICInAppNotificationViewStyle(Parcel in) {
        this.textColor = in.readInt();
        this.textSize = in.readFloat();
        // Only the style int is read back, so a null typeface, written as 0, returns as the
        // default normal face rather than null.
        this.textTypeface = Typeface.defaultFromStyle(in.readInt());
        this.titleTextColor = in.readInt();
        this.titleTextSize = in.readFloat();
        this.titleTextTypeface = Typeface.defaultFromStyle(in.readInt());
        this.backgroundResource = in.readInt();
        this.backgroundColor = in.readInt();
        // The button style's class loader is passed so the nested Parcelable can be resolved. A
        // null written by writeParcelable reads back as null.
        this.buttonStyle = (ICInAppNotificationButtonStyle)in.readParcelable(ICInAppNotificationButtonStyle.class.getClassLoader());
    }

    /**
     * Leaves every number at zero and every reference null until the setters run.
     */
    public ICInAppNotificationViewStyle() {
    }

    public int getTextColor() {
        return this.textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return this.textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public Typeface getTextTypeface() {
        return this.textTypeface;
    }

    public void setTextTypeface(Typeface textTypeface) {
        this.textTypeface = textTypeface;
    }

    public int getTitleTextColor() {
        return this.titleTextColor;
    }

    public void setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    public float getTitleTextSize() {
        return this.titleTextSize;
    }

    public void setTitleTextSize(float titleTextSize) {
        this.titleTextSize = titleTextSize;
    }

    public Typeface getTitleTextTypeface() {
        return this.titleTextTypeface;
    }

    public void setTitleTextTypeface(Typeface titleTextTypeface) {
        this.titleTextTypeface = titleTextTypeface;
    }

    public int getBackgroundResource() {
        return this.backgroundResource;
    }

    public void setBackgroundResource(int backgroundResource) {
        this.backgroundResource = backgroundResource;
    }

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public ICInAppNotificationButtonStyle getButtonStyle() {
        return this.buttonStyle;
    }

    public void setButtonStyle(ICInAppNotificationButtonStyle buttonStyle) {
        this.buttonStyle = buttonStyle;
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.textColor);
        dest.writeFloat(this.textSize);
        // getStyle keeps only the bold and italic flags, so the font family is dropped; a null
        // typeface is written as style 0.
        dest.writeInt(this.textTypeface != null ? this.textTypeface.getStyle() : 0);
        dest.writeInt(this.titleTextColor);
        dest.writeFloat(this.titleTextSize);
        dest.writeInt(this.titleTextTypeface != null ? this.titleTextTypeface.getStyle() : 0);
        dest.writeInt(this.backgroundResource);
        dest.writeInt(this.backgroundColor);
        dest.writeParcelable(this.buttonStyle, flags);
    }
}
