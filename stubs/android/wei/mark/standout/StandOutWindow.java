// Stand-in for the StandOut floating-window library (wei.mark.standout.StandOutWindow): a Service per
// window class; show/hide/close/sendData reach it through intents, and it puts the window views into
// the WindowManager. Only the members the app uses.
package wei.mark.standout;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;

import wei.mark.standout.ui.Window;

public abstract class StandOutWindow extends Service {

	public static final int DEFAULT_ID = 0;

	static final String ACTION_SHOW = "wei.mark.standout.SHOW";
	static final String ACTION_HIDE = "wei.mark.standout.HIDE";
	static final String ACTION_CLOSE = "wei.mark.standout.CLOSE";
	static final String ACTION_SEND_DATA = "wei.mark.standout.SEND_DATA";
	static final String EXTRA_ID = "id";
	static final String EXTRA_REQUEST_CODE = "requestCode";
	static final String EXTRA_DATA = "wei.mark.standout.data";
	static final String EXTRA_FROM_CLASS = "wei.mark.standout.fromCls";
	static final String EXTRA_FROM_ID = "fromId";

	/** Windows of this service by id. */
	private final SparseArray<Window> windows = new SparseArray<Window>();
	private WindowManager mWindowManager;
	private Resources.Theme theme;
	protected LayoutInflater mLayoutInflater;

	public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
		context.startService(intent(context, cls, ACTION_SHOW, id));
	}

	public static void hide(Context context, Class<? extends StandOutWindow> cls, int id) {
		context.startService(intent(context, cls, ACTION_HIDE, id));
	}

	public static void close(Context context, Class<? extends StandOutWindow> cls, int id) {
		context.startService(intent(context, cls, ACTION_CLOSE, id));
	}

	public static void sendData(Context context, Class<? extends StandOutWindow> toCls, int toId,
			int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls, int fromId) {
		Intent intent = intent(context, toCls, ACTION_SEND_DATA, toId);
		intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
		intent.putExtra(EXTRA_DATA, data);
		intent.putExtra(EXTRA_FROM_CLASS, fromCls);
		intent.putExtra(EXTRA_FROM_ID, fromId);
		context.startService(intent);
	}

	private static Intent intent(Context context, Class<? extends StandOutWindow> cls, String action, int id) {
		return new Intent(context, cls).setAction(action).putExtra(EXTRA_ID, id);
	}

	public abstract String getAppName();

	public abstract int getAppIcon();

	/** Builds the window body into frame. */
	public abstract void createAndAttachView(int id, FrameLayout frame);

	public abstract StandOutLayoutParams getParams(int id, Window window);

	/** Style applied to the views of the windows; 0 keeps the context's theme. */
	public int getThemeStyle() {
		return 0;
	}

	/** Return true to keep the window from being shown. */
	public boolean onShow(int id, Window window) {
		return false;
	}

	/** Return true to keep the window from being hidden. */
	public boolean onHide(int id, Window window) {
		return false;
	}

	/** Return true to keep the window from being closed. */
	public boolean onClose(int id, Window window) {
		return false;
	}

	/** Return true when the event is consumed. */
	public boolean onKeyEvent(int id, Window window, KeyEvent event) {
		return false;
	}

	public void onReceiveData(int id, int requestCode, Bundle data,
			Class<? extends StandOutWindow> fromCls, int fromId) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Cloned so inflated views get this service as their context, as the pages expect.
		mLayoutInflater = LayoutInflater.from(this).cloneInContext(this);
	}

	@Override
	public Resources.Theme getTheme() {
		if (getThemeStyle() == 0) {
			return super.getTheme();
		}
		if (theme == null) {
			theme = getResources().newTheme();
			theme.setTo(super.getTheme());
			theme.applyStyle(getThemeStyle(), true);
		}
		return theme;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getAction() != null) {
			int id = intent.getIntExtra(EXTRA_ID, DEFAULT_ID);
			String action = intent.getAction();
			if (ACTION_SHOW.equals(action)) {
				show(id);
			} else if (ACTION_HIDE.equals(action)) {
				hide(id);
			} else if (ACTION_CLOSE.equals(action)) {
				close(id);
			} else if (ACTION_SEND_DATA.equals(action)) {
				@SuppressWarnings("unchecked")
				Class<? extends StandOutWindow> fromCls =
						(Class<? extends StandOutWindow>) intent.getSerializableExtra(EXTRA_FROM_CLASS);
				onReceiveData(id, intent.getIntExtra(EXTRA_REQUEST_CODE, 0),
						intent.getBundleExtra(EXTRA_DATA), fromCls, intent.getIntExtra(EXTRA_FROM_ID, 0));
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		for (int i = 0; i < windows.size(); i++) {
			detach(windows.valueAt(i));
		}
		windows.clear();
		super.onDestroy();
	}

	public final Window getWindow(int id) {
		return windows.get(id);
	}

	/** Shows the window, creating it on first use; a window already shown only gets the focus. */
	public final Window show(int id) {
		Window window = windows.get(id);
		if (window == null) {
			window = new Window(this, id);
			windows.put(id, window);
			createAndAttachView(id, window);
			window.params = getParams(id, window);
		}
		if (window.shown) {
			focus(id);
			return window;
		}
		if (onShow(id, window)) {
			return window;
		}
		mWindowManager.addView(window, window.params);
		window.shown = true;
		return window;
	}

	/** Takes the window off the screen and drops it, as closing does; the next show builds it anew. */
	public final void hide(int id) {
		Window window = windows.get(id);
		if (window != null && !onHide(id, window) && !onClose(id, window)) {
			detach(window);
			windows.remove(id);
		}
	}

	/** Removes the window; the service stops when no window is left. */
	public final void close(int id) {
		Window window = windows.get(id);
		if (window == null || onClose(id, window)) {
			return;
		}
		detach(window);
		if (windows.size() > 1) {
			windows.remove(id);
		} else {
			// The last window stays readable until onDestroy, which removes it.
			stopSelf();
		}
	}

	public final boolean focus(int id) {
		return setFocusable(windows.get(id), true);
	}

	public final boolean unfocus(int id) {
		return setFocusable(windows.get(id), false);
	}

	public final void sendData(int fromId, Class<? extends StandOutWindow> toCls, int toId,
			int requestCode, Bundle data) {
		sendData(this, toCls, toId, requestCode, data, getClass(), fromId);
	}

	private boolean setFocusable(Window window, boolean focusable) {
		if (window == null) {
			return false;
		}
		if (focusable) {
			window.params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		} else {
			window.params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		}
		updateLayout(window);
		return true;
	}

	/** Applies a changed window.params to a shown window. */
	public void updateLayout(Window window) {
		if (window.shown) {
			mWindowManager.updateViewLayout(window, window.params);
		}
	}

	private void detach(Window window) {
		if (window.shown) {
			window.shown = false;
			mWindowManager.removeView(window);
		}
	}

	public static class StandOutLayoutParams extends WindowManager.LayoutParams {
		/** Position value that places the window by its id. */
		public static final int AUTO_POSITION = -Integer.MAX_VALUE;

		public StandOutLayoutParams(int id, int w, int h, int xpos, int ypos) {
			super(w, h, Build.VERSION.SDK_INT >= 26 ? TYPE_APPLICATION_OVERLAY : TYPE_PHONE,
					FLAG_NOT_TOUCH_MODAL | FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
			gravity = Gravity.TOP | Gravity.LEFT;
			x = xpos == AUTO_POSITION ? (id * 100) % 400 : xpos;
			y = ypos == AUTO_POSITION ? (id * 100) % 400 : ypos;
		}
	}
}
