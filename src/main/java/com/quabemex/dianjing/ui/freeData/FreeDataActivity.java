/*
 * Screen where the user enters a phone number to turn on a free-data service, built on the SDK's
 * RegisterActivity base. The commit button checks connectivity, shows a blocking wait dialog and
 * passes control to the base class's onCommitClicked. The overrides supply the typed number and
 * null server values, and each outcome path closes the wait dialog. Success saves the number to
 * preferences so it is prefilled next time, then shows a dialog whose closing ends the screen. The
 * inner FreeDataApiImpl builds signed form posts and sends them on a worker thread.
 */
package com.quabemex.dianjing.ui.freeData;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.ui.customview.FreeDataDialog;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.PreferenceStore;
import com.quabemex.freedatasdk.api.Api;
import com.quabemex.freedatasdk.api.callback.ResultCallback;
import com.quabemex.freedatasdk.model.ChannelInfo;
import com.quabemex.freedatasdk.model.Result;
import com.quabemex.freedatasdk.sign.RequestSigner;
import com.quabemex.freedatasdk.ui.RegisterActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class FreeDataActivity extends RegisterActivity {

	/**
	 * Prefilled from the "freedataPhoneNumber" preference in onCreate; getMobile reads it, and
	 * hideProgress writes it back to that preference.
	 */
	EditText phoneEdit;
	private TextView ruleView;
	private ImageView wallpaper;
	private String tag = FreeDataActivity.class.getSimpleName();
	/**
	 * Built in onCreate and shown on commit. showToast, hideProgress, onVerifyResult, finish and
	 * the back key all dismiss it; the null checks cover calls made before onCreate built it.
	 */
	private AlertDialog loadingDialog; // 正在加载

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog ignores outside touches and normal cancel, so the key listener below is the
		// user's only way to close it.
		loadingDialog = new AlertDialog.Builder(this)
				.setCancelable(false).setMessage("请稍后...").create();
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(false);
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean bRet = false;
				// Back dismisses the dialog and consumes the event; returning false for other keys
				// lets them reach default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					loadingDialog.dismiss();
					bRet = true;
				}
				return bRet;
			}
		});
		setContentView(R.layout.activity_freedata);

		findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When offline, only a toast appears and the dialog stays hidden. When online, the
				// dialog is shown before onCommitClicked so it covers the whole request.
				if(!isNetworkAvailable(FreeDataActivity.this)){
					Toast.makeText(FreeDataActivity.this, R.string.netError, Toast.LENGTH_SHORT).show();
				}else {
					loadingDialog.show();
					onCommitClicked(v);
				}
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		wallpaper = (ImageView) findViewById(R.id.wallpaper);
		// Lays a translucent black layer over the image; onResume puts AppContext.localWallpaper
		// behind it as the background.
		wallpaper.setImageDrawable(new ColorDrawable(Color
				.parseColor("#66000000")));

		phoneEdit = (EditText) findViewById(R.id.phoneNumberEdit);
        String cachePhoneNumber=PreferenceStore.getString("freedataPhoneNumber");
        phoneEdit.setText(cachePhoneNumber);

		ruleView = (TextView) findViewById(R.id.rule);

		// This notice dialog appears every time the screen is created, before the rule text is
		// fetched.
		FreeDataDialog localFreeDataDialog = new FreeDataDialog(this, "注意",
				"单卡用户请输入与本机SIM卡一致的手机号码，双卡用户请输入与当前网络提供商一致的手机号码。若手机号码输入错误，则无法使用免流量业务。",
				"知道了");
		localFreeDataDialog.show();
		loadRuleText();
	}

	/**
	 * Returns true as soon as any network reports CONNECTED. For example, Wi-Fi disconnected and
	 * mobile connected gives true. A null ConnectivityManager or a null info array gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
		} else {
			NetworkInfo[] infos = cm.getAllNetworkInfo();
			if (infos != null) {
				for (int i = 0; i < infos.length; i++) {
					if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Also closes the wait dialog, so any message shown this way ends the waiting state.
	 */
	@Override
	protected void showToast(String msg) {
		super.showToast(msg);
		if(loadingDialog!=null)
		loadingDialog.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		wallpaper.setBackgroundDrawable(AppContext.localWallpaper);
	}

	protected void playExitAnimation() {
		overridePendingTransition(0, R.anim.slide_out_right);
	}

	/**
	 * Also dismisses the wait dialog. It then replaces the exit transition with a slide-out to the
	 * right; overridePendingTransition must follow finish to apply to this exit.
	 */
	@Override
	public void finish() {
		super.finish();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		playExitAnimation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the foreground always ends the screen, so it is never resumed and a return needs
		// a fresh launch through onCreate.
		finish();
	}

	@Override
	protected String getMobile() {
		return phoneEdit.getText().toString();
	}

	@Override
	protected String getServerIp() {
		// FreeDataApiImpl sends null server values as empty form fields instead of failing its
		// checks.
		return null;
	}

	@Override
	protected String getServerPort() {
		return null;
	}

	/**
	 * Success path: closes the wait dialog, reports action 14015, saves the typed number for the
	 * next prefill, and shows a confirmation dialog.
	 */
	@Override
	protected void hideProgress() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		ApiClient.reportAction(this, 14015, "免流量开通成功", "");

        PreferenceStore.setString("freedataPhoneNumber",phoneEdit.getText().toString());
		FreeDataDialog localFreeDataDialog = new FreeDataDialog(this, "开通成功",
				"您已经免费开通点睛免流量业务", "确定");
		// Both the cancel and dismiss listeners call finish, so closing the confirmation any way
		// ends the screen.
		localFreeDataDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface paramAnonymousDialogInterface) {
						finish();
					}
				});
		localFreeDataDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface paramAnonymousDialogInterface) {
						finish();
					}
				});
		localFreeDataDialog.show();
	}

	@Override
	protected void onVerifyResult(@Nullable String result) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		LogUtil.log(tag, "showOpenFreeFailNotice" + "\t" + result);
		FreeDataDialog localFreeDataDialog = new FreeDataDialog(
				this,
				"抱歉，您所在区域即将\n开通免流量业务，敬请关注",
				result,
				"确定");
		localFreeDataDialog.show();
	}

	/**
	 * OkHttp calls onResponse off the main thread, so the span is built there and only setText is
	 * posted to the UI thread. onFailure does nothing, leaving the rule view with its layout text.
	 */
	private void loadRuleText() {
		ApiClient.fetchNotice(new Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
                if (response!=null&&response.body()!=null) {
                    String body = response.body().string();
                    final SpannableString spannableString = new SpannableString(body);

                    // Colors from the start through one character past the last "效". For
                    // "限时有效。其余", end is 3 and the span is 0..5, which covers "限时有效。". If "效" is
                    // absent, end is -1 and only the first character turns red; Math.min keeps the
                    // span within the text.
                    int end=body.lastIndexOf("效");

                    spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, Math.min(end + 2, body.length()),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ruleView.setText(spannableString);
                        }
                    });
                }

			}

			@Override
			public void onFailure(Request request, IOException e) {
			}
		});
	}

	/**
	 * An instance of the inner class below, tied to this activity.
	 */
	protected Api api2 = new FreeDataApiImpl();

    /**
     * Both request methods follow the same order: validate, fill a sorted map, sign it, then post
     * it as a form.
     */
    class FreeDataApiImpl implements Api {
		/**
		 * okhttp
		 */
		private OkHttpClient client = new OkHttpClient();

		/**
		 * Throws NullPointerException at once, before any thread starts. svr_ip and svr_port are
		 * left out because callers may pass null for them.
		 */
		private void checkParams(Context context, String mobile, String time,
				ChannelInfo channelInfo, ResultCallback callBack) {
			if (context == null || mobile == null || time == null
					|| channelInfo == null || callBack == null) {
				throw new NullPointerException("Api params is null");
			}
		}

		/**
		 * Null or empty values are still sent as empty fields, so every key reaches the server; a
		 * null map gives an empty form.
		 */
		private RequestBody buildFormBody(Map<String, String> map) {
			FormEncodingBuilder fb = new FormEncodingBuilder();
			if (map != null) {
				Iterator<String> iterator = map.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					String value = map.get(key);
					if (TextUtils.isEmpty(value)) {
						fb.add(key, "");
					} else {
						fb.add(key, value);
					}
				}
			}
			return fb.build();
		}

		/**
		 * Runs the call on a new thread, and callBack is invoked on that thread, not the main one.
		 * The URL comes from the "dianjing.freedata.url" system property, with the default used
		 * when it is unset.
		 */
		private void postRequest(@NonNull final ResultCallback callBack,
                                 final RequestBody requestBody) {
			new Thread() {
				@Override
				public void run() {
					Request request = new Request.Builder()
							.url(System.getProperty("dianjing.freedata.url", "http://api.service.example/i.php")).post(requestBody)
							.build();
					try {
						Response response = client.newCall(request).execute();
						// A null response or any status other than 200 yields onFailure; an
						// exception while reading or parsing the body also ends in onFailure.
						if (response != null && response.code() == 200) {
							ResponseBody tmpResponseBody = response.body();
							InputStream input = tmpResponseBody.byteStream();
							long respLen = tmpResponseBody.contentLength();
							String body = readStream(input, respLen);
							JSONObject jsonObject = new JSONObject(body);
							Result result = new Result();
							// A missing "st" becomes -1. A missing "dat" makes opt return null, so
							// toString throws and the catch reports onFailure.
							result.status = jsonObject.optInt("st", -1);
							result.message = jsonObject.optString("msg");
							result.data = jsonObject.opt("dat").toString();
							callBack.onSuccess(result);
						} else {
							callBack.onFailure();
						}
					} catch (Exception e) {
						e.printStackTrace();
						callBack.onFailure();
					}
				}
			}.start();
		}

		/**
		 * Reads in 2048-byte chunks until the stream returns -1, then decodes all the bytes as
		 * UTF-8.
		 */
		private String readStream(InputStream is, long length)
				throws IOException {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] databuf = new byte[2048];
			int readcount = 0;
			while ((readcount = is.read(databuf, 0, databuf.length)) != -1) {
				bo.write(databuf, 0, readcount);
			}
			return new String(bo.toByteArray(), "utf-8");
		}

		@Override
		public void requestVerifyCode(Context context, String mobile,
				String svr_ip, String svr_port, String time,
				ChannelInfo channelInfo, ResultCallback callBack) {
			checkParams(context, mobile, time, channelInfo, callBack);
			// TreeMap keeps the keys in sorted order for both signing and buildFormBody. The
			// signature is computed before "sign" is added, so it does not cover itself.
			TreeMap<String, String> map = new TreeMap<String, String>();
			map.put("a", "50233");
			map.put("mobile", mobile);
			map.put("svr_ip", svr_ip == null ? "" : svr_ip);
			map.put("svr_port", svr_port == null ? "" : svr_port);
			map.put("time", time);
			map.put("channel", channelInfo.getChannelId(context));
			try {
				String sign = RequestSigner.sign(context, map, channelInfo);
				map.put("sign", sign);
			} catch (Exception e) {
				Log.e("ApiImpl", "getAddress", e);
				callBack.onFailure();
				return;
			}
			postRequest(callBack, buildFormBody(map));
		}

		@Override
		public void requestVerifyCodeByVoice(Context context, String mobile,
				String svr_ip, String svr_port, String time,
				ChannelInfo channelInfo, ResultCallback callBack) {
			checkParams(context, mobile, time, channelInfo, callBack);
			TreeMap<String, String> map = new TreeMap<String, String>();
			map.put("a", "50235");
			map.put("mobile", mobile);
			map.put("svr_ip", svr_ip == null ? "" : svr_ip);
			map.put("svr_port", svr_port == null ? "" : svr_port);
			map.put("time", time);
			map.put("channel", channelInfo.getChannelId(context));
			try {
				String sign = RequestSigner.sign(context, map, channelInfo);
				map.put("sign", sign);
			} catch (Exception e) {
				Log.e("ApiImpl", "getAddress", e);
				callBack.onFailure();
				return;
			}
			postRequest(callBack, buildFormBody(map));
		}
	}
}
