/*
 * Holds one takeaway address being edited and sends it to the server to be saved or deleted.
 * initArguments takes an address from the Bundle key "ADDRESS". When none was passed,
 * ensureAddress must run before saveAddress or deleteAddress, because both read address fields
 * directly. saveAddress picks operateType from created and mode, sends the address fields as GET
 * parameters, and on success writes the server's receiveId back into the same address object.
 * Results and failures go to the caller's DataLoadAdapter.
 */
package com.renlevik.mobile.kingkong.biz.datasource;

import android.os.Bundle;

import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.JupiterRequest;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.mapi.entity.Response;
import com.renlaria.jupiter.toolbox.MapBuilder;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.renlevik.mobile.kingkong.base.a.AbstractDataSource;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.biz.config.AppUrls;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.AddAndModifyAddressResponseModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.TakeawayAddressModel;

public class AddOrModifyAddressDataSource extends AbstractDataSource{

    /**
     * The address being edited. It is set by initArguments or ensureAddress, and saveAddress's
     * success callback updates it in place.
     */
    public TakeawayAddressModel address = null;

    /**
     * Set by ensureAddress when it had to build a blank address. It makes saveAddress send
     * operateType 10 whatever mode is.
     */
    public boolean created = false;

    /**
     * Set by the constructor. Mode 10 forces operateType 10 in saveAddress, and any value other
     * than 20 makes a successful save set addressType to 10.
     */
    public int mode = 20;


    public AddOrModifyAddressDataSource(int _mode){
        mode = _mode;
    }

    @Override
    public void initArguments(Bundle args) {
        super.initArguments(args);
        // The value under "ADDRESS" is cast to TakeawayAddressModel, so an object of another type
        // under that key throws ClassCastException.
        if(args != null && args.get("ADDRESS") != null){
            address = (TakeawayAddressModel)args.get("ADDRESS");
        }
        else{
            if(mode == 10){
            }
            else{
            }
        }
    }

    /**
     * Builds an empty address only when none exists and returns created. A second call still
     * returns true if the first call built the address, and it returns false when the address came
     * from the arguments.
     */
    public boolean ensureAddress(){
        if(address == null){
            created = true;
            address = new TakeawayAddressModel();
        }
        return created;
    }


    public void saveAddress(final DataLoadAdapter<AddAndModifyAddressResponseModel> adapter){

        MapBuilder builder = MapBuilder.create();
        // Example: mode 20 with an address from the arguments sends "20"; mode 20 after
        // ensureAddress built the address sends "10".
        if(created || mode == 10){
            builder.put("operateType", "10");
        }
        else{
            builder.put("operateType", "20");
        }
        // Numeric fields are joined with "" to become string parameters. An address built by
        // ensureAddress sends the model's default receiveId.
        builder.put("receiveId","" + address.receiveId);
        builder.put("receiveName", address.receiveName);
        builder.put("receivePhone", address.receivePhone);
        builder.put("address", address.receiveAddress);
        builder.put("addressDetail", address.receiveContext);
        builder.put("receiveTagCode", ""+ address.receiveTagCode);
        builder.put("sex", ""+address.sex);
        builder.put("receiveLat", address.receiveLat);
        builder.put("receiveLng", address.receiveLng);
        builder.put("storeId", address.storeId);

        sendRequest(JupiterRequest.newGetRequest(AppUrls.ApiEndpoints.modifyReceiveAddressUrl, builder.getMap(), AddAndModifyAddressResponseModel.class, new Response.Listener<JupiterResponse<AddAndModifyAddressResponseModel>>() {
            @Override
            public void onResponse(JupiterResponse<AddAndModifyAddressResponseModel> response) {

                AddAndModifyAddressResponseModel model = response.getData();
                // Keeps the existing receiveId when the response has no data. The adapter then
                // receives that null data as a success.
                address.receiveId = model != null ? model.receiveId : address.receiveId;
                if(mode != 20) {
                    address.addressType = 10;
                }
                adapter.loadDataFinished(response.getData());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ErrorMsg error) {
                adapter.loadDataFailed(error);
            }
        }), adapter);
    }

    public void deleteAddress(final DataLoadAdapter adapter){

        MapBuilder builder = MapBuilder.create();
        // Only the id is sent, so address must already hold the server's id, for example one
        // written back by saveAddress.
        builder.put("receiveid", "" + address.receiveId);

        sendRequest(JupiterRequest.newGetRequest(AppUrls.ApiEndpoints.deleteReceiveAddressUrl, builder.getMap(), null, new Response.Listener<JupiterResponse<AddAndModifyAddressResponseModel>>() {
            @Override
            public void onResponse(JupiterResponse<AddAndModifyAddressResponseModel> response) {
                // A delivered response whose status is not 200 is still reported to the adapter as
                // a failure, with code -1.
                if(response.getStatusCode() ==200) {
                    adapter.loadDataFinished(response);
                }
                else{
                    adapter.loadDataFailed(ErrorMsg.build(-1,"删除地址失败"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ErrorMsg error) {
                // The server's status code is kept but its message is replaced with a fixed text,
                // and the same error is written to the log.
                adapter.loadDataFailed(ErrorMsg.build(error.statusCode,"删除地址失败"));
                Logger.error("AddOrModifyAddressDataSource",ErrorMsg.build(error.statusCode,"删除地址失败").toString());
            }
        }),adapter);
    }


}
