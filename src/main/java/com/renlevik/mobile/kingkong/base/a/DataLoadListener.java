package com.renlevik.mobile.kingkong.base.a;

import com.renlaria.jupiter.mapi.entity.ErrorMsg;

/**
 * Callbacks for one load: start, success with typed data, or failure with an ErrorMsg.
 */
public interface DataLoadListener<T> {

    void loadDataStart();

    void loadDataFinished(T data);

    void loadDataFailed(ErrorMsg errorMsg);
}
