/*
 * One resource inside a media module, holding queried items, base resource data and article
 * details.
 */
package com.renlevik.mobile.kingkong.biz.datasource.entity.mapi;

import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlevik.mobile.kingkong.biz.businesslogic.commodity.item.ItemAdapter;

import java.util.List;

public class MediaResourceDetailsVO {
    public String resourceName;
    public String resourceType;   //RES_TYPE_ITEM,  // 商品资源
    public List<StoreMediaItemQueryResult> itemQueryResult;
    public MediaResourceBaseVO mediaResourceBase;
    public List<ArticleMediaDetailVO> articleMediaDetails;


    /*
    * 获取商品的总数
    * */
    public int getItemSize(){
        // Sums the sizes of the lists that ItemAdapter.adapter builds from each query result, so
        // one result may add several items. For example, results adapting to 2 and 3 items give 5,
        // and a null or empty list gives 0.
        int size = 0;
        if(!CollectionUtil.isEmpty(itemQueryResult)){
            for (StoreMediaItemQueryResult i : itemQueryResult){
                size += ItemAdapter.adapter(i).size();
            }
        }
        return size;
    }
}
