/*
 * Robolectric tests for the start, setup, login and home-screen flows, run against stub server
 * classes. Each test drives the real activities through clicks and typed text, then checks the
 * visible outcome: the next launched activity, the latest toast or dialog, saved preferences,
 * AppContext state or records in Store. The pad helper sets the device id the app reports, so each
 * test decides whether the server knows the device.
 */
package com.zaltaren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zaltaren.app.ui.IndexActivity;
import com.zaltaren.app.ui.LoginActivity;
import com.zaltaren.hotel.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.PadServer;
import stub.Store;

public class Issue2LoginTest extends PadTest {
	private static void pad(String id) {
		// This is the ANDROID_ID value that StringUtils.getDevID reads.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Dialog d, int id, String s) {
		((EditText) d.findViewById(id)).setText(s);
	}

	@Test
	public void startOpensLoginThatAsksForSetupFirst() {
		// With no saved domain, AppStart must forward to LoginActivity and leave domain null.
		Activity launcher = Robolectric.buildActivity(AppStart.class).setup().get();
		Intent i = next(launcher);
		assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
		assertNull(AppStart.domain);
		LoginActivity login = start(LoginActivity.class, i);
		assertEquals("点击进行系统设置", text(login, R.id.login_system));
		// Before setup, the login button opens the setup dialog, which is recognized by its
		// account field.
		click(login.getWindow().getDecorView(), R.id.login_system);
		assertTrue(dialog().findViewById(R.id.acount) != null);
	}

	@Test
	public void merchantSetupSavesDomainAndRestarts() {
		pad("pad-new");
		LoginActivity login = start(LoginActivity.class, null);
		click(login.getWindow().getDecorView(), R.id.system_config);
		Dialog d = dialog();
		// Submitting the empty form must only show the empty-fields toast.
		d.findViewById(R.id.dialog_ok).performClick();
		assertEquals(login.getString(R.string.system_error_info_empty), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		type(d, R.id.acount, "demo");
		type(d, R.id.pwd, "bad");
		type(d, R.id.dev_name, "二号机");
		// A wrong password is rejected first. The right one then saves the domain and registers
		// the typed device name under this device id.
		d.findViewById(R.id.dialog_ok).performClick();
		waitForToast(login.getString(R.string.check_company_error_login));
		type(d, R.id.pwd, "123456");
		d.findViewById(R.id.dialog_ok).performClick();
		waitForToast(login.getString(R.string.check_company_setting_success));
		assertEquals("http://pad.hotel.example/", login.getSharedPreferences("company", 0).getString("domain", null));
		assertEquals("二号机", Store.pads().get("pad-new"));
		Dialog reboot = dialog();
		assertEquals(login.getString(R.string.reboot_app), ((TextView) reboot.findViewById(R.id.dialog_title)).getText().toString());
		// Confirming the reboot dialog relaunches AppStart, which reads the saved domain again.
		reboot.findViewById(R.id.dialog_ok).performClick();
		assertEquals(AppStart.class.getName(), next(login).getComponent().getClassName());
	}

	@Test
	public void padCheckEnablesOrRefusesLogin() {
		pad("pad-0001");
		LoginActivity ok = start(LoginActivity.class, null);
		// The device check finishes later, so the test waits for the button label to change. A
		// known device gets the login label and an enabled button; an unknown one gets the
		// no-workstation label and a disabled button.
		waitFor(() -> text(ok, R.id.login_system).equals(ok.getString(R.string.login_button)));
		assertTrue(ok.findViewById(R.id.login_system).isEnabled());
		pad("pad-unknown");
		LoginActivity no = start(LoginActivity.class, null);
		waitFor(() -> text(no, R.id.login_system).equals(no.getString(R.string.no_workstation)));
		assertFalse(no.findViewById(R.id.login_system).isEnabled());
	}

	private static void login(LoginActivity a, String user, String pwd) {
		((EditText) a.findViewById(R.id.username)).setText(user);
		((EditText) a.findViewById(R.id.pwd)).setText(pwd);
		click(a.getWindow().getDecorView(), R.id.login_system);
	}

	@Test
	public void loginOpensHomeWithStaffAndRemembers() {
		pad("pad-0001");
		LoginActivity a = start(LoginActivity.class, null);
		waitFor(() -> text(a, R.id.login_system).equals(a.getString(R.string.login_button)));
		// Checks run in order: blank field, unknown user, then wrong password, each with its own
		// toast and no navigation.
		login(a, "", "1");
		waitForToast("请完整输入登陆信息！");
		login(a, "nobody", "1");
		waitForToast(a.getString(R.string.error_usr));
		login(a, "boss", "9");
		waitForToast(a.getString(R.string.error_pwd));
		((CheckBox) a.findViewById(R.id.remember)).setChecked(true);
		// With remember ticked, a good login finishes this screen, opens IndexActivity and fills
		// AppContext with the staff uid, name and permission flags.
		login(a, "lead", "2222");
		waitFor(() -> a.isFinishing());
		assertEquals(IndexActivity.class.getName(), next(a).getComponent().getClassName());
		AppContext app = (AppContext) a.getApplication();
		assertEquals(3, app.getLoginUid());
		assertEquals("张领班", app.getStaff());
		assertEquals(1, app.getIsAllowDelete());
		assertEquals(0, app.getIsAllowSellout());
		// A fresh login screen must prefill the remembered name and password.
		LoginActivity again = start(LoginActivity.class, null);
		assertEquals("lead", text(again, R.id.username));
		assertEquals("2222", text(again, R.id.pwd));
	}

	@Test
	public void newerVersionIsOfferedAtLoginAndFromHome() throws Exception {
		start(LoginActivity.class, null);
		// No dialog may appear while the stub's version is not newer than the installed one.
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// After this, the login screen's check must offer version 1.1, named in the dialog title.
		Store.setVersion(2, "1.1");
		start(LoginActivity.class, null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().contains("1.1"));
		// The reset makes the home-screen check prove itself with a dialog of its own.
		ShadowAlertDialog.reset();
		IndexActivity home = start(IndexActivity.class, null);
		click(home.getWindow().getDecorView(), R.id.update_app);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	@Test
	public void speechLanguageIsSavedAndCheckedNextTime() {
		IndexActivity home = start(IndexActivity.class, null);
		click(home.getWindow().getDecorView(), R.id.speech_select);
		((RadioButton) dialog().findViewById(R.id.ce)).setChecked(true);
		// Ticking the option alone stores the value, with no OK press.
		assertEquals(1637, PreferenceManager.getDefaultSharedPreferences(home).getInt("select_speech_pid", 0));
		click(home.getWindow().getDecorView(), R.id.speech_select);
		// Reopening the dialog must show the saved choice ticked.
		assertTrue(((RadioButton) dialog().findViewById(R.id.ce)).isChecked());
	}

	private static void adminSetting(IndexActivity home, int button, String value, String pwd) {
		click(home.getWindow().getDecorView(), button);
		Dialog d = dialog();
		type(d, R.id.IP, value);
		type(d, R.id.IP_PWD, pwd);
		d.findViewById(R.id.dialog_ok).performClick();
	}

	@Test
	public void printerIpAndCardNeedTheAdminPassword() {
		IndexActivity home = start(IndexActivity.class, null);
		adminSetting(home, R.id.lock_printer, "127.0.0.9", "1");
		// A wrong admin password only gets a toast; with 8888 the address is stored under the ip
		// key.
		waitForToast("管理员密码错误");
		adminSetting(home, R.id.lock_printer, "127.0.0.9", "8888");
		waitForToast("设置成功！");
		assertEquals("127.0.0.9", PreferenceManager.getDefaultSharedPreferences(home).getString("ip", ""));
		adminSetting(home, R.id.set_user_crad, "C1001", "8888");
		// The card number is polled for instead of asserted at once.
		waitFor(() -> "C1001".equals(PreferenceManager.getDefaultSharedPreferences(home).getString("card_no", "")));
	}

	@Test
	public void exitFromHomeAndFromLoginBackKey() {
		IndexActivity home = start(IndexActivity.class, null);
		click(home.getWindow().getDecorView(), R.id.exit_app);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming exit on the home screen finishes it.
		waitFor(() -> home.isFinishing());
		LoginActivity login = start(LoginActivity.class, null);
		int shown = ShadowDialog.getShownDialogs().size();
		back(login);
		// Back on the login screen shows exactly one new dialog instead of finishing. Its neutral
		// button keeps the screen open, and its positive button finishes it.
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		assertFalse(login.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertFalse(login.isFinishing());
		back(login);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> login.isFinishing());
	}

	private static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Idling the main looper runs the work the key events posted, such as showing the dialog,
		// before the caller asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void crashShowsReportAndPostsIt() throws Exception {
		IndexActivity home = start(IndexActivity.class, null);
		// A crash on the main thread: its looper runs no more, so nothing here idles it.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		long end = System.currentTimeMillis() + 20000;
		// Polls every 20 ms for up to 20 s until the report dialog exists, is attached to a
		// looper, and Store holds the posted log.
		while ((dialog() == null || dialog().getWindow().getDecorView().getHandler() == null || Store.crashLogs().isEmpty())
				&& System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(home.getString(R.string.app_error), ((TextView) dialog().findViewById(R.id.dialog_title)).getText().toString());
		assertTrue(Store.crashLogs().get(0).contains("boom"));
		// the report's thread ends before the next test, which would otherwise find it drawing on a torn-down app
		android.os.Looper report = dialog().getWindow().getDecorView().getHandler().getLooper();
		// Quitting ends Looper.loop in the report thread that AppException started, and join waits
		// up to 20 s for that thread.
		report.quit();
		report.getThread().join(20000);
	}

	@Test
	public void adminPasswordIsCheckedAsTypedAndARetryWithoutNetworkSaysSo() {
		IndexActivity home = start(IndexActivity.class, null);
		for (int button : new int[] {R.id.lock_printer, R.id.set_user_crad}) {
			// The flag is reset on each pass so the second button is also first tried with the
			// server up.
			PadServer.down = false;
			click(home.getWindow().getDecorView(), button);
			Dialog d = dialog();
			type(d, R.id.IP, "127.0.0.9");
			// "8888#1" must be rejected as typed, not read as 8888 by cutting the text at the #.
			type(d, R.id.IP_PWD, "8888#1");
			d.findViewById(R.id.dialog_ok).performClick();
			waitForToast("管理员密码错误");
			PadServer.down = true;
			// The retry made after PadServer.down is set must report that the server cannot be
			// reached.
			d.findViewById(R.id.dialog_ok).performClick();
			waitForToast("无法连接服务器，稍后重试！");
		}
		// Neither pass may have stored the address or the card number.
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(home).getString("ip", ""));
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(home).getString("card_no", ""));
	}

	@Test
	public void loginWithTheServerUnreachableSaysSo() {
		pad("pad-0001");
		LoginActivity a = start(LoginActivity.class, null);
		waitFor(() -> text(a, R.id.login_system).equals(a.getString(R.string.login_button)));
		settle();
		// The server goes down only after the device check has settled, so only the login request
		// meets it.
		stub.PadServer.down = true;
		login(a, "boss", "1234");
		Dialog loading = dialog();
		waitForToast(a.getString(R.string.network_not_connected));
		// After the network-error toast, the loading dialog must be closed and the screen must
		// stay open.
		assertFalse(loading.isShowing());
		assertFalse(a.isFinishing());
	}
}
