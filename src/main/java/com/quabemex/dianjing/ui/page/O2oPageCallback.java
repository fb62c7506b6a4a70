/*
 * Handles the right-screen response for an O2oPage. When the bean and its P list exist, it sorts
 * the list, builds an O2oAdapter on the callback's thread and posts O2oSuccessTask. If either is
 * missing it posts O2oErrorTask, and on a network failure it posts O2oFailedTask.
 */
package com.quabemex.dianjing.ui.page;

import com.squareup.okhttp.Request;
import com.quabemex.dianjing.api.SampleObjectCallBack;
import com.quabemex.dianjing.bean.RightJsonBean;
import com.quabemex.dianjing.util.Logger;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

class O2oPageCallback extends SampleObjectCallBack<RightJsonBean>{

	final O2oPage page;
	O2oPageCallback(O2oPage page){
		this.page = page;
	}
	
	// 右屏数据返回成功
	@Override
	public void onSampleResponse(RightJsonBean rightBean) {
		if(rightBean!=null && rightBean.getP()!=null){			
			//添加新的数据前，先进行排序
			List dataList = rightBean.getP();
			// Collections.sort reorders the list returned by getP in place, so the adapter is
			// built over the sorted order.
			Collections.sort(dataList, new O2oSortComparator(this));

			O2oAdapter o2oAdapter = new O2oAdapter(page, dataList);
			page.post(new O2oSuccessTask(this, o2oAdapter, rightBean));
		}else{
			Logger.d(page.tag, "右屏数据源返回错误");
			page.post(new O2oErrorTask(this));
		}
	}

	public void onFailure(Request request, IOException e) {
		Logger.d(page.tag, "右屏数据获取失败！");
		page.post(new O2oFailedTask(this));
	}
	
}
