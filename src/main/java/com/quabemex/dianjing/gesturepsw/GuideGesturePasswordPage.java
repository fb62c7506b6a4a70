/*
 * Shows a floating window that asks the user to redraw the stored gesture pattern before going on
 * to another page. createAndAttachView inflates the layout, looks up its views and attaches the
 * pattern listener. onReceiveData keeps the "from" value, and the listener uses it to pick the
 * next page once a correct pattern is drawn. A wrong pattern of three or more cells counts as an
 * error. On the fifth error the pattern view is disabled while RetryCountDownTimer counts down 30
 * seconds. The listener and the timers share errorCount, guideText and lockPatternView.
 */
package com.quabemex.dianjing.gesturepsw;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.ui.base.BaseStandOutPage;
import com.quabemex.dianjing.ui.page.LockNumberStandOutPage;
import com.quabemex.dianjing.util.LogUtil;
import com.quabemex.dianjing.util.PreferenceStore;

import java.util.List;

import wei.mark.standout.StandOutWindow;

public class GuideGesturePasswordPage extends BaseStandOutPage {
    private Toast toast;
    private LockPatternView lockPatternView;
    /**
     * Clears the drawn pattern. It is posted two seconds after a wrong attempt and removed when a
     * new drawing starts or the pattern is cleared, so a late reset cannot wipe a fresh drawing.
     */
    private Runnable resetPatternRunnable = new Runnable() {
        @Override
        public void run() {
            lockPatternView.clearPattern();
        }
    };
    /**
     * Counts wrong patterns of at least three cells and is set back to zero only when a lockout
     * timer finishes.
     */
    private int errorCount = 0;
    private Handler handler = new Handler();
    private CountDownTimer lockTimer = null;
    private RetryCountDownTimer retryTimer;
    private TextView guideText;
    protected LinearLayout guideLayout;
    /**
     * Holds the "from" value of the last received data and decides which page opens after a
     * correct pattern.
     */
    private String fromSource;

    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        // With attachToRoot true, inflate returns the frame itself, so the view lookups search the
        // whole frame.
        View layout = mLayoutInflater.inflate(R.layout.gesturepassword_guide, frame, true);
        initViews(layout);
        // Runs after initViews because it needs guideLayout to be set.
        applyBackground();
    }


    @Override
    protected void onScreenOn() {
    }

    @Override
    protected void onScreenOff() {
    }

    @Override
    public void onReceiveData(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
        // Read on every data delivery. The success path calls equals on it, so this data must
        // arrive before a correct pattern is drawn.
        fromSource = data.getString("from");
        super.onReceiveData(id, requestCode, data, fromCls, fromId);
    }

    /**
     * Looks up the views of the inflated layout and sets up the pattern view.
     *
     * @param layout
     */
    private void initViews(View layout) {
        guideText = (TextView) layout.findViewById(R.id.gesturepwd_guide_text);
        lockPatternView = (LockPatternView) layout.findViewById(R.id.gesturepwd_yanzheng_lockview);
        guideLayout = (LinearLayout) layout.findViewById(R.id.guide_yanzheng_layout);
        lockPatternView.setOnPatternListener(patternListener);
        lockPatternView.setTactileFeedbackEnabled(true);
        // A total of 30000 ms with 1000 ms ticks, so the lockout after five errors lasts 30
        // seconds with one update each second.
        retryTimer = new RetryCountDownTimer(30000, 1000);
    }

    /**
     * Shows a centered toast, reusing the previous one if present.
     *
     * @param message
     */
    private void showMessage(CharSequence message) {
        // Keeps one toast and only swaps its text, so messages sent quickly one after another
        // replace each other instead of queueing.
        if (toast == null) {
            toast = Toast.makeText(AppContext.context, message,
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    protected LockPatternView.LockPatternListener patternListener = new LockPatternView.LockPatternListener() {

        @Override
        public void onPatternStart() {
            // Cancels a pending delayed clear from an earlier wrong attempt before the user starts
            // drawing again.
            lockPatternView.removeCallbacks(resetPatternRunnable);
            resetState();
        }

        @Override
        public void onPatternCleared() {
            lockPatternView.removeCallbacks(resetPatternRunnable);
        }


        @Override
        public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
            if (pattern != null) {
                // Builds a new GesturePasswordManager for each check and asks it whether the drawn
                // cells match.
                if (new GesturePasswordManager(getApplicationContext()).checkPattern(
                        pattern)) {
                    lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                    lockPatternView.clearPattern();
                    // "shoushi" opens the page for creating a pattern. "wu" opens the options
                    // page, saves gesture type "0" and sends the finish broadcast. Any other value
                    // opens LockNumberStandOutPage with type 0.
                    if (fromSource.equals("shoushi")) {
                        showPage(CreateGesturePasswordPage.class);
                    } else if (fromSource.equals("wu")) {
                        showPage(PasswordOptionsPage.class);
                        PreferenceStore.setGestureType(getApplicationContext(),"0");
                        AppContext.context
                                .sendBroadcast(new Intent("dianjing.intent.action.set_lockscreen_finish"));
                    } else {
                        Bundle data = new Bundle();
                        data.putInt("type", 0);
                        showPage(LockNumberStandOutPage.class, 0, data);
                    }
                    // Every success branch closes this window after asking for the next page.
                    stopSelf();
                } else {
                    lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    // Patterns shorter than three cells only show a toast and do not use up an
                    // attempt.
                    if (pattern.size() >= 3) {
                        errorCount++;
                        // For example, after the third counted error leftTimes is 2 and the guide
                        // text shows it in red. On the fifth error leftTimes is 0, so a toast
                        // appears instead.
                        int leftTimes = 5 - errorCount;
                        if (leftTimes >= 0) {
                            if (leftTimes == 0) {
                                showToast(getResources().getString(R.string.LockNumError));
                            } else {
                                guideText.setText(String.format(
                                        getResources().getString(R.string.lockpatternErrerNum),
                                        leftTimes));
                                guideText.setTextColor(Color.RED);
                            }
                        }
                    } else {

                        showToast(getResources().getString(R.string.Enterthelengthisnotenough));


                    }
                    // Checked on every wrong attempt. Short patterns cannot push the count to
                    // five, but they do end up here and get the two-second clear.
                    if (errorCount >= 5) {
                        // Too many wrong attempts: lock input until the timer runs out
                        retryTimer.start();

                        // Clears and disables the view so nothing can be drawn until the timer's
                        // onFinish enables it again.
                        lockPatternView.clearPattern();
                        lockPatternView.setEnabled(false);
                    } else {
                        // Clear the wrong pattern after two seconds
                        lockPatternView.postDelayed(resetPatternRunnable, 2000);
                    }
                }
            }

        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.PatternCell> pattern) {

        }

        private void resetState() {
        }

    };

    /**
     * An inner class, so its callbacks can reach guideText, lockPatternView and errorCount of the
     * page.
     */
    class RetryCountDownTimer extends CountDownTimer {

        public RetryCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the prompt, the white colour and input, and sets errorCount to zero so the
            // next wrong pattern again shows four attempts left.
            guideText.setText(R.string.Drawgesturepassword);
            guideText.setTextColor(Color.WHITE);
            lockPatternView.setEnabled(true);
            errorCount = 0;

        }

        @Override
        public void onTick(long millisUntilFinished) {
            LogUtil.log("millisUntilFinished", "millisUntilFinished" + millisUntilFinished / 1000);
            // Integer division gives whole seconds. For example, 29400 ms shows 29, while a tick
            // below 1000 ms shows the normal prompt instead.
            if (millisUntilFinished / 1000 > 0) {

                guideText.setText(String.format(getResources().getString(
                        R.string.Retry), millisUntilFinished / 1000));

            } else {
                guideText.setText(R.string.Drawgesturepassword);
                guideText.setTextColor(Color.WHITE);
            }
        }


    }

    // Disables the pattern view for 30 seconds and shows the remaining time
    Runnable startLockoutRunnable = new Runnable() {

        @Override
        public void run() {
            lockPatternView.clearPattern();
            lockPatternView.setEnabled(false);
            // 30001 ms minus one second in onTick means the first tick, at about 30001 ms, gives
            // 30 - 1 = 29.
            lockTimer = new CountDownTimer(
                    30001, 1000) {

                // Starts at 30, so a tick whose count is above the last value shown only logs and
                // never makes the text count upward.
                int lastShownSeconds = 30;

                @Override
                public void onTick(long millisUntilFinished) {
                    int secondsRemaining = (int) (millisUntilFinished / 1000) - 1;
                    LogUtil.log("secondsRemaining", "secondsRemaining" + secondsRemaining);
                    if (secondsRemaining > 0) {
                        if (secondsRemaining > lastShownSeconds) {
                            LogUtil.log("secondsRemaining", "\u5927\u4e8e" + secondsRemaining + "  " + lastShownSeconds);
                        } else {
                            LogUtil.log("secondsRemaining", "\u5c0f\u4e8e\u7b49\u4e8e" + secondsRemaining + "  " + lastShownSeconds);
                            guideText.setText(String.format(
                                    getResources().getString(R.string.Retry),
                                    secondsRemaining));
                            lastShownSeconds = secondsRemaining;
                        }
                    } else {
                        // Once the count reaches zero, the prompt returns and the tracker is set
                        // back to its starting value.
                        lastShownSeconds = 30;
                        guideText.setText(R.string.Drawgesturepassword);
                        guideText.setTextColor(Color.WHITE);
                    }
                }

                @Override
                public void onFinish() {
                    // Enables input again and sets the error count to zero, as RetryCountDownTimer
                    // does.
                    lockPatternView.setEnabled(true);
                    errorCount = 0;

                }
            }.start();
        }
    };

    protected void applyBackground() {
        // Uses the drawable held in AppContext as this page's background.
        guideLayout
                .setBackgroundDrawable(AppContext.backgroundDrawable);
    }

    /**
     * Takes a View, which matches the form of a click handler, and closes this window.
     */
    public void finish(View view) {
        stopSelf();
    }

}
