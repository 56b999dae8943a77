/*
 * Holds styleable int arrays for custom views, grouped under MenuViewStyleable. A view passes one
 * of these arrays to obtainStyledAttributes and reads each value at the index noted beside it.
 */
package com.renlevik.mobile.kingkong;

/**
 * 自定义控件读取的属性数组（按下标读取，数组中属性 id 须升序）。
 */
public final class KingKongAttrs {

    private KingKongAttrs() {
    }

    public static final class MenuViewStyleable {

        private MenuViewStyleable() {
        }

        /** 0 加号不可用, 1 加号可用, 2 减号不可用, 3 减号可用 */
        public static final int[] AmountButton = {R.attr.addDisableDrawable, R.attr.addEnableDrawable,
                R.attr.delDisableDrawable, R.attr.delEnableDrawable};

        /** 0 头像, 1 箱子 */
        public static final int[] CartView = {R.attr.cartAvatar, R.attr.cartBox};

        /** 0 可用, 1 不可用 */
        public static final int[] OvalAmountButton = {R.attr.ableDrawable, R.attr.disableDrawable};

        /** 0 提示文字 */
        public static final int[] RightView = {R.attr.tips};
    }
}
