/*
 * Keeps the user's delivery addresses in memory. loadAddressList replaces the list from the
 * server, while saveAddress and removeAddress edit it locally by receiveId without sending any
 * request.
 */
package com.renlevik.mobile.kingkong.biz.datasource;

import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.JupiterRequest;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.mapi.entity.Request;
import com.renlaria.jupiter.mapi.entity.Response;
import com.renlaria.jupiter.toolbox.MapBuilder;
import com.renlevik.mobile.kingkong.base.a.AbstractDataSource;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.biz.config.AppUrls.ApiEndpoints;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.TakeawayAddressListModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.TakeawayAddressModel;

import java.util.LinkedList;
import java.util.List;

public class TakeawayAddressDataSource extends AbstractDataSource {

    public List<TakeawayAddressModel> addresses = new LinkedList<>();


    /**
     * Sends a GET with no parameters. The list is replaced only when data is present, and the
     * adapter always receives loadDataFinished(null) on a response. Callers therefore read
     * addresses rather than the callback payload, and a response without data leaves the old list
     * in place.
     */
    public void loadAddressList(final DataLoadAdapter<JupiterResponse<TakeawayAddressModel>> adapter) {

        MapBuilder builder = MapBuilder.create();

        JupiterRequest<TakeawayAddressListModel> jupiterRequest = new JupiterRequest<>(Request.GET, ApiEndpoints.historyAddressUrl, builder.getMap(), TakeawayAddressListModel.class, new Response.Listener<JupiterResponse<TakeawayAddressListModel>>() {
            @Override
            public void onResponse(JupiterResponse<TakeawayAddressListModel> resp) {
                TakeawayAddressListModel data = resp.getData();
                if (data != null) {
                    addresses.clear();
                    addresses.addAll(data.userReceiveVOs);
                }
                adapter.loadDataFinished(null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ErrorMsg error) {
                adapter.loadDataFailed(error);
            }
        });

        sendRequest(jupiterRequest, adapter);
    }

    /**
     * Matches on receiveId: a match is replaced at the same position, and otherwise the address is
     * added at the front. For example, with ids [1,2], saving a new 2 gives [1,2'], then saving 3
     * gives [3,1,2']. A null address is ignored.
     */
    public void saveAddress(TakeawayAddressModel address) {
        if (address != null) {
            //列表里是否存在此条记录，存在的覆盖之，不存在的 添加在最头上
            int index = -1;
            for (int i = 0; i < addresses.size(); i++) {
                TakeawayAddressModel takeawayAddressModel = addresses.get(i);
                if (takeawayAddressModel.receiveId == address.receiveId) {
                    index = i;
                    break;
                }

            }
            if (index > -1) {//曾经在这里地址
                addresses.remove(index);
                addresses.add(index, address);
            } else {//新地址新建
                addresses.add(0, address);
            }

        }
    }

    /**
     * Removes only the first entry with the same receiveId. No match, or a null address, leaves
     * the list unchanged.
     */
    public void removeAddress(TakeawayAddressModel address) {
        if (address != null) {
            //列表里是否存在此条记录，存在的删除之
            int index = -1;
            for (int i = 0; i < addresses.size(); i++) {
                TakeawayAddressModel takeawayAddressModel = addresses.get(i);
                if (takeawayAddressModel.receiveId == address.receiveId) {
                    index = i;
                    break;
                }

            }
            if (index > -1) {//曾经在这里地址
                addresses.remove(index);
            }

        }
    }

}
