/*
 * Single entry point that turns a JSON string into an object of the given class through fastjson's
 * JSON.parseObject.
 */
package com.quabemex.dianjing.bean;

import com.alibaba.fastjson.JSON;

/**
 * JSON 解析入口
 */
public class Base {

	/**
	 * 把 json 解析成 cls 的对象
	 *
	 * @throws com.alibaba.fastjson.JSONException json 格式不对时
	 */
	public static <T> T JSONParser(String json, Class<T> cls) {
		return JSON.parseObject(json, cls);
	}
}
