/*
 * Stores one delivery address and makes it Parcelable so it can pass between Android components;
 * two helpers turn the sex and addressType codes into display labels. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, because a Parcel carries no field
 * names.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 外卖地址参考线上数据
 */
public class TakeawayAddressModel implements Parcelable {

    /**
     * 足迹id。传代表修改，不传代表新增
     */
    public int receiveId;
    /**
     * 收货人姓名
     */
    public String receiveName;
    /**
     * 收货地址纬度信息
     */
    public String receiveLat;
    /**
     * 收货地址经度信息
     */
    public String receiveLng;
    /**
     * 收货地址信息
     */
    public String receiveAddress;
    /**
     * 详细地址
     */
    public String receiveContext;
    /**
     * 性别：10-先生；其他-女士
     */
    public int sex;
    /**
     * 收货人电话
     */
    public String receivePhone;
    /**
     * 收获地址标签:家、公司、店
     */
    public String receiveTag;
    /**
     * 地址类型代码：10-家；20-公司；其他-学校
     */
    public int addressType;
    /**
     * 地址类型
     */
    public int receiveTagCode;
    //业务字段（下单外送信息时需要使用）：地址对应店铺ID
    public String storeId;

    /**
     * Only the code 10 gives the male label; every other value, including 0 from an unset field,
     * gives the female label. The parameter hides the field, so callers pass the value in.
     */
    public String convertGenderToString(int sex) {
        return sex == 10 ? "先生" : "女士";
    }

    /**
     * Starts from the school label; 10 gives home and 20 gives company, so 0 or 30 both yield
     * school.
     */
    public String convertAddressToString(int addressType) {
        String strAdressType = "学校";
        if (addressType == 10) {
            strAdressType = "家";
        } else if (addressType == 20) {
            strAdressType = "公司";
        }
        return strAdressType;
    }

    /**
     * Needed because declaring the Parcel constructor removes the implicit no-argument one.
     */
    public TakeawayAddressModel() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is a contract with the Parcel constructor: adding or moving a field on one side
     * only shifts every later read and fills the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.receiveId);
        dest.writeString(this.receiveName);
        dest.writeString(this.receiveLat);
        dest.writeString(this.receiveLng);
        dest.writeString(this.receiveAddress);
        dest.writeString(this.receiveContext);
        dest.writeInt(this.sex);
        dest.writeString(this.receivePhone);
        dest.writeString(this.receiveTag);
        dest.writeInt(this.addressType);
        dest.writeInt(this.receiveTagCode);
        dest.writeString(this.storeId);
    }

    protected TakeawayAddressModel(Parcel in) {
        this.receiveId = in.readInt();
        this.receiveName = in.readString();
        this.receiveLat = in.readString();
        this.receiveLng = in.readString();
        this.receiveAddress = in.readString();
        this.receiveContext = in.readString();
        this.sex = in.readInt();
        this.receivePhone = in.readString();
        this.receiveTag = in.readString();
        this.addressType = in.readInt();
        this.receiveTagCode = in.readInt();
        this.storeId = in.readString();
    }

    /**
     * Used by the Android framework to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<TakeawayAddressModel> CREATOR = new Creator<TakeawayAddressModel>() {
        @Override
        public TakeawayAddressModel createFromParcel(Parcel source) {
            return new TakeawayAddressModel(source);
        }

        @Override
        public TakeawayAddressModel[] newArray(int size) {
            return new TakeawayAddressModel[size];
        }
    };
}
