/*
 * Flattens a package item wrap into a plain submission object. Package-level catalogue fields come
 * from the wrapped PackageItem, while count, status, subtitle and local ID come from the wrap
 * itself. Each SKU in the package becomes an H5SingleItemForSubmit.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.PackageItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.PackageItemWrap;

import java.util.ArrayList;

public class H5PackageItemForSubmit {

    public int spuId;

    public String spuName;

    public String spuThumb;

    public String spuActualPrice;

    public String spuOriginalPrice;

    public String spuDesc;
    //商品状态
    public int spuStatus;

    public int count;

    /**
     * Taken from the wrap's getUniqueId.
     */
    public int localSpuId;

    public ArrayList<BaseCommodityMarkListVo> itemMarks;

    public ArrayList<H5SingleItemForSubmit> skuVOs;

    /**
     * packageItemWrap.item must be a PackageItem, or the first cast throws ClassCastException.
     */
    public static H5PackageItemForSubmit buildH5PackageItemForSubmit(PackageItemWrap packageItemWrap) {

        H5PackageItemForSubmit h5PackageItemForSubmit = new H5PackageItemForSubmit();
        h5PackageItemForSubmit.spuId = ((PackageItem) packageItemWrap.item).id;
        h5PackageItemForSubmit.count = packageItemWrap.count;
        h5PackageItemForSubmit.spuThumb = ((PackageItem) packageItemWrap.item).thumb;
        h5PackageItemForSubmit.spuDesc = packageItemWrap.getSubTitle();
        h5PackageItemForSubmit.spuOriginalPrice = ((PackageItem) packageItemWrap.item).originalPrice;
        h5PackageItemForSubmit.spuActualPrice = ((PackageItem) packageItemWrap.item).actualPrice;
        h5PackageItemForSubmit.spuName = ((PackageItem) packageItemWrap.item).title;
        h5PackageItemForSubmit.spuStatus = packageItemWrap.status;
        // Assigns the item's own marks list, so later changes to that list show through here as
        // well.
        h5PackageItemForSubmit.itemMarks = ((PackageItem) packageItemWrap.item).marks;
        h5PackageItemForSubmit.localSpuId = packageItemWrap.getUniqueId();

        // When CollectionUtil reports skuViews empty, skuVOs becomes an empty list rather than
        // null.
        ArrayList<H5SingleItemForSubmit> skus = new ArrayList<>();
        if (!CollectionUtil.isEmpty(((PackageItem) packageItemWrap.item).skuViews)) {
            for (SkuModel skuModel :
                    ((PackageItem) packageItemWrap.item).skuViews) {
                // These entries keep localSkuId 0 and null features, because the SkuModel builder
                // sets neither.
                skus.add(H5SingleItemForSubmit.buildH5SingleItemForSubmit(skuModel));
            }
        }
        h5PackageItemForSubmit.skuVOs = skus;
        return h5PackageItemForSubmit;

    }
}
