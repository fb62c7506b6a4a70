/*
 * Answers whether a network is connected by passing the context on to
 * FreeDataActivity.isNetworkAvailable.
 */
package com.quabemex.dianjing.util.download;

import android.content.Context;

import com.quabemex.dianjing.ui.freeData.FreeDataActivity;

/**
 * 网络连接状态
 */
public class NetworkUtil
{

	/** 当前是否有已连接的网络 */
	public static boolean isNetworkAvailable(Context context)
	{
		return FreeDataActivity.isNetworkAvailable(context);
	}
}
