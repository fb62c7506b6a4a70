/*
 * Handles the JPush broadcast sent when the user opens a notification, reading a JSON extras
 * object whose "action" field picks the response: download an update, switch the main screen to a
 * tab, or open a URL. Each branch chooses between two routes based on AppStart.started. When true,
 * it talks to the running lock-screen UI through app broadcasts or StandOut floating windows;
 * otherwise it launches MainActivity or WebActivity as a new task. Empty or unparsable extras fall
 * back to simply bringing up the app.
 */
package com.quabemex.dianjing.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.AppStart;
import com.quabemex.dianjing.Debug;
import com.quabemex.dianjing.ui.LockScreenActivity;
import com.quabemex.dianjing.ui.MainActivity;
import com.quabemex.dianjing.ui.webView.WebActivity;
import com.quabemex.dianjing.ui.webView.WebNewsDetialPage;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.MediaUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import wei.mark.standout.StandOutWindow;

public class PushReceiver extends BroadcastReceiver {

	private String TAG = "PushReceiver";
	/**
	 * Fetched in the constructor from AppContext.applicationContext, so that context must already
	 * be set when the receiver is created.
	 */
	private ActivityManager activityManager;

	public PushReceiver() {
		activityManager = (ActivityManager) AppContext.applicationContext
				.getSystemService(Context.ACTIVITY_SERVICE);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action delivered to this receiver is ignored.
		if (JPushInterface.ACTION_NOTIFICATION_OPENED
				.equals(intent.getAction())) {
			// 在这里添加点击通知栏之后的处理方式
			// 比如绑定到某个Intent，或者Receiver，或者Service

			String jsonExtras = intent
					.getStringExtra(JPushInterface.EXTRA_EXTRA);
			// Stays null if parsing fails, which routes to the fallback branch at the end.
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(jsonExtras);
			} catch (JSONException e) {
				LogUtil.log(TAG, e);
			}
			if (jsonObject != null && jsonObject.length() > 0) {
				// optString returns an empty string for a missing key, so an absent action matches
				// no branch and nothing happens.
				String action = jsonObject.optString("action");
				if (action.equals("download_apk")) {
					String version = jsonObject.optString("version");
					String appUrl = jsonObject.optString("url");
					// The push's url and version go straight to the update download; a missing key
					// arrives as an empty string.
					MediaUtil.downloadUpdate(AppContext.applicationContext,
							appUrl, version);
				} else if (action.equals("open_left")) {
					if (isDebugActivityOnTop()) {
						// When the UI is already running, one PAGE_SWITCH broadcast with toTab 0
						// is enough. Otherwise the main-screen variant is sent and MainActivity is
						// launched with pagename "zixun".
						if (AppStart.started) {
							Intent intentBroadCast = new Intent(
									"dianjing.intent.action.PAGE_SWITCH");
							intentBroadCast.putExtra("toTab", 0);
							context.sendBroadcast(intentBroadCast);
						} else {
							Intent intentBroadCast = new Intent(
									"dianjing.intent.action.main.PAGE_SWITCH");
							intentBroadCast.putExtra("toTab", 0);
							context.sendBroadcast(intentBroadCast);
							LogUtil.log("push___pushreceiver_send_broadcast1");
							Intent leftIntent = new Intent(context,
									MainActivity.class);
							leftIntent.setAction(Intent.ACTION_MAIN);
							leftIntent
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							// setFlags replaces the flags set just above, so the launch uses
							// NEW_TASK with SINGLE_TOP. NEW_TASK is required because a receiver's
							// context is not an activity.
							leftIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_SINGLE_TOP);
							leftIntent.putExtra("pagename", "zixun");
							context.startActivity(leftIntent);
						}

					} else {
						if (AppStart.started) {
							Intent intentBroadCast = new Intent(
									"dianjing.intent.action.PAGE_SWITCH");
							intentBroadCast.putExtra("toTab", 0);
							context.sendBroadcast(intentBroadCast);
						} else {
							Intent intentBroadCast = new Intent(
									"dianjing.intent.action.main.PAGE_SWITCH");
							intentBroadCast.putExtra("toTab", 0);
							context.sendBroadcast(intentBroadCast);
							LogUtil.log("push___pushreceiver_send_broadcast2");
							Intent leftIntent = new Intent(context,
									MainActivity.class);
							leftIntent.setAction(Intent.ACTION_MAIN);
							leftIntent
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							leftIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_SINGLE_TOP);
							leftIntent.putExtra("pagename", "zixun");
							context.startActivity(leftIntent);
						}
					}

				} else if (action.equals("open_right")) {
					if (isDebugActivityOnTop()) {
						if (AppStart.started) {
							Intent intentBroadCast = new Intent(
									"dianjing.intent.action.PAGE_SWITCH");
							// The tab index depends on the route: 2 for the running lock-screen
							// broadcast and 1 for the main-screen broadcast below, which is paired
							// with pagename "shangjia".
							intentBroadCast.putExtra("toTab", 2);
							context.sendBroadcast(intentBroadCast);
						} else {
							Intent intentBroadCast = new Intent(
									"dianjing.intent.action.main.PAGE_SWITCH");
							intentBroadCast.putExtra("toTab", 1);
							context.sendBroadcast(intentBroadCast);
							LogUtil.log("push___pushreceiver_send_broadcast3");
							Intent rightIntent = new Intent(context,
									MainActivity.class);
							rightIntent.setAction(Intent.ACTION_MAIN);
							rightIntent
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							rightIntent
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_SINGLE_TOP);
							rightIntent.putExtra("pagename", "shangjia");
							context.startActivity(rightIntent);
						}
					} else {
						if (AppStart.started) {
							Intent intentBroadCast = new Intent(
									"dianjing.intent.action.PAGE_SWITCH");
							intentBroadCast.putExtra("toTab", 2);
							context.sendBroadcast(intentBroadCast);
						} else {
							Intent intentBroadCast = new Intent(
									"dianjing.intent.action.main.PAGE_SWITCH");
							intentBroadCast.putExtra("toTab", 1);
							context.sendBroadcast(intentBroadCast);
							LogUtil.log("push___pushreceiver_send_broadcast4");
							Intent rightIntent = new Intent(context,
									MainActivity.class);
							rightIntent.setAction(Intent.ACTION_MAIN);
							rightIntent
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							rightIntent
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_SINGLE_TOP);
							rightIntent.putExtra("pagename", "shangjia");
							context.startActivity(rightIntent);
						}
					}

				} else if (action.equals("open_url")) {
					String url = jsonObject.optString("url");
					// A missing or empty url does nothing.
					if (!TextUtils.isEmpty(url)) {
						if (AppStart.started) {
							// The floating page is shown first. sendData then delivers the url
							// with request code 1000 and from=3, naming LockScreenActivity's
							// default window as the sender.
							StandOutWindow.show(
									AppContext.applicationContext,
									WebNewsDetialPage.class,
									StandOutWindow.DEFAULT_ID);
							Bundle mbundle = new Bundle();
							mbundle.putString("newsurl", url);
							mbundle.putInt("from", 3);
							StandOutWindow.sendData(
									AppContext.applicationContext,
									WebNewsDetialPage.class, StandOutWindow.DEFAULT_ID,
									1000, mbundle, LockScreenActivity.class,
									StandOutWindow.DEFAULT_ID);
						} else {
							// Without the running UI, WebActivity is started from the application
							// context, which is why FLAG_ACTIVITY_NEW_TASK is added. Here "from"
							// is the string "9".
							Intent activity = new Intent(
									AppContext.applicationContext,
									WebActivity.class);
							activity.putExtra("url", url);
							activity.putExtra("from", "9");
							activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							AppContext.applicationContext
									.startActivity(activity);
						}
					}
				}

			} else {
				LogUtil.log(TAG, "start dianjing" + AppStart.started);
				// If the Debug activity is in front, MainActivity is launched whatever
				// AppStart.started holds.
				if (isDebugActivityOnTop()) {
					Intent activity = new Intent(context, MainActivity.class);
					activity.setAction(Intent.ACTION_MAIN);
					activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(activity);
					// Only logs; no task is moved here.
					if (LockScreenActivity.lockState != 0) {
						LogUtil.log("moveTaskToFront");
					}
				} else {
					// With the UI running, the LockScreenActivity floating window is shown again
					// instead of starting an activity.
					if (AppStart.started) {
						StandOutWindow.show(AppContext.applicationContext,
								LockScreenActivity.class,
								StandOutWindow.DEFAULT_ID);
					} else {
						Intent activity = new Intent(context, MainActivity.class);
						activity.setAction(Intent.ACTION_MAIN);
						activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						context.startActivity(activity);

					}
				}
			}
		}

	}

	/**
	 * Asks for only the most recent task and returns true when its top activity's class name
	 * equals Debug's. A null or empty list, a missing task or a missing top activity gives false.
	 * On newer Android releases getRunningTasks reports only the caller's own tasks.
	 */
	private boolean isDebugActivityOnTop() {
		boolean result = false;
		List<ActivityManager.RunningTaskInfo> runTaskInfoList = activityManager
				.getRunningTasks(1);
		if (runTaskInfoList != null && !runTaskInfoList.isEmpty()) {
			ActivityManager.RunningTaskInfo runningTaskInfo = runTaskInfoList.get(0);
			if (runningTaskInfo != null) {
				ComponentName componentName = runningTaskInfo.topActivity;
				if (componentName != null
						&& Debug.class.getName().equals(
								componentName.getClassName())) {
					LogUtil.log(TAG, "getRunningComponentName",
							componentName.getClassName());
					result = true;
				}
			}
		}
		return result;
	}

	// 将所有的 intent extra 数据拼成字符串
	private static String bundleToString(Bundle bundle) {
		// Builds one line per extra key. The notification id is read as an int, the
		// connection-change flag as a boolean, and every other key as a string, so a non-string
		// value under another key prints as null.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

}
