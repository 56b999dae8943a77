/*
 * Contract for the part of the cart that holds one kind of item wrap. It covers lookup by unique
 * id, online and offline counts and original-price totals, coupon refresh, data for native
 * submission, refresh from a CacheModel, and removal of wraps.
 */
package com.renlevik.mobile.kingkong.biz.businesslogic.cart;

import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.BaseItemWrap;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.CacheModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.HuiCouponDetailVO;

import java.math.BigDecimal;
import java.util.List;

/**
 * 购物车中单一商品类型的持有者
 */

public interface ItemHolderProvider<T extends BaseItemWrap> extends CartDataProvider<T> {

    BaseItemWrap getItemByUniqueId(int uniqueId);

    BigDecimal getOnlineOriginalPrice();

    BigDecimal getOfflineOriginalPrice();

    int getOnlineCount();

    int getOfflineCount();

    void clear();

    void refreshCouponVo(List<HuiCouponDetailVO> valuableList);

    Object submitDataForNative();

    void refreshItemWrap(CacheModel remote);

    void removeItemWrapsByUniqueIds(List<Integer> uniqueIds);

    void removeOfflineWraps();

}
