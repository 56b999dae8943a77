/*
 * Parcelable description of one tab page: the fragment class stored by name, its argument Bundle,
 * a page title and the TabItemData shown in the tab bar. JupiterTabActivity saves a list of these
 * with its instance state, and it uses the class name and args to create the fragment the first
 * time a tab is selected.
 */
package com.renlevik.mobile.kingkong.base.tab;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

/**
 * <p>每个tab的页面信息</p>
 *
 */
public class TabPageInfo implements Parcelable {
    private String fragmentClassName;
    private Bundle args;
    private String title;
    private TabItemData tabItem;

    public TabPageInfo(Class<? extends Fragment> fragmentClass, TabItemData tabItem, Bundle args, String title) {
        // Only the class name is kept, so the object can be parceled and the fragment rebuilt
        // later from the name.
        this.fragmentClassName = fragmentClass.getName();
        this.title = title;
        this.tabItem = tabItem;
        // args is never null after construction; a missing Bundle is replaced by an empty one.
        if (args != null) {
            this.args = args;
        } else {
            this.args = new Bundle();
        }
    }

    public String getFragmentClassName() {
        return fragmentClassName;
    }

    public String getTitle() {
        return title;
    }

    public TabItemData getTabItem() {
        return tabItem;
     }

    public Bundle getArgs() {
        return args;
    }

    /**
     * The read order must match writeToParcel: tabItem, class name, args, title.
     */
    private TabPageInfo(Parcel parcel) {
        tabItem = parcel.readParcelable(TabItemData.class.getClassLoader());
        fragmentClassName = parcel.readString();
        args = parcel.readBundle();
        title = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(tabItem, flags);
        dest.writeString(fragmentClassName);
        dest.writeBundle(args);
        dest.writeString(title);
    }

    public static final Creator<TabPageInfo> CREATOR = new Creator<TabPageInfo>() {

        @Override
        public TabPageInfo createFromParcel(Parcel source) {
            return new TabPageInfo(source);
        }

        @Override
        public TabPageInfo[] newArray(int size) {
            return new TabPageInfo[size];
        }
    };

}
