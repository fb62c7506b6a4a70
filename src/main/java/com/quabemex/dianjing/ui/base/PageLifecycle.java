/*
 * Two hooks a host calls on a page as the host resumes and pauses.
 */
package com.quabemex.dianjing.ui.base;

/**
 * 页面随宿主恢复和暂停
 */
public interface PageLifecycle {

    void onResume();

    void onPause();
}
