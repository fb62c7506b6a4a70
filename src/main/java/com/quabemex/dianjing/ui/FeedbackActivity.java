/*
 * Collects feedback text and a contact email, checks them in order and sends them through
 * ApiClient.sendFeedback. Content must be non-empty after trimming, then the email must be
 * non-empty and match isValidEmail, then a network connection must be available; the first failed
 * check shows its own toast and nothing is sent. When all checks pass an action is reported and
 * the request is sent, and only a successful response leads, through handler, to a success toast
 * and finish. Turning the screen off also finishes the activity.
 */
package com.quabemex.dianjing.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.ui.base.BaseActivity;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.download.NetworkUtil;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 意见反馈界面
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "FeedbackActivity";
    private ImageView backgroundImage;
    private EditText feedbackContent;
    private EditText feedbackEmail;
    private Handler handler = new Handler();

    /**
     * 初始化View
     */
    private void initViews() {
        backgroundImage = (ImageView) findViewById(R.id.fl_feedback_bg);
        feedbackContent = (EditText) findViewById(R.id.et_feedbackText);
        feedbackEmail = (EditText) findViewById(R.id.et_feedbackyouxiang);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onScreenOn() {
    }

    @Override
    protected void onScreenOff() {
        // Screen off finishes the form; screen on does nothing.
        finish();
    }

    /**
     * 判断邮箱是否合法
     */
    public boolean isValidEmail(String email) {

        String emailPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        // The pattern is compiled again on each call.
        Pattern pattern = Pattern.compile(emailPattern);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_feedback_return:
                finish();
                break;
            case R.id.submit_btn:
                // trim makes whitespace-only input count as empty for the checks below.
                String feedContent = feedbackContent.getText().toString().trim();
                String feedEmail = feedbackEmail.getText().toString().trim();

                if (TextUtils.isEmpty(feedContent)) {
                    Toast.makeText(FeedbackActivity.this, R.string.feedbackInputContent, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(feedEmail)) {
                    Toast.makeText(FeedbackActivity.this, R.string.feedbackEmailMiss, Toast.LENGTH_SHORT).show();
                } else if (!isValidEmail(feedEmail)) {
                    Toast.makeText(FeedbackActivity.this, R.string.feedbackEmailError, Toast.LENGTH_SHORT).show();
                } else {
                    if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                        // The action is reported before the request is sent, whatever its outcome.
                        ApiClient.reportAction(FeedbackActivity.this, 14002, "提交反馈意见", "");
                        ApiClient.sendFeedback(this, feedContent, feedEmail, new Callback() {
                            @Override
                            public void onFailure(Request request, IOException e) {
                                // On a transport failure the user sees no message and the form
                                // stays filled in.
                                LogUtil.error(TAG, "意见反馈访问错误!" + request.toString());
                            }

                            @Override
                            public void onResponse(Response response) throws IOException {

                                // A response with an error status is only logged, like a failed
                                // request, and the screen stays open.
                                if (!response.isSuccessful()) {
                                    LogUtil.error(TAG, "意见反馈访问错误!" + response.code());
                                    return;
                                }
                                // handler belongs to the thread that created the activity, so the
                                // toast and finish run there rather than on the callback thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(FeedbackActivity.this, R.string.feedbackSuccess, Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                });
                            }
                        });
                    } else {
                        Toast.makeText(FeedbackActivity.this, R.string.netError, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }
}
