/*
 * Does the system's work for the lock screen tests. The constructor resets static flags the app
 * keeps between windows and makes KeyGuardService bindable. pump turns every startService call
 * into a real start command on a cached service. Services are created once per class name and
 * reused, so later starts reach the same instance that service() and window() return. advance and
 * await combine looper time, pump and polling, while touch, draw and layout feed made-up gestures
 * to views.
 */
package com.quabemex.dianjing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quabemex.dianjing.gesturepsw.LockPatternView;
import com.quabemex.dianjing.lockScreen.KeyGuardService;
import com.quabemex.dianjing.ui.iview.PhoneReceiver;
import com.quabemex.dianjing.ui.page.LockPage;
import com.quabemex.dianjing.util.ClickUtil;
import com.quabemex.dianjing.util.download.DownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import wei.mark.standout.StandOutWindow;

/** Plays the system for the lock tests: hands started-service intents to their services, runs the looper. */
public class LockTestHost {
	public final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Controllers keyed by service class name: a service is created once, and every later start
	 * goes to it.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/**
	 * Counts start commands so each one gets a new id, starting at 1.
	 */
	private int startId;

	public LockTestHost() throws Exception {
		// Static state the app keeps between windows, as a new process has it
		java.lang.reflect.Field resumed = LockPage.class.getDeclaredField("resumed");
		resumed.setAccessible(true);
		resumed.setBoolean(null, false);
		java.lang.reflect.Field lastClick = ClickUtil.class.getDeclaredField("lastClickTime");
		lastClick.setAccessible(true);
		lastClick.setLong(null, -1);
		AppStart.lockState = 0;
		AppContext.activityRef = null;
		PhoneReceiver.inCall = false;
		LockScreenViewManager.idle = true;
		LockPatternView.isTouching = false;
		// What bindService hands LockScreenManager: KeyGuardService's own binder
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, KeyGuardService.class),
				new ComponentName(app, KeyGuardService.class),
				Robolectric.buildService(KeyGuardService.class).get().onBind(new Intent()));
	}

	/** Makes DownloadService bindable, as VersionUtil.download expects, and runs its start commands here. */
	public void downloadsBindable() {
		// Stored under the class name, so later start() calls send their commands to this same
		// created instance.
		ServiceController<DownloadService> c = Robolectric.buildService(DownloadService.class).create();
		services.put(DownloadService.class.getName(), c);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DownloadService.class),
				new ComponentName(app, DownloadService.class), c.get().onBind(new Intent()));
	}

	/** Runs the main looper and delivers every intent passed to startService, until none is left. */
	public void pump() throws Exception {
		Intent intent;
		do {
			// Idles before taking intents so posted work that calls startService has run. After
			// each start the loop idles again for whatever the service posted, and it ends only
			// when a round finds no started service.
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(app).getNextStartedService();
			if (intent != null) {
				start(intent);
			}
		} while (intent != null);
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T start(Intent intent) throws Exception {
		// Needs an explicit component. The intent's class name picks the cached controller, or a
		// new one is loaded, built with this intent and created.
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> c = services.get(name);
		if (c == null) {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
			c = Robolectric.buildService(cls, intent).create();
			services.put(name, c);
		}
		c.withIntent(intent).startCommand(0, ++startId);
		return (T) c.get();
	}

	public <T extends Service> T start(Class<T> cls) throws Exception {
		return start(new Intent(app, cls));
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> c = services.get(cls.getName());
		return c == null ? null : (T) c.get();
	}

	/** The window of a StandOut page, or null; shown tells whether it is on the screen. */
	public wei.mark.standout.ui.Window window(Class<? extends StandOutWindow> cls) {
		StandOutWindow page = service(cls);
		return page == null ? null : page.getWindow(0);
	}

	public boolean shown(Class<? extends StandOutWindow> cls) {
		wei.mark.standout.ui.Window w = window(cls);
		return w != null && w.shown;
	}

	public void advance(long millis) throws Exception {
		// Moves the looper clock forward by millis, running tasks that fall due, then delivers any
		// services they started.
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
		pump();
	}

	public boolean await(Callable<Boolean> condition) throws Exception {
		// Up to 400 rounds with 20 ms sleeps, about 8 s plus pump time. The condition is tested
		// after each pump, and the sleep lets other threads progress between checks.
		for (int i = 0; i < 400; i++) {
			pump();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	public static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same instant, and meta state is 0. The event is
		// recycled after dispatch, so views must not keep it.
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** Draws the pattern of cell numbers (row * 3 + column) on a pattern view of 300 x 300. */
	public static void draw(LockPatternView view, int... cells) {
		layout(view, 300, 300);
		for (int i = 0; i < cells.length; i++) {
			// Cells are 100 px squares, so cell 5 (row 1, column 2) is touched at its center, x
			// 250, y 150.
			float x = 50 + (cells[i] % 3) * 100, y = 50 + (cells[i] / 3) * 100;
			touch(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
		}
		// The gesture ends with ACTION_UP on the last cell; at least one cell is needed, since an
		// empty array fails here.
		float x = 50 + (cells[cells.length - 1] % 3) * 100, y = 50 + (cells[cells.length - 1] / 3) * 100;
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	/** Gives a view a size when its window has not been laid out. */
	public static void layout(View view, int width, int height) {
		// Views that already have a width keep their layout; the others are measured exactly and
		// placed at the origin.
		if (view.getWidth() == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, width, height);
		}
	}
}
