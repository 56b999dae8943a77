/*
 * Loads the personal page payload, keeps it as pageData and derives the view values the page needs
 * from it. When a response carries user info, buildUserProfile copies points, tickets, membership,
 * balance and message count into a fresh UserProfile and pushes it into AccountService. When it
 * carries none, the stored account is cleared instead. The public getters read this stored state,
 * so they reflect the most recent load and give empty results before one has completed. Resource
 * subtitles may be styled SpannableStrings built from special-resource templates that contain a
 * '#' placeholder.
 */
package com.renlevik.mobile.kingkong.biz.datasource;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.JupiterRequest;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.mapi.entity.Request;
import com.renlaria.jupiter.mapi.entity.Response;
import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.a.AbstractDataSource;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.base.service.AccountService;
import com.renlevik.mobile.kingkong.base.service.UserProfile;
import com.renlevik.mobile.kingkong.biz.config.AppUrls;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.MediaModelVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.MediaResourceDetailsVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.PersonalPageData;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.SpecialResourceVo;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;

import java.util.ArrayList;

public class PersonalPageDataSource extends AbstractDataSource {
    /**
     * Last parsed page payload; it is replaced on every response, including one with no data.
     */
    private PersonalPageData pageData ;
    /**
     * Built only when a payload has userInfo and stays null until then; an earlier profile is kept
     * when a later payload has no userInfo.
     */
    public UserProfile userProfile = null;

    public void loadPersonalPage(final DataLoadAdapter<JupiterResponse<PersonalPageData>> callback) {
        final JupiterRequest request = new JupiterRequest(Request.GET, AppUrls.ApiEndpoints.myPageUrl, null, PersonalPageData.class,
                new Response.Listener<JupiterResponse<PersonalPageData>>() {
                    @Override
                    public void onResponse(JupiterResponse<PersonalPageData> response) {
                        pageData = response.getData();
                        if (null != pageData) {
                            // A payload without userInfo is still reported as finished, after the
                            // stored account has been cleared.
                            if (null == pageData.userInfo) {
                                AccountService.instance().clearAccountInfo();
                            } else {
                                buildUserProfile();
                            }
                            callback.loadDataFinished(response);
                        } else {
                            callback.loadDataFailed(ErrorMsg.build(-101, "个人信息获取错误, 请重进此页面"));
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorMsg error) {
                        // The server's message is kept but its code is replaced with -200.
                        callback.loadDataFailed(ErrorMsg.build(-200, error.content));
                    }

                }
        );
        sendRequest(request, callback);
    }

    /**
     * Fills a new profile from pageData; each fill step skips its field when the related section
     * is null or empty, so that field keeps UserProfile's default.
     */
    private void buildUserProfile() {
        userProfile = new UserProfile();
        userProfile.setUserVo(pageData.userInfo);

        //get point balance
        fillPoint();
        //read ticket count
        fillTicketCount();
        //get membership
        fillMembership();
        //get balance
        fillBalance();

        //get msg count
        fillMessageCount();

        // The profile is handed over only after every field is filled, so AccountService never
        // receives a half-built profile.
        AccountService.instance().fillWithUserProfile(userProfile);
    }

    private void fillMessageCount() {
        if (null != pageData.pushMessage) {
            userProfile.userMsgCount = pageData.pushMessage.messageCount;
        }
    }

    private void fillBalance() {
        if (null != pageData.wealth && !TextUtils.isEmpty(pageData.wealth.balance)) {
            userProfile.setBalance(pageData.wealth.balance);
        }
    }

    private void fillMembership() {
        if (null != pageData.member) {
            userProfile.setIsMember(pageData.member.isMember);
        }
    }

    private void fillTicketCount() {
        if (null != pageData.wealth && !TextUtils.isEmpty(pageData.wealth.ticketCount)) {
            // ticketCount and point arrive as strings and are parsed as decimal integers; for
            // example, "12" gives 12.
            userProfile.setTicketCount(Integer.parseInt(pageData.wealth.ticketCount));
        }
    }

    private void fillPoint() {
        if (null != pageData.wealth && !TextUtils.isEmpty(pageData.wealth.point)) {
            userProfile.setPoint(Integer.parseInt(pageData.wealth.point));
        }
    }

    /**
     * Takes the details list of the first media model whose modelType is 10 and whose details are
     * non-null. The break means later matching models are ignored, and with no match or no
     * pageData the list is empty.
     */
    private ArrayList<MediaResourceDetailsVO> findMediaResourceList() {
        ArrayList<MediaResourceDetailsVO> list = new ArrayList<MediaResourceDetailsVO>();
        if (null != pageData) {
            for (MediaModelVO modelVO : pageData.mediaModels) {
                if (modelVO.modelType == 10 && null != modelVO.mediaResourceDetails) {
                    list.addAll(modelVO.mediaResourceDetails);
                    break;
                }
            }
        }
        return list;
    }

    /**
     * One row of the resource list, filled by getResourceItems; subtitle may carry styling spans.
     */
    public class ResourceItem {
        public CharSequence subtitle;
        public String tag;
        public int index;
        public String title;
        public String jumpUrl;
        public String extraText;
        public int resourceId;
    }

    /**
     * Builds rows from the media resource list, and index is the position in that source list.
     * Entries without mediaResourceBase are dropped, so indexes can skip: a null at position 1
     * gives rows with indexes 0 and 2.
     */
    public ArrayList<ResourceItem> getResourceItems() {
        ArrayList<ResourceItem> resourceItems = new ArrayList<ResourceItem>();

        ArrayList<MediaResourceDetailsVO> list = findMediaResourceList();

        for (int i = 0; i < list.size(); i++) {
            ResourceItem resourceItem = new ResourceItem();
            resourceItem.index = i;
            MediaResourceDetailsVO vo = list.get(i);
            if (null != vo && null != vo.mediaResourceBase) {
                resourceItem.jumpUrl = vo.mediaResourceBase.resourceJumpUrl;
                resourceItem.title = vo.mediaResourceBase.resourceTitle;
                resourceItem.subtitle = getResourceSubtitle(vo);
                resourceItem.resourceId = vo.mediaResourceBase.resourceId;
                // Only the first tag is used; tag stays null when the list is empty.
                if (!CollectionUtil.isEmpty(vo.mediaResourceBase.resourceTags)) {
                    resourceItem.tag = vo.mediaResourceBase.resourceTags.get(0);
                }
                resourceItems.add(resourceItem);
            }
        }

        return resourceItems;
    }

    /**
     * Prefers the formatted special-resource text matched by resourceEnName and falls back to
     * resourceSubTitle when that text is empty.
     */
    private CharSequence getResourceSubtitle(MediaResourceDetailsVO vo) {
        CharSequence subtitle = "";

        if (null != vo && null != vo.mediaResourceBase) {
            subtitle = findSpecialResourceText(vo.mediaResourceBase.resourceEnName);
            if (TextUtils.isEmpty(subtitle)) {
                subtitle = vo.mediaResourceBase.resourceSubTitle;
            }
        }

        return subtitle;
    }


    /**
     * Linear search for the first special resource whose enName equals resourceType. An empty
     * type, missing page data or no match all give "", which makes the caller fall back to the
     * plain subtitle.
     */
    private CharSequence findSpecialResourceText(String resourceType) {
        if (TextUtils.isEmpty(resourceType) || null == pageData || null == pageData.specialResources) {
            return "";
        }

        for (SpecialResourceVo vo : pageData.specialResources) {
            if (resourceType.equals(vo.enName)) {
                return formatSpecialResource(vo);
            }
        }

        return "";
    }

    private CharSequence formatSpecialResource(SpecialResourceVo resourceVo) {
        CharSequence subtitle;
        // desc is used verbatim when value or desc is empty or desc has no '#' placeholder.
        if (TextUtils.isEmpty(resourceVo.value) || TextUtils.isEmpty(resourceVo.desc) || resourceVo.desc.indexOf("#") == -1) {
            subtitle = resourceVo.desc;
        } else {
            // pos and len are taken before the replacement so the spans cover exactly the inserted
            // value. For example, desc "Save # now" with value "12" gives pos 5, len 2 and text
            // "Save 12 now", and the spans cover [5,7), which is "12".
            int pos = resourceVo.desc.indexOf("#");
            int len = resourceVo.value.length();
            // Only the first '#' is replaced; any later ones stay in the text.
            String s = resourceVo.desc.replaceFirst("#", resourceVo.value);
            SpannableString spanString = new SpannableString(s);
            subtitle = spanString;
            ForegroundColorSpan span = new ForegroundColorSpan(ResourceUtil.getColor(R.color.actual_price_text_color));
            // The value gets three spans over the same range: the actual_price_text_color colour,
            // bold, and 1.125 times the text size.
            spanString.setSpan(span, pos, pos + len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            spanString.setSpan(boldSpan, pos, pos + len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.125f);
            spanString.setSpan(relativeSizeSpan, pos, pos + len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return subtitle;
    }

    /**
     * Returns an empty string rather than null when no page or wealth section is loaded; ticketTag
     * itself may still be null.
     */
    public String getTicketTag() {
        if (pageData != null && pageData.wealth != null) {
            return pageData.wealth.ticketTag;
        }
        return "";
    }

    /**
     * Logged-out users get no badge. Counts from 1 to 99 show as digits, counts above 99 show as
     * "···", and 0 or less shows nothing; for example, 7 gives "7" and 120 gives "···".
     */
    public String getMessageBadge() {
        if (!AccountService.instance().isLogin()) {
            return "";
        }
        if (userProfile.userMsgCount >= 1 && userProfile.userMsgCount <= 99) {
            return String.valueOf(userProfile.userMsgCount);
        } else {
            if (userProfile.userMsgCount > 99) {
                return "···";
            }
            return "";
        }
    }
}
