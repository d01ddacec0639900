/*
 * Drives the pro sign-in fragment reached from Start's "Espace Pro" drawer row, waiting after each
 * attempt for the dialog titled "Espace PRO" that reports the outcome. A good sign-in with "save"
 * ticked stores the user type and credentials in the "LapeyreConfigPrefs" preferences. It then
 * starts a new Start whose drawer follows PRO_MENU instead of NORMAL_MENU. Signing out writes
 * "normal" back and restores the visitor order. A server runs around each test, and one test stops
 * it early to get the no_server alert.
 */
package com.sg.r27b.lapeyre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sg.r27b.lapeyre.loginPro.LoginPro;
import com.sg.r27b.lapeyre.loginPro.OpenLink;
import com.sg.r27b.lapeyre.loginPro.SignOut;
import com.sg.r27b.lapeyre.start.FirstLoad;
import com.sg.r27b.lapeyre.start.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Pro sign-in and sign-out, from Start's drawer, against the content server's sign-in. */
@RunWith(AppTestRunner.class)
public class ProSignInTest {
	/**
	 * Both menus hold the same twelve titles; only the order differs, with "Espace Pro" and
	 * "Avantages Pro" moved up just after "Accueil" for a pro.
	 */
	static final List<String> NORMAL_MENU = Arrays.asList("Accueil", "Catalogues", "Catalogues Pro",
			"Promotions", "Fiches conseils", "Nos magasins", "Nos services", "Avantages Pro", "Vidéos",
			"Mon panier", "Espace Pro", "Devis en ligne");
	static final List<String> PRO_MENU = Arrays.asList("Accueil", "Espace Pro", "Avantages Pro",
			"Catalogues Pro", "Promotions", "Catalogues", "Fiches conseils", "Nos magasins", "Nos services",
			"Vidéos", "Mon panier", "Devis en ligne");

	/**
	 * Builds each row's view from the adapter with no view to reuse, so every title is read,
	 * including rows the list has not laid out on screen.
	 */
	static List<String> drawer(Start start) {
		ListView list = start.findViewById(R.id.menu_list);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((TextView) list.getAdapter().getView(i, null, list)
					.findViewById(R.id.tv_titlemenu)).getText().toString());
		}
		return titles;
	}

	static Fragment content(Start start) {
		return start.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The shown MaterialDialog as "title: message", or null. */
	static String dialog() {
		// Only the most recent dialog is checked, and only while it is a showing MaterialDialog; a
		// hidden dialog or a plain Dialog yields null.
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof MaterialDialog && d.isShowing() ? ((MaterialDialog) d).getTitleView().getText()
				+ ": " + ((MaterialDialog) d).getContentView().getText() : null;
	}

	static void waitForDialog(int message) {
		// The message comes from a string resource such as R.string.alert4, while the title is
		// always "Espace PRO"; polling lasts up to 20000 ms.
		String expected = "Espace PRO: " + RuntimeEnvironment.getApplication().getString(message);
		AppDriver.waitFor(expected, 20000, () -> expected.equals(dialog()));
	}

	static Start openLogin() {
		Start start = AppDriver.openStartAfterLoad();
		AppDriver.tapDrawer(start, "Espace Pro", LoginPro.class);
		// Waits until the login button has a click listener, so the later performClick reaches a
		// handler.
		AppDriver.waitFor("sign-in buttons", 10000, () -> start.findViewById(R.id.login).hasOnClickListeners());
		return start;
	}

	static void typeAndLogin(Start start, String mail, String pass) {
		((EditText) start.findViewById(R.id.email)).setText(mail);
		((EditText) start.findViewById(R.id.pass)).setText(pass);
		start.findViewById(R.id.login).performClick();
	}

	/** Signs in as the known pro, with "save" ticked; returns the intent that LoginPro starts. */
	static Intent signIn() {
		Start start = openLogin();
		// Ticks "save" before typing; signInOpensStartWithTheProDrawer then expects mail_tologin
		// and pass_tologin in the preferences.
		start.findViewById(R.id.save_on_off).performClick();
		typeAndLogin(start, "pro@example.com", "secret");
		return AppDriver.waitForNextActivity(start, 20000);
	}

	static SharedPreferences prefs() {
		// Mode 0 is Context.MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences("LapeyreConfigPrefs", 0);
	}

	@Before
	public void server() throws Exception {
		AppDriver.startServer();
	}

	@After
	public void stop() {
		AppDriver.stopServer();
	}

	@Test
	public void signInOpensStartWithTheProDrawer() {
		Intent next = signIn();
		assertEquals(Start.class.getName(), next.getComponent().getClassName());
		assertEquals("pro", prefs().getString("current_user_type", ""));
		assertEquals("pro@example.com", prefs().getString("mail_tologin", ""));
		assertEquals("secret", prefs().getString("pass_tologin", ""));
		// The new Start greets the pro with alert1 before the drawer is read.
		Start start = AppDriver.launch(next);
		waitForDialog(R.string.alert1);
		assertEquals(PRO_MENU, drawer(start));
	}

	@Test
	public void wrongPasswordShowsAlert4AndEmptiesTheFields() {
		Start start = openLogin();
		typeAndLogin(start, "pro@example.com", "faux");
		waitForDialog(R.string.alert4);
		assertEquals("", ((EditText) start.findViewById(R.id.email)).getText().toString());
		// With "normal" as the default, this also passes when current_user_type was never written.
		assertEquals("normal", prefs().getString("current_user_type", "normal"));
	}

	@Test
	public void unknownUserShowsAlert2AndSoDoEmptyFields() {
		Start start = openLogin();
		typeAndLogin(start, "personne@example.com", "secret");
		waitForDialog(R.string.alert2);
		ShadowDialog.getLatestDialog().dismiss();
		// Empty fields get the same alert2 as an unknown address, and neither starts an activity.
		typeAndLogin(start, "", "");
		waitForDialog(R.string.alert2);
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void inactiveAccountShowsAlert3() {
		Start start = openLogin();
		typeAndLogin(start, "attente@example.com", "secret");
		waitForDialog(R.string.alert3);
		assertEquals("normal", prefs().getString("current_user_type", "normal"));
	}

	@Test
	public void serverGoneAtSignInShowsNoServer() {
		Start start = openLogin();
		// The server stops only after the login screen is up, so just the sign-in request itself
		// finds no server.
		AppDriver.stopServer();
		typeAndLogin(start, "pro@example.com", "secret");
		waitForDialog(R.string.no_server);
	}

	@Test
	public void forgotPasswordAndNewAccountOpenTheirPages() {
		Start start = openLogin();
		start.findViewById(R.id.forgot_pass).performClick();
		AppDriver.waitFor("OpenLink", 5000, () -> content(start) instanceof OpenLink);
		assertEquals("http://127.0.0.1:8765/pages/password.html", shadowOf(
				(WebView) content(start).getView().findViewById(R.id.webview)).getLastLoadedUrl());
		// Back must return to LoginPro with its buttons wired again before new_account can be
		// tapped.
		start.onBackPressed();
		AppDriver.waitFor("sign-in buttons", 10000, () -> content(start) instanceof LoginPro
				&& start.findViewById(R.id.new_account).hasOnClickListeners());
		start.findViewById(R.id.new_account).performClick();
		AppDriver.waitFor("OpenLink", 5000, () -> content(start) instanceof OpenLink);
		assertEquals("http://127.0.0.1:8765/pages/newaccount.html", shadowOf(
				(WebView) content(start).getView().findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void signOutReopensStartWithTheVisitorDrawer() {
		Start start = AppDriver.launch(signIn());
		// Once signed in, the same "Espace Pro" row shows SignOut instead of LoginPro.
		AppDriver.tapDrawer(start, "Espace Pro", SignOut.class);
		start.findViewById(R.id.logout).performClick();
		Intent next = AppDriver.waitForNextActivity(start, 5000);
		assertEquals("normal", prefs().getString("current_user_type", ""));
		Start after = AppDriver.launch(next);
		// The visitor's Start shows alert5 and the original drawer order.
		waitForDialog(R.string.alert5);
		assertEquals(NORMAL_MENU, drawer(after));
	}
}
