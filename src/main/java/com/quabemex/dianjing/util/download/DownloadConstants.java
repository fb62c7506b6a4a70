package com.quabemex.dianjing.util.download;

/**
 * 下载服务使用的常量
 */
public class DownloadConstants {

	/** Intent 附加字段：下载项的名称 */
	public static final String APP_NAME = "app_name";
}
