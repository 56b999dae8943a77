/*
 * Supplies a device uuid, cached in memory and in SharedPreferences and fetched from the server
 * when absent. The singleton reads the stored value when the class loads. loadUUID with a listener
 * answers at once from the cache or sends a GET request carrying the Android ID, IMEI, serial and
 * MAC address. When the reply has data, the returned uuid is stored and the listener is called.
 * The no-argument loadUUID only returns the cached value, which is empty until a load has
 * succeeded.
 */
package com.renlevik.mobile.kingkong.base.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renlaria.jupiter.mapi.JupiterVolley;
import com.renlaria.jupiter.mapi.entity.JupiterRequest;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.mapi.entity.Response;
import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlaria.jupiter.toolbox.DeviceUtil;
import com.renlaria.jupiter.toolbox.MapBuilder;
import com.renlevik.mobile.kingkong.biz.config.AppUrls;

/**
 * 设备信息服务
 *
 */
public class DeviceService {
    private final String DEVICE_SP_FILE = "kk_sp_device";
    private final String KEY_DEVICE_UUID = "device_uuid_real";
    private static DeviceService deviceService = new DeviceService();

    private String uuid;

    private DeviceService() {
        uuid = readDeviceSP();
    }

    public static DeviceService instance() {
        return deviceService;
    }

    public void loadUUID(UUIDLoadListener listener) {
        // A cached value calls back synchronously on the caller's thread. A miss calls back later
        // from the network response, or never if the reply has no data or the request fails.
        if (!TextUtils.isEmpty(uuid)) {
            listener.onUUIDLoadFinished(uuid);
        }
        else loadUUIDFromNetwork(listener);
    }

    public String loadUUID()
    {
        return uuid;
    }

    public void loadUUIDFromNetwork(final UUIDLoadListener loadListener)
    {
        String androidId = DeviceUtil.getAndroidId(AppConfig2.getAppContext());
        String deviceId = DeviceUtil.getImei(AppConfig2.getAppContext());
        String drivesno = DeviceUtil.getSerial();
        String mac = DeviceUtil.getMacAddress(AppConfig2.getAppContext());

        MapBuilder mb = MapBuilder.create();
        mb.put("androidid", androidId).put("serialno", drivesno).put("deviceid", deviceId).put("macaddress", mac);

        // No error listener is passed, so a failed request leaves uuid unchanged and the listener
        // uncalled.
        JupiterRequest jr = JupiterRequest.newGetRequest(AppUrls.ApiEndpoints.apiHost
                + "/platform/mapi/account/getrealuuid.xbl",
                mb.getMap(),
                UUIDModel.class,
                new Response.Listener<JupiterResponse<UUIDModel>>() {
                    @Override
                    public void onResponse(JupiterResponse<UUIDModel> response) {
                        UUIDModel model = response.getData();
                        // A reply without data keeps the old value and skips the callback.
                        if (model == null) {
                            return;
                        }
                        uuid = model.uuid;
                        // Saved so that the next start reads it in the constructor without a
                        // request.
                        updateDeviceSP(uuid);

                        if (loadListener != null) {
                            loadListener.onUUIDLoadFinished(uuid);
                        }

                    }
                }, null);

        JupiterVolley.getQueue().add(jr);
    }

    private void updateDeviceSP(String uuid) {
        Context context = AppConfig2.getAppContext();
        SharedPreferences.Editor editor =
                context.getSharedPreferences(DEVICE_SP_FILE, Context.MODE_PRIVATE).edit();

        editor.putString(KEY_DEVICE_UUID, uuid);
        // apply writes asynchronously; the in-memory uuid is already updated, so readers in this
        // process see it at once.
        editor.apply();
    }

    private String readDeviceSP() {
        Context context = AppConfig2.getAppContext();
        return context.getSharedPreferences(DEVICE_SP_FILE, Context.MODE_PRIVATE).getString(KEY_DEVICE_UUID, "");
    }

    public interface UUIDLoadListener {
        void onUUIDLoadFinished(String uuid);
    }

}
