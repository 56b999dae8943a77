/*
 * Data for the personal page: user info, wallet, membership, special resources, media modules and
 * the push message holder.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import java.util.ArrayList;

public class PersonalPageData {

    public UserVo userInfo;
    public Wealth wealth;    //钱包信息
    public Member member;    //会员信息

    public ArrayList<SpecialResourceVo> specialResources;
    public ArrayList<MediaModelVO> mediaModels;
    public PushMessage pushMessage;



}
