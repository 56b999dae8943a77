/*
 * Wraps the chosen SKU of a multi-SKU item in a submission object.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.MultipleItemWrap;

public class H5MultipleItemForSubmit {
    public H5SingleItemForSubmit skuViews;

    /**
     * Delegates all field mapping to H5SingleItemForSubmit, so the wrap must already have a
     * selected SKU.
     */
    public static H5MultipleItemForSubmit buildH5MultipleItemForSubmit(MultipleItemWrap multipleItemWrap) {

        H5MultipleItemForSubmit h5MultipleItemForSubmit = new H5MultipleItemForSubmit();


        h5MultipleItemForSubmit.skuViews = H5SingleItemForSubmit.buildH5MultipleItemForSubmit(multipleItemWrap);

        return h5MultipleItemForSubmit;
    }
}
