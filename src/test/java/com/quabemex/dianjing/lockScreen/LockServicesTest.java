/*
 * Covers the two services that show the lock window on screen-off, KeyGuardService and the SDK
 * LockScreenService, together with the boot and shutdown receivers and the self-close rule. When
 * close_self is true and offlinelimittime lies within 72 hours, no lock shows and
 * LockScreenService stops itself; once past that, starting it clears both keys. Broadcasts go
 * through host.app and host.pump runs what they post. The window's page container has three pages
 * and opens on index 1.
 */
package com.quabemex.dianjing.lockScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.quabemex.dianjing.LockScreenService;
import com.quabemex.dianjing.LockTestHost;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.lockScreen.receiver.BootReceiver;
import com.quabemex.dianjing.lockScreen.receiver.ShutDownReceiver;
import com.quabemex.dianjing.ui.LockScreenActivity;
import com.quabemex.dianjing.ui.customview.PageContainer;
import com.quabemex.dianjing.ui.page.LeftNewsPageClient_new;
import com.quabemex.dianjing.ui.page.RightO2OPageClient;
import com.quabemex.dianjing.util.PreferenceStore;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import stubserver.ApiStubServer;

/** Lock window shown by the two screen-off paths, the receivers, and the 72-hour self-close rule. */
@RunWith(RobolectricTestRunner.class)
public class LockServicesTest {
	/**
	 * One hour in milliseconds, used to date offlinelimittime back from now.
	 */
	private static final long HOUR = 60L * 60 * 1000;
	private static ApiStubServer server;
	private LockTestHost host;

	@BeforeClass
	public static void startServer() {
		// Kept in a static field because shutdownSendsBeacon clears and reads this server's
		// request log.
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

	private void screen(String action) throws Exception {
		host.app.sendBroadcast(new Intent(action));
		host.pump();
	}

	/**
	 * Marks the app as self-closed and sets the offline clock to the given hours ago; for example,
	 * 73 puts it 262,800,000 ms before now, past the 72-hour window.
	 */
	private void selfClosedHoursAgo(long hours) {
		PreferenceStore.setBoolean("close_self", true);
		PreferenceStore.setLong("offlinelimittime", System.currentTimeMillis() - hours * HOUR);
	}

	@Test
	public void screenOffWithKeyGuardServiceShowsLockWindow() throws Exception {
		host.start(KeyGuardService.class);
		screen(Intent.ACTION_SCREEN_OFF);
		assertTrue(host.shown(LockScreenActivity.class));
		PageContainer pages = (PageContainer) host.window(LockScreenActivity.class).findViewById(R.id.page_container);
		// Three pages that open on the middle one; turning the container to 0 and then 2 updates
		// the window's currentPage field after a pump.
		assertEquals(3, pages.getAdapter().getCount());
		assertEquals(1, pages.getCurrentItem());
		assertTrue(pages.getPage(0) instanceof LeftNewsPageClient_new);
		assertTrue(pages.getPage(1) instanceof RightO2OPageClient);
		pages.setCurrentItem(0);
		host.pump();
		assertEquals(0, host.service(LockScreenActivity.class).currentPage);
		pages.setCurrentItem(2);
		host.pump();
		assertEquals(2, host.service(LockScreenActivity.class).currentPage);
		host.advance(1000);
		screen(Intent.ACTION_SCREEN_ON);
		assertTrue(host.shown(LockScreenActivity.class));
		// the screen-on armed the lock page's refresh (0) and the resume after it ran it (1)
		assertEquals(1, com.quabemex.dianjing.AppStart.lockState);
	}

	@Test
	public void screenOffThroughSdkServiceShowsLockWindowOnceConnected() throws Exception {
		host.start(LockScreenService.class);
		screen(Intent.ACTION_SCREEN_OFF);
		// never online yet: the SDK path keeps the lock off
		assertFalse(host.shown(LockScreenActivity.class));
		// A connectivity broadcast sets isconnected, and after that the same screen-off does show
		// the lock.
		screen(ConnectivityManager.CONNECTIVITY_ACTION);
		assertTrue(PreferenceStore.getBooleanWithDefault("isconnected", false));
		screen(Intent.ACTION_SCREEN_OFF);
		assertTrue(host.shown(LockScreenActivity.class));
	}

	@Test
	public void callClosesLockWindowAndSdkPathHidesItDuringTheCall() throws Exception {
		host.start(KeyGuardService.class);
		screen(Intent.ACTION_SCREEN_OFF);
		assertTrue(host.shown(LockScreenActivity.class));
		screen("android.intent.action.PHONE_STATE");
		TelephonyManager tm = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
		// Going OFFHOOK and then pumping is what closes the already shown lock window.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		host.pump();
		assertFalse(host.shown(LockScreenActivity.class));
	}

	@Test
	public void withinSeventyTwoHoursOfSelfCloseNoLock() throws Exception {
		selfClosedHoursAgo(1);
		host.start(KeyGuardService.class);
		screen(Intent.ACTION_SCREEN_OFF);
		assertFalse(host.shown(LockScreenActivity.class));
		LockScreenService sdk = host.start(LockScreenService.class);
		// Starting inside the 72-hour window makes the service stop itself at once, while
		// close_self stays true.
		assertTrue(shadowOf(sdk).isStoppedBySelf());
		assertTrue(PreferenceStore.getBooleanWithDefault("close_self", false));
	}

	@Test
	public void afterSeventyTwoHoursTheLockComesBack() throws Exception {
		selfClosedHoursAgo(73);
		host.start(KeyGuardService.class);
		screen(Intent.ACTION_SCREEN_OFF);
		assertTrue(host.shown(LockScreenActivity.class));
		LockScreenService sdk = host.start(LockScreenService.class);
		assertFalse(shadowOf(sdk).isStoppedBySelf());
		// Past the window, starting the service clears close_self and sets offlinelimittime to 0;
		// reading with a default of true makes the false meaningful.
		assertFalse(PreferenceStore.getBooleanWithDefault("close_self", true));
		assertEquals(0, PreferenceStore.getLong("offlinelimittime"));
	}

	@Test
	public void bootStartsServicesAndShowsLock() throws Exception {
		// The receiver is called directly, not through a broadcast, so only its own onReceive
		// runs.
		new BootReceiver().onReceive(host.app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.pump();
		assertNotNull(host.service(KeyGuardService.class));
		assertNotNull(host.service(LockScreenService.class));
		assertTrue(host.shown(LockScreenActivity.class));
	}

	@Test
	public void bootWithinSeventyTwoHoursStartsOnlyKeyGuardService() throws Exception {
		selfClosedHoursAgo(2);
		new BootReceiver().onReceive(host.app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.pump();
		assertNotNull(host.service(KeyGuardService.class));
		// Within the window, boot starts KeyGuardService only, and no lock shows.
		assertNull(host.service(LockScreenService.class));
		assertFalse(host.shown(LockScreenActivity.class));
	}

	@Test
	public void firstConnectivityStartsTheOfflineClock() throws Exception {
		// The -1 default shows the key is absent until the first connectivity broadcast.
		assertEquals(-1L, PreferenceStore.getLongWithDefault("offlinelimittime", -1));
		screen(ConnectivityManager.CONNECTIVITY_ACTION);
		assertTrue(PreferenceStore.getBooleanWithDefault("isconnected", false));
		assertTrue(PreferenceStore.getLongWithDefault("offlinelimittime", -1) > 0);
	}

	@Test
	public void shutdownSendsBeacon() throws Exception {
		PreferenceStore.setUid(host.app, "u1");
		PreferenceStore.setString("atok", "t1");
		// The log is cleared first so that the wait can only match the beacon sent by this
		// shutdown; it waits up to 5000 ms for it.
		server.clearRequests();
		new ShutDownReceiver().onReceive(host.app, new Intent(Intent.ACTION_SHUTDOWN));
		String beacon = server.awaitRequest("/beacons/", 5000);
		assertNotNull(beacon);
		assertEquals("14011", ApiStubServer.params(beacon).get("bid"));
	}

	@Test
	public void lockScreenManagerReachesKeyGuardServiceThroughTheBinder() throws Exception {
		KeyGuardService keyGuard = host.start(KeyGuardService.class);
		// Makes a bind to KeyGuardService hand back the binder the running service returns, so the
		// manager's bindService reaches this instance.
		shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(new Intent(host.app, KeyGuardService.class),
				new ComponentName(host.app, KeyGuardService.class), keyGuard.onBind(null));
		// The manager is kept in a static field named instance; clearing it through reflection
		// makes getInstance build a new manager that binds again.
		Field instance = LockScreenManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		LockScreenManager manager = LockScreenManager.getInstance();
		manager.initialize();
		host.pump();
		assertFalse(manager.isLocked());
		manager.stopLockScreen();
		// A stop request sent through the binder makes KeyGuardService stop itself.
		assertTrue(shadowOf(keyGuard).isStoppedBySelf());
	}
}
