/*
 * Loads the commodities of one category once and reports progress to a listener through a status
 * of LOADING, SUCCESS or FAIL. loadData skips the request when the status is already loading or
 * successful. Otherwise getCategoryCommodity picks the endpoint and store id from the category
 * scene and sends a GET through the shared request queue. It reports start, result or failure to
 * an adapter, which updates the status and notifies the listener. categoryModel and loaderListener
 * must be set before loadData, because both are used without null checks.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.dataloader;

import com.renlaria.jupiter.mapi.JupiterVolley;
import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.JupiterRequest;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.mapi.entity.Request;
import com.renlaria.jupiter.mapi.entity.Response;
import com.renlaria.jupiter.toolbox.MapBuilder;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.biz.config.AppUrls;
import com.renlevik.mobile.kingkong.biz.shop.LocationShopSource;
import com.renlevik.mobile.kingkong.biz.shop.StoreShopSource;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.BaseItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.ItemAdapter;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ListCategoryVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.MultipleCategory;

import java.util.LinkedList;

public class ListCategoryDataLoader {
    public static final int LOADING = 1;
    public static final int SUCCESS = 2;
    public static final int FAIL = 3;
    /**
     * -1 means no request has been made yet; like FAIL, it lets loadData send a request.
     */
    private int currentStatus = -1;
    public CategoryDataLoaderListener loaderListener = null;
    /**
     * 当前的一个类目表
     */
    private ListCategoryVO categoryModel = null;
    /**
     * 列表中的商品数据
     */
    private LinkedList<BaseItem> commodities = new LinkedList<>();

    public void setLoaderListener(CategoryDataLoaderListener loaderListener) {
        this.loaderListener = loaderListener;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    public ListCategoryVO getCategoryModel() {
        return categoryModel;
    }

    public void setCategoryModel(ListCategoryVO categoryModel) {
        this.categoryModel = categoryModel;
    }

    public LinkedList<BaseItem> getItems() {
        return commodities;
    }

    /**
     * Copies the given elements into the existing list, so a list obtained earlier from getItems
     * stays current.
     */
    public void setItemList(LinkedList<BaseItem> commodities) {
        this.commodities.clear();
        this.commodities.addAll(commodities);
    }

    public void loadData() {
        // A load that is in flight or already finished sends no new request; the listener just
        // receives the current state again.
        if (getCurrentStatus() == LOADING) {
            loaderListener.onCategoryStatusChange(categoryModel.getLoader());
            return;
        }
        if (getCurrentStatus() == SUCCESS) {
            loaderListener.onCategoryStatusChange(categoryModel.getLoader());
            return;
        }

        getCategoryCommodity(new DataLoadAdapter<LinkedList<BaseItem>>() {
            @Override
            public void loadDataStart() {
                // Status changes are written to the loader returned by categoryModel.getLoader(),
                // and that loader is what the listener receives.
                categoryModel.getLoader().setCurrentStatus(LOADING);
                loaderListener.onCategoryStatusChange(categoryModel.getLoader());
            }

            @Override
            public void loadDataFinished(LinkedList<BaseItem> data) {
                // Results are appended to the list and do not replace its earlier contents.
                commodities.addAll(data);
                categoryModel.getLoader().setCurrentStatus(SUCCESS);
                loaderListener.onCategoryStatusChange(categoryModel.getLoader());
            }

            @Override
            public void loadDataFailed(ErrorMsg error) {
                categoryModel.getLoader().setCurrentStatus(FAIL);
                loaderListener.onCategoryStatusChange(categoryModel.getLoader());
            }
        });
    }

    public void getCategoryCommodity(final DataLoadAdapter<LinkedList<BaseItem>> adapter) {
        String url;
        String shopId;
        // The ordermeal_scene uses the order endpoint with the location shop id; every other scene
        // uses the self endpoint with the effective store id.
        if (categoryModel.categoryScene.equals("ordermeal_scene")) {
            url = AppUrls.ApiEndpoints.orderCategoryCommoditiesUrl;
            shopId = "" + LocationShopSource.getInstance().getShopId();
        } else {
            url = AppUrls.ApiEndpoints.selfCategoryCommodityUrl;
            shopId = "" + StoreShopSource.getInstance().getEffectiveStoreId();
        }
        MapBuilder builder = MapBuilder.create();
        builder.put("storeid", shopId);
        builder.put("categoryid", "" + categoryModel.categoryId);
        JupiterRequest request = new JupiterRequest<>(Request.GET, url, builder.getMap(),
                MultipleCategory.class, new Response.Listener<JupiterResponse<MultipleCategory>>() {
            @Override
            public void onResponse(JupiterResponse<MultipleCategory> response) {
                MultipleCategory data = response.getData();
                // A response without data, or without itemCategoryVO, counts as a failure and
                // carries a null error.
                if (data == null || data.itemCategoryVO == null) {
                    adapter.loadDataFailed(null);
                } else {
                    adapter.loadDataFinished(ItemAdapter.adapter(data.itemCategoryVO));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ErrorMsg error) {
                adapter.loadDataFailed(error);
            }
        });
        // Start is reported before the request is queued, so LOADING is set before any response
        // can arrive.
        adapter.loadDataStart();
        JupiterVolley.getQueue().add(request);
    }

    public interface CategoryDataLoaderListener {
        public void onCategoryStatusChange(ListCategoryDataLoader categoryDataLoader);
    }
}
