/*
 * Holds three int values for a banner's close, expand and collapse buttons, on top of the base
 * view style. It turns them into a Parcel and back, so the style can travel between Android
 * components as a Parcelable.
 */
package com.galbevel.connect.core.inappnotification;

import android.os.Parcel;
import android.os.Parcelable;

public class ICInAppBannerNotificationViewStyle extends ICInAppNotificationViewStyle implements Parcelable {

    private int closeButtonSrc;
    private int expandButtonSrc;
    private int collapseButtonSrc;

    public ICInAppBannerNotificationViewStyle() {
    }

    /**
     * Reads the three ints in the order writeToParcel writes them; reordering one side alone would
     * swap the button values.
     */
    protected ICInAppBannerNotificationViewStyle(Parcel in) {
        this.closeButtonSrc = in.readInt();
        this.expandButtonSrc = in.readInt();
        this.collapseButtonSrc = in.readInt();
    }

    public int getCloseButtonSrc() {
        return closeButtonSrc;
    }

    public void setCloseButtonSrc(int closeButtonSrc) {
        this.closeButtonSrc = closeButtonSrc;
    }

    public int getExpandButtonSrc() {
        return expandButtonSrc;
    }

    public void setExpandButtonSrc(int expandButtonSrc) {
        this.expandButtonSrc = expandButtonSrc;
    }

    public int getCollapseButtonSrc() {
        return collapseButtonSrc;
    }

    public void setCollapseButtonSrc(int collapseButtonSrc) {
        this.collapseButtonSrc = collapseButtonSrc;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the contract with the Parcel constructor above.
        dest.writeInt(this.closeButtonSrc);
        dest.writeInt(this.expandButtonSrc);
        dest.writeInt(this.collapseButtonSrc);
    }

    /**
     * Android calls createFromParcel to rebuild a style from a Parcel, and newArray to size arrays
     * of the style.
     */
    public static final Parcelable.Creator<ICInAppBannerNotificationViewStyle> CREATOR = new Parcelable.Creator<ICInAppBannerNotificationViewStyle>() {
        @Override
        public ICInAppBannerNotificationViewStyle createFromParcel(Parcel source) {
            return new ICInAppBannerNotificationViewStyle(source);
        }

        @Override
        public ICInAppBannerNotificationViewStyle[] newArray(int size) {
            return new ICInAppBannerNotificationViewStyle[size];
        }
    };
}
