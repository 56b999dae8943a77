/*
 * Loads the pick-up shops near a location and keeps them in shopDetails, with self-pickup shops
 * first. The success callback sorts the response's shop list into that field before telling the
 * adapter, so the sorted list is ready when the adapter is called.
 */
package com.renlevik.mobile.kingkong.biz.datasource;

import com.renlaria.jupiter.location.model.JupiterLocation;
import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.JupiterRequest;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.mapi.entity.Response;
import com.renlaria.jupiter.toolbox.MapBuilder;
import com.renlevik.mobile.kingkong.base.a.AbstractDataSource;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.biz.config.AppUrls.ApiEndpoints;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.SelfPickUpAddressModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ShopDetailVO;

import java.util.ArrayList;
import java.util.List;

public class SelfPickUpDataSource extends AbstractDataSource{

    public List<ShopDetailVO> shopDetails = new ArrayList<>();

    /**
     * A null location fails with code -1 and a location-failed message, and nothing is sent.
     * Coordinates go as decimal strings and needlocation as 0. A response without data fails with
     * its message, and request errors are rewrapped with code -101 while keeping their content.
     */
    public void loadSelfPickUpAddress(JupiterLocation location,final DataLoadAdapter<SelfPickUpAddressModel> adapter){
        if(location != null){

            MapBuilder builder = MapBuilder.create();
            builder.put("userlat", "" + location.getLatitude());
            builder.put("userlng", "" + location.getLongitude());
            builder.put("needlocation","0");
            JupiterRequest<SelfPickUpAddressModel> request = JupiterRequest.<SelfPickUpAddressModel>newPostRequest(ApiEndpoints.locationSelfShopUrl,
                    builder.getMap(),SelfPickUpAddressModel.class,
                    new Response.Listener<JupiterResponse<SelfPickUpAddressModel>>() {
                        @Override
                        public void onResponse(JupiterResponse<SelfPickUpAddressModel> model) {
                            SelfPickUpAddressModel address = model.getData();
                            if (address != null) {
                                sortShopsBySelfPickUp(address.shopDetails);
                                adapter.loadDataFinished(address);
                            } else {
                                adapter.loadDataFailed(ErrorMsg.build(-101,model.getMessage()));
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(ErrorMsg error) {
                    adapter.loadDataFailed(ErrorMsg.build(-101,error.content));
                }
            });
            sendRequest(request,adapter);
        }else{
            adapter.loadDataFailed(ErrorMsg.build(-1,"定位失败"));
        }
    }

    /**
     * Performs a stable split: shops with selfPickUpStatus 10 come first, then the rest, each
     * group in server order. The first of the rest is flagged to draw a divider. For example,
     * statuses 20,10,30,10 become 10,10,20,30, with the divider on the 20 shop. The response's own
     * list keeps its order; only the flag is set on the shared objects.
     */
    private void sortShopsBySelfPickUp(ArrayList<ShopDetailVO> models){
        List<ShopDetailVO> canSelfPicked = new ArrayList<>();
        List<ShopDetailVO> notSelfPicked = new ArrayList<>();

        for(ShopDetailVO shopDetail : models){
            if(shopDetail.selfPickUpStatus == 10){
                canSelfPicked.add(shopDetail);
            }else{
                notSelfPicked.add(shopDetail);
            }
        }
        // Clearing first makes each load replace the previous result rather than append to it.
        shopDetails.clear();
        shopDetails.addAll(canSelfPicked);

        if(!notSelfPicked.isEmpty()){
            notSelfPicked.get(0).isNeedDividerLine = true;
        }
        shopDetails.addAll(notSelfPicked);
    }
}
