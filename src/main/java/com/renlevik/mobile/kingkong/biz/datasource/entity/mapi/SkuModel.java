/*
 * Holds one SKU's display data within an SPU; firstTag pulls the first mark string out of the
 * nested mark lists, and buildSkuModel copies a HomeFragmentSku field by field into a new
 * instance.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import com.renlaria.jupiter.toolbox.CollectionUtil;

import java.util.ArrayList;

/**
 * Spu下sku列表model
 */
public class SkuModel {

    /**
     * sku名
     */
    public String skuName;
    /**
     * sku简洁名
     */
    public String skuShortName;
    /**
     * sku条码
     */
    public String code;
    /**
     * sku缩略图
     */
    public String skuThumb;
    /**
     * sku询价价
     */
    public String skuPurchasePrice;
    /**
     * sku描述
     */
    public String skuDesc;
    /**
     * sku单位
     */
    public String skuUnit;
    /**
     * skuid
     */
    public int skuId;
    /**
     * 商家id
     */
    public int merchId;
    /**
     * sku状态
     */
    public int skuStatus;
    /**
     * sku上方标签
     */
    public ArrayList<BaseCommodityMarkListVo> itemMarks;
    /**
     * sku实际价格
     */
    public String skuActualPrice;
    /**
     * sku原价
     */
    public String skuOriginalPrice;
    /**
     * 条目特征化展示项
     */
    public ArrayList<BaseFeaturesVO> featuresVOs = new ArrayList<>();
    /**
     * SKU销售方式：0=表示即更专只做快递商品；1=查询店ID再选择表示既可以快递，又可以店取
     */
    public int salesType;
    /**
     * sku进购量
     */
    public int count;

    /**
     * SKU后台分类ids，供神策使用
     */
    public ArrayList<Integer> backCategoryIds;
    /**************** 实体类扩展字段方法区域 ****************/
    public String firstTag() {
        // An empty string, not null, is returned when any level of the nesting is empty.
        String firstTag = "";
        if (!CollectionUtil.isEmpty(itemMarks)) {
            // Only the first element is looked at on each level: itemMarks[0], then its
            // markList[0], then that entry's marks[0]; for example, marks ["New","Hot"] yields
            // "New".
            BaseCommodityMarkListVo itemMark = itemMarks.get(0);
            if (!CollectionUtil.isEmpty(itemMark.markList)) {
                ArrayList<String> marks = itemMark.markList.get(0).marks;
                if (!CollectionUtil.isEmpty(marks)) {
                    firstTag = marks.get(0);
                }
            }
        }
        return firstTag;
    }

    /**
     * List fields are assigned by reference, so itemMarks, featuresVOs and backCategoryIds share
     * the source sku's lists and a change to one shows in the other; featuresVOs also loses its
     * empty-list default and takes whatever sku.features holds.
     */
    static public SkuModel buildSkuModel(HomeFragmentSku sku) {
        SkuModel model = new SkuModel();
        model.skuName = sku.skuName;
        model.skuShortName = sku.skuShortName;
        model.code = sku.code;
        model.skuThumb = sku.skuThumb;
        model.skuPurchasePrice = sku.skuPurchasePrice;
        model.skuDesc = sku.skuDesc;
        model.skuUnit = sku.skuUnit;
        model.skuId = sku.skuId;
        model.merchId = sku.merchId;
        model.skuStatus = sku.skuStatus;
        model.itemMarks = sku.itemMarks;
        // The source names its prices actualPrice and originalPrice; they map onto the
        // sku-prefixed fields here.
        model.skuActualPrice = sku.actualPrice;
        model.skuOriginalPrice = sku.originalPrice;
        model.featuresVOs = sku.features;
        model.count = sku.count;
        model.backCategoryIds = sku.backCategoryIds;
        return model;
    }
}
