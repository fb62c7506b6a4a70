/*
 * BasePage subclass with no members beyond two pass-through constructors, so its type alone is
 * what other code can act on.
 */
package com.quabemex.dianjing.ui.page;

import android.content.Context;
import android.util.AttributeSet;

import com.quabemex.dianjing.ui.base.BasePage;

/**
 * H5新闻页。PageContainer和MainPageContainer只按类型识别它：恢复时跳过这一页。
 */
public class H5NewsPage extends BasePage {

	public H5NewsPage(Context context) {
		super(context);
	}

	public H5NewsPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
