/*
 * Plain holder of a resource's English name, identifier value and description.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

public class SpecialResourceVo {

    public String enName;//英文名称
    public String value;//资源标识工行编号
    public String desc;//资源简述
}
