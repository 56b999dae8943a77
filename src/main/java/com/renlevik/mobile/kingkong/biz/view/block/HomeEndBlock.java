/*
 * Home-screen closing block whose only job is to hand its layout resource to the block base.
 */
package com.renlevik.mobile.kingkong.biz.view.block;

import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.block.BaseBlock;

public class HomeEndBlock extends BaseBlock {

    @Override
    protected int getLayoutRes() {
        return R.layout.block_home_end;
    }
}
