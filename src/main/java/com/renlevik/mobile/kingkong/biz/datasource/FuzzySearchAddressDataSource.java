/*
 * Sends a keyword address search around the user's location and hands the parsed reply to a
 * DataLoadAdapter. When no location is given, searchFuzzyAddress sends nothing and fails at once.
 * initArguments reads a source code from the Bundle into a public field, next to a public results
 * list that this class never writes to.
 */
package com.renlevik.mobile.kingkong.biz.datasource;

import android.os.Bundle;

import com.renlaria.jupiter.location.model.JupiterLocation;
import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.JupiterRequest;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.mapi.entity.Response;
import com.renlaria.jupiter.toolbox.MapBuilder;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.renlevik.mobile.kingkong.base.a.AbstractDataSource;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.biz.config.AppUrls;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.BaseFuzzyAddressModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.FuzzyAddressModel;

import java.util.ArrayList;
import java.util.List;

public class FuzzySearchAddressDataSource extends AbstractDataSource {

    /**
     * Never filled by this class; callers own its contents.
     */
    public List<BaseFuzzyAddressModel> results = new ArrayList<BaseFuzzyAddressModel>();

    /**
     * Stays -1 until initArguments finds a "source" entry.
     */
    public int source = -1;


    public void searchFuzzyAddress(JupiterLocation location,String query,final DataLoadAdapter<FuzzyAddressModel> adapter){
        MapBuilder builder = MapBuilder.create();

        // Without a location no request is sent and the adapter fails at once with code -1.
        if (location != null) {
            builder.put("userlat", "" + location.getLatitude());
            builder.put("userlng", "" + location.getLongitude());
            builder.put("keyword", query);
            sendRequest(JupiterRequest.newGetRequest(AppUrls.ApiEndpoints.vagueQueryAddressUrl, builder.getMap(), FuzzyAddressModel.class, new Response.Listener<JupiterResponse<FuzzyAddressModel>>() {
                @Override
                public void onResponse(JupiterResponse<FuzzyAddressModel> response) {
                    FuzzyAddressModel fsModel = response.getData();

                    // A reply without a body is passed on as a success with null data.
                    adapter.loadDataFinished(fsModel);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(ErrorMsg error) {
                    // Network errors reach the adapter as code -2 with a fixed message; the
                    // original status code goes only to the log.
                    adapter.loadDataFailed(ErrorMsg.build(-2, "获取模糊地址失败"));
                    Logger.error("FuzzySearchAddressDataSource", ErrorMsg.build(error.statusCode, "获取模糊地址失败").toString());
                }
            }), adapter);

        } else {
            adapter.loadDataFailed(ErrorMsg.build(-1, "定位失败"));
        }
    }


    @Override
    public void initArguments(Bundle args){
        // Checks that the key is present before calling getInt, because getInt returns 0 for a
        // missing key and would overwrite the -1 default.
        if( args != null && args.get("source") != null){
            source = args.getInt("source");
        }
    }
}
