/*
 * Base OkHttp callback that reads the response body, parses it as a JSON array with fastjson and
 * hands the list to the subclass's onSampleResponse. The element type is found by reflection on
 * the subclass's onSampleResponse signature, so subclasses should declare it with a concrete
 * List<X> parameter. Failure paths deliver an empty list rather than null, and startTime lets
 * response() log how long parsing took.
 */
package com.quabemex.dianjing.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Response;
import com.quabemex.dianjing.util.LogUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public abstract class SampleListCallBack<T> implements Callback {
	private String TAG = SampleListCallBack.class.getSimpleName();
	private long startTime;
	
	@Override
	public void onResponse(Response response) {
		startTime = System.currentTimeMillis();
		
		if ( response != null && response.body() != null ) {
			LogUtil.debug(TAG, "StatusCode:"+response.code());
			
			String jsonContent = null;
			try {
				jsonContent = response.body().string();
				LogUtil.debug(TAG, jsonContent);
			} catch (IOException e) {
				LogUtil.debug(TAG, e);
				// An unreadable body ends like a null response or null body: an empty list is
				// delivered.
				response(Collections.<T>emptyList());
				return;
			}
			
			// 通过反射取得onSampleResponse的参数类型来解析JSON
			Method[] methods = this.getClass().getMethods();
			// Bridge methods are skipped so only a real declaration is inspected; the loop does
			// not break, so each matching method triggers its own parse and callback.
			for (Method method: methods) {
				if ( method.getName().equals("onSampleResponse") && !method.isBridge() ) {
					Class<?>[] parameterTypes = method.getParameterTypes();
					if ( null == parameterTypes || parameterTypes.length <= 0 ) {
						LogUtil.debug("debug","response1");
						response(Collections.<T>emptyList());
						return;
					}
					
					Class<?> elementType = elementClass(method, parameterTypes[0]);
					String className = elementType.getName();
					LogUtil.debug(TAG, className);
					
					List<T> jsonObject = null;
					try {
						LogUtil.debug("debug","parameterTypes[]==="+elementType);
						// A JSONException becomes an empty list; other runtime exceptions from
						// parsing are not caught here.
						jsonObject = (List<T>) JSON.parseArray(jsonContent, elementType);
						response(jsonObject);
					} catch ( JSONException ex ) {
						LogUtil.debug(TAG, ex);
						response(Collections.<T>emptyList());
						return;
					}
				}
			}
		} else {
			LogUtil.error(TAG, "response maybe is NULL");
			response(Collections.<T>emptyList());
		}
	}
	
	private void response(List<T> object) {
		LogUtil.debug(TAG, "parseObject:"+(System.currentTimeMillis()-startTime));
		onSampleResponse(object);
	}
	
	public abstract void onSampleResponse(List<T> object);

	/**
	 * Example: for a parameter declared as List<News>, News.class is returned; a raw List,
	 * wildcard or type variable falls back to the erased parameter class, which is then used as
	 * the element type.
	 */
	private static Class<?> elementClass(Method method, Class<?> fallback) {
		Type type = method.getGenericParameterTypes()[0];
		if ( type instanceof ParameterizedType ) {
			Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
			if ( arg instanceof Class ) {
				return (Class<?>) arg;
			}
		}
		return fallback;
	}

}
