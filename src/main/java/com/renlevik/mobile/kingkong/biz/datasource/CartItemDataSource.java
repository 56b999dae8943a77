/*
 * Sorts the self-take cart's item wraps into valid and invalid lists and reads the current shop's
 * status text from the shop source.
 */
package com.renlevik.mobile.kingkong.biz.datasource;

import android.os.Bundle;

import com.renlevik.mobile.kingkong.base.a.AbstractDataSource;
import com.renlevik.mobile.kingkong.biz.businesslogic.cart.SelfTakeCart;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.BaseItemWrap;
import com.renlevik.mobile.kingkong.biz.shop.StoreShopSource;

import java.util.ArrayList;
import java.util.List;

public class CartItemDataSource extends AbstractDataSource {

  public List<BaseItemWrap> validItems = new ArrayList<>();
  public List<BaseItemWrap> invalidItems = new ArrayList<>();

  @Override
  public void initArguments(Bundle arguments) {
    super.initArguments(arguments);
  }

  /**
   * Both lists are cleared first, so repeated calls don't duplicate entries. Only items with
   * status 10 are valid. Every other item is deselected before it goes to the invalid list.
   */
  public void partitionItems() {
    validItems.clear();
    invalidItems.clear();
    for (BaseItemWrap itemWrap : SelfTakeCart.getInstance().getAllItemWraps()) {
      if (itemWrap.status == 10) {
        validItems.add(itemWrap);
      } else {
        itemWrap.selected = false;
        invalidItems.add(itemWrap);
      }
    }
  }

  public String getShopStatusDesc() {
    // Gives an empty string when the shop source is empty or has no status object, so callers
    // never get null from this guard.
    return !StoreShopSource.getInstance().isEmpty()
        && StoreShopSource.getInstance().shopDetail.shopStatusVo != null
        ? StoreShopSource.getInstance().shopDetail.shopStatusVo.shopStatusDesc : "";
  }
}
