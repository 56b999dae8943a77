/*
 * Keeps search history as a JSON string array in preferences and fetches hot search keys from the
 * server, reporting both through one HistoryCallback. loadHistory stores that callback, and attach
 * and clearHistory report to it, so loadHistory has to run before either.
 */
package com.renlevik.mobile.kingkong.biz.datasource;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.JupiterRequest;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.mapi.entity.Request;
import com.renlaria.jupiter.mapi.entity.Response;
import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlaria.jupiter.toolbox.PrefUtil;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.renlevik.mobile.kingkong.base.a.AbstractDataSource;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.biz.config.AppUrls;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 搜索历史 本地缓存
 */
public class SearchHistoryDataSource extends AbstractDataSource {
  public static final String TAG = SearchHistoryDataSource.class.getSimpleName();

  public interface HistoryCallback {
    void onHistoryLoaded(List<String> searchKeys);
    void onSearchKeysLoaded(List<String> searchKeys);
  }

  private HistoryCallback historyListener;

  private List<String> historyKeys;

  public void loadHistory(SearchHistoryDataSource.HistoryCallback loadListener) {
    this.historyListener = loadListener;
    // When the stored value parses to null, an empty list is used instead, so the callback and
    // clearHistory always get a list.
    String searchHistoryJson = PrefUtil.getString(AppConfig2.getAppContext(), "search_key_history");
    historyKeys = JSON
        .parseArray(searchHistoryJson, String.class);
    if (historyKeys != null) {
      this.historyListener.onHistoryLoaded(historyKeys);
    } else {
      historyKeys = new ArrayList<>();
      historyListener.onHistoryLoaded(historyKeys);
    }
  }

  @Override
  public void initArguments(Bundle arguments) {
    super.initArguments(arguments);
  }

  @Override
  public void attach() {
    super.attach();
    // Showing the screen fetches search keys for the listener. On failure the listener gets an
    // empty list instead of null.
    loadSearchKeys(new DataLoadAdapter<JupiterResponse<String>>() {
      @Override
      public void loadDataFinished(JupiterResponse<String> response) {
        // The response's data list is passed to the listener unchanged.
        historyListener.onSearchKeysLoaded(response.getDataList());
      }

      @Override
      public void loadDataFailed(ErrorMsg error) {
        super.loadDataFailed(error);
        historyListener.onSearchKeysLoaded(new ArrayList<String>());
      }
    });
  }

  /**
   * 清空历史
   */
  public void clearHistory() {
    // Empties the in-memory list and reports it, then overwrites the stored history preference.
    historyKeys.clear();
    historyListener.onHistoryLoaded(historyKeys);
    // update shared prf
    PrefUtil.putString(AppConfig2.getAppContext(), "search_key_history", "");
  }

  /**
   * Successful responses go to the adapter. Failures are only logged here, and the adapter is also
   * handed to sendRequest.
   */
  public void loadSearchKeys(final DataLoadAdapter<JupiterResponse<String>> loadAdapter) {
    sendRequest(new JupiterRequest<>(Request.GET,
        AppUrls.ApiEndpoints.hotSearchTagsUrl,
        null,
        String.class,
        new Response.Listener<JupiterResponse<String>>() {
          @Override
          public void onResponse(JupiterResponse<String> response) {
            if (loadAdapter != null) {
              loadAdapter.loadDataFinished(response);
            }
          }
        },new Response.ErrorListener() {
      @Override
      public void onErrorResponse(ErrorMsg error) {
        Logger.error(TAG, error.content);
      }
    }),loadAdapter);
  }

  @Override
  public void detach() {
    super.detach();
  }
}
