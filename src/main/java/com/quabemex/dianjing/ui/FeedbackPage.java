/*
 * Shows the feedback form as a floating page rather than an activity, with the same checks and
 * request flow as FeedbackActivity. createAndAttachView inflates the shared layout into the given
 * frame, binds the fields, lays a dark overlay on the image and, when AppContext holds one, sets
 * the shared background drawable behind it. The back icon and a successful response both close the
 * page with stopSelf; screen on and off leave it open.
 */
package com.quabemex.dianjing.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.ui.base.BaseStandOutPage;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.download.NetworkUtil;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackPage extends BaseStandOutPage implements View.OnClickListener {
    /**
     * Uses the same tag string as FeedbackActivity, so both write their logs under one tag.
     */
    private static final String TAG = "FeedbackActivity";
    private ImageView backgroundImage;
    private EditText feedbackContent;
    private EditText feedbackEmail;
    private Handler handler = new Handler();

    /**
     * 初始化View
     */
    private void initViews(View rootView) {
        backgroundImage = (ImageView) rootView.findViewById(R.id.fl_feedback_bg);
        feedbackContent = (EditText) rootView.findViewById(R.id.et_feedbackText);
        feedbackEmail = (EditText) rootView.findViewById(R.id.et_feedbackyouxiang);
        // setImageDrawable draws in front of the background set later by setBackground, so the
        // overlay sits over the shared picture.
        backgroundImage.setImageDrawable(new ColorDrawable(Color.parseColor("#66000000")));  //仅仅是设置了遮罩

    }


    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        View rootView = mLayoutInflater.inflate(R.layout.feedback_activity, frame, true);  // 加载布局
        // initViews must run first because setBackground uses backgroundImage.
        initViews(rootView);
        setBackground();
    }


    @Override
    protected void onScreenOn() {

    }

    @Override
    protected void onScreenOff() {

    }

    protected void setBackground() {
        // Without a shared drawable only the overlay is shown.
        if (AppContext.backgroundDrawable != null)
            backgroundImage.setBackgroundDrawable(AppContext.backgroundDrawable);
    }

    /**
     * 判断邮箱是否合法
     */
    public boolean isValidEmail(String email) {

        // Same pattern as in FeedbackActivity: a dotted local part, then dotted labels or a
        // bracketed numeric prefix, ending in 2 to 4 letters or 1 to 3 digits.
        String emailPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern pattern = Pattern.compile(emailPattern);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_feedback_return:
                // Closes the page without sending anything.
                stopSelf();
                break;
            case R.id.submit_btn:
                String feedContent = feedbackContent.getText().toString().trim();
                String feedEmail = feedbackEmail.getText().toString().trim();

                // Checks run in order and the first failure shows its toast; because the text was
                // trimmed, whitespace-only input counts as empty.
                if (TextUtils.isEmpty(feedContent)) {
                    Toast.makeText(this, R.string.feedbackInputContent, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(feedEmail)) {
                    Toast.makeText(this, R.string.feedbackEmailMiss, Toast.LENGTH_SHORT).show();
                } else if (!isValidEmail(feedEmail)) {
                    Toast.makeText(this, R.string.feedbackEmailError, Toast.LENGTH_SHORT).show();
                } else {
                    if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                        // Reported before the request is sent, whatever its outcome.
                        ApiClient.reportAction(this, 14002, "提交反馈意见", "");
                        ApiClient.sendFeedback(this, feedContent, feedEmail, new Callback() {
                            @Override
                            public void onFailure(Request request, IOException e) {
                                // A transport failure is only logged and the page stays open with
                                // its input.
                                LogUtil.error(TAG, "意见反馈访问错误!" + request.toString());
                            }

                            @Override
                            public void onResponse(Response response) throws IOException {

                                // Only a successful status counts as success. handler moves the toast and
                                // stopSelf onto the thread that created the page.
                                if (!response.isSuccessful()) {
                                    LogUtil.error(TAG, "意见反馈访问错误!" + response.code());
                                    return;
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(FeedbackPage.this, R.string.feedbackSuccess, Toast.LENGTH_SHORT).show();
                                        stopSelf();
                                    }
                                });
                            }
                        });
                    } else {
                        Toast.makeText(this, R.string.netError, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }
}
