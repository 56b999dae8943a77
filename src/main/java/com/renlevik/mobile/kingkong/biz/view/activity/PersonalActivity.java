/*
 * Android screen that shows the user's personal page: a header that depends on login state, a
 * member card, balance and coupon figures, a list of menu rows from the server, and a message
 * badge. Views are bound once in initPage, and each onResume asks the PersonalPageDataSource
 * presenter to load the page. On success, a fixed sequence of refresh steps reads state back from
 * that presenter's getters and userProfile. Every click reaches onClick, which finishes the page
 * for the back image and otherwise runs handleItemClick behind requireLogin. handleItemClick then
 * opens a route URL and logs an analytics event.
 */
package com.renlevik.mobile.kingkong.biz.view.activity;

import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlaria.jupiter.image.ImageLoaderProxy;
import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.DensityUtil;
import com.renlaria.jupiter.toolbox.DeviceUtil;
import com.renlaria.jupiter.toolbox.Pair;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseActivity;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.base.a.DataSource;
import com.renlevik.mobile.kingkong.base.service.AccountService;
import com.renlevik.mobile.kingkong.biz.config.AppUrls;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.PersonalPageData;
import com.renlevik.mobile.kingkong.biz.datasource.PersonalPageDataSource;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;
import com.renlevik.mobile.kingkong.biz.util.ToastUtil;
import com.renlevik.mobile.kingkong.biz.view.widget.CircleImageView;
import com.renlevik.mobile.kingkong.biz.view.widget.MenuView;
import com.renlevik.mobile.kingkong.biz.view.widget.PersonalParentScrollview;

import java.util.ArrayList;

/**
 * A single onClick serves every bound clickable view and every generated MenuView, so new
 * clickable views only need setOnClickListener(this) plus a branch in handleItemClick.
 */
public class PersonalActivity extends JupiterBaseActivity implements View.OnClickListener {

    /**
     * View references are filled by bindViews during initPage and stay null before that. The
     * refresh methods write to them, so they must not run earlier.
     */
    public ImageView imageMemberCard;
    public LinearLayout layoutPersonalWithoutLogin;
    public LinearLayout layoutPersonal;
    public LinearLayout layoutBalanceCouponPoint;
    public LinearLayout layoutConfigCell;
    public View layoutCoupon;
    public View layoutBalance;
    public View layoutRl;
    public View imageBack;
    public TextView tvMsgHint;
    public TextView textUsername;
    public CircleImageView imgPortrait;
    public ImageView imageVip;
    public TextView textBalance;
    public TextView textCoupon;
    public TextView textCouponTag;
    public PersonalParentScrollview nestedScrollview;
    public View imageMyMessage;
    public View imageSetting;
    public View imagePayCode;
    public LinearLayout scrollLinearLayout;

    @Override
    protected DataSource createPresenter() {
        return createPersonalDataSource();
    }

    @Override
    protected void initPage() {
        super.initPage();
        // The base title bar is hidden because the layout carries its own back image, which
        // onClick handles by finishing.
        getTitleBar().hide();
        bindViews(findViewById(R.id.root));
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_personal;
    }

    /**
     * Kept protected so a subclass can supply a different PersonalPageDataSource without touching
     * createPresenter.
     */
    protected PersonalPageDataSource createPersonalDataSource() {
        return new PersonalPageDataSource();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume, not once, lets the page pick up login, balance and menu
        // changes made on pages opened from here.
        loadPersonalData();
    }

    private void bindViews(View fragmentRootView) {
        imageBack = fragmentRootView.findViewById(R.id.image_back);
        tvMsgHint = (TextView) fragmentRootView.findViewById(R.id.tv_msg_hint);
        layoutRl = fragmentRootView.findViewById(R.id.layout_rl);
        layoutCoupon = fragmentRootView.findViewById(R.id.layout_coupon);
        layoutBalance = fragmentRootView.findViewById(R.id.layout_balance);
        textUsername = (TextView) fragmentRootView.findViewById(R.id.text_username);
        textCouponTag = (TextView) fragmentRootView.findViewById(R.id.text_coupon_tag);
        imgPortrait = (CircleImageView) fragmentRootView.findViewById(R.id.img_portrait);
        imageVip = (ImageView) fragmentRootView.findViewById(R.id.image_vip);
        imageMyMessage = fragmentRootView.findViewById(R.id.image_my_message);
        textBalance = (TextView) fragmentRootView.findViewById(R.id.text_balance);
        textCoupon = (TextView) fragmentRootView.findViewById(R.id.text_coupon);
        imageSetting = fragmentRootView.findViewById(R.id.image_setting);
        imagePayCode = fragmentRootView.findViewById(R.id.image_pay_code);

        nestedScrollview = (PersonalParentScrollview) fragmentRootView.findViewById(R.id.nested_scrollview);
        layoutPersonal = (LinearLayout) fragmentRootView.findViewById(R.id.layout_personal);
        layoutPersonalWithoutLogin = (LinearLayout) fragmentRootView.findViewById(R.id.layout_personal_without_login);
        layoutBalanceCouponPoint = (LinearLayout) fragmentRootView.findViewById(R.id.layout_balance_coupon_point);
        layoutConfigCell = (LinearLayout) fragmentRootView.findViewById(R.id.layout_config_cell);
        scrollLinearLayout = (LinearLayout) fragmentRootView.findViewById(R.id.scrollLinearLayout);
        imageMemberCard = (ImageView) fragmentRootView.findViewById(R.id.image_member_card);
        // post defers the resize until the view is attached. The card is set to the full screen
        // width, with the height at a fixed fraction of it: on a 1080 px wide screen, height =
        // (int)(1080 × 0.79733) = 861 px.
        imageMemberCard.post(new Runnable() {
            @Override
            public void run() {
                // member card spans the screen width with a fixed aspect ratio
                Pair<Integer, Integer> screenSize = DeviceUtil.getScreenSize(PersonalActivity.this);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageMemberCard.getLayoutParams();
                params.width = screenSize.getFirst();
                params.height = (int) (screenSize.getFirst() * 0.7973333333333333);
                imageMemberCard.setLayoutParams(params);
            }
        });
        // The top margin is about 3.34 % of the card's height when this runs: with an 861 px card,
        // (int)(0.0334448 × 861) = 28 px. The side margins are fixed at 30 dp.
        layoutRl.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutRl.getLayoutParams();
                int marginTop = (int) (0.033444816053511704 * imageMemberCard.getHeight());

                params.setMargins(DensityUtil.dipToPx(PersonalActivity.this, 30.0F), marginTop, DensityUtil.dipToPx(PersonalActivity.this, 30.0F), 0);
                layoutRl.setLayoutParams(params);
            }
        });

        // Every listener here routes to onClick, where all of these except the back image are
        // gated by requireLogin.
        layoutPersonal.setOnClickListener(this);
        layoutPersonalWithoutLogin.setOnClickListener(this);
        layoutBalance.setOnClickListener(this);
        layoutCoupon.setOnClickListener(this);
        imageSetting.setOnClickListener(this);
        imageMyMessage.setOnClickListener(this);
        imagePayCode.setOnClickListener(this);
        imageMemberCard.setOnClickListener(this);

        imageBack.setOnClickListener(this);
    }

    /**
     * Positions the coupon tag with a left margin of 63 % of the screen width and an 8 dp top
     * margin: on a 1080 px screen, (int)(1080 × 0.63) = 680 px.
     */
    private void updateCouponTagLayout() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textCouponTag.getLayoutParams();
        Pair<Integer, Integer> screen = DeviceUtil.getScreenSize(this);
        int margin = (int) (screen.getFirst() * 0.63);
        params.setMargins(margin, DensityUtil.dipToPx(this, 8.0F), 0, 0);
        textCouponTag.setLayoutParams(params);
    }

    public void loadPersonalData() {
        ((PersonalPageDataSource) presenter).loadPersonalPage(new DataLoadAdapter() {
            @Override
            public void loadDataFinished(Object data) {
                refreshPersonalPage((JupiterResponse<PersonalPageData>) data);
            }

            public void refreshPersonalPage(JupiterResponse<PersonalPageData> response) {
                // updateLoginState runs first because it sets the BELOW rules for the coupon tag
                // and the balance row. updateCoupon later adjusts the tag's margins and visibility
                // on top of that placement.
                updateLoginState();
                updateVipCard();
                showMenus();
                updateCoupon();
                showMsgHint();
            }

            @Override
            public void loadDataFailed(ErrorMsg msg) {
                // On failure the views keep whatever the previous refresh put there; nothing is
                // reset.
                ToastUtil.showToast(msg.content);
            }
        });
    }

    private void showMsgHint() {
        String messageBadge = ((PersonalPageDataSource) presenter).getMessageBadge();
        // A null or empty badge hides the hint entirely, and any other text is shown as-is.
        if (TextUtils.isEmpty(messageBadge)) {
            tvMsgHint.setVisibility(View.GONE);
        } else {
            tvMsgHint.setVisibility(View.VISIBLE);
            tvMsgHint.setText(messageBadge);
        }
    }

    private void updateCoupon() {
        // Only the presence of ticket tag text matters here: this changes the tag's visibility and
        // position, not its text.
        if (TextUtils.isEmpty(((PersonalPageDataSource) presenter).getTicketTag())) {
            textCouponTag.setVisibility(View.GONE);
        } else {
            textCouponTag.setVisibility(View.VISIBLE);
            updateCouponTagLayout();
        }
    }

    private void showMenus() {
        ArrayList<PersonalPageDataSource.ResourceItem> resourceItems = ((PersonalPageDataSource) presenter).getResourceItems();
        int margin = DensityUtil.dipToPx(this, 30.0F);
        // The container is cleared first because this runs on every successful load, which
        // includes each resume; without it, rows would pile up. An empty item list leaves the
        // container empty.
        layoutConfigCell.removeAllViews();
        for (PersonalPageDataSource.ResourceItem item : resourceItems) {
            MenuView childView = new MenuView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            params.setMargins(margin, 0, margin, 0);
            // The item is stored as the view's tag so handleItemClick can recover its jump URL and
            // tracking fields on click.
            childView.setTag(item);

            childView.setMenuTag(item.tag);
            childView.setContent(item.subtitle);
            childView.setTitle(item.title);
            childView.setImgMenu(item.extraText);

            childView.setOnClickListener(this);
            layoutConfigCell.addView(childView, params);
        }
    }

    private void updateVipCard() {
        // Because of short-circuiting, userProfile is only consulted when the user is logged in.
        // Logged-out users always see the non-member card with the VIP badge hidden.
        if (AccountService.instance().isLogin() && ((PersonalPageDataSource) presenter).userProfile.isMember()) {
            imageMemberCard.setImageResource(R.mipmap.peroson_page_vip);
            imageVip.setVisibility(View.VISIBLE);
        } else {
            imageMemberCard.setImageResource(R.mipmap.peroson_page_isnotvip);
            imageVip.setVisibility(View.GONE);
        }
    }

    private void updateLoginState() {
        if (AccountService.instance().isLogin()) {
            showLoggedInView();
        } else {
            showLoggedOutView();
        }
    }

    private void showLoggedInView() {
        layoutPersonalWithoutLogin.setVisibility(View.GONE);
        layoutPersonal.setVisibility(View.VISIBLE);

        // Anchors the coupon tag below the logged-in header. The logged-out path leaves this rule
        // as it was.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textCouponTag.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, R.id.layout_personal);
        textCouponTag.setLayoutParams(params);

        updateBalanceCouponLayout();

        String nickName = ((PersonalPageDataSource) presenter).userProfile.getUserVo().nickName;
        // An empty or null nickname falls back to the default nickname string, the same text the
        // logged-out view shows.
        if (TextUtils.isEmpty(nickName)) {
            textUsername.setText(getResources().getString(R.string.member_default_nickname));
        } else {
            textUsername.setText(nickName);
        }

        if (TextUtils.isEmpty(((PersonalPageDataSource) presenter).userProfile.getUserVo().userHeadImg)) {
            imgPortrait.setImageResource(R.mipmap.mypage_user_portrait);
        } else {
            ImageLoaderProxy.getInstance().display(imgPortrait, ((PersonalPageDataSource) presenter).userProfile.getUserVo().userHeadImg);
        }

        // The balance string from the profile is formatted as an amount with its currency suffix.
        // The ticket count is turned into a String by concatenation before formatting.
        onQrUrlReady(((PersonalPageDataSource) presenter).userProfile.getBalance());
        showTicketCount(((PersonalPageDataSource) presenter).userProfile.getTicketCount() + "");
    }

    /**
     * The number part is styled black, bold and 29 dp, and the unit suffix is 12 dp. For
     * ticketCount "3", the text "3张" gets the number spans on [0,1) and the suffix span on [1,2).
     * The second AbsoluteSizeSpan argument (true) means the sizes are in dip.
     */
    private void showTicketCount(String ticketCount) {
        String ticketCountText = ticketCount + "张";
        SpannableString spannableString = new SpannableString(ticketCountText);
        spannableString.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.black_text_color)),
                0, ticketCount.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                0, ticketCount.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(29, true),
                0, ticketCount.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(12, true),
                ticketCount.length(), ticketCountText.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textCoupon.setText(spannableString);
    }

    private void showLoggedOutView() {
        layoutPersonalWithoutLogin.setVisibility(View.VISIBLE);
        layoutPersonal.setVisibility(View.GONE);

        updateBalanceCouponLayout();

        textUsername.setText(getResources().getString(R.string.member_default_nickname));
        imgPortrait.setImageResource(R.mipmap.mypage_user_portrait);
        // Placeholders replace any styled spans left from a previous logged-in refresh, since
        // setText swaps the whole text.
        textBalance.setText("--");
        textCoupon.setText("--");
    }

    private void updateBalanceCouponLayout() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutBalanceCouponPoint.getLayoutParams();
        // addRule with BELOW overwrites the previous BELOW anchor, so switching between logged-in
        // and logged-out keeps only one anchor for the balance row.
        if (AccountService.instance().isLogin()) {
            params.addRule(RelativeLayout.BELOW, R.id.layout_personal);
        } else {
            params.addRule(RelativeLayout.BELOW, R.id.layout_personal_without_login);
        }
        layoutBalanceCouponPoint.setLayoutParams(params);
    }

    private void onQrUrlReady(String qrUrl) {
        // An empty or null value shows plain "0.00" with no spans. Otherwise the value gets the
        // same styling as the ticket count, with a 元 suffix: for "12.50", the spans cover [0,5)
        // and [5,6).
        if (TextUtils.isEmpty(qrUrl)) {
            textBalance.setText("0.00");
        } else {
            String qrUrlText = qrUrl + "元";
            SpannableString spannableString = new SpannableString(qrUrlText);
            spannableString.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.black_text_color)),
                    0, qrUrl.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                    0, qrUrl.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(29, true),
                    0, qrUrl.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(12, true),
                    qrUrl.length(), qrUrlText.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            textBalance.setText(spannableString);
        }
    }

    @Override
    public void onClick(final View v) {

        // The back image bypasses the login gate so a logged-out user can always leave. Every
        // other view, including the MenuView rows, goes through requireLogin.
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            default:
                // handleItemClick only runs from onLoginSuccess; a cancelled login does nothing. v
                // is final so this anonymous callback can capture it.
                requireLogin(new AccountService.LoginFunc() {
                    @Override
                    public void onLoginSuccess() {
                        handleItemClick(v);
                    }

                    @Override
                    public void onLoginCancel() {
                    }
                });
        }
    }

    private void handleItemClick(View v) {
        // MenuView rows are checked before the id switch because they are created in code and are
        // recognised by type. Their data comes from the ResourceItem tag set in showMenus.
        if (v instanceof MenuView) {
            PersonalPageDataSource.ResourceItem item = (PersonalPageDataSource.ResourceItem) v.getTag();
            openUrl(item.jumpUrl);
            // The event records which server resource was tapped, its URL, its position and its
            // title, all read from the same item.
            final EventParams params = new EventParams()
                    .put("activityid", item.resourceId)
                    .put("linkurl", item.jumpUrl)
                    .put("position", item.index)
                    .put("title", item.title);
            GAHelper.trackEvent("my", params, ElementEventType.CLICK);
        } else switch (v.getId()) {
            case R.id.layout_balance:
                GAHelper.trackEvent("account", ElementEventType.CLICK);
                // The H5 page address is percent-encoded with Uri.encode so it can travel as the
                // url query parameter of the web route.
                openUrl("xbl://web?url=" +
                        Uri.encode(AppUrls.ApiEndpoints.h5Host + "/app/app-store-h5/storevalue.html"));
                break;
            case R.id.layout_personal:
                GAHelper.trackEvent("personal_information", ElementEventType.CLICK);
                openUrl("xbl://personalinformation");
                break;
            case R.id.layout_coupon:
                GAHelper.trackEvent("me_coupon", ElementEventType.CLICK);
                openUrl("xbl://web?url=" +
                        Uri.encode(AppUrls.ApiEndpoints.h5Host + "/app/app-store-market/coupon-my.html"));
                break;
            case R.id.image_setting:
                GAHelper.trackEvent("setup", ElementEventType.CLICK);
                openUrl("xbl://setting");
                break;
            case R.id.image_pay_code:
                GAHelper.trackEvent("mine_paycode", ElementEventType.CLICK);
                openUrl("xbl://scanpay");
                // The fade-in / slow-out animation pair only affects the transition started just
                // before it, so it must stay directly after openUrl.
                overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_out_still_slow);
                break;
            // The braces scope this case's local params so it does not collide with the
            // identically named variable in the MenuView branch.
            case R.id.image_my_message: {
                EventParams params = new EventParams()
                        .put("linkurl", AppUrls.ApiEndpoints.h5Host + "/app/app-store-h5/messagelist.html");
                GAHelper.trackEvent("message", params, ElementEventType.CLICK);
                openUrl("xbl://web?url=" + Uri.encode(AppUrls.ApiEndpoints.h5Host + "/app/app-store-h5/messagelist.html"));
            }
            break;
            // This is the last case, so the missing break has no effect. Any case added after it
            // needs one here first.
            case R.id.image_member_card:
                GAHelper.trackEvent("me_vip", ElementEventType.CLICK);
                openUrl("xbl://web?url=" + Uri.encode(AppUrls.ApiEndpoints.h5Host + "/app/app-store-h5/openmember.html"));
        }

    }
}
