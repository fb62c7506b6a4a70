/*
 * Gives custom views a named handle on the MyMusicStateIcon attribute index array generated in R.
 */
package com.quabemex.dianjing;

/**
 * 自定义控件的属性表（对应 res/values/utils.xml 中的 declare-styleable）。
 */
public class AttrRes {

    public static class Styleable {
        /** MyMusicStateIcon：下标 0 颜色、1 间距、2 最大高度、3 宽度 */
        public static final int[] MUSIC_STATE_ICON = R.styleable.MyMusicStateIcon;
    }
}
