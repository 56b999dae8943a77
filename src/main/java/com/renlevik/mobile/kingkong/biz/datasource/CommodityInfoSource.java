/*
 * Backs a commodity and cart screen. It reads the commodity code, type and animation type from
 * arguments, loads the store's SKU result, checks a Wi-Fi MAC against a shop, re-checks cart
 * contents with the server, and builds the points reward hint. Each network method builds a GET
 * request, sends it through the inherited sendRequest, and answers the supplied adapter through
 * loadDataFinished or loadDataFailed. Much of the state lives in the NativeCart singleton:
 * loadSkuData pushes coupons into it, refreshCartCache updates its item wraps, and sortItemWraps
 * and buildPointsHint read from it. buildPointsHint also needs skuResult, which loadSkuData sets.
 */
package com.renlevik.mobile.kingkong.biz.datasource;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSON;
import com.renlaria.jupiter.location.LocationManager;
import com.renlaria.jupiter.location.model.JupiterLocation;
import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.JupiterRequest;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.mapi.entity.Request;
import com.renlaria.jupiter.mapi.entity.Response;
import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlaria.jupiter.toolbox.MapBuilder;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.a.AbstractDataSource;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.biz.businesslogic.cart.NativeCart;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.SelfSelectionItem;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemdialoghelper.ItemDialogHelper;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemdialoghelper.PackageDialogHelper;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.BaseItemWrap;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.itemwrap.SelfSelectionItemWrap;
import com.renlevik.mobile.kingkong.biz.config.AppUrls;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.CacheModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.GaCommodityModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.HuiCouponDetailVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ListSkuForOrderByFirstNewResult;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.OrderScore;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.PackageDialogModel;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.ShopInfoModel;
import com.renlevik.mobile.kingkong.biz.shop.LocationShopSource;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CommodityInfoSource extends AbstractDataSource {
    public ItemDialogHelper dialogHelper;
    public List<BaseItemWrap> itemWraps;
    public GaCommodityModel gaCommodity;

    private final String fixedType = "30";
    public ShopInfoModel shopInfo = null;
    public String commodityCode = "";
    public String commodityType = "";
    public int animType = 0;
    public ListSkuForOrderByFirstNewResult skuResult;

    public CommodityInfoSource() {
        dialogHelper = new ItemDialogHelper();
        itemWraps = new LinkedList<>();
        gaCommodity = new GaCommodityModel();
    }

    @Override
    public void initArguments(Bundle args) {
        super.initArguments(args);
        if (args != null) {
            // Bundle.getString returns null for a missing key, so these can replace the empty
            // defaults with null; the type checks below test with TextUtils.isEmpty first.
            commodityCode = args.getString("commodityCode");
            commodityType = args.getString("commodityType");
            animType = args.getInt("animType", 0);
        }
    }

    public boolean isNormalType() {
        // True only for the exact type string held in fixedType; a null or empty type is false.
        return !TextUtils.isEmpty(commodityType)&&commodityType.equals(fixedType);
    }

    public boolean isDiscountType(){
        return !TextUtils.isEmpty(commodityType)&&commodityType.equals("d");
    }
    public BigDecimal remainingAfterDiscount(BigDecimal excludePrice){
        // Subtracts from the cart's original total and rounds half-up to two decimals. For
        // example, 30.125 minus 10.00 gives 20.125, returned as 20.13. A price above the total
        // yields a negative amount.
        return NativeCart.getInstance().getOriginalTotalPrice().subtract(excludePrice).setScale(2, BigDecimal.ROUND_HALF_UP);

    }

    public void loadSkuData(DataLoadAdapter<ListSkuForOrderByFirstNewResult> adapter) {
        int shopId = LocationShopSource.getInstance().getShopId();

        JupiterLocation location = LocationManager.getInstance().getLocation();
        MapBuilder builder = MapBuilder.create();
        builder.put("storeid", shopId + "");
        // Coordinates are sent only for a valid location; otherwise the request carries just the
        // store id.
        if (location.isValid()) {
            builder.put("userlat", location.getLatitude() + "");
            builder.put("userlng", location.getLongitude() + "");
        }
        JupiterRequest<ListSkuForOrderByFirstNewResult> request = new JupiterRequest<>(Request.GET, AppUrls.ApiEndpoints.orderCommoditiesUrl,
                builder.getMap(), ListSkuForOrderByFirstNewResult.class, new Response.Listener<JupiterResponse<ListSkuForOrderByFirstNewResult>>() {
            @Override
            public void onResponse(JupiterResponse<ListSkuForOrderByFirstNewResult> response) {
                ListSkuForOrderByFirstNewResult result = response.getData();
                // A null or empty result is reported as a failure with the local code -101 rather
                // than the server status.
                if (result == null || result.isEmpty()) {
                    adapter.loadDataFailed(ErrorMsg.build(-101, "获取商品信息失败"));
                } else {
                    // The result and shop are stored before the adapter is notified, so callers
                    // can read skuResult and shopInfo inside loadDataFinished. The shop is tagged
                    // with scan-code source markers, and the cart's coupon data is replaced.
                    skuResult = result;
                    shopInfo = skuResult.shopInfoVO;
                    shopInfo.sourceType = "ShopInfoModel_a_from_scan_code";
                    shopInfo.scanType = "scancode_location";
                    NativeCart.getInstance().couponList = skuResult.couponsJson;
                    NativeCart.getInstance().refreshCoupons(result.huiCouponDetails);
                    adapter.loadDataFinished(result);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ErrorMsg msg) {
                adapter.loadDataFailed(msg);
            }
        });
        sendRequest(request, adapter);
    }

    public PackageDialogModel buildPackageDialogModel(SelfSelectionItem item) {
        PackageDialogModel model = PackageDialogHelper.adapter(item);
        model.couponValid = isCouponAvailable(item.id, item.huiCouponDetailVO);
        return model;
    }

    private boolean isCouponAvailable(int packageId, HuiCouponDetailVO vo) {
        // A coupon counts as usable only when the detail, its base and its rule are all present
        // and the base status is 10.
        if (vo == null || vo.huiCouponBase == null || vo.huiPostRule == null
                || vo.huiCouponBase.couponStatus != 10) {
            return false;
        } else if (vo.huiPostRule.limitCount == 0) {
            return true;
        } else {
            // Sums the counts of every cart wrap for this package id and allows the coupon while
            // that total is below the limit. For example, limit 2 with two wraps counting 1 each
            // gives 2, so the coupon is unavailable. Each wrap from getSelfSelectionItemWraps is
            // cast to SelfSelectionItemWrap.
            int quantity = 0;
            for (BaseItemWrap wrap : NativeCart.getInstance().getSelfSelectionItemWraps()) {
                if (((SelfSelectionItemWrap) wrap).item.id != packageId) {
                    continue;
                }
                quantity += wrap.count;
            }
            return quantity < vo.huiPostRule.limitCount;
        }
    }

    public void checkShopMac(final String mac, final DataLoadAdapter<Boolean> adapter) {
        MapBuilder builder = MapBuilder.create();
        // A null or empty MAC leaves the shopmac parameter out.
        if (!TextUtils.isEmpty(mac)) {
            builder.put("shopmac", mac);
        }
        JupiterRequest<ShopInfoModel> request = new JupiterRequest<>(Request.GET, AppUrls.ApiEndpoints.shopInfoUrl, builder.getMap(), ShopInfoModel.class, new Response.Listener<JupiterResponse<ShopInfoModel>>() {
            @Override
            public void onResponse(JupiterResponse<ShopInfoModel> response) {
                ShopInfoModel shop = response.getData();
                // A missing shop or address list becomes an empty iterator, so the result is
                // false.
                Iterator iterator = shop == null || shop.macAddresses == null ? java.util.Collections.emptyIterator() : shop.macAddresses.iterator();

                while (iterator.hasNext()) {
                    String address = (String) iterator.next();
                    // Only the server's address is lower-cased, so mac must already be lower case
                    // to match. On the first match the shop is tagged as found through Wi-Fi, made
                    // the current shop, and true is reported.
                    if (address.toLowerCase().equals(mac)) {
                        shop.sourceType = "ShopInfoModel_b_from_wifi";
                        LocationShopSource.getInstance().updateShop(shop);
                        adapter.loadDataFinished(true);
                        return;
                    }
                }
                adapter.loadDataFinished(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ErrorMsg msg) {
                adapter.loadDataFailed(msg);
            }
        });
        sendRequest(request, adapter);
    }

    public void refreshCartCache(final DataLoadAdapter<Boolean> adapter) {
        // An empty cart is answered at once with false, and no request is sent.
        if (NativeCart.getInstance().isEmpty()) {
            adapter.loadDataFinished(false);
            return;
        }
        MapBuilder builder = MapBuilder.create();
        builder.put("storeid", LocationShopSource.getInstance().getShopId() + "");
        // The id lists are sent as JSON-encoded strings in query parameters.
        builder.put("merchids", JSON.toJSONString(NativeCart.getInstance().getMerchIds()));
        builder.put("packageids", JSON.toJSONString(NativeCart.getInstance().getItemIds()));
        builder.put("clearancemerchids", JSON.toJSONString(NativeCart.getInstance().getSpecialItemMerchIds()));
        builder.put("biztype", "20");
        JupiterRequest<CacheModel> request = new JupiterRequest<>(Request.GET, AppUrls.ApiEndpoints.checkCommodityUrl, builder.getMap(), CacheModel.class, new Response.Listener<JupiterResponse<CacheModel>>() {
            @Override
            public void onResponse(JupiterResponse<CacheModel> response) {
                final CacheModel result = response.getData();
                if (result == null) {
                    // The adapter receives a null ErrorMsg for a response without data.
                    adapter.loadDataFailed(null);
                } else {
                    // Compares online plus offline counts before and after refreshItemWraps; the
                    // adapter gets true only when the total changed, e.g. 5 before and 4 after. A
                    // changed split with the same total, such as 3+2 becoming 2+3, reports false.
                    int oldCount = NativeCart.getInstance().getOnlineCount() + NativeCart.getInstance().getOfflineCount();

                    NativeCart.getInstance().refreshItemWraps(result);

                    int newCount = NativeCart.getInstance().getOnlineCount() + NativeCart.getInstance().getOfflineCount();

                    if (oldCount != newCount) {
                        adapter.loadDataFinished(true);
                    } else {
                        adapter.loadDataFinished(false);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ErrorMsg msg) {
                adapter.loadDataFailed(msg);
            }
        });
        sendRequest(request, adapter);
    }

    public void sortItemWraps() {
        // Rebuilds the local list from the cart's wraps, then orders it newest first by descending
        // timeStamp.
        itemWraps.clear();
        itemWraps.addAll(NativeCart.getInstance().getAllItemWraps());
        Collections.sort(itemWraps, new Comparator<BaseItemWrap>() {
            public int compare(BaseItemWrap a, BaseItemWrap b) {
                final Long aTime = new Long(a.timeStamp);
                final Long bTime = new Long(b.timeStamp);
                return bTime.compareTo(aTime);
            }
        });
    }

    /**
     * Builds the points hint from skuResult's point rules, the remaining points quota
     * (totalPosition minus usedPosition) and the cart price excluding the listed categories. It
     * returns an empty string when any of these inputs is missing, or when the quota caps the
     * reward at zero or less. The search below treats the rules as ordered by rising fullAmount.
     */
    public CharSequence buildPointsHint() {
        final String CONTINUE_PREFIX = "再买";
        final String GET_REWARD_PREFIX = "已满足\"下单赠";
        final String SUFFIX = "积分\"";
        CharSequence content = "";
        if (skuResult != null && !CollectionUtil.isEmpty(skuResult.pointRuleVOs) && skuResult.userPointObtainLimitVO != null) {
            OrderScore currentRule = null;
            OrderScore nextRule = null;
            BigDecimal totalAmount = NativeCart.getInstance().getPriceExcluding(skuResult.userPointObtainLimitVO.exclusionCategoryIds);
            if (totalAmount.compareTo(new BigDecimal("0")) >= 0) {
                int index = 0;
                // currentRule becomes the first rule whose fullAmount is still above the total,
                // the threshold not yet met, and index stops at its position. nextRule is then the
                // rule just before it, the threshold already met. For example, rules 50→10 and
                // 100→30 with a total of 60 give currentRule 100→30 and nextRule 50→10.
                for (index = 0; index < skuResult.pointRuleVOs.size(); index++) {
                    final OrderScore score = skuResult.pointRuleVOs.get(index);
                    final BigDecimal fullAmount = new BigDecimal(score.fullAmount);
                    if (fullAmount.compareTo(totalAmount) > 0) {
                        currentRule = score;
                        break;
                    }
                }
                // If no rule lies above the total, every threshold is met and the last rule is
                // taken as the met one. If the very first rule is still above the total, there is
                // no met rule.
                if (currentRule == null) {
                    nextRule = skuResult.pointRuleVOs.get(skuResult.pointRuleVOs.size() - 1);
                } else if (index - 1 < skuResult.pointRuleVOs.size() && index - 1 >= 0) {
                    nextRule = skuResult.pointRuleVOs.get(index - 1);
                }
                if (nextRule == null && currentRule == null) {
                    content = "";
                } else {
                    int reward = skuResult.userPointObtainLimitVO.totalPosition - skuResult.userPointObtainLimitVO.usedPosition;
                    if (nextRule == null && currentRule != null) {
                        // With no threshold met, the hint shows the amount still to buy and the
                        // capped reward. Example: total 20, first rule 50→10, quota 100 gives
                        // 再买30.00元返10积分. The span runs from sub1.length()+4, past the
                        // two-character prefix and 元返, to length-2, so only 10 is coloured.
                        reward = Math.min(currentRule.pointScore, reward);
                        if (reward <= 0) {
                            return "";
                        }
                        final String sub1 = new BigDecimal(currentRule.fullAmount).subtract(totalAmount).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                        final String subfix = "元返" + reward + "积分";
                        final SpannableString spanStr = new SpannableString(CONTINUE_PREFIX + sub1 + subfix);
                        spanStr.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.actual_price_text_color)), sub1.length() + 4, spanStr.length() - 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        content = spanStr;
                    } else if (nextRule != null && currentRule == null) {
                        // With every threshold met, the hint shows the last rule's score capped by
                        // the quota, and only the number is coloured.
                        reward = Math.min(nextRule.pointScore, reward);
                        if (reward <= 0) {
                            return "";
                        }
                        final String sub2 = "" + reward;
                        final SpannableString spanStr2 = new SpannableString(GET_REWARD_PREFIX + sub2 + SUFFIX);
                        spanStr2.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.actual_price_text_color)), GET_REWARD_PREFIX.length(), GET_REWARD_PREFIX.length() + sub2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        content = spanStr2;
                    } else if (nextRule != null && currentRule != null) {
                        final int limitedReward = Math.min(currentRule.pointScore, reward);
                        if (limitedReward <= 0) {
                            return "";
                        }
                        // If the quota is no larger than either rule's score, only the met message
                        // is shown, carrying the whole quota.
                        if (reward <= currentRule.pointScore && reward <= nextRule.pointScore) {
                            final String sub2 = "" + reward;
                            final SpannableString spanStr2 = new SpannableString(GET_REWARD_PREFIX + sub2 + SUFFIX);
                            spanStr2.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.actual_price_text_color)), GET_REWARD_PREFIX.length(), GET_REWARD_PREFIX.length() + sub2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            content = spanStr2;
                        } else {
                            // Otherwise both parts are shown: the met rule's score, then the gap
                            // to the next threshold with its capped reward. Example: total 60,
                            // quota 100, rules 50→10 and 100→30 give 已满足"下单赠10积分，再买40.00元赠30积分",
                            // with 10 and 30 coloured.
                            final String sub2 = "" + nextRule.pointScore;
                            final String sub3 = new BigDecimal(currentRule.fullAmount).subtract(totalAmount).setScale(2, BigDecimal.ROUND_HALF_UP) + "元赠";
                            final String sub4 = "" + limitedReward;
                            final SpannableString spanStr3 = new SpannableString("已满足\"下单赠" + sub2 + "积分，再买" + sub3 + sub4 + "积分\"");
                            spanStr3.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.actual_price_text_color)), GET_REWARD_PREFIX.length(), GET_REWARD_PREFIX.length() + sub2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            // The second span starts after the prefix, the score, the
                            // five-character joiner and sub3, which already ends in 元赠, so only
                            // sub4 is coloured.
                            spanStr3.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.actual_price_text_color)), GET_REWARD_PREFIX.length() + sub2.length() + "积分，再买".length() + sub3.length(), GET_REWARD_PREFIX.length() + sub2.length() + "积分，再买".length() + sub3.length() + sub4.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            content = spanStr3;
                        }
                    } else {
                        content = null;
                    }
                }
            } else {
                // A negative total falls back to the first rule's threshold and score as they are,
                // without subtracting the total or applying the quota.
                final String sub3 = "" + skuResult.pointRuleVOs.get(0).fullAmount;
                final String sub4 = "" + skuResult.pointRuleVOs.get(0).pointScore;
                final SpannableString spanStr4 = new SpannableString("再买" + sub3 + "元返" + sub4 + "积分");
                spanStr4.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.actual_price_text_color)), sub3.length() + 4, spanStr4.length() - 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                content = spanStr4;
            }
        }
        return content;
    }
}
