/*
 * A FrameLayout page whose every hook (load, stop, onResume, onPause, onBackPressed) does nothing
 * by default. Subclasses override only the ones they need, and a host may call any of them in any
 * order.
 */
package com.quabemex.dianjing.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 放在PageContainer和MainPageContainer中的一页
 */
public abstract class BasePage extends FrameLayout implements PageLifecycle {

    public BasePage(Context context) {
        super(context);
    }

    public BasePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 加载页面数据 */
    public void load() {
    }

    /** 停止页面，释放资源 */
    public void stop() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    public void onBackPressed() {
    }
}
