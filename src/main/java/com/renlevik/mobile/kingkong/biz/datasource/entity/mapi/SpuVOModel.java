/*
 * Holds one product (spu) with its skus, prices and coupon data, and is built from the two H5
 * presenter models by copying their fields and turning each nested sku into a SkuVOModel. Identity
 * rests only on localSpuId: equals and hashCode read nothing else, so the field must be assigned
 * before models go into hashed collections. clone copies the sku list deeply, and compareTo orders
 * models by original price.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import com.renlevik.mobile.kingkong.biz.datasource.entity.presenter.H5PackageGroupModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.presenter.H5PackageModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.presenter.H5SkuModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * spu实体
 */
public class SpuVOModel implements Cloneable, Comparable<SpuVOModel> {

    /**
     * Values for spuType; the package constructor sets 30 and the package-group constructor sets
     * 40 themselves.
     */
    public static final int TYPE_SINGLE_SKU = 10;
    public static final int TYPE_MULTIPLE_SKU = 20;
    public static final int TYPE_PACKAGE_SKU = 30;//组合商品
    public static final int TYPE_PACKAGE_GROUP_SKU = 40;//福礼列表

    public int merchId;
    public int spuId; //对应服务端spuId
    public String spuName;
    public String spuThumb;
    public List<String> spuTags = null;
    public List<CategoryModel> categoryVOs;
    public String spuOriginalPrice;
    public String spuNewActualPrice;
    public String spuDesc; // 描述

    public List<SkuVOModel> skuVOs;
    public int spuType; // 见 TYPE_* 常量
    public int localSpuId; // 用于 equals 判断
    public boolean check;
    public int count;
    public int couponLimitCount = 0;
    public String couponPrice = "0";
    public int couponStatus; // 使用 COUPON_STATUS_DISABLE 或者 COUPON_STATUS_ENABLE 进行判断
    public int totalCount;
    public int status; // 10 在售

    public static final int COUPON_STATUS_DISABLE = 20;
    public static final int COUPON_STATUS_ENABLE = 10;

    //在扫码购时
    public int getScanBuyLocalSpuId() {
        // Joins type and id with a "k" separator: spuType 10 and spuId 5 give "10k5", whose String
        // hash is the key. The separator keeps type 1 with id 15 ("1k15") apart from type 11 with
        // id 5 ("11k5").
        return (spuType + "k" + spuId).hashCode();
    }

    //在组合购时
    public int getPackageGroupLocalSpuId() {
        // The local variable shadows the field, so the field is read through this. The key starts
        // as spuId, "kk" and the actual price, then each sku appends its id, "k" and count in list
        // order: spuId 7, price "9.9" and skus (3, 2), (4, 1) give "7kk9.93k24k1". A change to the
        // price, any sku count or the sku order changes the key.
        String spuNewActualPrice = spuId + "kk" + this.spuNewActualPrice;
        if (skuVOs != null) {
            for (SkuVOModel skuVO : skuVOs) {
                spuNewActualPrice += skuVO.skuId + "k" + skuVO.count;
            }
        }
        return spuNewActualPrice.hashCode();
    }

    //在客户端打包外带时
    public int getTakeawayLocalSkuId() {
        // The key joins type, merchId and spuId with separators, so distinct products or shifted
        // type/merchant pairs get different keys.
        return (spuType + "k" + merchId + "k" + spuId).hashCode();
    }

    /**
     * Refreshes only the two price strings; name, skus, counts and coupon data keep their values.
     */
    public void syncValue(SpuVOModel model) {
        spuOriginalPrice = model.spuOriginalPrice;
        spuNewActualPrice = model.spuNewActualPrice;
    }

    public boolean isSingleSpu() {
        // skuVOs must be non-null. Returns true only when the list holds exactly one non-null sku
        // whose featuresVOs is null or empty.
        if (skuVOs.size() == 1 && skuVOs.get(0) != null && (skuVOs.get(0).featuresVOs == null || skuVOs.get(0).featuresVOs.size() == 0)) {
            return true;
        }
        return false;
    }

    public SpuVOModel() {
        // empty constructor
    }

    /**
     * Builds a type 40 model and turns each CouponSku into a SkuVOModel; a null couponSkus leaves
     * an empty list, never null. localSpuId is taken from the source, so equality matches the
     * group the model came from.
     */
    public SpuVOModel(H5PackageGroupModel h5PackageGroupModel) {
        this.spuId = h5PackageGroupModel.spuId;
        this.spuType = TYPE_PACKAGE_GROUP_SKU;
        this.spuName = h5PackageGroupModel.spuName;
        this.spuThumb = h5PackageGroupModel.spuThumb;
        this.spuOriginalPrice = h5PackageGroupModel.originPrice;
        this.spuNewActualPrice = h5PackageGroupModel.originPrice;
        this.couponPrice = h5PackageGroupModel.couponPrice;
        this.count = h5PackageGroupModel.count;
        this.spuName = h5PackageGroupModel.spuName;
        List<SkuVOModel> skuVOModels = new ArrayList<>();
        if (h5PackageGroupModel.couponSkus != null) {
            for (H5PackageGroupModel.CouponSku couponSku : h5PackageGroupModel.couponSkus) {
                skuVOModels.add(new SkuVOModel(couponSku));
            }
        }
        this.skuVOs = skuVOModels;
        this.localSpuId = h5PackageGroupModel.localSpuId;
        this.couponLimitCount = h5PackageGroupModel.limitCount;
        this.couponStatus = h5PackageGroupModel.couponStatus;
        this.totalCount = h5PackageGroupModel.totalCount;
        this.spuDesc = h5PackageGroupModel.desc;
    }

    /**
     * Builds a type 30 model; a null source sku list gives an empty list. localSpuId is not set
     * here, so it stays 0 until a caller assigns it.
     */
    public SpuVOModel(H5PackageModel h5PackageModel) {
        this.spuId = h5PackageModel.spuId;
        this.spuType = TYPE_PACKAGE_SKU;
        this.spuName = h5PackageModel.spuName;
        this.spuThumb = h5PackageModel.spuThumb;
        this.spuOriginalPrice = h5PackageModel.spuOriginalPrice;
        this.spuNewActualPrice = h5PackageModel.spuActualPrice;
        this.count = h5PackageModel.count;
        this.spuName = h5PackageModel.spuName;
        List<SkuVOModel> skuVOModels = new ArrayList<>();
        if (h5PackageModel.skuVOs != null) {
            for (H5SkuModel h5SkuModel : h5PackageModel.skuVOs) {
                skuVOModels.add(new SkuVOModel(h5SkuModel));
            }
        }
        this.skuVOs = skuVOModels;
        this.spuDesc = h5PackageModel.spuDesc;
    }

    /**
     * 以 localSpuId 判断是否为同一商品
     *
     * @param other Object
     * @return boolean
     */
    @Override
    public boolean equals(Object other) {
        // Two SpuVOModels are equal whenever their localSpuId values match, whatever their other
        // fields; models whose localSpuId was never set all hold 0 and so match each other. Other
        // objects fall back to Object.equals.
        if (other instanceof SpuVOModel) {
            SpuVOModel otherModel = (SpuVOModel) other;
            return this.localSpuId == otherModel.localSpuId;
        }
        return super.equals(other);
    }

    @Override
    public int hashCode() {
        return localSpuId;
    }

    /**
     * 深拷贝 skuVOs
     *
     * @return SpuVOModel
     * @throws CloneNotSupportedException
     */
    @Override
    public SpuVOModel clone() throws CloneNotSupportedException {
        // super.clone copies every field shallowly, so spuTags and categoryVOs stay shared with
        // the original; only the sku list is rebuilt from cloned SkuVOModels.
        SpuVOModel spuCloneVOModel = (SpuVOModel) super.clone();
        List<SkuVOModel> skuVOModels = new ArrayList<>();
        // skuVOs must be non-null here.
        for (SkuVOModel skuVOModel : spuCloneVOModel.skuVOs) {
            skuVOModels.add(skuVOModel.clone());
        }
        spuCloneVOModel.skuVOs = skuVOModels;
        return spuCloneVOModel;
    }

    @Override
    public int compareTo(SpuVOModel another) {
        // Both spuOriginalPrice strings must parse as decimals. The result is the price difference
        // in hundredths, truncated to int and reversed, so higher prices sort first: this "12.50"
        // against another "10" gives 1000 - 1250 = -250, placing this before another.
        BigDecimal thisPrice = new BigDecimal(this.spuOriginalPrice);
        BigDecimal anotherPrice = new BigDecimal(another.spuOriginalPrice);
        return (int) (anotherPrice.floatValue() * 100 - thisPrice.floatValue() * 100);
    }
}
