/*
 * Follows the same flow as the list callback but for a single object. The body is read and passed
 * raw to isWallpaperFenlei, then parsed with fastjson into the erased class of onSampleResponse's
 * first parameter. Failures deliver null instead of an empty list. When the target class name
 * contains WallPaperBean and offline mode is on, the raw JSON is also stored in PreferenceStore
 * before parsing.
 */
package com.quabemex.dianjing.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Response;
import com.quabemex.dianjing.AppConfig;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.PreferenceStore;

import java.io.IOException;
import java.lang.reflect.Method;

public abstract class SampleObjectCallBack<T> implements Callback {
	private String TAG = SampleObjectCallBack.class.getSimpleName();
	private long startTime;
	@Override
	public void onResponse(Response response) {
		startTime = System.currentTimeMillis();
		if ( response != null && response.body() != null ) {
			LogUtil.debug(TAG, "StatusCode:"+response.code());
			
			String jsonContent = null;
			try {
				jsonContent = response.body().string();
				// isWallpaperFenlei gets the raw text before any parsing, so it runs even when
				// parsing later fails.
				isWallpaperFenlei(jsonContent);
				LogUtil.debug(TAG, jsonContent);
			} catch (IOException e) {
				LogUtil.debug(TAG, e);
				response(null);
				return;
			}
			
			// 通过反射取得onSampleResponse的参数类型来解析JSON
			Method[] methods = this.getClass().getMethods();
			for (Method method: methods) {
				if ( method.getName().equals("onSampleResponse") && !method.isBridge() ) {
					Class<?>[] parameterTypes = method.getParameterTypes();
					if ( null == parameterTypes || parameterTypes.length <= 0 ) {
						LogUtil.debug("debug","response2");
						// With no parameter, the Response itself is cast to T and delivered.
						response((T) response);
						return;
					}
					
					// The erased class is the parse target, so subclasses should declare a
					// concrete parameter type.
					String className = parameterTypes[0].getName();
					LogUtil.debug(TAG, className);
					
					T jsonObject = null;
					try {
						if ( className.contains("WallPaperBean") && AppConfig.ENABLE_OFFLINE_MODE ) {
							// The write happens before parseObject, so malformed JSON is still
							// stored under wallpaperinfofenlei.
							PreferenceStore.setString("wallpaperinfofenlei", jsonContent);
						}
						jsonObject = (T) JSON.parseObject(jsonContent, parameterTypes[0]);
						response(jsonObject);
					} catch ( JSONException ex ) {
						LogUtil.debug(TAG, ex);
						response(null);
						return;
					}
				}
			}
		} else {
			LogUtil.error(TAG, "response maybe is NULL");
			response(null);
		}
	}
	
	
	private void response(T object) {
		LogUtil.debug(TAG, "parseObject:"+(System.currentTimeMillis()-startTime));
		onSampleResponse(object);
	}

    public abstract void onSampleResponse(T object);
	
	public abstract void isWallpaperFenlei(String string);

}
