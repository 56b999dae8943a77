/*
 * Flat display model for one commodity row, filled by copying and formatting fields from a
 * BaseItem. Title, subtitle and the two price texts arrive already styled as spans, so the view
 * only has to show them. The factory leaves count, floorIndex, canDeleteInList and isLoading at
 * their defaults, so callers set them when needed.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityviewmodel;

import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.BaseCommodityMarkVO;

import java.util.List;

public class CommodityListViewModel {
    /**
     * 商品类型
     */
    public int type;
    /**
     * Copied unchanged from the item's sort value.
     */
    public int sort;
    /**
     * 所属楼层
     */
    public int floorIndex;
    /**
     * 商品id
     */
    public int id;

    public int count;
    /**
     * 商品merchId
     */
    public int merchId;

    /**
     * 商品图片
     */
    public String imageUrl;

    /**
     * 是否是新到商品
     */
    public boolean isNewArrived;

    public CharSequence title;

    public List<BaseCommodityMarkVO> marks;

    public CharSequence subTitle;

    /**
     * Styled main price, with its unit suffix and an optional "起" marker, as built by the item's
     * getPriceInFront.
     */
    public CharSequence priceInFront;
    /**
     * Secondary price text; it is empty when the item has only one meaningful price.
     */
    public CharSequence priceAtBack;

    /**
     * 该商品最低价格是否与最高价格不一致
     */
    public boolean priceInequality;
    public boolean canDeleteInList = false;
    public boolean isLoading;
    /**
     * Holds a reference to the source item rather than a copy.
     */
    public BaseItem item;

    public static CommodityListViewModel buildCommodityListViewModel(BaseItem item) {
        CommodityListViewModel viewModel = new CommodityListViewModel();

        viewModel.type = item.getItemType();

        viewModel.id = item.id;
        viewModel.merchId = item.merchId;
        viewModel.imageUrl = item.thumb;

        viewModel.title = item.title();
        viewModel.subTitle = item.subtitle();
        viewModel.sort = item.sort;

        List<BaseCommodityMarkVO> marks = item.tag();
        viewModel.marks = marks;

        viewModel.priceInFront = item.getPriceInFront();
        viewModel.priceAtBack = item.getPriceAtBack();
        viewModel.priceInequality = item.priceInequality;
        viewModel.item = item;

        return viewModel;
    }
}
