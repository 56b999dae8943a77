/*
 * Maps cart entries of several kinds onto one submission shape. Four static builders fill the same
 * fields from different sources. The single-item and clearance-sale builders copy catalogue data
 * from the wrapped item, the multi-SKU builder copies it from the selected SKU model, and the
 * SkuModel builder copies a bare SKU. The three wrap builders also take count, status, subtitle
 * and a local unique ID from the wrap and turn its selected features into H5Feature pairs. The
 * SkuModel builder sets neither features nor a local ID.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.ClearanceSaleItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SingleItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.ClearanceSaleItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.MultipleItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.SingleItemWrap;
import com.renlevik.mobile.kingkong.biz.datasource.entity.presenter.H5Feature;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class H5SingleItemForSubmit {

    /**
     * Holds the wrap's subtitle, or skuDesc when built from a bare SKU.
     */
    public String skuDesc;

    public int skuId;

    public String skuName;

    public String skuThumb;

    /**
     * Prices are kept as text; the builders that read a SkuModel append "" to turn its price
     * values into strings.
     */
    public String skuOriginalPrice;

    public String skuActualPrice;
    //单位
    public String skuUnit;
    //商品状态
    public int skuStatus;

    public int count;
    //本地自增skuId，每个本地添加的商品唯一
    public int localSkuId;

    /**
     * Copied from the source's merchId in every builder.
     */
    public int merchId;

    /**
     * The wrap builders always assign a list, which may be empty; the SkuModel builder leaves this
     * null.
     */
    public List<H5Feature> features;

    /**
     * singleItemWrap.item must be a SingleItem, or the casts throw ClassCastException.
     * featureSelected must be non-null because its entries are iterated.
     */
    public static H5SingleItemForSubmit buildH5SingleItemForSubmit(SingleItemWrap singleItemWrap) {
        H5SingleItemForSubmit h5SingleItemForSubmit = new H5SingleItemForSubmit();
        h5SingleItemForSubmit.localSkuId = singleItemWrap.getUniqueId();
        h5SingleItemForSubmit.skuId = ((SingleItem) singleItemWrap.item).id;
        h5SingleItemForSubmit.skuName = ((SingleItem) singleItemWrap.item).title;
        h5SingleItemForSubmit.skuThumb = ((SingleItem) singleItemWrap.item).thumb;
        h5SingleItemForSubmit.skuOriginalPrice = ((SingleItem) singleItemWrap.item).originalPrice;
        h5SingleItemForSubmit.skuActualPrice = ((SingleItem) singleItemWrap.item).actualPrice;
        h5SingleItemForSubmit.skuUnit = ((SingleItem) singleItemWrap.item).unit;
        h5SingleItemForSubmit.count = singleItemWrap.count;
        h5SingleItemForSubmit.skuStatus = singleItemWrap.status;
        h5SingleItemForSubmit.merchId = ((SingleItem) singleItemWrap.item).merchId;
        List<H5Feature> mList = new ArrayList<>();
        // Each selected feature becomes one name/value pair in the map's iteration order; for
        // example, {size=L} gives one H5Feature of size and L.
        for (Map.Entry<String, String> entry : singleItemWrap.featureSelected.entrySet()) {
            mList.add(new H5Feature(entry.getKey(), entry.getValue()));
        }
        h5SingleItemForSubmit.features = mList;
        h5SingleItemForSubmit.skuDesc = singleItemWrap.getSubTitle();
        return h5SingleItemForSubmit;
    }

    /**
     * Does the same mapping as the single-item builder, but the wrapped item must be a
     * ClearanceSaleItem.
     */
    public static H5SingleItemForSubmit buildH5ClearanceSaleItemForSubmit(ClearanceSaleItemWrap singleItemWrap) {
        H5SingleItemForSubmit h5SingleItemForSubmit = new H5SingleItemForSubmit();

        h5SingleItemForSubmit.localSkuId = singleItemWrap.getUniqueId();
        h5SingleItemForSubmit.skuId = ((ClearanceSaleItem) singleItemWrap.item).id;
        h5SingleItemForSubmit.skuName = ((ClearanceSaleItem) singleItemWrap.item).title;
        h5SingleItemForSubmit.skuThumb = ((ClearanceSaleItem) singleItemWrap.item).thumb;
        h5SingleItemForSubmit.skuOriginalPrice = ((ClearanceSaleItem) singleItemWrap.item).originalPrice;
        h5SingleItemForSubmit.skuActualPrice = ((ClearanceSaleItem) singleItemWrap.item).actualPrice;
        h5SingleItemForSubmit.skuUnit = ((ClearanceSaleItem) singleItemWrap.item).unit;
        h5SingleItemForSubmit.count = singleItemWrap.count;
        h5SingleItemForSubmit.skuStatus = singleItemWrap.status;
        h5SingleItemForSubmit.merchId = ((ClearanceSaleItem) singleItemWrap.item).merchId;
        List<H5Feature> mList = new ArrayList<>();
        for (Map.Entry<String, String> entry : singleItemWrap.featureSelected.entrySet()) {
            mList.add(new H5Feature(entry.getKey(), entry.getValue()));
        }
        h5SingleItemForSubmit.features = mList;
        h5SingleItemForSubmit.skuDesc = singleItemWrap.getSubTitle();

        return h5SingleItemForSubmit;
    }

    /**
     * Unlike the wrap builders above, catalogue fields come from selectedSku.skuModel, so a SKU
     * must be selected first. skuId is that SKU's own ID.
     */
    public static H5SingleItemForSubmit buildH5MultipleItemForSubmit(MultipleItemWrap mMultipleItemWrap) {
        H5SingleItemForSubmit h5MultipleItemForSubmit = new H5SingleItemForSubmit();
        h5MultipleItemForSubmit.localSkuId = mMultipleItemWrap.getUniqueId();
        h5MultipleItemForSubmit.skuId = mMultipleItemWrap.selectedSku.skuModel.skuId;
        h5MultipleItemForSubmit.skuName = mMultipleItemWrap.selectedSku.skuModel.skuName;
        h5MultipleItemForSubmit.skuThumb = mMultipleItemWrap.selectedSku.skuModel.skuThumb;
        h5MultipleItemForSubmit.skuOriginalPrice = mMultipleItemWrap.selectedSku.skuModel.skuOriginalPrice + "";
        h5MultipleItemForSubmit.skuActualPrice = mMultipleItemWrap.selectedSku.skuModel.skuActualPrice + "";
        h5MultipleItemForSubmit.skuUnit = mMultipleItemWrap.selectedSku.skuModel.skuUnit;
        h5MultipleItemForSubmit.count = mMultipleItemWrap.count;
        h5MultipleItemForSubmit.skuStatus = mMultipleItemWrap.status;
        h5MultipleItemForSubmit.merchId = mMultipleItemWrap.selectedSku.skuModel.merchId;
        List<H5Feature> mList = new ArrayList<>();
        for (Map.Entry<String, String> entry : mMultipleItemWrap.featureSelected.entrySet()) {
            mList.add(new H5Feature(entry.getKey(), entry.getValue()));
        }
        h5MultipleItemForSubmit.features = mList;
        h5MultipleItemForSubmit.skuDesc = mMultipleItemWrap.getSubTitle();

        return h5MultipleItemForSubmit;
    }

    /**
     * Maps a bare SKU, as used for package contents. Count and status come from the SKU itself;
     * localSkuId stays 0 and features stays null.
     */
    public static H5SingleItemForSubmit buildH5SingleItemForSubmit(SkuModel listSkuVO) {
        H5SingleItemForSubmit h5SingleItemForSubmit = new H5SingleItemForSubmit();
        h5SingleItemForSubmit.skuId = listSkuVO.skuId;
        h5SingleItemForSubmit.skuName = listSkuVO.skuName;
        h5SingleItemForSubmit.skuThumb = listSkuVO.skuThumb;
        h5SingleItemForSubmit.skuOriginalPrice = listSkuVO.skuOriginalPrice + "";
        h5SingleItemForSubmit.skuActualPrice = listSkuVO.skuActualPrice + "";
        h5SingleItemForSubmit.skuUnit = listSkuVO.skuUnit;
        h5SingleItemForSubmit.skuDesc = listSkuVO.skuDesc;
        h5SingleItemForSubmit.skuStatus = listSkuVO.skuStatus;
        h5SingleItemForSubmit.count = listSkuVO.count;
        h5SingleItemForSubmit.merchId = listSkuVO.merchId;
        return h5SingleItemForSubmit;
    }
}
