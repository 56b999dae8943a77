/*
 * Base data source that takes an optional request URL from its arguments bundle, registers itself
 * with the shared JupiterVolley queue on attach, and tags each request it sends with itself before
 * queueing it. The state and detach hooks are empty defaults for subclasses to override.
 */
package com.renlevik.mobile.kingkong.base.a;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.renlaria.jupiter.mapi.JupiterVolley;
import com.renlaria.jupiter.mapi.entity.JupiterRequest;
import com.renlaria.jupiter.toolbox.c.Logger;

public abstract class AbstractDataSource implements DataSource{

    private Uri url;


    public AbstractDataSource(){
        super();
    }

    @Override
    public void initArguments(Bundle arguments){
        // The URL is parsed only when the bundle holds a non-empty string under this key;
        // otherwise url keeps its old value, which is null on a new instance.
        if(arguments != null && !TextUtils.isEmpty(arguments.getString("ijupiterdatasource_key_url", ""))){
            // A parse failure is logged and leaves url unchanged rather than failing
            // initialisation.
            try {
                this.url = Uri.parse(arguments.getString("ijupiterdatasource_key_url"));
            } catch (Exception e) {
                Logger.error("AbstractJupiterDataSource", e);
            }
        }
    }

    public Uri getUrl() {
        return url;
    }

    @Override
    public void saveState(Bundle outState) {

    }

    @Override
    public void restoreState(Bundle savedInstanceState) {

    }

    @Override
    public void detach() {
    }

    @Override
    public void attach() {
        JupiterVolley.getQueue().register(this);
    }

    /**
     * 发送请求，以本数据源作为请求的tag，并通知监听者开始加载
     */
    public void sendRequest(JupiterRequest request, DataLoadListener dataLoadListener){
        // Tagging marks the request with the data source that sent it.
        request.setTag(this);
        JupiterVolley.getQueue().add(request);
        if(dataLoadListener != null){
            dataLoadListener.loadDataStart();
        }
    }
}
