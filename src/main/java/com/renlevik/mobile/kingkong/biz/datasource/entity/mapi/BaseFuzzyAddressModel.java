/*
 * Describes one candidate area with its store, location texts, coordinates kept as strings, and an
 * open flag, and lets Android pass it between components as a Parcelable. writeToParcel writes six
 * strings and then one int. The Parcel constructor, reached through CREATOR, reads them back in
 * that same order.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseFuzzyAddressModel implements Parcelable {
    public String storeId = null;// 门店ID
    public String receivePoi = null;// 区域名称
    public String receiveAddress = null;// 地址信息
    public String receiveContext = null;// 影响范围
    public String receiveLat = null;// 地址纬度
    public String receiveLng = null;// 地址经度
    public int shopStatus = 0;// 是否营业：10 是

    public BaseFuzzyAddressModel() {
    }

    /**
     * The read order must mirror writeToParcel exactly; reordering either side shifts every later
     * value into the wrong field.
     */
    protected BaseFuzzyAddressModel(Parcel in) {
        storeId = in.readString();
        receivePoi = in.readString();
        receiveAddress = in.readString();
        receiveContext = in.readString();
        receiveLat = in.readString();
        receiveLng = in.readString();
        shopStatus = in.readInt();
    }

    /**
     * Android uses this to rebuild single instances and arrays when unparcelling; new array slots
     * start null.
     */
    public static final Creator<BaseFuzzyAddressModel> CREATOR = new Creator<BaseFuzzyAddressModel>() {
        @Override
        public BaseFuzzyAddressModel createFromParcel(Parcel in) {
            return new BaseFuzzyAddressModel(in);
        }

        @Override
        public BaseFuzzyAddressModel[] newArray(int size) {
            return new BaseFuzzyAddressModel[size];
        }
    };

    /**
     * True only for status 10, so the default 0 yields false.
     */
    public boolean isShopAvailable() {
        return shopStatus == 10;
    }

    /**
     * Returns 0 because no special objects such as file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(storeId);
        parcel.writeString(receivePoi);
        parcel.writeString(receiveAddress);
        parcel.writeString(receiveContext);
        parcel.writeString(receiveLat);
        parcel.writeString(receiveLng);
        parcel.writeInt(shopStatus);
    }
}
