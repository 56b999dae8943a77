package com.renlevik.mobile.kingkong.base.a;

import com.renlaria.jupiter.mapi.entity.ErrorMsg;

/**
 * No-op implementations of all three DataLoadListener callbacks, so subclasses override only the
 * ones they need.
 */
public abstract class DataLoadAdapter<T> implements DataLoadListener<T> {

    @Override
    public void loadDataStart() {

    }

    @Override
    public void loadDataFinished(T data) {

    }

    @Override
    public void loadDataFailed(ErrorMsg errorMsg) {

    }

}
