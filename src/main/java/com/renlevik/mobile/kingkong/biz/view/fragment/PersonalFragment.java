/*
 * Builds the "personal" page: a header with a member card, login or profile block, balance and
 * coupon figures, a message badge and a server-driven menu list. Data is reloaded through the
 * PersonalPageDataSource presenter on each resume and each onShow. On success the views are
 * redrawn from the presenter's fields in a fixed order. Card size, header margin and coupon tag
 * position are computed from the screen width and the card height in posted runnables. Every click
 * first passes through requireLogin and, once login succeeds, handleItemClick opens a page through
 * an app URL and logs an analytics event.
 */
package com.renlevik.mobile.kingkong.biz.view.fragment;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.renlevik.mobile.kingkong.base.JupiterBaseFragment;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.base.a.DataSource;
import com.renlevik.mobile.kingkong.base.service.AccountService;
import com.renlevik.mobile.kingkong.base.tab.TabVisibilityListener;
import com.renlevik.mobile.kingkong.biz.config.AppUrls;
import com.renlevik.mobile.kingkong.biz.datasource.PersonalPageDataSource;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.PersonalPageData;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;
import com.renlevik.mobile.kingkong.biz.util.ToastUtil;
import com.renlevik.mobile.kingkong.biz.view.widget.CircleImageView;
import com.renlevik.mobile.kingkong.biz.view.widget.MenuView;
import com.renlevik.mobile.kingkong.biz.view.widget.PersonalParentScrollview;

import java.util.ArrayList;

/**
 * Implements TabVisibilityListener so that switching back to this tab reloads the page, in
 * addition to onResume.
 */
public class PersonalFragment extends JupiterBaseFragment implements View.OnClickListener, TabVisibilityListener {
    public LinearLayout loginHintLayout;
    public LinearLayout personalLayout;
    public CircleImageView portraitView;
    public ImageView vipIconView;
    public TextView usernameView;
    public TextView balanceView;
    public TextView couponView;
    public TextView couponTagView;
    public TextView messageHintView;
    public View couponLayout;
    public View balanceLayout;
    public View topLayout;
    public View payCodeView;
    public View settingView;
    public View settingMessageView;
    public LinearLayout menuContainer;
    public LinearLayout balanceCouponLayout;
    /**
     * The public view fields are bound once in initViews and read by the update methods after each
     * load.
     */
    public LinearLayout scrollContainer;
    public ImageView memberCardView;
    public PersonalParentScrollview scrollView;

    @Override
    protected DataSource createPresenter() {
        return createPersonalModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume keeps login-dependent parts current after returning from login
        // or another page.
        loadData();
    }

    private void showMessageHint() {
        // An empty or null badge hides the hint view. Any other text is shown as-is.
        String number = ((PersonalPageDataSource)presenter).getMessageBadge();
        if(TextUtils.isEmpty(number)) {
            messageHintView.setVisibility(View.GONE);
        } else {
            messageHintView.setVisibility(View.VISIBLE);
            messageHintView.setText(number);
        }
    }

    private void showBalance(String data) {
        // An empty balance shows the plain text "0.00" without the styled unit suffix.
        if (TextUtils.isEmpty(data)) {
            balanceView.setText("0.00");
            return;
        }

        // The number part is styled black, bold and 29dp, and the appended unit character 12dp.
        // For "12.50" the string is "12.50元", with the number spans covering 0–5 and the suffix
        // span 5–6.
        String temp = data + "元";
        Spannable spanString = new SpannableString(temp);
        spanString.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.black_text_color)),0, data.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanString.setSpan(new StyleSpan(Typeface.BOLD),0,data.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanString.setSpan(new AbsoluteSizeSpan(29,true),0,data.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanString.setSpan(new AbsoluteSizeSpan(12,true), data.length(), temp.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        balanceView.setText(spanString);
    }

    protected PersonalPageDataSource createPersonalModel() {
        return new PersonalPageDataSource();
    }

    private void initViews(View view) {
        // Pad the top by the status bar height
        if (Build.VERSION.SDK_INT >= 19) {
            int size = DensityUtil.dpToPx(getContext(), 20.0f);
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                size = getResources().getDimensionPixelSize(resourceId);
            }
            view.setPadding(0, size, 0, 0);
        }
        messageHintView = (TextView) view.findViewById(R.id.tv_msg_hint);
        topLayout = view.findViewById(R.id.layout_rl);
        couponLayout = view.findViewById(R.id.layout_coupon);
        balanceLayout = view.findViewById(R.id.layout_balance);
        usernameView = (TextView) view.findViewById(R.id.text_username);
        couponTagView = (TextView) view.findViewById(R.id.text_coupon_tag);
        portraitView = (CircleImageView) view.findViewById(R.id.img_portrait);
        vipIconView = (ImageView) view.findViewById(R.id.image_vip);
        settingMessageView = view.findViewById(R.id.image_my_message);
        balanceView = (TextView) view.findViewById(R.id.text_balance);
        couponView = (TextView) view.findViewById(R.id.text_coupon);
        settingView = view.findViewById(R.id.image_setting);
        payCodeView = view.findViewById(R.id.image_pay_code);
        scrollView = (PersonalParentScrollview) view.findViewById(R.id.nested_scrollview);
        personalLayout = (LinearLayout) view.findViewById(R.id.layout_personal);
        loginHintLayout = (LinearLayout) view.findViewById(R.id.layout_personal_without_login);
        balanceCouponLayout = (LinearLayout) view.findViewById(R.id.layout_balance_coupon_point);
        menuContainer = (LinearLayout) view.findViewById(R.id.layout_config_cell);
        scrollContainer = (LinearLayout) view.findViewById(R.id.scrollLinearLayout);
        memberCardView = (ImageView) view.findViewById(R.id.image_member_card);
        // Posted so it runs after the view is attached. The card takes the full screen width and a
        // height of width × 0.797…, e.g. 1080px wide gives 861px high.
        memberCardView.post(new Runnable() {
            @Override
            public void run() {
                Pair<Integer, Integer> screenSize = DeviceUtil.getScreenSize(getContext());
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) memberCardView.getLayoutParams();
                lp.width = screenSize.getFirst();
                lp.height = (int) (screenSize.getFirst() * 0.7973333333333333);
                memberCardView.setLayoutParams(lp);
            }
        });
        // Top margin is 0.0334… of the card's measured height at run time, e.g. 861px gives 28px,
        // with 30dp on the left and right.
        topLayout.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) topLayout.getLayoutParams();
                int top = (int) (0.033444816053511704 * memberCardView.getHeight());
                lp.setMargins(DensityUtil.dpToPx(getActivity(), 30), top, DensityUtil.dpToPx(getActivity(), 30), 0);
                topLayout.setLayoutParams(lp);
            }
        });
        personalLayout.setOnClickListener(this);
        loginHintLayout.setOnClickListener(this);
        balanceLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        settingView.setOnClickListener(this);
        settingMessageView.setOnClickListener(this);
        payCodeView.setOnClickListener(this);
        memberCardView.setOnClickListener(this);
    }

    private void adjustCouponTagMargin() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) couponTagView.getLayoutParams();

        // Left margin is 63% of the screen width, e.g. 1080px gives 680px, with an 8dp top margin.
        int width = (int)(DeviceUtil.getScreenSize(getContext()).getFirst() * 0.63);
        int topZero = DensityUtil.dpToPx(getActivity(), 8);
        lp.setMargins(width, topZero, 0, 0);
        couponTagView.setLayoutParams(lp);
    }

    @Override
    public void onShow() {
        loadData();
    }

    @Override
    public void onHide() {

    }

    /**
     * Results arrive through DataLoadAdapter callbacks. A failure only shows a toast with the
     * error content and leaves the views unchanged.
     */
    public void loadData() {
        ((PersonalPageDataSource)presenter).loadPersonalPage(new DataLoadAdapter() {
            @Override
            public void loadDataFinished(Object object) {
                JupiterResponse<PersonalPageData> response = (JupiterResponse<PersonalPageData>) object;
                handleResponse(response);
            }

            @Override
            public void loadDataFailed(ErrorMsg errorMsg) {
                ToastUtil.showToast(errorMsg.content);
            }

            // The response argument is not read here. Every step reads the presenter's fields, and
            // login state is applied first so the others see the layout for the current account.
            public void handleResponse(JupiterResponse<PersonalPageData> response) {
                updateLoginState();
                updateVipState();
                buildMenus();
                updateCouponTag();
                showMessageHint();
            }
        });
    }

    private void updateCouponTag() {
        if (TextUtils.isEmpty(((PersonalPageDataSource)presenter).getTicketTag())) {
            couponTagView.setVisibility(View.GONE);
        } else {
            couponTagView.setVisibility(View.VISIBLE);
            adjustCouponTagMargin();
        }
    }

    private void buildMenus() {
        ArrayList<PersonalPageDataSource.ResourceItem> resources = ((PersonalPageDataSource)presenter).getResourceItems();
        int margin = DensityUtil.dpToPx(getActivity(), 30);
        // Clearing first keeps repeated loads from stacking duplicate menu rows.
        menuContainer.removeAllViews();
        for (PersonalPageDataSource.ResourceItem resource : resources) {
            MenuView menuView = new MenuView(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            // The ResourceItem is stored as the view tag. handleItemClick reads it back to get the
            // jump URL and analytics fields.
            menuView.setTag(resource);
            menuView.setMenuTag(resource.tag);
            menuView.setContent(resource.subtitle);
            menuView.setTitle(resource.title);
            menuView.setImgMenu(resource.extraText);
            menuView.setOnClickListener(this);
            menuContainer.addView(menuView, lp);
        }
    }

    private void updateVipState() {
        // Logged-out users get the non-member card even if the profile says member, because
        // isMember is only checked after isLogin.
        if (AccountService.instance().isLogin() && ((PersonalPageDataSource)presenter).userProfile.isMember()) {
            memberCardView.setImageResource(R.mipmap.peroson_page_vip);
            vipIconView.setVisibility(View.VISIBLE);
        } else {
            memberCardView.setImageResource(R.mipmap.peroson_page_isnotvip);
            vipIconView.setVisibility(View.GONE);
        }
    }

    private void updateLoginState() {
        if (AccountService.instance().isLogin()) {
            showLoggedInState();
        } else {
            showLoggedOutState();
        }
    }

    private void showLoggedInState() {
        loginHintLayout.setVisibility(View.GONE);
        personalLayout.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) couponTagView.getLayoutParams();
        // Anchors the coupon tag under the logged-in profile block.
        lp.addRule(RelativeLayout.BELOW, R.id.layout_personal);
        couponTagView.setLayoutParams(lp);
        updateBalanceCouponLayout();
        // Falls back to the default nickname string and the built-in portrait when the profile
        // fields are empty.
        String nickName = ((PersonalPageDataSource)presenter).userProfile.getUserVo().nickName;
        if (TextUtils.isEmpty(nickName)) {
            usernameView.setText(getResources().getString(R.string.member_default_nickname));
        } else {
            usernameView.setText(nickName);
        }
        if (TextUtils.isEmpty(((PersonalPageDataSource)presenter).userProfile.getUserVo().userHeadImg)) {
            portraitView.setImageResource(R.mipmap.mypage_user_portrait);
        } else {
            ImageLoaderProxy.getInstance().display(portraitView, ((PersonalPageDataSource)presenter).userProfile.getUserVo().userHeadImg);
        }
        showBalance(((PersonalPageDataSource)presenter).userProfile.getBalance());
        // The count is turned into a string first, so showTicketCount always gets non-empty text
        // and, unlike the balance, has no empty-case branch.
        showTicketCount("" + ((PersonalPageDataSource)presenter).userProfile.getTicketCount());
    }

    private void showTicketCount(String data) {
        // Same styling as the balance: for a count of 3, "3张" has the number span 0–1 and the
        // suffix span 1–2.
        String temp = data + "张";
        Spannable spanString = new SpannableString(temp);
        spanString.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.black_text_color)),0, data.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanString.setSpan(new StyleSpan(Typeface.BOLD),0,data.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanString.setSpan(new AbsoluteSizeSpan(29,true),0,data.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanString.setSpan(new AbsoluteSizeSpan(12,true), data.length(), temp.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        couponView.setText(spanString);
    }

    private void showLoggedOutState() {
        loginHintLayout.setVisibility(View.VISIBLE);
        personalLayout.setVisibility(View.GONE);
        updateBalanceCouponLayout();
        usernameView.setText(getResources().getString(R.string.member_default_nickname));
        portraitView.setImageResource(R.mipmap.mypage_user_portrait);
        // Logged out, both figures show "--" and skip the spanned styling.
        balanceView.setText("--");
        couponView.setText("--");
    }

    /**
     * Anchors the balance and coupon row under whichever header block is visible. addRule with
     * BELOW replaces the earlier anchor, so switching accounts does not leave two rules.
     */
    private void updateBalanceCouponLayout() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) balanceCouponLayout.getLayoutParams();
        if (AccountService.instance().isLogin()) {
            lp.addRule(RelativeLayout.BELOW, R.id.layout_personal);
        } else {
            lp.addRule(RelativeLayout.BELOW, R.id.layout_personal_without_login);
        }
        balanceCouponLayout.setLayoutParams(lp);
    }

    @Override
    public void onClick(final View view) {
        // Every click, including the login hint block, goes through the login check.
        // handleItemClick runs only after login succeeds, and a cancel does nothing. The login
        // hint block has no case below, so its click only starts the login flow.
        requireLogin(new AccountService.LoginFunc() {
            @Override
            public void onLoginSuccess() {
                handleItemClick(view);
            }

            @Override
            public void onLoginCancel() {

            }
        });
    }

    private void handleItemClick(View view) {
        // Menu rows are created at runtime without fixed ids, so they are recognised by type and
        // identified by their tag instead of by the id switch.
        if (view instanceof MenuView) {
            PersonalPageDataSource.ResourceItem resourceItem = (PersonalPageDataSource.ResourceItem) view.getTag();
            openPage(resourceItem.jumpUrl);
            GAHelper.trackEvent(
                    "my",
                    new EventParams().put("activityid",resourceItem.resourceId).put("linkurl",resourceItem.jumpUrl).put("position",resourceItem.index).put("title",resourceItem.title),
                    ElementEventType.CLICK
            );
        } else {
            switch (view.getId()) {
                case R.id.image_my_message:
                    GAHelper.trackEvent(
                            "message",
                            new EventParams()
                                    .put("linkurl", AppUrls.ApiEndpoints.h5Host + "/app/app-store-h5/messagelist.html"),
                            ElementEventType.CLICK
                    );
                    // Web pages go through the app's web route with the target address
                    // URL-encoded, so its own slashes and query characters stay inside the url
                    // parameter.
                    openPage("xbl://web?url=" + Uri.encode(AppUrls.ApiEndpoints.h5Host + "/app/app-store-h5/messagelist.html"));
                    break;
                case R.id.layout_personal:
                    GAHelper.trackEvent("personal_information", ElementEventType.CLICK);
                    openPage("xbl://personalinformation");
                    break;
                case R.id.layout_coupon:
                    GAHelper.trackEvent("me_coupon", ElementEventType.CLICK);
                    openPage("xbl://web?url=" + Uri.encode(AppUrls.ApiEndpoints.h5Host + "/app/marketing-center-h5/coupon-my.html"));
                    break;
                case R.id.image_setting:
                    GAHelper.trackEvent("setup", ElementEventType.CLICK);
                    openPage("xbl://setting");
                    break;
                case R.id.image_pay_code:
                    GAHelper.trackEvent("mine_paycode", ElementEventType.CLICK);
                    openPage("xbl://scanpay");
                    // The transition is overridden right after the page is opened so that the
                    // custom fade animation is applied to that launch.
                    getActivity().overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_out_still_slow);
                    break;
                case R.id.layout_balance:
                    GAHelper.trackEvent("account", ElementEventType.CLICK);
                    openPage("xbl://web?url=" + Uri.encode(AppUrls.ApiEndpoints.h5Host + "/app/app-store-h5/storevalue.html"));
                    break;
                case R.id.image_member_card:
                    GAHelper.trackEvent("me_vip", ElementEventType.CLICK);
                    openPage("xbl://web?url=" + Uri.encode(AppUrls.ApiEndpoints.h5Host + "/app/app-store-h5/openmember.html"));
                    break;
            }
        }
    }
}
