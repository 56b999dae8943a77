/*
 * Single-sku commodity entry with type code 10, filled by ItemAdapter. Its feature list drives
 * list behaviour: with no features the list view model is marked deletable, and otherwise the base
 * value is kept. hasNoFeatureOrOneFeature reports zero or one feature.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item;

import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityviewmodel.CommodityListViewModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.BaseFeaturesVO;

import java.util.ArrayList;
import java.util.List;

public class SingleItem extends BaseItem {

    public String skuDesc;// 描述

    public String skuUnit;// Sku单位

    public String skuPurchasePrice;// 进货价格
    public List<String> skuTags;//商品Tag
    public List<Integer> categoryIds = new ArrayList<>();//商品的分类信息
    public String skuShortName;//商品的短名称
    public String unitName;// 单位名称
    /**
     * Starts as an empty list that ItemAdapter appends to. For store-media items it is replaced by
     * the VO's own features list.
     */
    public ArrayList<BaseFeaturesVO> featuresVOs = new ArrayList<>();


    /**
     * 获取类型:单品sku
     */
    @Override
    public int getItemType() {
        return 10;
    }

    @Override
    public CommodityListViewModel getlistviewmodel() {
        CommodityListViewModel listViewModel = super.getlistviewmodel();
        if (CollectionUtil.isEmpty(featuresVOs)){
            listViewModel.canDeleteInList = true;
        }
        return listViewModel;
    }

    /**
     * 是否没有特征或只有一个特征
     */
    public boolean hasNoFeatureOrOneFeature(){
        return CollectionUtil.isEmpty(featuresVOs) || featuresVOs.size() == 1;
    }

}
