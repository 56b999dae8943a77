/*
 * Parcelable model for one tab: title, icon resource, badge count, selected flag and an optional
 * statistics event name, which TabView sends as a click event when it is non-empty.
 */
package com.renlevik.mobile.kingkong.base.tab;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>TabItem的数据model</p>
 *
 */
public class TabItemData implements Parcelable {

    /** 顶部文字 */
    public String title;
    /** 图标 */
    public int iconResId;
    /** 图标右上角标记，比如新消息数目等 */
    public int badgeCount;
    public boolean selected;
    /** 统计标记 */
    public String statisticsEvent = "";

    public TabItemData(String title, boolean selected, int iconResId, int badgeCount) {
        this.title = title;
        this.selected = selected;
        this.iconResId = iconResId;
        this.badgeCount = badgeCount;
    }

    public TabItemData(String name, int iconResId, int badgeCount) {
        this(name, false, iconResId, badgeCount);
    }

    /**
     * Fields are read in the same order writeToParcel writes them; changing one side without the
     * other shifts every field that follows.
     */
    private TabItemData(Parcel parcel) {
        title = parcel.readString();
        iconResId = parcel.readInt();
        badgeCount= parcel.readInt();

        // selected travels as a one-element boolean array, to match writeToParcel.
        boolean[] boolValues = new boolean[1];
        parcel.readBooleanArray(boolValues);
        selected = boolValues[0];
        statisticsEvent = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(iconResId);
        dest.writeInt(badgeCount);
        dest.writeBooleanArray(new boolean[]{selected});
        dest.writeString(statisticsEvent);
    }

    public static final Creator<TabItemData> CREATOR = new Creator<TabItemData>() {
        @Override
        public TabItemData createFromParcel(Parcel source) { return new TabItemData(source); }

        @Override
        public TabItemData[] newArray(int size) { return new TabItemData[size]; }
    };

}
