/*
 * Robolectric tests of the lock window against a local stub API server that is started once and
 * shared by every test in the class. Each test gets a new LockTestHost, shows the window through
 * StandOutWindow and drives it with touches, pattern draws, key presses, broadcasts and simulated
 * clock advances. Most checks wait on the host, read the preferences the window writes, or inspect
 * the requests the server recorded.
 */
package com.quabemex.dianjing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quabemex.dianjing.AppConfig;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.LockTestHost;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.gesturepsw.GesturePasswordManager;
import com.quabemex.dianjing.gesturepsw.LockPatternView;
import com.quabemex.dianjing.ui.customview.NumberLockCustomView;
import com.quabemex.dianjing.ui.customview.TinyWeatherView;
import com.quabemex.dianjing.util.PreferenceStore;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

import stubserver.ApiStubServer;
import wei.mark.standout.StandOutWindow;

/** The lock window: lock page content, swipe-up unlock, pattern and number unlock, emergency unlock. */
@RunWith(RobolectricTestRunner.class)
public class LockWindowTest {
	/**
	 * Static and shared by all tests, so canned responses and recorded requests must be cleared
	 * where a test depends on them.
	 */
	private static ApiStubServer server;
	private LockTestHost host;
	private View window;

	@BeforeClass
	public static void startServer() {
		server = ApiStubServer.startAndPoint();
	}

	/** The identity file outlives the app, as on a device: leave none behind for the next test class. */
	@AfterClass
	public static void forgetUser() {
		com.quabemex.dianjing.util.LocalUserStore.clearUser();
	}

	@Before
	public void setUp() throws Exception {
		host = new LockTestHost();
	}

	/**
	 * Runs queued work after show() so the window exists before its views are looked up, then
	 * keeps its root view in window.
	 */
	private void showLock() throws Exception {
		StandOutWindow.show(host.app, LockScreenActivity.class, 0);
		host.pump();
		assertTrue(host.shown(LockScreenActivity.class));
		window = host.window(LockScreenActivity.class);
	}

	/**
	 * Presses 5 px above the bottom edge and drags to mid-screen, about half the screen height;
	 * shortSwipeDoesNotUnlock moves only 15 px and must not unlock.
	 */
	private void swipeUp() throws Exception {
		View scroller = host.service(LockScreenActivity.class).scrollerContainer;
		int h = AppConfig.screenHeight;
		LockTestHost.touch(scroller, MotionEvent.ACTION_DOWN, 10, h - 5);
		LockTestHost.touch(scroller, MotionEvent.ACTION_MOVE, 10, h / 2);
		LockTestHost.touch(scroller, MotionEvent.ACTION_UP, 10, h / 2);
		host.pump();
	}

	/**
	 * Maps keys 0 to 8 onto the 3x3 grid row by row: row n / 3, column n % 3. For example 7 gives
	 * row 2, column 1, so 0, 3, 6, 7 runs down the left column and then one step right.
	 */
	private static LockPatternView.PatternCell[] cells(int... numbers) {
		LockPatternView.PatternCell[] cells = new LockPatternView.PatternCell[numbers.length];
		for (int i = 0; i < numbers.length; i++) {
			cells[i] = LockPatternView.PatternCell.of(numbers[i] / 3, numbers[i] % 3);
		}
		return cells;
	}

	/**
	 * Each pad button is found by a tag equal to its digit, so a digit with no matching tagged
	 * button fails with a NullPointerException.
	 */
	private static void press(NumberLockCustomView pad, String digits) {
		for (char c : digits.toCharArray()) {
			((Button) pad.findViewWithTag(String.valueOf(c))).performClick();
		}
	}

	@Test
	public void lockPageShowsClockWeatherAndFeedFromTheServer() throws Exception {
		// The location string "北京,北京市,朝阳区" supplies the province, city and district; the weather
		// request must carry the second and third values.
		System.setProperty("dianjing.location", "北京,北京市,朝阳区");
		// Clears earlier requests so awaitRequest only sees the requests made for this window.
		server.clearRequests();
		showLock();
		TextView hour = (TextView) window.findViewById(R.id.hour);
		assertTrue(hour.getText().toString().matches("\\d\\d:\\d\\d"));
		assertTrue(((TextView) window.findViewById(R.id.date)).getText().toString().endsWith("日"));
		String weather = server.awaitRequest("/service/getWeatherFlash", 5000);
		assertNotNull(weather);
		Map<String, String> p = ApiStubServer.params(weather);
		assertEquals("北京市", p.get("cityName"));
		assertEquals("朝阳区", p.get("districtName"));
		assertNotNull(server.awaitRequest("/service/middlepaper", 5000));
		final TinyWeatherView tiny = (TinyWeatherView) window.findViewById(R.id.TinyWeather);
		assertTrue(host.await(() -> tiny.getWeatherText().startsWith("北京")));
		assertEquals(View.VISIBLE, tiny.getVisibility());
		assertTrue(tiny.getChildCount() > 0);
		assertTrue(PreferenceStore.getString("TinyWeatherContent").startsWith("北京"));
		assertTrue(host.await(() -> !PreferenceStore.getString("messagead").isEmpty()));
		// the server's ad is in its time window: stored for the ad check
		assertTrue(host.await(() -> PreferenceStore.getString("ad_data").contains("picurl")));
	}

	@Test
	public void serverAdShowsFullScreenForThreeSeconds() throws Exception {
		host.downloadsBindable();
		showLock();
		final View ad = window.findViewById(R.id.adLayout);
		assertTrue(host.await(() -> ad.getVisibility() == View.VISIBLE));
		// The ad shown must be one served from the stub server's /page/ad/ path.
		assertTrue(PreferenceStore.getString("fullscreen_ad_showed").startsWith(server.baseUrl() + "/page/ad/"));
		assertEquals(View.GONE, window.findViewById(R.id.lockLayout).getVisibility());
		// 3100 ms is just past the three seconds the ad stays up, after which the lock layout
		// returns.
		host.advance(3100);
		assertEquals(View.GONE, ad.getVisibility());
		assertEquals(View.VISIBLE, window.findViewById(R.id.lockLayout).getVisibility());
	}

	@Test
	public void withAdsOffTheWallpaperFeedBecomesTheWallpaper() throws Exception {
		PreferenceStore.setBoolean("advertising", false);
		host.downloadsBindable();
		showLock();
		assertTrue(host.await(() -> PreferenceStore.getString("wallpaperFilePath").startsWith(server.baseUrl())));
		// The stored JSON escapes slashes as \/, so they are turned back into / before the
		// wallpaper path is searched for.
		assertTrue(PreferenceStore.getString("wallpaper_data").replace("\\/", "/")
				.contains(PreferenceStore.getString("wallpaperFilePath")));
		assertEquals("", PreferenceStore.getString("ad_data"));
	}

	@Test
	public void swipeUpWithoutPasswordUnlocks() throws Exception {
		showLock();
		swipeUp();
		assertFalse(host.shown(LockScreenActivity.class));
		// The closed lock page asks no weather for a later location fix.
		server.clearRequests();
		// Restarting the location client produces a new fix; with the lock closed, no weather
		// request may follow within 500 ms.
		AppContext.instance.locationClient.stop();
		AppContext.instance.locationClient.start();
		host.pump();
		assertNull(server.awaitRequest("/service/getWeatherFlash", 500));
	}

	@Test
	public void shortSwipeDoesNotUnlock() throws Exception {
		showLock();
		View scroller = host.service(LockScreenActivity.class).scrollerContainer;
		int h = AppConfig.screenHeight;
		LockTestHost.touch(scroller, MotionEvent.ACTION_DOWN, 10, h - 5);
		LockTestHost.touch(scroller, MotionEvent.ACTION_UP, 10, h - 20);
		host.pump();
		assertTrue(host.shown(LockScreenActivity.class));
	}

	@Test
	public void patternLockRefusesWrongPatternAndOpensWithTheRightOne() throws Exception {
		new GesturePasswordManager(host.app).saveLockPattern(Arrays.asList(cells(0, 3, 6, 7)));
		// Gesture type "1" selects the pattern lock; numberLockRefusesWrongDigits uses "2" for the
		// number pad.
		PreferenceStore.setGestureType(host.app, "1");
		showLock();
		swipeUp();
		assertTrue(host.shown(LockScreenActivity.class));
		assertEquals(View.GONE, host.service(LockScreenActivity.class).scrollerContainer.getVisibility());
		LockPatternView pattern = (LockPatternView) window.findViewById(R.id.suoping_unlock_lockview);
		assertEquals(View.VISIBLE, pattern.getVisibility());
		LockTestHost.draw(pattern, 0, 1, 2, 5);
		host.pump();
		assertTrue(host.shown(LockScreenActivity.class));
		TextView hint = (TextView) window.findViewById(R.id.gesturepwd_text_tishi);
		// A wrong pattern keeps the lock and shows the error string formatted with 4.
		assertEquals(host.app.getString(R.string.lockpatternErrerNum, 4), hint.getText().toString());
		LockTestHost.draw(pattern, 0, 3, 6, 7);
		host.pump();
		assertFalse(host.shown(LockScreenActivity.class));
	}

	@Test
	public void numberLockRefusesWrongDigitsAndOpensWithTheRightOnes() throws Exception {
		PreferenceStore.setLockscreenNumber(host.app, "2468");
		PreferenceStore.setGestureType(host.app, "2");
		showLock();
		swipeUp();
		NumberLockCustomView pad = (NumberLockCustomView) window.findViewById(R.id.lock_number_lockview);
		assertEquals(View.VISIBLE, pad.getVisibility());
		press(pad, "1357");
		host.pump();
		assertTrue(host.shown(LockScreenActivity.class));
		assertEquals(host.app.getString(R.string.lockpatternErrerNum, 4), pad.hintText.getText().toString());
		press(pad, "2468");
		host.pump();
		assertFalse(host.shown(LockScreenActivity.class));
	}

	@Test
	public void holdingEmergencyButtonFiveSecondsUnlocks() throws Exception {
		PreferenceStore.setGestureType(host.app, "1");
		showLock();
		Button emergency = (Button) window.findViewById(R.id.emergencyUnLock);
		LockTestHost.touch(emergency, MotionEvent.ACTION_DOWN, 1, 1);
		// 4000 ms of holding is not enough; after another 1100 ms (5100 in all) the window closes.
		host.advance(4000);
		assertTrue(host.shown(LockScreenActivity.class));
		host.advance(1100);
		assertFalse(host.shown(LockScreenActivity.class));
	}

	@Test
	public void emergencyReleasedEarlyOrSwitchedOffKeepsTheLock() throws Exception {
		PreferenceStore.setGestureType(host.app, "1");
		showLock();
		Button emergency = (Button) window.findViewById(R.id.emergencyUnLock);
		LockTestHost.touch(emergency, MotionEvent.ACTION_DOWN, 1, 1);
		host.advance(3000);
		// Releasing at 3000 ms cancels the hold, so the next 3000 ms leave the lock up. With
		// is_openemergencyUnLock off, even a 6000 ms hold does not unlock.
		LockTestHost.touch(emergency, MotionEvent.ACTION_UP, 1, 1);
		host.advance(3000);
		assertTrue(host.shown(LockScreenActivity.class));
		PreferenceStore.setBoolean("is_openemergencyUnLock", false);
		LockTestHost.touch(emergency, MotionEvent.ACTION_DOWN, 1, 1);
		host.advance(6000);
		assertTrue(host.shown(LockScreenActivity.class));
	}

	@Test
	public void serverLockingTheSidePagesRebuildsTheWindowWithTheLockPageAlone() throws Exception {
		showLock();
		final com.quabemex.dianjing.ui.customview.PageContainer pages =
				(com.quabemex.dianjing.ui.customview.PageContainer) window.findViewById(R.id.page_container);
		assertEquals(3, pages.getAdapter().getCount());
		// The canned reply {"lockscroll":0} makes the window drop its side pages; it is cleared in
		// finally so it cannot reach other tests on the shared server.
		server.respondWith("/service/scrolllock", 200, "{\"lockscroll\":0}");
		try {
			pages.onResume();
			assertTrue(host.await(() -> pages.getAdapter().getCount() == 1));
			assertTrue(host.await(() -> host.service(LockScreenActivity.class).homePagePosition == 0));
			assertTrue(PreferenceStore.getBooleanWithDefault("lockOtherPage", false));
		} finally {
			server.clearResponses();
		}
	}

	@Test
	public void messagesFromTheFeedShowAsNotificationsAtScreenOn() throws Exception {
		PreferenceStore.setBoolean("isliftfirst", true);
		PreferenceStore.setBoolean("isrightfirst", true);
		showLock();
		android.widget.ListView list = (android.widget.ListView) window.findViewById(R.id.notification);
		assertEquals(0, list.getAdapter().getCount());
		// the feed arrives after the window is built
		assertTrue(host.await(() -> !PreferenceStore.getString("messagead").isEmpty()));
		int messages = new org.json.JSONArray(PreferenceStore.getString("messagead")).length();
		host.advance(1000);
		// An off/on pair of screen broadcasts makes the list load the stored feed, so its row
		// count must match the JSON array in messagead.
		host.app.sendBroadcast(new android.content.Intent("dianjing.intent.action.SCREEN_OFF"));
		host.app.sendBroadcast(new android.content.Intent("dianjing.intent.action.SCREEN_ON"));
		host.advance(1000);
		assertEquals(messages, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.getVisibility());
		list.performItemClick(null, 1, 1);
		host.pump();
		assertTrue(host.shown(com.quabemex.dianjing.ui.webView.WebNewsDetialPage.class));
	}

	@Test
	public void eachLockBuildsTheWindowAnewWithItsCompanionScreenAndOneScreenReceiver() throws Exception {
		for (int lock = 0; lock < 3; lock++) {
			showLock();
			// Each showing must start the Debug activity once; getNextStartedActivity takes one
			// from the queue per loop.
			assertEquals(com.quabemex.dianjing.Debug.class.getName(),
					org.robolectric.Shadows.shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
			swipeUp();
			assertFalse(host.shown(LockScreenActivity.class));
		}
		showLock();
		int screenReceivers = 0;
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : org.robolectric.Shadows.shadowOf(host.app).getRegisteredReceivers()) {
			if (w.broadcastReceiver instanceof LockScreenActivity.ScreenStateReceiver) {
				screenReceivers++;
			}
		}
		// After three show/unlock cycles and one more show, exactly one ScreenStateReceiver may be
		// registered.
		assertEquals(1, screenReceivers);
	}

	@Test
	public void finishBroadcastSwitchesTheWindowToTheNewLockMode() throws Exception {
		showLock();
		View padLayout = window.findViewById(R.id.mima_linearlayout);
		// With the default gesture type the number pad is hidden. Type "2" and the finish
		// broadcast switch the open window to it without rebuilding it.
		assertEquals(View.GONE, padLayout.getVisibility());
		PreferenceStore.setGestureType(AppContext.appContext, "2");
		host.app.sendBroadcast(new android.content.Intent("dianjing.intent.action.set_lockscreen_finish"));
		host.pump();
		assertEquals(View.VISIBLE, padLayout.getVisibility());
		assertEquals(View.VISIBLE, window.findViewById(R.id.lock_number_lockview).getVisibility());
	}
}
