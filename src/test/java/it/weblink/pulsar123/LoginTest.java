/*
 * Exercises login, password recovery, Facebook sign-in and registration, all opened from the menu.
 * Each test fills the fields, clicks, and expects a set toast for each rejected input; after the
 * valid attempt it waits for the menu to return, then reads the nickname saved in the local
 * database and the account kept by ServiziStub. Facebook sign-in works like this: the activity the
 * app starts for a result is built as the SDK's LoginActivity, and its result code and intent go
 * back to the tab bar. The user that screen returns is passed in the facebook.user system
 * property, which is cleared in a finally block.
 */
package it.weblink.pulsar123;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.facebook.LoginActivity;
import com.facebook.Session;
import it.alessio.DB.DB;
import it.alessio.DB.QueryDB;
import it.alessio.Utility.PublicValues;
import it.weblink.pulsar123.stub.ServiziStub;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {
	/**
	 * Sets the text of the view with this id; every id passed here is an input field.
	 */
	static void scrivi(Activity a, int id, String testo) {
		((TextView) a.findViewById(id)).setText(testo);
	}

	/** The user saved on the device, once the screen is back at the menu. */
	static String salvatoETornato(ListView menu) throws Exception {
		// The menu being attached again shows that the login or registration screen has closed.
		TestUtil.waitUntil("back at the menu", () -> {
			TestUtil.idleFor(100);
			return menu.isAttachedToWindow();
		});
		QueryDB db = new QueryDB(RuntimeEnvironment.getApplication());
		// The saved nickname is the account's e-mail address, as the assertions expect.
		String nick = db.nickDaDB();
		db.close();
		return nick;
	}

	@Test
	public void loginERecuperoPassword() throws Exception {
		TabBar tabBar = TestUtil.avviaApp();
		ListView menu = TestUtil.menu(tabBar);
		// With no user logged in, menu row 1 opens the login screen.
		menu.performItemClick(null, 1, 1);
		Activity login = TestUtil.schermo(tabBar);
		// Pairs by index with messaggi: empty fields give insert_email, an e-mail with no password
		// gives insert_password, an unknown e-mail gives email_not_found, and a wrong password
		// gives password_incorrect.
		String[][] prove = {{"", ""}, {"mario.rossi@example.com", ""}, {"nessuno@example.com", "x"}, {"mario.rossi@example.com", "sbagliata"}};
		int[] messaggi = {R.string.insert_email, R.string.insert_password, R.string.email_not_found, R.string.password_incorrect};
		for (int i = 0; i < 4; i++) {
			scrivi(login, R.id.editLoginEmail, prove[i][0]);
			scrivi(login, R.id.editLoginPassword, prove[i][1]);
			login.findViewById(R.id.buttonLoginLogin).performClick();
			TestUtil.toast(messaggi[i]);
		}
		for (int i = 0; i < 2; i++) {
			login.findViewById(R.id.buttonLoginRecuperoPassword).performClick();
			Dialog dialogo = ShadowDialog.getLatestDialog();
			EditText email = dialogo.findViewById(R.id.dialogInputText);
			// The first pass types an address with a space and "!#" and expects the field to keep
			// it without them, so the dialog's input drops those characters; the second pass sends
			// an unknown address and expects email_not_found.
			email.setText(i == 0 ? "mario.rossi@exa mple.com!#" : "nessuno@example.com");
			if (i == 0)
				assertEquals("mario.rossi@example.com", email.getText().toString());
			dialogo.findViewById(R.id.dialogInputButtonOk).performClick();
			TestUtil.toast(i == 0 ? R.string.email_sent : R.string.email_not_found);
		}
		// The token the app holds before login; once login succeeds, the stub has no account under
		// it.
		String token = PublicValues.tokenID;
		scrivi(login, R.id.editLoginPassword, "segreta1");
		scrivi(login, R.id.editLoginEmail, "mario.rossi@example.com");
		login.findViewById(R.id.buttonLoginLogin).performClick();
		assertEquals("mario.rossi@example.com", salvatoETornato(menu));
		assertNull(ServiziStub.conto(token));
	}

	/** Clicks the Facebook button and plays the SDK's sign-in screen with the given user (null: cancelled). */
	static void facebook(TabBar tabBar, Activity login, String utente) {
		// A null user clears the property, so the sign-in screen ends as cancelled.
		if (utente == null)
			System.clearProperty("facebook.user");
		else
			System.setProperty("facebook.user", utente);
		login.findViewById(R.id.buttonLoginFacebook).performClick();
		IntentForResult ifr = shadowOf((Activity) tabBar).getNextStartedActivityForResult();
		LoginActivity fb = Robolectric.buildActivity(LoginActivity.class, ifr.intent).create().get();
		// Feeds the sign-in screen's result back to the tab bar as the activity result; idleFor(0)
		// then runs the work the app posted in response.
		shadowOf((Activity) tabBar).receiveResult(ifr.intent, shadowOf(fb).getResultCode(), shadowOf(fb).getResultIntent());
		TestUtil.idleFor(0);
	}

	@Test
	public void loginFacebook() throws Exception {
		// Clears any session an earlier test left active, so sign-in starts from nothing.
		Session.setActiveSession(null);
		TabBar tabBar = TestUtil.avviaApp();
		ListView menu = TestUtil.menu(tabBar);
		String utente = "{\"id\":\"7\",\"email\":\"luca.verdi@example.com\",\"first_name\":\"Luca\",\"last_name\":\"Verdi\",\"gender\":\"male\",\"birthday\":\"03/15/1980\"}";
		try {
			// With no user logged in, row 2 also leads to the login screen, as the instanceof
			// check confirms.
			menu.performItemClick(null, 2, 2);
			Activity login = TestUtil.schermo(tabBar);
			assertTrue(login instanceof Login);
			facebook(tabBar, login, null);
			// A cancelled sign-in shows try_again_later and leaves the login screen open for the
			// next attempt.
			TestUtil.toast(R.string.try_again_later);
			facebook(tabBar, login, utente);
			assertEquals("luca.verdi@example.com", salvatoETornato(menu));
			JSONObject conto = ServiziStub.conto("luca.verdi@example.com");
			// The stub keeps "male" as M and turns the birthday "03/15/1980" from month/day/year
			// into day/month/year, "15/03/1980".
			assertEquals("Luca Verdi M 15/03/1980", conto.getString("name") + " " + conto.getString("surname") + " " + conto.getString("gender") + " " + conto.getString("birth"));

			// The same Facebook user on a device that is not logged in: the e-mail is in use, so it logs in
			new DB(tabBar).getWritableDatabase().execSQL("UPDATE utente SET username='', password='' WHERE id_utente=1");
			Session.setActiveSession(null);
			menu.performItemClick(null, 1, 1);
			facebook(tabBar, TestUtil.schermo(tabBar), utente);
			assertEquals("luca.verdi@example.com", salvatoETornato(menu));
		} finally {
			// Runs even when an assertion fails, so later tests start with no Facebook user and no
			// session.
			System.clearProperty("facebook.user");
			Session.setActiveSession(null);
		}
	}

	@Test
	public void registrazione() throws Exception {
		TabBar tabBar = TestUtil.avviaApp();
		ListView menu = TestUtil.menu(tabBar);
		menu.performItemClick(null, 1, 1);
		// Opens the login screen and then, from it, the registration screen.
		TestUtil.schermo(tabBar).findViewById(R.id.buttonLoginRegister).performClick();
		Activity reg = TestUtil.schermo(tabBar);
		int[] campi = {R.id.editRegisterEmail, R.id.editRegisterPassword, R.id.editRegisterRiPassword, R.id.editRegisterName, R.id.editRegisterSurname, R.id.editRegisterTelephone};
		// Each row fills campi in order: e-mail, password, repeated password, name, surname,
		// phone. Rows 0 to 8 line up with messaggi: "abc" is too short, "abcdeg" does not match,
		// and the address already registered is in use. Row 9 has no message, because the loop
		// checks a toast only while i is less than messaggi.length (9), and it must register.
		String[][] prove = {
			{"", "", "", "", "", ""},
			{"luca@example.com", "", "", "", "", ""},
			{"luca@example.com", "abcdef", "", "", "", ""},
			{"luca@example.com", "abc", "abc", "", "", ""},
			{"luca@example.com", "abcdef", "abcdeg", "", "", ""},
			{"luca@example.com", "abcdef", "abcdef", "", "", ""},
			{"luca@example.com", "abcdef", "abcdef", "Luca", "", ""},
			{"luca@example.com", "abcdef", "abcdef", "Luca", "Verdi", ""},
			{"mario.rossi@example.com", "abcdef", "abcdef", "Luca", "Verdi", "3331112223"},
			{"luca+saloni@example.com", "abcdef", "abcdef", "Luca", "Verdi", "3331112223"}};
		int[] messaggi = {R.string.insert_email, R.string.insert_password, R.string.reinsert_password, R.string.password_lenght,
			R.string.insert_two_correct_password, R.string.insert_name, R.string.insert_surname, R.string.insert_telephone, R.string.email_in_use};
		reg.findViewById(R.id.buttonSelectDateRegister).performClick();
		TestUtil.idleFor(0);
		DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so 5 is June; the field shows "20/6/1990" with no zero
		// padding.
		data.updateDate(1990, 5, 20);
		data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestUtil.idleFor(0);
		assertEquals("20/6/1990", ((TextView) reg.findViewById(R.id.editRegisterAge)).getText().toString());
		((Spinner) reg.findViewById(R.id.spinnerRegisterSex)).setSelection(1);
		String token = PublicValues.tokenID;
		for (int i = 0; i < prove.length; i++) {
			for (int c = 0; c < campi.length; c++)
				scrivi(reg, campi[c], prove[i][c]);
			reg.findViewById(R.id.buttonRegisterRegister).performClick();
			if (i < messaggi.length)
				TestUtil.toast(messaggi[i]);
		}
		assertEquals("luca+saloni@example.com", salvatoETornato(menu));
		assertNull(ServiziStub.conto(token));
		JSONObject conto = ServiziStub.conto("luca+saloni@example.com");
		// The stub keeps the password as typed and the birth date in the same form as the date
		// field.
		assertEquals("abcdef Luca Verdi F 3331112223 20/6/1990", conto.getString("password") + " " + conto.getString("name") + " "
				+ conto.getString("surname") + " " + conto.getString("gender") + " " + conto.getString("phone") + " " + conto.getString("birth"));
	}
}
