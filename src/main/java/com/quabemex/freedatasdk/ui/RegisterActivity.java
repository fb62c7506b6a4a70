/*
 * Base screen for registering a phone number. A subclass supplies the inputs and UI hooks, and the
 * activity acts as its own ChannelInfo by reading channel id and key from the app's manifest
 * meta-data. onCommitClicked validates the number, asks for an SMS code and, on success, stores
 * each returned proxy mapping through FreeDataStoreImpl. If the SMS request fails or is rejected,
 * it falls back to requestVerification, which asks for a voice code and reports through
 * onVerifyResult. API callbacks arrive on a background thread, and every UI step is posted to the
 * UI thread.
 */
package com.quabemex.freedatasdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.quabemex.freedatasdk.ApiImpl;
import com.quabemex.freedatasdk.FreeDataStore;
import com.quabemex.freedatasdk.FreeDataStoreImpl;
import com.quabemex.freedatasdk.api.Api;
import com.quabemex.freedatasdk.api.callback.ResultCallback;
import com.quabemex.freedatasdk.model.ChannelInfo;
import com.quabemex.freedatasdk.model.Result;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面的父类
 */
public abstract class RegisterActivity extends Activity implements ChannelInfo {

    /**
     * Created per activity instance; it is protected and non-final, so a subclass may replace it
     * before the request methods run.
     */
    protected Api api = new ApiImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    protected void requestVerification(){
        // Passes this activity both as the Context and as the ChannelInfo, with the current time
        // in milliseconds as a decimal string.
        api.requestVerifyCodeByVoice(this, getMobile(), getServerIp(), getServerPort(), "" + System.currentTimeMillis(), this, new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                // Only status 1 passes the data on. A null result, any other status or a network
                // failure all lead to onVerifyResult(null), always on the UI thread.
                if(result != null && result.status == Result.CODE_SUCCESS) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onVerifyResult(result.data);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onVerifyResult(null);
                        }
                    });
                }
            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onVerifyResult(null);
                    }
                });

            }
        });
    }

    protected abstract void onVerifyResult(@Nullable String url);

    protected abstract String getMobile();

    protected abstract String getServerIp();

    protected abstract String getServerPort();

    protected abstract void hideProgress();

    /**
     * 判断移动电话号
     *
     * @param mobile
     * @return
     */
    public static boolean isMobileNumber(String mobile) {
        // Accepts exactly eleven digits starting with 1, such as 13812345678, and rejects null or
        // empty input.
        return !TextUtils.isEmpty(mobile) && mobile.matches("[1]\\d{10}");
    }

    public static boolean isChinaMobileNumber(String number) {
        // Requires eleven digits: a prefix of 13, 14, 15, 17, 18 or 19 followed by a third digit
        // and eight more. After 15 the third digit may not be 4, so 15412345678 fails, and any 16
        // prefix fails too. The number must not be null; onCommitClicked checks for empty input
        // first.
        Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
        Matcher m = p.matcher(number);
        return m.matches();
    }

    protected void onCommitClicked(View view) {
        final String phoneNumber = getMobile();
        if (TextUtils.isEmpty(phoneNumber)) {
            showToast("手机号不能为空");
            return;
        }
        if (!isChinaMobileNumber(phoneNumber)) {
            showToast("请输入正确的手机号");
            return;
        }
        /**
         * 1、获取免流地址
         * 2、写入SharedPreferences
         * 3、失败显示toast
         */
        api.requestVerifyCode(this, getMobile(), getServerIp(), getServerPort(), "" + System.currentTimeMillis(), this, new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                // A null result skips straight to the voice request below. A non-success status
                // shows the server message and then also falls through to it.
                if(result != null){
                    Log.i("onCommitClicked", result.toString());
                    if(result.status == Result.CODE_SUCCESS){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                hideProgress();
                                FreeDataStore freeData = new FreeDataStoreImpl();
                                String data = result.data;
                                try {
                                    JSONArray jsonArray = new JSONArray(data);
                                    int length = jsonArray.length();
                                    for (int i = 0; i < length; i++) {
                                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                                        String pxy_ip = jsonObject.optString("pxy_ip");
                                        String pxy_port = jsonObject.optString("pxy_port");
                                        String svr_ip = jsonObject.optString("svr_ip");
                                        String svr_port = jsonObject.optString("svr_port");
                                        String mode = jsonObject.optString("mode");
                                        String svrPath = buildAddress(mode, svr_ip, svr_port);
                                        String pxyPath = buildAddress(mode, pxy_ip, pxy_port);
                                        freeData.saveProxy(RegisterActivity.this, svrPath, pxyPath);
                                    }
                                } catch (JSONException e) {
                                    // A malformed payload stops storing the remaining entries,
                                    // entries saved before the error are kept, and no voice
                                    // request is made.
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Returns so that a successful SMS request does not also trigger the voice
                        // request below.
                        return;
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(result.message);
                            }
                        });

                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestVerification();
                    }
                });
            }

            @Override
            public void onFailure() {
                // A network or HTTP failure goes straight to the voice request, posted to the UI
                // thread because this callback runs on the request thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestVerification();
                    }
                });

            }
        });
    }

    /**
     * An empty port becomes 80, so saved keys match the default port that FreeDataStoreImpl
     * applies when it builds lookup keys.
     */
    private String buildAddress(String mode, String ip, String port) {
        String path;
        if (TextUtils.isEmpty(port)) {
            path = ip + ":80";
        } else {
            path = ip + ":" + port;
        }
        return mode + "://" + path;
    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取渠道id  由开发商实现  由此类提供
     * @see com.quabemex.freedatasdk.model.ChannelInfo#getChannelId(Context)
     * @param context
     * @return
     */
    @Override
    public String getChannelId(Context context) {
        ApplicationInfo info = null;
        try {
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reads the integer meta-data CANDYAPPID; a missing entry yields 0, returned as the string
        // "0".
        int channel = info.metaData.getInt("CANDYAPPID", 0);
        return channel + "";
    }

    /**
     * 获取渠道key    由开发商实现  由此类提供
     * @see com.quabemex.freedatasdk.model.ChannelInfo#getChannelKey(Context)
     * @param context
     * @return
     */
    @Override
    public String getChannelKey(Context context) {
        ApplicationInfo info = null;
        try {
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns the string meta-data CANDYAPPKEY as it stands, or null when it is absent.
        return info.metaData.getString("CANDYAPPKEY");
    }

}
