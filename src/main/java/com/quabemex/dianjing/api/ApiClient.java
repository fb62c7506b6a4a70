/*
 * Builds and sends the app's HTTP traffic on one lazily created OkHttpClient: signed beacon
 * reports, user registration, feedback, content fetches, downloads and ad tracking pings. Signed
 * calls go through enqueueSigned, which joins the sorted non-empty parameters into one string,
 * signs it with a key and then either posts the parameters as a form or appends them as a query
 * built by buildQueryString. The uid and atok live in PreferenceStore. They are refilled from
 * LocalUserStore when missing and are first obtained by registerOrLogin, and a 403 on a beacon
 * clears them and registers again. Device facts such as IMEI, IMSI, carrier and network class come
 * from Android system services and are added to reports. Proxy and cache are set on the shared
 * client itself, so each setting applies to every call made after it.
 */
package com.quabemex.dianjing.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.quabemex.dianjing.AppConfig;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.bean.DownloadWallBean;
import com.quabemex.dianjing.bean.LeftJsonBean;
import com.quabemex.dianjing.bean.RightJsonBean;
import com.quabemex.dianjing.bean.WallPaperBean;
import com.quabemex.dianjing.ui.LockScreenActivity;
import com.quabemex.dianjing.util.AdDataUtils;
import com.quabemex.dianjing.util.AdUrlBuilder;
import com.quabemex.dianjing.util.FileHashUtil;
import com.quabemex.dianjing.util.LocalUserStore;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.PreferenceStore;
import com.quabemex.dianjing.util.VersionUtil;
import com.quabemex.freedatasdk.FreeDataStoreImpl;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static HTTP helpers on one shared OkHttpClient. All calls are asynchronous through enqueue, and
 * every network method does nothing when AppConfig.ENABLE_NETWORK is false.
 */
public class ApiClient {

	/**
	 * Text labels for the connection classes; getNetworkName returns the 2G, 3G and 4G labels for
	 * the matching classes.
	 */
	private static final String LABEL_WIFI = "WIFI";
	private static final String LABEL_4G = "4G";
	private static final String LABEL_3G = "3G";
	private static final String LABEL_2G = "2G";

	/**
	 * Sentinels that getNetworkClass uses in place of a TelephonyManager network type. They equal
	 * NETWORK_CLASS_NONE and NETWORK_CLASS_WIFI, so mapNetworkType passes them through and
	 * getNetworkName's WIFI_TYPE and NO_NETWORK_TYPE cases match the mapped classes.
	 */
	private static final int NO_NETWORK_TYPE = -1;
	private static final int WIFI_TYPE = -101;

	/**
	 * Classes returned by mapNetworkType and labelled by getNetworkName; 0 is the fallback for any
	 * unlisted type or failed lookup.
	 */
	private static final int NETWORK_CLASS_WIFI = -101;
	private static final int NETWORK_CLASS_NONE = -1;
	private static final int NETWORK_CLASS_UNKNOWN = 0;
	private static final int NETWORK_CLASS_2_G = 1;
	private static final int NETWORK_CLASS_3_G = 2;
	private static final int NETWORK_CLASS_4_G = 3;

	private static String TAG = ApiClient.class.getSimpleName();

	public void init(Context ctx) {
	}

	/**
	 * Created on first use by initClient and shared by every request, so proxy and cache settings
	 * made on it carry over to later calls.
	 */
	private static OkHttpClient client;

	private static void initClient() {
		if (client == null) {
			client = new OkHttpClient();
		}
	}

	public static OkHttpClient getClient() {
		initClient();
		return client;
	}

	/**
	 * Asks FreeDataStoreImpl for a proxy for this URL under the http scheme and sets it on the
	 * shared client. The proxy then governs every call created on the client until the next
	 * applyProxy, which is why each caller runs this just before newCall. It also creates the
	 * client if needed.
	 */
	private static void applyProxy(String url) {
		initClient();
		FreeDataStoreImpl freeDataStore = new FreeDataStoreImpl();
		String scheme = "http";
		client.setProxy(freeDataStore.getProxy(AppContext.instance, url, scheme));
	}

	/**
	 * Used by buildFormBody to fail fast with a NullPointerException carrying the class tag.
	 */
	private static void checkNotNull(Object obj) {
		if (obj == null) {
			throw new NullPointerException(TAG + "\t get NULL!");
		}
	}

	/**
	 * Callback for ad tracking pings: it only logs the failure message or the HTTP status code and
	 * reads no body.
	 */
	private static Callback defaultCallback = new Callback() {
		@Override
		public void onFailure(Request request, IOException exception) {
			LogUtil.log(TAG, "defaultCallBack",
					exception != null ? exception.getMessage()
							: "IOException is NULL");
		}

		@Override
		public void onResponse(Response response) throws IOException {
			LogUtil.log(TAG, "defaultCallBack", response != null ? response
					.code() + "" : "response is NULL");
		}
	};

	/**
	 * Callback for beacon reports; besides logging, a 403 status is treated as a rejected user and
	 * starts a new registration.
	 */
	private static Callback maidianCallback = new Callback() {
		@Override
		public void onFailure(Request request, IOException exception) {
			LogUtil.log(TAG, "maidianCallBack",
					exception != null ? exception.getMessage()
							: "IOException is NULL");
		}

		@Override
		public void onResponse(Response response) throws IOException {
			LogUtil.log(TAG, "maidianCallBack", response != null ? response
					.code() + "" : "response is NULL");
			// On 403 the saved user is cleared and the atok and time preferences are emptied. The
			// uid is reset and registerOrLogin is called only while LockScreenActivity has an
			// instance, because that instance is the Context both calls need.
			if (response.code() == 403) {
				LocalUserStore.clearUser();

				if (LockScreenActivity.getInstance() != null) {
					PreferenceStore.setUid(LockScreenActivity.getInstance(),
							"");
					registerOrLogin(LockScreenActivity.getInstance());
				}
				PreferenceStore.setString("atok", "");
				PreferenceStore.setString("time", "");
			}
		}
	};

	/**
	 * Turns params into a form body for POST. With nullable false a null map throws at once; with
	 * nullable true it yields an empty form.
	 */
	private static RequestBody buildFormBody(Map<String, String> params,
			boolean nullable) {

		if (!nullable) {
			checkNotNull(params);
		}

		FormEncodingBuilder builder = new FormEncodingBuilder();
		if (params != null) {
			Set<String> set = params.keySet();
			for (String key : set) {
				String value = params.get(key);
				// Empty or null values are dropped, matching enqueueSigned, which leaves them out
				// of the signed string, so the body and the signature cover the same pairs.
				if (TextUtils.isEmpty(value)) {
					LogUtil.warn(
							TAG,
							"buildRequestBody",
							String.format("ignore key %s the value is empty",
									key));
					continue;
				}
				builder.add(key, value);
			}
		}
		return builder.build();
	}

	public static String getUdid(Context context) {
		return getUniqueId(context);
	}

	/**
	 * Derives a UUID from three identifiers instead of returning any one of them. The ANDROID_ID
	 * hash forms the high 64 bits, and the device-id hash shifted up 32 bits and OR'd with the
	 * SIM-serial hash forms the low 64 bits. Concatenating with "" turns a null identifier into
	 * the text "null", so a missing value still hashes to a fixed number instead of throwing.
	 */
	public static String getUniqueId(Context context) {
		final TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice = "" + tm.getDeviceId();
		final String tmSerial = "" + tm.getSimSerialNumber();
		final String androidId = ""
				+ Settings.Secure.getString(
						context.getContentResolver(),
						Settings.Secure.ANDROID_ID);

		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();
	}

	/**
	 * Falls back to fifteen zeros when the device id is null or empty, so report fields get a
	 * non-empty value; getDeviceId is queried again for each check.
	 */
	public static String getImei(Context con) {

		TelephonyManager telephonyManager = (TelephonyManager) con
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId() == null
				|| "".equals(telephonyManager.getDeviceId()) ? "000000000000000"
				: telephonyManager.getDeviceId();
	}

	/**
	 * Same fallback as getImei, applied to the subscriber id.
	 */
	public static String getImsi(Context con) {

		TelephonyManager telephonyManager = (TelephonyManager) con
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getSubscriberId() == null
				|| "".equals(telephonyManager.getSubscriberId()) ? "000000000000000"
				: telephonyManager.getSubscriberId();
	}

	/**
	 * Returns the Wi-Fi MAC with colons removed, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
	 * The twelve-zero default is kept when the manager, the connection info or the address is
	 * missing, or when any call throws.
	 */
	public static String getMacAddress(Context context) {
		String macStr = "000000000000";
		try {
			WifiManager wifiMgr = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr
					.getConnectionInfo());
			if (null != wifiInfo && !TextUtils.isEmpty(wifiInfo.getMacAddress())) {
				macStr = wifiInfo.getMacAddress().replace(":", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return macStr;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	/**
	 * Signs and sends one request on the shared client. The TreeMap keeps keys sorted, so the
	 * signed string is the same whatever order the caller put them in. Nothing is sent when
	 * AppConfig.ENABLE_NETWORK is false.
	 */
	private static void enqueueSigned(String url, boolean isPost, String atok,
			Context mContext, TreeMap namemap, Callback callback) {
		if (AppConfig.ENABLE_NETWORK) {
			applyProxy(url);
			Request.Builder requestBuilder = new Request.Builder();

			// The raw TreeMap is read as String to String; every caller passes a TreeMap<String,
			// String>.
			Set<Map.Entry<String, String>> set = namemap.entrySet();

			StringBuffer strbuf = new StringBuffer();

			// 按键序拼接参数用于签名
			for (Map.Entry<String, String> entry : set) {
				// Each non-empty pair is appended as key then value with no separator, in key
				// order. For example {imei:"123", uid:"7", ver:""} signs as "imei123uid7".
				if (TextUtils.isEmpty(entry.getValue())) {
					continue;
				}
				strbuf.append(entry.getKey());
				strbuf.append(entry.getValue());
			}

			String signstr = strbuf.toString();
			// POST sends the map as a form body. GET appends it as "?k=v..." to url, so url must
			// not already carry a query.
			if (isPost) {
				requestBuilder.post(buildFormBody(namemap, false));
			} else {
				String formatBody = buildQueryString(namemap);
				url = url + formatBody;
			}
			LogUtil.log("signer", "signstr " + signstr);
			requestBuilder.url(url);
			// The signing key is the stored atok for reports and the device udid during
			// registration; FileHashUtil.sign derives the header value from that key and signstr.
			requestBuilder.addHeader("X-API-Request-Signature",
					FileHashUtil.sign(atok, signstr));
			requestBuilder.addHeader("X-API-Version", "1");
			Request request = requestBuilder.build();
			// Turns off the response cache on the shared client, which also holds for every call
			// made after this one.
			client.setCache(null);
			Call call = client.newCall(request);
			call.enqueue(callback);
		}
	}

	/**
	 * Builds "?k=v&k=v" with values URL-encoded as UTF-8 and keys left as they are, skipping empty
	 * values. The trailing "&" is cut, so {imei:"1", ver:"2.0"} gives "?imei=1&ver=2.0" in the
	 * map's iteration order. If every value was empty only "?" remains and the result is "".
	 */
	private static String buildQueryString(Map<String, String> params) {
		if (params == null || params.isEmpty()) {
			return "";
		}

		StringBuffer sb = new StringBuffer();
		sb.append("?");
		Set<String> set = params.keySet();
		for (String key : set) {
			String value = params.get(key);
			if (TextUtils.isEmpty(value)) {
				LogUtil.warn(TAG, "buildRequestBody", String.format(
						"ignore key %s the value is empty", key));
				continue;
			}
			try {
				value = URLEncoder.encode(value, "utf-8");
				sb.append(key).append("=").append(value).append("&");
			} catch (Exception e) {
				LogUtil.log(TAG, e);
			}
		}
		int len = sb.length();
		String s = len > 1 ? sb.substring(0, len - 1) : "";
		return s;
	}

	/**
	 * Sends one beacon event as a signed GET to beaconUrl carrying user, device and network fields
	 * plus action, bid and an optional beantitle. action and beanTitle must be non-null because
	 * both are compared with equals.
	 */
	public static void reportAction(Context mContext, int id, String action,
			String beanTitle) {
		if (null != mContext && AppConfig.ENABLE_NETWORK) {
			// Local time in yyyy-MM-dd HH:mm:ss form; it is sent as the time field and so is part
			// of the signed string.
			SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Calendar cale = null;
			cale = new GregorianCalendar();
			String tmpdate = mSimpleDateFormat.format(cale.getTime());
			TreeMap<String, String> bindmap = new TreeMap<String, String>();

			LogUtil.log(TAG, "maidian:   id   :" + id + "    action:" + action);

			// If uid or atok is empty, both are refilled from the locally saved user. Both are
			// overwritten even if only one was missing.
			if (TextUtils.isEmpty(PreferenceStore.getUid(mContext))
					|| TextUtils.isEmpty(PreferenceStore.getString("atok"))) {
				HashMap<String, String> hashmap = LocalUserStore.readUser();
				String atok = hashmap.get("atok");
				String uid = hashmap.get("uid");

				PreferenceStore.setUid(mContext, uid);
				PreferenceStore.setString("atok", atok);
			}

			// Checked again after the refill: a report needs a uid and is dropped silently without
			// one, while an empty atok still goes through as the signing key.
			if (PreferenceStore.getUid(mContext) != null
					&& !PreferenceStore.getUid(mContext).equals("")) {

				bindmap.put("uid", PreferenceStore.getUid(mContext));
				bindmap.put("time", tmpdate);
				bindmap.put("pid", AdDataUtils.getChannel(mContext));
				// devid here is the IMEI, not the udid that registerOrLogin sends under the same
				// name.
				bindmap.put("devid", getImei(mContext));
				bindmap.put("ver", VersionUtil.getVersionCode(mContext) + "");
				bindmap.put("imei", getImei(mContext));
				bindmap.put("imsi", getImsi(mContext));
				bindmap.put("model", getModel());
				bindmap.put("maker", getManufacturer());

				// An action prefixed with ##$$## carries a package name. "##$$##com.example.app"
				// adds dingkaiapkname="com.example.app", while action keeps the full prefixed
				// text.
				if (!action.equals("")
						&& action.startsWith("##$$##")) {
					bindmap.put("dingkaiapkname",
							action.replace("##$$##", ""));
				}
				if (!beanTitle.equals("")) {
					bindmap.put("beantitle", beanTitle);
				}
				bindmap.put("action", action);
				bindmap.put("bid", id + "");
				bindmap.put("carr", getCarrierName(mContext));
				bindmap.put("net", getNetworkName(mContext));
				bindmap.put("appname", "dianjing");
				bindmap.put("rom", (AdDataUtils.isRom() ? 1 : 0) + "");
				// Concatenation with "" makes the field a string; a null IP becomes the text
				// "null" and is sent, not skipped.
				bindmap.put("ip", AdDataUtils.getIp() + "");

				LogUtil.log(TAG, "nomap_______report_maidian___" + "action::"
						+ action + "__" + "beanTitle::" + beanTitle);
				enqueueSigned(ApiConstants.ServerUrls.beaconUrl, false,
						PreferenceStore.getString("atok"), mContext, bindmap,
						ApiClient.maidianCallback);
			}
		}
	}

	/**
	 * Like reportAction, but the event comes from a caller-filled map. beanid and dingkaiaction
	 * are removed from the caller's own map and sent as bid and action. The map must contain
	 * dingkaiaction, because action.equals is called on it; a missing beanid leaves bid null,
	 * which enqueueSigned skips.
	 */
	public static void reportEvent(Map<String, String> map) {

		if (AppConfig.ENABLE_NETWORK) {

			String id = map.get("beanid");
			map.remove("beanid");
			String action = map.get("dingkaiaction");
			map.remove("dingkaiaction");
			// beantitle is read here only for the log line; it stays in the map and is sent
			// through the copy loop below.
			String beanId = map.get("beantitle");

			LogUtil.log(TAG, "maidian:   id   :" + id + "    action:" + action
					+ "___BeanId::" + beanId);

			SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Calendar cale = null;
			cale = new GregorianCalendar();
			String tmpdate = mSimpleDateFormat.format(cale.getTime());
			TreeMap<String, String> bindmap = new TreeMap<String, String>();

			if (TextUtils.isEmpty(PreferenceStore.getUid(AppContext.instance))
					|| TextUtils.isEmpty(PreferenceStore.getString("atok"))) {
				LogUtil.log(TAG, "进来了");
				HashMap<String, String> hashmap = LocalUserStore.readUser();
				String atok = hashmap.get("atok");
				String uid = hashmap.get("uid");

				PreferenceStore.setUid(AppContext.instance, uid);
				PreferenceStore.setString("atok", atok);
			}

			if (PreferenceStore.getUid(AppContext.instance) != null
					&& !PreferenceStore.getUid(AppContext.instance).equals("")) {

				LogUtil.log(TAG, "进来了啊");
				bindmap.put("uid", PreferenceStore.getUid(AppContext.instance));
				bindmap.put("time", tmpdate);
				bindmap.put("pid", AdDataUtils.getChannel(AppContext.instance));
				bindmap.put("devid", getImei(AppContext.instance));
				bindmap.put("ver", VersionUtil.getVersionCode(AppContext.instance) + "");
				bindmap.put("imei", getImei(AppContext.instance));
				bindmap.put("imsi", getImsi(AppContext.instance));
				bindmap.put("model", getModel());
				bindmap.put("maker", getManufacturer());

				if (!action.equals("")
						&& action.startsWith("##$$##")) {
					bindmap.put("dingkaiapkname",
							action.replace("##$$##", ""));
				}
				bindmap.put("action", action);
				bindmap.put("bid", id);
				bindmap.put("carr", getCarrierName(AppContext.instance));
				bindmap.put("net", getNetworkName(AppContext.instance));
				bindmap.put("appname", "dianjing");
				bindmap.put("rom", (AdDataUtils.isRom() ? 1 : 0) + "");
				bindmap.put("ip", AdDataUtils.getIp() + "");

				// Caller entries are copied last, so each one is sent as an extra field and
				// replaces a standard field with the same key, such as net or ver.
				if (map.size() > 0) {
					for (String key : map.keySet()) {
						bindmap.put(key, map.get(key));
					}
				}

				enqueueSigned(ApiConstants.ServerUrls.beaconUrl, false,
						PreferenceStore.getString("atok"), AppContext.instance,
						bindmap, ApiClient.maidianCallback);
			} else {
				LogUtil.log(TAG, "没进来");
			}
		}
	}

	/**
	 * Batch variant sent to beaconBatchUrl. action is optional, defaulting to "", and is used only
	 * to derive dingkaiapkname; no action or bid field is added. The caller's map, without
	 * dingkaiaction, supplies the remaining fields and wins on key clashes.
	 */
	public static void reportEventAction(Map<String, String> map) {
		if (AppConfig.ENABLE_NETWORK) {
			String action = "";
			if (map.containsKey("dingkaiaction")) {
				action = map.get("dingkaiaction");
				map.remove("dingkaiaction");
			}

			LogUtil.log(TAG, "maidian:     action:" + action);

			SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Calendar cale = null;
			cale = new GregorianCalendar();
			String tmpdate = mSimpleDateFormat.format(cale.getTime());
			TreeMap<String, String> bindmap = new TreeMap<String, String>();

			if (TextUtils.isEmpty(PreferenceStore.getUid(AppContext.instance))
					|| TextUtils.isEmpty(PreferenceStore.getString("atok"))) {
				HashMap<String, String> hashmap = LocalUserStore.readUser();
				String atok = hashmap.get("atok");
				String uid = hashmap.get("uid");

				PreferenceStore.setUid(AppContext.instance, uid);
				PreferenceStore.setString("atok", atok);
			}

			if (PreferenceStore.getUid(AppContext.instance) != null
					&& !PreferenceStore.getUid(AppContext.instance).equals("")) {

				bindmap.put("uid", PreferenceStore.getUid(AppContext.instance));
				bindmap.put("time", tmpdate);
				bindmap.put("pid", AdDataUtils.getChannel(AppContext.instance));
				bindmap.put("devid", getImei(AppContext.instance));
				bindmap.put("ver", VersionUtil.getVersionCode(AppContext.instance) + "");
				bindmap.put("imei", getImei(AppContext.instance));
				bindmap.put("imsi", getImsi(AppContext.instance));
				bindmap.put("model", getModel());
				bindmap.put("maker", getManufacturer());

				if (!action.equals("")
						&& action.startsWith("##$$##")) {
					bindmap.put("dingkaiapkname",
							action.replace("##$$##", ""));
				}
				bindmap.put("carr", getCarrierName(AppContext.instance));
				bindmap.put("net", getNetworkName(AppContext.instance));
				bindmap.put("appname", "dianjing");
				bindmap.put("rom", (AdDataUtils.isRom() ? 1 : 0) + "");
				bindmap.put("ip", AdDataUtils.getIp() + "");

				if (map.size() > 0) {
					for (String key : map.keySet()) {
						bindmap.put(key, map.get(key));
					}
				}

				enqueueSigned(ApiConstants.ServerUrls.beaconBatchUrl, false,
						PreferenceStore.getString("atok"), AppContext.instance,
						bindmap, ApiClient.maidianCallback);
			}
		}
	}

	/**
	 * Unsigned GET to leftServiceUrl with imei and the version name, not the version code that
	 * reports send. The typed callback goes straight to enqueue, so any conversion to LeftJsonBean
	 * is up to it.
	 */
	public static void fetchLeftJson(SampleObjectCallBack<LeftJsonBean> callback) {
		if (AppConfig.ENABLE_NETWORK) {
			applyProxy(ApiConstants.RequestParams.leftServiceUrl);

			Map<String, String> params = new HashMap<String, String>();
			params.put("imei", ApiClient.getImei(AppContext.instance));
			params.put("ver", VersionUtil.getVersionName(AppContext.instance));
			String body = buildQueryString(params);
			Request request = new Request.Builder().url(
					ApiConstants.RequestParams.leftServiceUrl + body).build();
			Call call = client.newCall(request);
			call.enqueue(callback);
		}
	}

	/**
	 * Same request shape as fetchLeftJson, aimed at rightPicUrl.
	 */
	public static void fetchRightJson(
			SampleObjectCallBack<RightJsonBean> callback) {
		if (AppConfig.ENABLE_NETWORK) {
			applyProxy(ApiConstants.RequestParams.rightPicUrl);

			Map<String, String> params = new HashMap<String, String>();
			params.put("imei", ApiClient.getImei(AppContext.instance));
			params.put("ver", VersionUtil.getVersionName(AppContext.instance));
			String body = buildQueryString(params);
			Request request = new Request.Builder().url(
					ApiConstants.RequestParams.rightPicUrl + body).build();
			Call call = client.newCall(request);
			call.enqueue(callback);
		}
	}

	/**
	 * GET to scrollLockUrl with the PID meta-data value as channel, plus imei and the version
	 * name.
	 */
	public static void fetchLockPage(Callback callback) {
		if (AppConfig.ENABLE_NETWORK) {
			applyProxy(ApiConstants.RequestParams.scrollLockUrl);
			// 锁屏跳转
			String channel = "";
			Context context = AppContext.instance;
			try {
				ApplicationInfo appInfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				// If metaData has no PID the cast gives null, and "" + channel below sends the
				// text "null". If the lookup throws, the callback hears a failure, but the request
				// is still sent with an empty channel, which buildQueryString drops, so the
				// callback can also get a later response.
				channel = (String) appInfo.metaData.get("PID");
			} catch (Exception e) {
				callback.onFailure(null, new IOException(e));
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("channel", "" + channel);
			params.put("imei", ApiClient.getImei(AppContext.instance));
			params.put("ver", VersionUtil.getVersionName(AppContext.instance));
			String lockContent = buildQueryString(params);
			String url = ApiConstants.RequestParams.scrollLockUrl + lockContent;
			Request request = new Request.Builder().url(url).build();
			LogUtil.log(TAG, "lockPage", request.toString());
			Call call = client.newCall(request);
			call.enqueue(callback);
		}
	}

	/**
	 * Same PID lookup and failure handling as fetchLockPage, but only channel is sent, to
	 * scrollLockGdtUrl.
	 */
	public static void checkGuangdiantong(Callback callback) {
		if (AppConfig.ENABLE_NETWORK) {
			applyProxy(ApiConstants.RequestParams.scrollLockGdtUrl);
			// 检测广点通状态
			String channel = "";
			Context context = AppContext.instance;
			try {
				ApplicationInfo appInfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				channel = (String) appInfo.metaData.get("PID");
			} catch (Exception e) {
				callback.onFailure(null, new IOException(e));
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("channel", "" + channel);
			String lockContent = buildQueryString(params);

			String url = ApiConstants.RequestParams.scrollLockGdtUrl
					+ lockContent;
			Request request = new Request.Builder().url(url).build();
			LogUtil.log(TAG, "isShowGuangdiantong", request.toString());
			Call call = client.newCall(request);
			call.enqueue(callback);
		}
	}

	/**
	 * Posts uid, ctxt and email as a signed form to feedbacksUrl. A null uid sends nothing and
	 * never calls the callback; an empty text or email is left out of both the form and the
	 * signature.
	 */
	public static void sendFeedback(Context context, String feedbacktext,
			String email, Callback callback) {
		if (AppConfig.ENABLE_NETWORK) {
			applyProxy(ApiConstants.ServerUrls.feedbacksUrl);

			if (PreferenceStore.getUid(context) != null) {
				TreeMap<String, String> bindmap = new TreeMap<String, String>();

				if (PreferenceStore.getUid(context) != null) {
					bindmap.put("uid", PreferenceStore.getUid(context));
					bindmap.put("ctxt", feedbacktext);
					bindmap.put("email", email);
					enqueueSigned(ApiConstants.ServerUrls.feedbacksUrl, true,
							PreferenceStore.getString("atok"), context,
							bindmap, callback);
				} else {
					LogUtil.warn(TAG, "意见反馈,uid为空");
				}
			}
		}
	}

	/**
	 * 返回的是请求对象，由调用者cancel
	 */
	public static Request fetchUserInfo(Callback callback) {
		// Returns null when AppConfig.ENABLE_NETWORK is false.
		Request request = null;
		if (AppConfig.ENABLE_NETWORK) {
			applyProxy(ApiConstants.RequestParams.middlePaperUrl);

			Map<String, String> params = new HashMap<String, String>();
			// An empty uid is dropped by buildQueryString, so the request still goes out without
			// it.
			params.put("uid", PreferenceStore.getUid(AppContext.instance));
			params.put("channel", AdDataUtils.getChannel(AppContext.instance));
			params.put("imei", ApiClient.getImei(AppContext.instance));
			params.put("ver", VersionUtil.getVersionName(AppContext.instance));
			String body = buildQueryString(params);
			request = new Request.Builder()
					.url(ApiConstants.RequestParams.middlePaperUrl + body)
					.build();

			// Response cache disabled on the shared client, as in enqueueSigned.
			client.setCache(null);
			Call call = client.newCall(request);
			call.enqueue(callback);
		}

		return request;
	}

	/**
	 * Plain GET to leftServiceHtml5Url with no parameters. The returned Request can be passed to
	 * cancelRequest; null means networking is off.
	 */
	public static Request fetchConfig(Callback callback) {
		Request request = null;
		if (AppConfig.ENABLE_NETWORK) {
			applyProxy(ApiConstants.RequestParams.leftServiceHtml5Url);
			request = new Request.Builder()
					.url(ApiConstants.RequestParams.leftServiceHtml5Url)
					.build();
			Call call = client.newCall(request);
			call.enqueue(callback);
		}

		return request;
	}

	/**
	 * Writes uid, channel, imei and the version name into the caller's own map, replacing any
	 * values it held for those keys. It then sends a GET tagged with tag so that cancelByTag(tag)
	 * can stop it. With params null the URL is sent as given, without the common fields.
	 */
	public static Request requestWithParams(String tag, String url,
			Map<String, String> params, Callback callback) {
		Request request = null;
		if (AppConfig.ENABLE_NETWORK) {
			applyProxy(url);
			if (params != null) {
				params.put("uid", PreferenceStore.getUid(AppContext.instance));
				params.put("channel", AdDataUtils.getChannel(AppContext.instance));
				params.put("imei", ApiClient.getImei(AppContext.instance));
				params.put("ver", VersionUtil.getVersionName(AppContext.instance));
			}

			String body = buildQueryString(params);
			Request.Builder builder = new Request.Builder();
			builder.url(url + body);
			builder.tag(tag);
			request = builder.build();
			Call call = client.newCall(request);
			call.enqueue(callback);
			LogUtil.print("请求的url内容：=====》" + url + body);
		}

		return request;
	}

	public static void cancelByTag(String tag) {
		if (AppConfig.ENABLE_NETWORK) {
			initClient();
			// OkHttp 2 cancels every queued or running call on this client whose request tag
			// equals tag.
			client.cancel(tag);
		}
	}

	/**
	 * 获取壁纸
	 */
	public static void fetchWallPapers(Map<String, String> map,
			SampleObjectCallBack<WallPaperBean> callback) {
		// Sends map as the query of loveBizhiUrl without adding any device fields; a null or empty
		// map requests the bare URL.
		if (AppConfig.ENABLE_NETWORK) {

			applyProxy(ApiConstants.RequestParams.loveBizhiUrl);

			String content = buildQueryString(map);
			String url = ApiConstants.RequestParams.loveBizhiUrl + content;
			Request request = new Request.Builder().url(url).build();
			Call call = client.newCall(request);
			call.enqueue(callback);
		}
	}

	/**
	 * 下载音乐
	 */
	public static void downloadMusic(String musicurl, Callback callback) {
		if (AppConfig.ENABLE_NETWORK) {
			// Uses client without initClient or applyProxy, so an earlier call must already have
			// created the shared client; the call uses whatever proxy was last set.
			Request request = new Request.Builder().url(musicurl).build();
			Call call = client.newCall(request);
			call.enqueue(callback);
		}
	}

	public static void fetchNotice(Callback callback) {
		if (AppConfig.ENABLE_NETWORK) {
			// Same precondition as downloadMusic: the client must already exist, and the last
			// proxy set still applies.
			Request request = new Request.Builder()
					.url(ApiConstants.RequestParams.freeInfoUrl).build();
			Call call = client.newCall(request);
			call.enqueue(callback);
		}
	}

	/**
	 * 按城市名和区县名查询
	 */
	public static void queryDistrict(String cityName, String districtName,
			Callback callback) {
		if (AppConfig.ENABLE_NETWORK) {
			// An empty cityName or districtName is dropped from the query. The client is created
			// if needed, but no proxy is set here.
			Map<String, String> params = new HashMap<String, String>();
			params.put("cityName", cityName);
			params.put("districtName", districtName);
			String body = buildQueryString(params);
			initClient();
			Request request = new Request.Builder()
					.url(ApiConstants.RequestParams.weatherFlashUrl + body)
					.build();
			Call call = client.newCall(request);
			call.enqueue(callback);
		}
	}

	/**
	 * 下载壁纸
	 */
	public static Request downloadWallPaper(String httpUrl,
			Map<String, String> map,
			SampleObjectCallBack<DownloadWallBean> callback) {
		Request request = null;
		if (AppConfig.ENABLE_NETWORK) {

			// The proxy is chosen for the caller's httpUrl, and map becomes its query; the
			// returned Request can be cancelled with cancelRequest.
			applyProxy(httpUrl);
			String body = buildQueryString(map);
			String url = httpUrl + body;

			request = new Request.Builder().url(url).build();
			Call call = client.newCall(request);
			call.enqueue(callback);
		}
		return request;
	}

	public static void cancelRequest(Request request) {
		if (AppConfig.ENABLE_NETWORK) {
			initClient();
			// OkHttp 2 uses a Request itself as its tag when none was set, so requests from
			// fetchUserInfo, fetchConfig and downloadWallPaper match here. A request from
			// requestWithParams carries its string tag instead and must be stopped with
			// cancelByTag.
			client.cancel(request);
		}
	}

	/**
	 * 注册登录接口
	 *
	 */

	public static void registerOrLogin(final Context mContext) {
		// A saved user in LocalUserStore is copied into preferences and onUserReady is called at
		// once, with no network call. Otherwise the device fields are posted signed with the udid
		// as key, since no atok exists yet. A response yields uid, atok and time, which are stored
		// in preferences and saved locally as an autouser.
		if (AppConfig.ENABLE_NETWORK) {
			HashMap<String, String> hashmap = LocalUserStore.readUser();

			if (hashmap.size() > 0) {
				PreferenceStore.setUid(mContext, hashmap.get("uid"));
				PreferenceStore.setString("atok", hashmap.get("atok"));
				PreferenceStore.setString("time", hashmap.get("time"));
				AppContext.instance.onUserReady();
			} else {
				TreeMap<String, String> treemap = new TreeMap<String, String>();
				treemap.put("devid", getUdid(mContext));
				treemap.put("mac", getMacAddress(mContext));
				treemap.put("imei", getImei(mContext));
				treemap.put("imsi", getImsi(mContext));
				treemap.put("maker", getManufacturer());
				treemap.put("model", getModel());
				treemap.put("pid", AdDataUtils.getChannel(mContext));
				enqueueSigned(ApiConstants.ServerUrls.profilesUrl, true,
						getUdid(mContext), mContext, treemap, new Callback() {

							@Override
							public void onFailure(Request request,
									IOException exception) {
								LogUtil.warn(TAG, request.toString());
							}

							@Override
							public void onResponse(Response response)
									throws IOException {
								// onUserReady runs after the try, so it is called even when the
								// body is not JSON or lacks a field; the preferences then keep
								// their old values. A transport failure only logs and never calls
								// it.
								try {
									JSONObject jsonobject = new JSONObject(
											response.body().string());

									String uid = jsonobject.getString("uid");
									String atok = jsonobject.getString("atok");
									String time = jsonobject.getString("time");

									PreferenceStore.setUid(mContext, uid);
									PreferenceStore.setString("atok", atok);
									PreferenceStore.setString("time", time);
									LocalUserStore.saveUser(uid, atok, time, "autouser");
								} catch (JSONException e) {
									e.printStackTrace();
								}

								AppContext.instance.onUserReady();
							}
						});
			}
		}
	}

	public static void reportInstalledPackages(Context mContext,
			String packageName, String ver, String os, String osver,
			Callback callback) {

		// Signed GET to appVersionUrl carrying uid, the caller's ver, pid, os, osver and
		// packageName under the key named by ApiConstants.RequestParams.packageName. The same uid
		// and atok refill as in the reports runs first; with no uid nothing is sent and the
		// callback is not called.
		if (AppConfig.ENABLE_NETWORK) {
			TreeMap<String, String> bindmap = new TreeMap<String, String>();

			if (TextUtils.isEmpty(PreferenceStore.getUid(mContext))
					|| TextUtils.isEmpty(PreferenceStore.getString("atok"))) {
				HashMap<String, String> hashmap = LocalUserStore.readUser();
				String atok = hashmap.get("atok");
				String uid = hashmap.get("uid");
				PreferenceStore.setUid(mContext, uid);
				PreferenceStore.setString("atok", atok);
			}

			if (!TextUtils.isEmpty(PreferenceStore.getUid(mContext))
					&& !TextUtils.isEmpty(PreferenceStore.getUid(mContext))) {
				// 用户ID
				bindmap.put("uid", PreferenceStore.getUid(mContext));
				// 源程序版本号
				bindmap.put("ver", ver);
				// 渠道
				bindmap.put("pid", AdDataUtils.getChannel(mContext));
				// 操作系统
				bindmap.put("os", os);
				// 系统版本
				bindmap.put("osver", osver);
				// 安装的软件包信息
				bindmap.put(ApiConstants.RequestParams.packageName, packageName);

				enqueueSigned(ApiConstants.ServerUrls.appVersionUrl, false,
						PreferenceStore.getString("atok"), mContext, bindmap,
						callback);
			}
		}
	}

	/**
	 * Asks appVersionUrl for the newest version of packageName (AppUpdater). Same signed GET as
	 * reportInstalledPackages: uid, ver (version code), pid, os, osver, pkg.
	 */
	public static void checkAppUpdate(Context mContext, String packageName,
			String ver, String os, String osver, Callback callback) {
		reportInstalledPackages(mContext, packageName, ver, os, osver, callback);
	}

	public static void reportAdView(String adMasterViewAdress) {
		if (AppConfig.ENABLE_NETWORK) {
			// The proxy is chosen from the raw address, while the request goes to the URL that
			// AdUrlBuilder.buildViewUrl derives from it; defaultCallback only logs the outcome.
			applyProxy(adMasterViewAdress);

			String adMasterView = AdUrlBuilder.buildViewUrl(adMasterViewAdress);
			LogUtil.log(TAG, "adMasterView", adMasterView);
			Request request = new Request.Builder().url(adMasterView).build();
			client.newCall(request).enqueue(defaultCallback);
		}
	}

	public static void reportAdClick(String adMasterClickedAdress) {
		if (AppConfig.ENABLE_NETWORK) {
			// Click counterpart of reportAdView, building its URL with AdUrlBuilder.buildClickUrl
			// and using the same proxy and logging behaviour.
			applyProxy(adMasterClickedAdress);

			String adMasterClicked = AdUrlBuilder.buildClickUrl(adMasterClickedAdress);
			LogUtil.log(TAG, "adMasterClicked", adMasterClicked);
			Request request = new Request.Builder().url(adMasterClicked)
					.build();
			client.newCall(request).enqueue(defaultCallback);
		}
	}

	public static String getNetworkName(Context mContext) {
		// Turns the class into display text. An LTE link gives class 3 and the 4G label, and Wi-Fi
		// gives "Wi-Fi". No connection, or networking disabled, gives the no-network text; any
		// other class keeps the unknown text set before the switch.
		int networkClass = getNetworkClass(mContext);
		String networkName = "未知";
		switch (networkClass) {
		case WIFI_TYPE:
			networkName = "Wi-Fi";
			break;
		case NETWORK_CLASS_3_G:
			networkName = LABEL_3G;
			break;
		case NETWORK_CLASS_4_G:
			networkName = LABEL_4G;
			break;
		case NO_NETWORK_TYPE:
			networkName = "无";
			break;
		case NETWORK_CLASS_UNKNOWN:
			networkName = "未知";
			break;
		case NETWORK_CLASS_2_G:
			networkName = LABEL_2G;
			break;
		}
		return networkName;
	}

	/**
	 * Returns NETWORK_CLASS_UNKNOWN if any system call throws. Returns NO_NETWORK_TYPE when
	 * AppConfig.ENABLE_NETWORK is false.
	 */
	private static int getNetworkClass(Context mContext) {

		// A connected Wi-Fi network yields WIFI_TYPE, a connected mobile network yields the raw
		// TelephonyManager type, and no active connection yields NO_NETWORK_TYPE. Any other
		// connected type keeps 0, which maps to unknown. Every path then goes through
		// mapNetworkType.
		if (AppConfig.ENABLE_NETWORK) {
			int networkType = NETWORK_CLASS_UNKNOWN;
			try {
				ConnectivityManager connectivity = (ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isAvailable()
						&& networkInfo.isConnected()) {
					int nType = networkInfo.getType();
					if (nType == ConnectivityManager.TYPE_WIFI) {
						networkType = WIFI_TYPE;
					} else if (nType == ConnectivityManager.TYPE_MOBILE) {
						TelephonyManager mTelephonyManager = (TelephonyManager) mContext
								.getSystemService(Context.TELEPHONY_SERVICE);
						networkType = mTelephonyManager.getNetworkType();
					}
				} else {
					networkType = NO_NETWORK_TYPE;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return mapNetworkType(networkType);
		} else {
			return NO_NETWORK_TYPE;
		}
	}

	private static int mapNetworkType(int networkType) {
		// Groups TelephonyManager network types into 2G, 3G and 4G classes. The two sentinels from
		// getNetworkClass map to the class of equal value, and any code not listed becomes
		// NETWORK_CLASS_UNKNOWN.
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:// 未知
			return NETWORK_CLASS_UNKNOWN;
		case TelephonyManager.NETWORK_TYPE_GPRS:// 2G
			return NETWORK_CLASS_2_G;
		case TelephonyManager.NETWORK_TYPE_EDGE:// 2G
			return NETWORK_CLASS_2_G;
		case TelephonyManager.NETWORK_TYPE_UMTS:// 3G
			return NETWORK_CLASS_3_G;
		case TelephonyManager.NETWORK_TYPE_CDMA:// 2G
			return NETWORK_CLASS_2_G;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:// 3G
			return NETWORK_CLASS_3_G;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:// 3G
			return NETWORK_CLASS_3_G;
		case TelephonyManager.NETWORK_TYPE_1xRTT:// 2G
			return NETWORK_CLASS_2_G;
		case TelephonyManager.NETWORK_TYPE_HSDPA:// 3G
			return NETWORK_CLASS_3_G;
		case TelephonyManager.NETWORK_TYPE_HSUPA:// 3G
			return NETWORK_CLASS_3_G;
		case TelephonyManager.NETWORK_TYPE_HSPA:// 3G
			return NETWORK_CLASS_3_G;
		case TelephonyManager.NETWORK_TYPE_IDEN:// 2G
			return NETWORK_CLASS_2_G;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:// 3G
			return NETWORK_CLASS_3_G;
		case TelephonyManager.NETWORK_TYPE_LTE:// 4G
			return NETWORK_CLASS_4_G;
		case TelephonyManager.NETWORK_TYPE_EHRPD:// 3G
			return NETWORK_CLASS_3_G;
		case TelephonyManager.NETWORK_TYPE_HSPAP:// 3G
			return NETWORK_CLASS_3_G;
		case WIFI_TYPE:// wifi
			return NETWORK_CLASS_WIFI;
		case NO_NETWORK_TYPE:// 无网络
			return NETWORK_CLASS_NONE;
		default: {
			return NETWORK_CLASS_UNKNOWN;
		}
		}
	}

	/**
	 * Returns null, not "未知", when AppConfig.ENABLE_NETWORK is false. Without an IMSI it falls back
	 * to the SIM operator code, and only when the SIM is ready. Codes outside the listed set stay
	 * "未知".
	 */
	public static String getCarrierName(Context mContext) {

		if (AppConfig.ENABLE_NETWORK) {
			String operator = "未知";
			try {
				TelephonyManager telephonyManager = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				String IMSI = telephonyManager.getSubscriberId();
				if (IMSI == null) {
					int simState = telephonyManager.getSimState();
					if (TelephonyManager.SIM_STATE_READY == simState) {
						String simOperator = telephonyManager.getSimOperator();
						if (null != simOperator) {
							if (simOperator.equals("46000")
									|| simOperator.equals("46002")
									|| simOperator.equals("46007")) {
								operator = "中国移动";
							} else if (simOperator.equals("46001")) {
								operator = "中国联通";
							} else if (simOperator.equals("46003")) {
								operator = "中国电信";
							}
						}
					}
				} else {
					// The IMSI is matched by prefix, while the SIM operator code in the branch
					// above must match exactly. An empty IMSI comes here rather than falling back
					// to the SIM operator, matches no prefix and stays unknown.
					if (IMSI.startsWith("46000") || IMSI.startsWith("46002")
							|| IMSI.startsWith("46007")) {
						operator = "中国移动";
					} else if (IMSI.startsWith("46001")) {
						operator = "中国联通";
					} else if (IMSI.startsWith("46003")) {
						operator = "中国电信";
					}
				}
			} catch (Exception e) {
				// Any exception from the system calls leaves the unknown text as the result.
				e.printStackTrace();
			}
			return operator;
		} else {
			return null;
		}
	}

}
