/*
 * Holds the fixed strings and numbers the app shares: endpoint URLs, request field names, result
 * codes, broadcast actions and display sizes. The two base addresses are each read once from a
 * system property when their holder class loads, falling back to a test or production host chosen
 * by AppConfig.isDebugBuild. Every endpoint URL in RequestParams and ServerUrls is built from
 * those bases, so setting the property after the class has loaded changes nothing. isOwnPage
 * checks a URL's host against the API host and the host of logoUrl.
 */
package com.quabemex.dianjing.api;

import android.net.Uri;

import com.quabemex.dianjing.AppConfig;

/**
 * API 常量
 * 
 * @ClassName: ApiConstants
 *
 */
public final class ApiConstants {

	/**
	 * 服务器通信相关的常量
	 * 
	 *
	 */
	public static final class RequestParams {

		/**
		 * API测试服务器域名
		 */
		private static final String testHost = "http://lockscreen-api.test.example";
		/**
		 * API正式服务器域名
		 */
		private static final String prodHost = "http://lockscreen-api.example";

		/**
		 * Must stay above every URL built from it, because it is not a compile-time constant and
		 * Java runs static initialisers in text order; moved lower, those URLs would start with
		 * "null". The property, when set, overrides the debug/production choice.
		 */
		private static final String baseHost = System.getProperty("dianjing.api.base",
				AppConfig.isDebugBuild ? testHost : prodHost);

		/**
		 * 数据统计的服务器url
		 */
		public static final String maidianResultUrl = baseHost
				+ "/service/maidianResult";

		public static final String leftServiceUrl = baseHost
				+ "/service/leftservice";

		public static final String rightPicUrl = baseHost
				+ "/service/rightpic";

		public static final String scrollLockUrl = baseHost
				+ "/service/scrolllock";

		public static final String loveBizhiUrl = baseHost
				+ "/service/lovebizhi";

		public static final String middlePaperUrl = baseHost
				+ "/service/middlepaper";

		public static final String freeInfoUrl = baseHost
				+ "/service/freeinfo";

		public static final String weatherFlashUrl = baseHost
				+ "/service/getWeatherFlash";

		public static final String scrollLockGdtUrl = baseHost
				+ "/service/scrolllock_gdt";

		public static final String leftServiceHtml5Url = baseHost
				+ "/service/leftservicehtml5";

		public static final String newsCategoryUrl = baseHost
				+ "/service/newscategory";

		public static final String newsDetailUrl = baseHost
				+ "/service/newdetail";

		public static final String rightPicHtml5Url = baseHost
				+ "/service/rightpichtml5";

		/**
		 * Path segments are case-sensitive as written; these two use mixed case, unlike the
		 * lower-case paths above.
		 */
		public static final String rightBcDetailUrl = baseHost + "/service/rightBcDetail";

		public static final String rightSearchUrl = baseHost + "/service/rightSearch";

		/**
		 * 视频分享地址
		 */
		public static final String videoShareUrl = AppConfig.isDebugBuild? "http://html.test.example/detailVideoShare?vedioShare=1&newid=":"http://html.example/detailVideoShare?vedioShare=1&newid=";
		/**
		 * 音频地址
		 */
		public static final String audioUrl = AppConfig.isDebugBuild? "http://html.test.example/getAudio?mediaId=":"http://html.example/getAudio?mediaId=";

		/**
		 * 应用icon的url
		 */
		public static final String logoUrl = AppConfig.isDebugBuild? "http://html.test.example/images/logo.png":"http://html.example/images/logo.png";

		/**
		 * 是否是本应用的页面（API 或 html 服务器上的），只有这些页面可以调用 native 接口
		 */
		public static boolean isOwnPage(String url) {
			// A null URL, or one with no host such as a relative path like "/service/x", leaves
			// host null, so the method returns false.
			String host = url == null ? null : Uri.parse(url).getHost();
			return host != null && (host.equals(Uri.parse(baseHost).getHost()) || host.equals(Uri.parse(logoUrl).getHost()));
		}

		/**
		 * 上下文字段名称
		 */
		public static final String contextParam = "ctxt";

		/**
		 * 邮箱字段名称
		 */
		public static final String emailParam = "email";
		/**
		 * 产品用户id字段名称
		 */
		public static final String uidParam = "uid";
		/**
		 * 版本号字段名称
		 */
		public static final String verParam = "ver";
		/**
		 * 鉴权码字段名称
		 */
		public static final String atokParam = "atok";

		/**
		 * 时间字段名称
		 */
		public static final String timeParam = "time";
		/**
		 * 设备系统类型字段名称
		 */
		public static final String osParam = "os";
		/**
		 * 设备系统版本字段名称
		 */
		public static final String osVerParam = "osver";

		/**
		 * 设备号字段名称
		 */
		public static final String devIdParam = "devid";
		/**
		 * macAddree字段名称
		 */
		public static final String macParam = "mac";
		/**
		 * 手机品牌字段名称
		 */
		public static final String makerParam = "maker";
		/**
		 * imei字段名称
		 */
		public static final String imeiParam = "imei";
		/**
		 * imsi字段名称
		 */
		public static final String imsiParam = "imsi";

		/**
		 * The values below are field names sent with requests, so a changed string changes what
		 * the server receives.
		 */
		public static final String pidParam = "pid";
		/**
		 * 型号字段名称
		 */
		public static final String modelParam = "model";

		public static final String autoUserParam = "autouser";

		public static final String userTypeParam = "usertype";
		/**
		 * 应用包名字段名称
		 */
		public static String packageName = "pkg";
		/**
		 * 分隔符
		 */
		public static final String separator = "##$$##";
		/**
		 * 分页请求数大小
		 */
		public static final int defaultPageSize = 20;

		public static final String successValue = "success";

		/**
		 * The bean and share field names form one group of request fields, separate from the news
		 * fields further down.
		 */
		public static final String beanIdParam = "beanid";

		public static final String dingKaiActionParam = "dingkaiaction";

		public static final String beanTitleParam = "beantitle";

		public static final String shareTypeParam = "sharetype";

		/**
		 * The "[]" is part of the key as sent, not added later, so both bids and btid go out with
		 * the brackets.
		 */
		public static final String bidsParam = "bids[]";

		public static final String btidParam = "btid[]";

		public static final String provinceParam = "province";

		/**
		 * "pagenum" here and "page" at pageParam are distinct keys; use the one the target
		 * endpoint reads.
		 */
		public static final String pageNumParam = "pagenum";
		public static final String categoryIdParam = "categoryId";
		public static final String newsIdParam = "newsid";

		/**
		 * 新闻字符串"newschannel"
		 */
		public static final String newsChannelParam = "newschannel";

		/**
		 * Start, end and time-type fields go together for time-range requests.
		 */
		public static final String startTimeParam = "starttime";

		public static final String endTimeParam = "endtime";

		public static final String timeTypeParam = "timetype";

		public static final String newsPositionParam = "newsposition";

		public static final String newsTimeParam = "newstime";
		public static final String pageParam = "page";

		/**
		 * App id
		 */
		public static final String appId = "YOUR_APP_ID";
		/**
		 * App key
		 */
		public static final String appKey = "YOUR_APP_KEY";

		/**
		 * A plain count shared by callers; it is unrelated to defaultPageSize (20).
		 */
		public static final int defaultCount = 4;

	}

	/**
	 * 返回码
	 * 
	 *
	 */
	public static final class ResultCodes {

		/**
		 * Each name only spells its value, so a code's meaning can't be read from here; the values
		 * are not contiguous (-2, -1, 2 to 6, 11 to 13).
		 */
		public static final int codeMinus2 = -2;

		public static final int codeMinus1 = -1;

		public static final int code11 = 11;

		public static final int code12 = 12;

		public static final int code13 = 13;

		public static final int code2 = 2;

		public static final int code3 = 3;

		public static final int code4 = 4;

		public static final int code5 = 5;

		public static final int code6 = 6;
	}

	/**
	 * app AppId
	 * 
	 *
	 */
	public static final class AppIdentifiers {

		/**
		 * App id
		 */
		public static final String appId = "YOUR_APP_ID";
		/**
		 * App key
		 */
		public static final String appKey = "YOUR_APP_KEY";

	}

	/**
	 * 广播Action
	 * 
	 *
	 */
	public static final class IntentActions {

		/**
		 * 重新唤醒屏幕的广播
		 */
		public static final String screenOnResumeAction = "dianjing.intent.action.SCREEN_ONRESUME";

		/**
		 * 打开屏幕的广播
		 */
		public static final String screenOnAction = "dianjing.intent.action.SCREEN_ON";

		/**
		 * 关闭屏幕的广播
		 */
		public static final String screenOffAction = "dianjing.intent.action.SCREEN_OFF";

		/**
		 * 页面初始化的广播
		 */
		public static final String pageInitAction = "dianjing.intent.action.PAGE_INIT";

		/**
		 * 改变页码的广播
		 */
		public static final String pageSwitchAction = "dianjing.intent.action.PAGE_SWITCH";

		/**
		 * 改变主页面的广播
		 */
		public static final String mainPageSwitchAction = "dianjing.intent.action.main.PAGE_SWITCH";

		/**
		 * 改变壁纸的广播
		 */
		public static final String changeWallpaperAction = "dianjing.intent.action.changeWallpaper";

		/**
		 * 音频播放完成的广播
		 */
		public static final String musicCompletionAction = "com.dianjing.music.completion";
		/**
		 * 歌词初始化的广播
		 */
		public static final String musicInitLrcAction = "com.dianjing.music.initlrc";
		/**
		 * 设置背景的广播
		 */
		public static final String musicSetBgAction = "com.dianjing.music.setbg";

		/**
		 * Broadcast actions must match the receiver's filter exactly; this group uses the
		 * "com.dianjing." prefix while others use "dianjing.intent.action.".
		 */
		public static final String musicChangeAction = "com.dianjing.music.change";

		public static final String musicSecondChangeAction = "com.dianjing.music.second.change";

		public static final String musicTextChangeAction = "com.dianjing.music.textchange";

		/**
		 * Start, stop and init are three separate actions, and each one needs its own filter
		 * entry.
		 */
		public static final String diskStartAction = "com.dianjing.disk.start";
		public static final String diskStopAction = "com.dianjing.disk.stop";
		public static final String diskInitAction = "com.dianjing.disk.init";

		/**
		 * Fullscreen entry and exit are a pair of actions, one for each direction.
		 */
		public static final String goToFullscreenAction = "com.dianjing.goto_fullscreen";
		public static final String outOfFullscreenAction = "com.dianjing.outof_fullscreen";
		/**
		 * 来电的广播
		 */
		public static final String phoneStateRingAction = "dianjing.intent.action.PHONE_STATE_RING";
		/**
		 * 挂机的广播
		 */
		public static final String phoneStateOffAction = "dianjing.intent.action.PHONE_STATE_OFF";
		/**
		 * Lock, unlock and the lock-screen-finished signals are separate actions; a receiver
		 * listening for one does not get the others.
		 */
		public static final String unlockScreenAction = "dianjing.intent.action.UNLOCK_SCREEN";
		public static final String lockScreenAction = "dianjing.intent.action.LOCK_SCREEN";
		public static final String setLockscreenFinishAction = "dianjing.intent.action.set_lockscreen_finish";
		public static final String wallpaperLocalChangeAction = "dianjing.intent.action.wallpaper_local_change";
		public static final String openAdUnlockScreenAction = "dianjing.intent.action.open_ad_unlock_screen";
	}

	/**
	 * 服务器域名
	 * 
	 *
	 */
	public static final class ServerUrls {

		/**
		 * API测试服务器域名
		 */
		private static final String testBaseUrl = "http://test-api.example:8000";

		/**
		 * API正式服务器域名
		 */
		private static final String prodBaseUrl = "http://api.example:8000";
        /**
         * Declared before the URLs below for the same text-order reason as baseHost. It includes
         * port 8000, and is read once when ServerUrls loads.
         */
        private static  String baseUrl = System.getProperty("dianjing.server.base",
				AppConfig.isDebugBuild ? testBaseUrl : prodBaseUrl);

		/**
		 * These paths end in "/", unlike the RequestParams endpoints, so anything appended should
		 * not begin with another slash.
		 */
		public static final String beaconUrl = baseUrl + "/beacons/";
		/**
		 * APP版本信息的URL
		 */
		public static String appVersionUrl = baseUrl+"/appversions/";

		public static final String profilesUrl = baseUrl + "/profiles/";
		/**
		 * 意见提交
		 */
		public static final String feedbacksUrl = baseUrl + "/feedbacks/";

		/**
		 * Separate endpoint from beaconUrl, although both start from the same base.
		 */
		public static final String beaconBatchUrl = baseUrl + "/beaconbatch/";

	}

	/**
	 * 电池的Key
	 * 
	 *
	 */
	public static final class BatteryKeys {

		/**
		 * 充电与否的Key
		 */
		public static final String chargerConnectedKey = "chargerConnected";
		/**
		 * 剩余电量的Key
		 */
		public static final String chargeLevelKey = "chargeLLevel";

	}

	/**
	 * Plain integers with no unit given here; secondarySmallSize equals smallSize (14) and
	 * secondaryMediumSize equals mediumSize (15) only by value, so changing one leaves its twin as
	 * it is.
	 */
	public static final class DimensionConstants {
		public static final int largeSize = 16;
		public static final int smallSize = 14;
		public static final int mediumSize = 15;
		public static final int secondarySmallSize = 14;
		public static final int secondaryMediumSize = 15;
	}
}
