/*
 * Lets the user drag this frame's content upward, but only for gestures that start in the bottom
 * fifth of the screen. onInterceptTouchEvent claims a gesture on ACTION_DOWN via isTouchOnArrow.
 * onTouchEvent then follows the finger with scrollTo and starts the Scroller on release, and
 * computeScroll applies each animation step. A ScrollListener hears each raw Y and whether a
 * release finished or reset the drag. The Scroller is built in onFinishInflate, so startScroll
 * needs the view inflated first.
 */
package com.quabemex.dianjing.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.quabemex.dianjing.AppConfig;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.lockScreen.LockScreenManager;
import com.quabemex.dianjing.util.LogUtil;

public class ScrollerContainer extends FrameLayout {

	private String TAG = ScrollerContainer.class.getSimpleName();
	private Scroller scroller;
	private Context context;
	private UnlockArrow unlockArrow;
	private LockScreenManager lockScreen;
	private int downY = 0;
	private int currentY;
	private int deltaY;
	private boolean scrollEnabled = true;
	private ScrollListener listener;
	boolean intercepting = true;

	public ScrollerContainer(Context context) {
		super(context);
		this.context = context;
	}

	public ScrollerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
		lockScreen = LockScreenManager.getInstance();
	}

	private void initViews() {
		Interpolator bounceInterpolator = new BounceInterpolator();
		scroller = new Scroller(context, bounceInterpolator);
		unlockArrow = (UnlockArrow) findViewById(R.id.UnlockArrow);
	}

	/**
	 * Starts a vertical Scroller animation from startY by dy; invalidate makes the framework call
	 * computeScroll, which applies each step.
	 */
	public void startScroll(int startY, int dy, int runningMillis) {
		scroller.startScroll(0, startY, 0, dy, runningMillis);
		invalidate();
	}

	@Override
	public void computeScroll() {

		// Once the animation reaches a full screen height it is stopped where it is, without
		// snapping back to 0.
		if (scroller.getCurrY() >= AppConfig.screenHeight) {
			resetScroll(false);
			LogUtil.log(TAG, "computeScroll__tofinish(true)");

		} else if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	public void reset() {
		resetScroll(true);
	}

	private void resetScroll(boolean move) {
		// Setting the final Y to 0 before aborting leaves the Scroller's current Y at 0, so
		// computeScroll's screen-height check does not fire again.
		scroller.setFinalY(0);
		scroller.abortAnimation();
		if (move)
			scrollTo(0, 0);
		invalidate();
	}

	public void setScrollEnabled(boolean scrollEnable) {
		this.scrollEnabled = scrollEnable;
	}

	public interface ScrollListener {
		void onScrollReset();

		void onScrollMove(int translation);

		void onScrollFinish();
	}

	public void setScrollListener(ScrollListener listener) {
		this.listener = listener;
	}

	// 判断事件是否发生在屏幕底部五分之一的解锁区域内
	private boolean isTouchOnArrow(int x, int y) {

		if (unlockArrow == null) {
			LogUtil.log(TAG, "unlockArrow is null");
			unlockArrow = (UnlockArrow) findViewById(R.id.UnlockArrow);

			if (unlockArrow == null) {
				LogUtil.log(TAG, "unlockArrow found is null");
				return false;
			}
		}

		// Example: a height of 1920 gives a zone of y in (1536, 1920) and x strictly inside the
		// width; the arrow view must exist, but its bounds are unused.
		float tmpScreen = AppConfig.screenHeight / 5;
		float Bottom = AppConfig.screenHeight - tmpScreen;
		float right = AppConfig.screenWidth;
		float left = 0.0F;

		LogUtil.log(TAG, String.format("%f %f %f %f %d %d", Bottom, (float) AppConfig.screenHeight, left, right, x, y));

		return x > left && x < right && y > Bottom && y < AppConfig.screenHeight;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!scrollEnabled) {
			return super.onInterceptTouchEvent(ev);
		}
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			downY = (int) ev.getRawY();
			int DownX = (int) ev.getRawX();
			// Raw screen coordinates match the screen-sized zone, and the decision holds for the
			// rest of the gesture.
			intercepting = isTouchOnArrow(DownX, downY);

			LogUtil.log(TAG, "onInterceptTouchEvent:\t" + intercepting);
		}

		if (intercepting && scrollEnabled) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 如果检测到手指在上方滑动的话，对Container的Layout进行相应的修改
		boolean returnValue = false;
		int action = ev.getAction();
		if (listener != null)
			listener.onScrollMove((int) ev.getRawY());

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			LogUtil.log("scroll", "ACTION_DOWN");
			downY = (int) ev.getRawY();
			int DownX = (int) ev.getRawX();
			returnValue = isTouchOnArrow(DownX, downY);
			break;
		}
		case MotionEvent.ACTION_MOVE:
			currentY = (int) ev.getRawY();
			deltaY = currentY - downY;
			// Only upward drags scroll; a negative deltaY becomes a positive scroll offset that
			// pushes the content up.
			if (deltaY <= 0) {
				scrollTo(0, -deltaY);
				returnValue = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			currentY = (int) ev.getRawY();
			deltaY = currentY - downY;
			LogUtil.log("scroll", "ACTION_UP" + deltaY);

			if (deltaY < 0) {
				// Example: with height 1920 the threshold is 384, so releasing 500 px above the
				// down point animates on by a full screen over 1000 ms and reports finish, while
				// 300 px springs back over 400 ms.
				if (Math.abs(deltaY) > AppConfig.screenHeight / 5) {
					startScroll(getScrollY(), AppConfig.screenHeight, 1000);
					if (listener != null) {
						listener.onScrollFinish();
					}
				} else {
					startScroll(getScrollY(), -getScrollY(), 400);
					if (listener != null) {
						listener.onScrollReset();
					}
				}
			} else {
				startScroll(getScrollY(), -getScrollY(), 400);
				if (listener != null) {
					listener.onScrollReset();
				}
			}
			intercepting = false;

		default:
			returnValue = super.onTouchEvent(ev);

		}
		return returnValue;
	}
}
