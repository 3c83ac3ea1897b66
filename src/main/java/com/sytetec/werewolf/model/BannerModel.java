/*
 * Carries one page's title and content text as a Parcelable, so it can be passed between
 * components in an Intent or Bundle.
 */
package com.sytetec.werewolf.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One description page of the role screen.
 */
public class BannerModel implements Parcelable {
    private String title;
    private String content;

    /**
     * Reads in the order writeToParcel writes, title then content; Parcel values come back by
     * position, so changing only one of the two orders swaps the fields.
     */
    protected BannerModel(Parcel in) {
        title = in.readString();
        content = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
    }

    /**
     * Android looks up this static field by name to rebuild models from a Parcel.
     */
    public static final Creator<BannerModel> CREATOR = new Creator<BannerModel>() {
        @Override
        public BannerModel createFromParcel(Parcel in) {
            return new BannerModel(in);
        }

        @Override
        public BannerModel[] newArray(int size) {
            return new BannerModel[size];
        }
    };
}
