/*
 * Holds the category list and the visible commodity rows for an ordering screen built from one SKU
 * result. setSkuResult fills the categories once, tags them and selects the first. From then on,
 * the category whose isSelected flag is set drives getSelectedItems, refreshCommodityModels and
 * matchCoupons. commodityModels is the row list: either ten loading placeholders or the sorted
 * view models of the selected category's items, which are then passed to the shared cart.
 */
package com.renlevik.mobile.kingkong.biz.datasource;

import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlevik.mobile.kingkong.base.a.AbstractDataSource;
import com.renlevik.mobile.kingkong.biz.businesslogic.cart.NativeCart;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityviewmodel.CommodityListViewModel;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.commodityviewmodel.ItemFinder;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.ItemAdapter;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.ItemHelper;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ListCategoryVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ListSkuForOrderByFirstNewResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CategoryDataSource extends AbstractDataSource {

    /**
     * Set by setSkuResult; the first-category setup and matchCoupons read its item and coupon
     * data, so both need it non-null.
     */
    public ListSkuForOrderByFirstNewResult skuResult;

    public int lastIndex;
    public int loadedCount;

    public ArrayList<ListCategoryVO> categories = new ArrayList<>();
    public ArrayList<CommodityListViewModel> commodityModels = new ArrayList<>();
    public int pendingCount;
    public int retryCount;

    public void setSkuResult(ListSkuForOrderByFirstNewResult result) {
        // Acts only once: a null result, a result without categories, or an already filled list
        // leaves all state unchanged, so a later result never replaces the first.
        if (result == null || !categories.isEmpty() || CollectionUtil.isEmpty(result.categoryVOs)) {
            return;
        }
        skuResult = result;
        categories.addAll(result.categoryVOs);
        markCategoriesScene();
        // Must run after the categories are added, since it reads the first entry.
        initSelectedCategory();
    }


    public void markCategoriesScene() {
        for (int i = 0; i < categories.size(); i++) {
            categories.get(i).categoryScene = "ordermeal_scene";
        }
    }

    private void initSelectedCategory() {
        if (categories.size() > 0) {
            // The first category is filled straight from the result's own item data. It is
            // selected before coupon matching because getSelectedItems only returns the items of
            // the selected category.
            categories.get(0).getLoader().setItemList(ItemAdapter.adapter(skuResult.itemCategoryVO));
            selectCategory(categories.get(0).categoryId);
            categories.get(0).getLoader().setCurrentStatus(2);
            ItemHelper.matchCouponVo(getSelectedItems(), skuResult.huiCouponDetails);
        }
    }

    public String getSelectedCategoryName() {
        ListCategoryVO category = getSelectedCategory();
        return category != null ? category.categoryName : "";
    }

    public void fillPlaceholderModels() {
        commodityModels.clear();
        CommodityListViewModel placeholder = new CommodityListViewModel();
        placeholder.isLoading=true;
        // Adds the same placeholder instance ten times, so all ten rows share one object flagged
        // as loading.
        for (int i = 10; i > 0; i--) {
            commodityModels.add(placeholder);
        }
    }


    public ListCategoryVO getSelectedCategory() {
        for (ListCategoryVO category : categories) {
            // If several categories are flagged, the first in list order wins; null when none is.
            if (category.isSelected) {
                return category;
            }
        }
        return null;
    }

    public List<BaseItem> getSelectedItems() {
        ListCategoryVO category = getSelectedCategory();
        return category != null ? category.getLoader().getItems() : Collections.<BaseItem>emptyList();
    }

    public BaseItem getCommodityAt(int index) {
        ListCategoryVO category = getSelectedCategory();
        // index must be valid for commodityModels; the row's id is then looked up within the
        // currently selected category.
        return ItemFinder.findCommodityByItemId(category,commodityModels.get(index).id);
    }

    public int findCategoryIndex(int categoryId) {
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).categoryId == categoryId) {
                return i;
            }
        }
        // Returns -1 when no category has that id; with duplicate ids the first index is returned.
        return -1;
    }

    public void selectCategory(int categoryId) {
        for (ListCategoryVO category : categories) {
            // Every other flag is cleared, so an unknown id leaves no category selected and
            // getSelectedCategory then returns null.
            if (category.categoryId == categoryId) {
                category.isSelected = true;
            } else {
                category.isSelected = false;
            }
        }
    }

    public void refreshCommodityModels() {
        commodityModels.clear();
        List<BaseItem> items = getSelectedItems();
        for (BaseItem item : items) {
            commodityModels.add(item.getlistviewmodel());
        }
        // Collections.sort is stable, so rows with equal sort values keep the order of the
        // selected items.
        Collections.sort(commodityModels, new Comparator<CommodityListViewModel>() {
            @Override
            public int compare(CommodityListViewModel l, CommodityListViewModel r) {
                // The order is ascending by sort.
                return Integer.compare(l.sort, r.sort);
            }
        });
        NativeCart.getInstance().accumulateSelectedCounts(commodityModels);
    }

    public void matchCoupons() {
        // Needs setSkuResult to have stored a result first; only the selected category's items are
        // matched.
        ItemHelper.matchCouponVo(getSelectedItems(), skuResult.huiCouponDetails);
    }
}
