/*
 * Sets up and checks the gesture and number locks through StandOut windows run by LockTestHost:
 * pump runs the posted work, window(cls) returns a shown window's view, and advance moves the
 * clock. The API server starts once per class, and each test gets a new host. The chosen lock is
 * read back with PreferenceStore.getGestureType, which the tests show as "1" after a pattern is
 * set, "2" after a number is set and "0" when no lock is kept. The last two tests go through the
 * activity versions of the options and number screens.
 */
package com.quabemex.dianjing.gesturepsw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quabemex.dianjing.LockTestHost;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.ui.customview.NumberLockCustomView;
import com.quabemex.dianjing.ui.page.LockNumberPage;
import com.quabemex.dianjing.ui.page.LockNumberStandOutPage;
import com.quabemex.dianjing.util.PreferenceStore;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.ApiStubServer;
import wei.mark.standout.StandOutWindow;

/** Choosing, setting and checking the gesture and number passwords. */
@RunWith(RobolectricTestRunner.class)
public class LockPasswordTest {
	private LockTestHost host;

	@BeforeClass
	public static void startServer() {
		ApiStubServer.startAndPoint();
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

	private View openOptions() throws Exception {
		// 0 is the StandOut window id; the pump lets the window show before it is looked up.
		StandOutWindow.show(host.app, PasswordOptionsPage.class, 0);
		host.pump();
		return host.window(PasswordOptionsPage.class);
	}

	private static void press(NumberLockCustomView pad, String digits) {
		// Each digit button is found by a tag equal to that digit, so "1234" clicks the buttons
		// tagged 1, 2, 3 and 4 in that order.
		for (char c : digits.toCharArray()) {
			((Button) pad.findViewWithTag(String.valueOf(c))).performClick();
		}
	}

	private static LockPatternView.PatternCell[] cells(int... numbers) {
		LockPatternView.PatternCell[] cells = new LockPatternView.PatternCell[numbers.length];
		for (int i = 0; i < numbers.length; i++) {
			// Maps cell n of the 3x3 grid to row n/3 and column n%3; for example, 5 becomes row 1,
			// column 2, and 6 becomes row 2, column 0.
			cells[i] = LockPatternView.PatternCell.of(numbers[i] / 3, numbers[i] % 3);
		}
		return cells;
	}

	@Test
	public void choosePatternDrawTwiceThenItIsTheLock() throws Exception {
		View options = openOptions();
		options.findViewById(R.id.choose_shoushi).performClick();
		host.pump();
		assertTrue(host.shown(CreateGesturePasswordPage.class));
		View create = host.window(CreateGesturePasswordPage.class);
		LockPatternView pattern = (LockPatternView) create.findViewById(R.id.gesturepwd_create_lockview);
		// The first drawing is held while the hint asks for confirmation; the identical second
		// drawing saves the pattern and sets the type to "1".
		LockTestHost.draw(pattern, 2, 4, 6, 7, 8);
		host.pump();
		assertEquals(host.app.getString(R.string.pattern_confirm),
				((TextView) create.findViewById(R.id.gesturepwd_create_text)).getText().toString());
		LockTestHost.draw(pattern, 2, 4, 6, 7, 8);
		host.pump();
		assertEquals("1", PreferenceStore.getGestureType(host.app));
		GesturePasswordManager manager = new GesturePasswordManager(host.app);
		assertTrue(manager.checkPattern(Arrays.asList(cells(2, 4, 6, 7, 8))));
		// The same cells in reverse order fail the check, so order matters and not just the set of
		// cells.
		assertFalse(manager.checkPattern(Arrays.asList(cells(8, 7, 6, 4, 2))));
		// set_lockscreen_finish reached the options window
		assertEquals(View.VISIBLE, options.findViewById(R.id.choose_shoushi_image).getVisibility());
		assertEquals(View.GONE, options.findViewById(R.id.choose_wu_image).getVisibility());
	}

	@Test
	public void differentSecondPatternOrTooShortIsNotSaved() throws Exception {
		StandOutWindow.show(host.app, CreateGesturePasswordPage.class, 0);
		host.pump();
		View create = host.window(CreateGesturePasswordPage.class);
		LockPatternView pattern = (LockPatternView) create.findViewById(R.id.gesturepwd_create_lockview);
		TextView hint = (TextView) create.findViewById(R.id.gesturepwd_create_text);
		// Two cells are rejected at once with the too-short hint, with no pump needed; 0,1,2 then
		// becomes the first drawing and 0,4,8 fails to match it, so nothing is stored.
		LockTestHost.draw(pattern, 0, 1);
		assertEquals(host.app.getString(R.string.Enterthelengthisnotenough), hint.getText().toString());
		LockTestHost.draw(pattern, 0, 1, 2);
		LockTestHost.draw(pattern, 0, 4, 8);
		host.pump();
		assertEquals(host.app.getString(R.string.pattern_mismatch), hint.getText().toString());
		assertEquals("0", PreferenceStore.getGestureType(host.app));
		assertFalse(new GesturePasswordManager(host.app).checkPattern(Arrays.asList(cells(0, 1, 2))));
	}

	@Test
	public void removingPatternAsksForTheOldOneFirst() throws Exception {
		new GesturePasswordManager(host.app).saveLockPattern(Arrays.asList(cells(0, 1, 2, 5)));
		PreferenceStore.setGestureType(host.app, "1");
		View options = openOptions();
		options.findViewById(R.id.choose_wu).performClick();
		host.pump();
		View guide = host.window(GuideGesturePasswordPage.class);
		LockPatternView pattern = (LockPatternView) guide.findViewById(R.id.gesturepwd_yanzheng_lockview);
		// A wrong pattern keeps the type at "1", and after this one failure the hint is formatted
		// with 4; only the saved 0,1,2,5 drops the type to "0" and updates the options window.
		LockTestHost.draw(pattern, 6, 7, 8);
		host.pump();
		assertEquals("1", PreferenceStore.getGestureType(host.app));
		assertEquals(host.app.getString(R.string.lockpatternErrerNum, 4),
				((TextView) guide.findViewById(R.id.gesturepwd_guide_text)).getText().toString());
		LockTestHost.draw(pattern, 0, 1, 2, 5);
		host.pump();
		assertEquals("0", PreferenceStore.getGestureType(host.app));
		assertEquals(View.VISIBLE, options.findViewById(R.id.choose_wu_image).getVisibility());
	}

	@Test
	public void chooseNumberEnterTwiceThenItIsTheLock() throws Exception {
		View options = openOptions();
		options.findViewById(R.id.choose_num).performClick();
		host.pump();
		NumberLockCustomView pad = (NumberLockCustomView) host.window(LockNumberStandOutPage.class)
				.findViewById(R.id.lockpage_numberlock_custom);
		// The pad opens in mode 0 when a new number is being chosen; the next test shows mode 1
		// when an existing number must be checked.
		assertEquals(0, pad.mode);
		press(pad, "1234");
		assertEquals(host.app.getString(R.string.input_pwd_again), pad.hintText.getText().toString());
		// A different second entry shows the mismatch hint and starts over, so the next two 1234
		// entries count as a new first and second entry.
		press(pad, "4321");
		assertEquals(host.app.getString(R.string.pwd_mismatch), pad.hintText.getText().toString());
		assertEquals("0", PreferenceStore.getGestureType(host.app));
		press(pad, "1234");
		press(pad, "1234");
		host.pump();
		assertEquals("2", PreferenceStore.getGestureType(host.app));
		assertEquals("1234", PreferenceStore.getLockscreenNumber(host.app));
		assertEquals(View.VISIBLE, options.findViewById(R.id.choose_shuzi_image).getVisibility());
	}

	@Test
	public void fiveWrongNumbersLockTheInput() throws Exception {
		PreferenceStore.setLockscreenNumber(host.app, "9999");
		PreferenceStore.setGestureType(host.app, "2");
		View options = openOptions();
		options.findViewById(R.id.choose_wu).performClick();
		host.pump();
		NumberLockCustomView pad = (NumberLockCustomView) host.window(LockNumberStandOutPage.class)
				.findViewById(R.id.lockpage_numberlock_custom);
		assertEquals(1, pad.mode);
		// Five wrong entries in a row; 2100 ms later input is off and even the correct 9999 is
		// ignored, and after 31000 ms more input is back and 9999 clears the lock.
		for (int i = 0; i < 5; i++) {
			press(pad, "1111");
		}
		host.advance(2100);
		assertFalse(pad.passwordInput.inputEnabled);
		press(pad, "9999");
		assertEquals("2", PreferenceStore.getGestureType(host.app));
		host.advance(31000);
		assertTrue(pad.passwordInput.inputEnabled);
		press(pad, "9999");
		host.pump();
		assertEquals("0", PreferenceStore.getGestureType(host.app));
	}

	@Test
	public void optionsScreenOpensTheCheckOfTheOldPatternFirst() throws Exception {
		PreferenceStore.setGestureType(host.app, "1");
		new GesturePasswordManager(host.app).saveLockPattern(Arrays.asList(cells(0, 4, 8)));
		// In the activity version, choosing the number lock while a pattern is set first opens
		// GuideGesturePasswordActivity; drawing the old pattern there leads to LockNumberPage.
		PasswordOptionsActivity options = Robolectric.buildActivity(PasswordOptionsActivity.class).setup().get();
		options.findViewById(R.id.choose_num).performClick();
		Intent next = shadowOf(options).getNextStartedActivity();
		assertEquals(GuideGesturePasswordActivity.class.getName(), next.getComponent().getClassName());
		GuideGesturePasswordActivity guide = Robolectric.buildActivity(GuideGesturePasswordActivity.class, next).setup().get();
		LockTestHost.draw((LockPatternView) guide.findViewById(R.id.gesturepwd_yanzheng_lockview), 0, 4, 8);
		Intent number = shadowOf(guide).getNextStartedActivity();
		assertEquals(LockNumberPage.class.getName(), number.getComponent().getClassName());
		// The default of 1 ensures that the 0 asserted really comes from the extra.
		assertEquals(0, number.getIntExtra("type", 1));
	}

	@Test
	public void numberScreenActivitySetsThePassword() throws Exception {
		LockNumberPage page = Robolectric.buildActivity(LockNumberPage.class,
				new Intent(host.app, LockNumberPage.class).putExtra("type", 0)).setup().get();
		NumberLockCustomView pad = (NumberLockCustomView) page.findViewById(R.id.lockpage_numberlock_custom);
		// Type 0 is the set flow: two equal entries store the number, set the type to "2" and
		// finish the page.
		press(pad, "5678");
		press(pad, "5678");
		assertEquals("5678", PreferenceStore.getLockscreenNumber(host.app));
		assertEquals("2", PreferenceStore.getGestureType(host.app));
		assertTrue(page.isFinishing());
	}
}
