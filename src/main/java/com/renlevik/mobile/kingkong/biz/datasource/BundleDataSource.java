/*
 * Passes the argument Bundle straight to the base class and adds no state or behaviour of its own.
 */
package com.renlevik.mobile.kingkong.biz.datasource;

import android.os.Bundle;

import com.renlevik.mobile.kingkong.base.a.AbstractDataSource;

public class BundleDataSource extends AbstractDataSource{
    @Override
    public void initArguments(Bundle args) {
        super.initArguments(args);
    }
}
