/*
 * Handles the left-screen response for a NewsPage. It stores the bean in page.leftBean, then posts
 * NewsDataTask only if the bean, its P data and top ad are all present, and NewsErrorTask
 * otherwise. On a network failure it posts NewsFailedTask.
 */
package com.quabemex.dianjing.ui.page;

import com.squareup.okhttp.Request;
import com.quabemex.dianjing.api.SampleObjectCallBack;
import com.quabemex.dianjing.bean.LeftJsonBean;
import com.quabemex.dianjing.util.Logger;

import java.io.IOException;

class NewsPageCallback extends SampleObjectCallBack<LeftJsonBean>{

	final NewsPage page;
	NewsPageCallback(NewsPage page){
		this.page = page;
	}
	
	@Override
	public void onSampleResponse(LeftJsonBean leftBean) {
		Logger.trace(page.tag, "onSampleResponse", Thread.currentThread().getName());
		// The bean is stored before the check, so after an error page.leftBean may be null or
		// incomplete.
		page.leftBean = leftBean;
		// 数据正常获取的标志 JSON数据非空可以获取
		if(page.leftBean!=null && page.leftBean.getP()!=null && page.leftBean.getTop_ad()!=null){
			page.post(new NewsDataTask(this));
		}else{
			Logger.d(page.tag, "左屏数据源返回错误");
			page.post(new NewsErrorTask(this));
		}
	}
	
	@Override
	public void onFailure(Request request, IOException e) {
		page.post(new NewsFailedTask(this));
	}
	
}
