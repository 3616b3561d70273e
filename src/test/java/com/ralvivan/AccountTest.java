/*
 * Drives the account screens end to end. Each test opens the launcher activity and moves through
 * SelectAccount, the login dialog or the UserRegister form. It then joins the named worker thread
 * the app starts and drains the main looper before checking the database, saved files, preferences
 * and dialogs. Accounts are prepared on the site directly, through site or UserHttp, with logins
 * from unique, so repeated runs don't collide. The AppTest helpers follow started activities and
 * move the proxy to a dead or silent port.
 */
package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.graphics.Color;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivan.database.DatabaseAdapter;
import com.ralvivan.host.Host;
import com.ralvivan.manager.PreferencesManager;
import com.ralvivan.user.User;
import com.ralvivan.user.UserFiles;
import com.ralvivan.user.UserHttp;
import com.ralvivan.user.UserRegister;
import com.ralvivan.util.HTTPPost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

/** Jobs 6 to 9: log in, register, choose and manage accounts. */
public class AccountTest extends AppTest {

	private SelectAccount openAccounts() {
		RalviVan main = start();
		// The add menu item is expected to start SelectAccount, and follow asserts that.
		shadowOf(main).clickMenuItem(R.id.menu_add);
		return follow(main, SelectAccount.class);
	}

	/**
	 * AuthTask is joined before idle, so the worker's posted reply is already queued when the
	 * looper is drained. The returned dialog is whichever alert is latest afterwards: an error
	 * dialog if one was shown, otherwise the login dialog itself.
	 */
	private AlertDialog logIn(SelectAccount screen, String login, String password) throws InterruptedException {
		screen.findViewById(R.id.add_account).performClick();
		AlertDialog dialog = dialog();
		((EditText) dialog.findViewById(R.id.login_username)).setText(login);
		((EditText) dialog.findViewById(R.id.login_password)).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.join("AuthTask");
		idle();
		return dialog();
	}

	private static MenuItemWithInfo contextItem(int id, ListView list, int position) {
		// onContextItemSelected is called directly here, without a long press. So the menu info is
		// built by hand, with a null target view and the adapter's row id at that position.
		return new MenuItemWithInfo(id, new AdapterView.AdapterContextMenuInfo(null, position, list.getItemIdAtPosition(position)));
	}

	@Test
	public void logInStoresAccountStatsMiiAndFlag() throws Exception {
		String login = unique("log");
		// The password holds '&' and '+', which split or change a query if sent unencoded. Logging
		// in with it checks that the app's own request encodes both.
		assertEquals("ok", site("register", "user_login", login, "user_password", "se&cret+1", "user_email", login + "@mail.example",
				"user_fullname", "Ann Lee", "user_country", "Italy", "user_birthday", "2000-01-31"));
		SelectAccount screen = openAccounts();

		logIn(screen, login, "se&cret+1");

		// The id comes from the site's own login reply, not from the app, so it does not depend on
		// the code under test.
		String id = idOf(login, "se&cret+1");
		ContentValues stored = DatabaseAdapter.fetchUserInfo(app, Long.parseLong(id));
		assertEquals("Italy", stored.getAsString("user_country"));
		// Compared with the site's current stats rather than a fixed number, so the check holds
		// whatever records the site already has.
		assertEquals(UserHttp.userStats(id).getAsString("medals_rank"),
				DatabaseAdapter.fetchUserStats(app, Long.parseLong(id)).getAsString("medals_rank"));
		assertTrue(app.getFileStreamPath("mii_" + id + ".jpg").length() > 0);
		assertTrue(app.getFileStreamPath("flag_" + id + ".gif").length() > 0);
		// Robolectric does not deliver window focus by itself. The list is expected to refill when
		// focus is gained.
		screen.onWindowFocusChanged(true);
		assertEquals(1, screen.getListAdapter().getCount());
	}

	/** Asks a script of the site as its own pages do, each value URL-encoded. */
	private static String site(String script, String... pairs) throws Exception {
		// pairs alternates name and value. An odd count throws at pairs[i + 1]. For example,
		// ("login", "user_login", "a", "user_password", "b") gives "user_login=a&user_password=b".
		StringBuilder query = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			query.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		// A plain http URL, so it goes through the proxy to the local site whatever host it names.
		try (InputStream reply = new URL("http://www.game-scores.example/modules/android/" + script + ".php?" + query).openStream()) {
			return new String(reply.readAllBytes(), "UTF-8");
		}
	}

	private static String idOf(String login, String password) throws Exception {
		String reply = site("login", "user_login", login, "user_password", password);
		// The reply is expected as fields split by "##" with the id first, e.g. "15##log12##..."
		// gives "15". On failure the assertion message shows the whole reply.
		assertTrue(reply, reply.contains("##" + login + "##"));
		return reply.split("##")[0];
	}

	@Test
	public void wrongPasswordShowsErrorTryAgainLogsInAndOfflineShowsConnection() throws Exception {
		String login = unique("bad");
		UserHttp.userRegister(login, "secret1", login + "@mail.example", "Bo", "Spain", "1999-05-05");
		SelectAccount screen = openAccounts();

		AlertDialog error = logIn(screen, login, "wrong1");
		assertEquals(app.getText(R.string.error_login), message(error));
		// A failed login must not store an account.
		assertEquals(0, screen.getListAdapter().getCount());
		// The error dialog's neutral button is expected to open the registration form, which
		// follow asserts.
		error.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		follow(screen, UserRegister.class);

		// The error dialog's positive button is expected to bring back the login dialog, where the
		// password is then corrected.
		logIn(screen, login, "wrong1").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		((EditText) dialog().findViewById(R.id.login_password)).setText("secret1");
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.join("AuthTask");
		idle();
		screen.onWindowFocusChanged(true);
		assertEquals(1, screen.getListAdapter().getCount());

		// With no active network the add button should show the connection dialog instead of
		// making a request.
		offline();
		screen.findViewById(R.id.add_account).performClick();
		assertEquals(app.getText(R.string.data_connection_down), message(dialog()));
	}

	private UserRegister fill(UserRegister form, String login, String password, String confirm, String email, String name) {
		((EditText) form.findViewById(R.id.register_username_edit)).setText(login);
		((EditText) form.findViewById(R.id.register_password_edit)).setText(password);
		((EditText) form.findViewById(R.id.register_confirm_edit)).setText(confirm);
		((EditText) form.findViewById(R.id.register_email_edit)).setText(email);
		((EditText) form.findViewById(R.id.register_fullname_edit)).setText(name);
		form.findViewById(R.id.register_button).performClick();
		return form;
	}

	private UserRegister openForm() {
		SelectAccount screen = openAccounts();
		screen.findViewById(R.id.new_account).performClick();
		return follow(screen, UserRegister.class);
	}

	@Test
	public void registerCreatesLogsInAndReturnsOk() throws Exception {
		String login = unique("new");
		// The same password with '&' and '+' checks that the register request encodes it: the
		// later login through the site must succeed with it.
		UserRegister form = fill(openForm(), login, "se&cret+1", "se&cret+1", login + "@mail.example", "Ann Lee");
		Host.join("RegisterTask");
		idle();

		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertTrue(form.isFinishing());
		String id = idOf(login, "se&cret+1");
		// fill sets no country, and the stored account is expected to carry United_Nations.
		assertEquals("United_Nations", DatabaseAdapter.fetchUserInfo(app, Long.parseLong(id)).getAsString("user_country"));
		assertTrue(app.getFileStreamPath("mii_" + id + ".jpg").length() > 0);
		assertTrue(app.getFileStreamPath("flag_" + id + ".gif").length() > 0);
	}

	@Test
	public void eachFormRuleTurnsItsLabelRedWithItsToast() {
		UserRegister form = openForm();
		int normal = ((TextView) form.findViewById(R.id.register_email_text)).getCurrentTextColor();
		// Each row holds login, password, confirm, email, full name, the label id expected to turn
		// red, and the string expected as a toast. Each row breaks a single rule, e.g. "ab" is too
		// short and the 17-letter login too long.
		Object[][] cases = {
			{"ab", "secret1", "secret1", "a@b.example", "Ann", R.id.register_username_text, R.string.register_error_login_length_short},
			{"abcdefghijklmnopq", "secret1", "secret1", "a@b.example", "Ann", R.id.register_username_text, R.string.register_error_login_length_large},
			{"ab-cd", "secret1", "secret1", "a@b.example", "Ann", R.id.register_username_text, R.string.register_error_login_chars},
			{"", "secret1", "secret1", "a@b.example", "Ann", R.id.register_username_text, R.string.register_error_login_blank},
			{"abcd", "short", "short", "a@b.example", "Ann", R.id.register_password_text, R.string.register_error_password_size},
			{"abcd", "secret1", "secret2", "a@b.example", "Ann", R.id.register_confirm_text, R.string.register_error_password_match},
			{"abcd", "sec ret1", "sec ret1", "a@b.example", "Ann", R.id.register_password_text, R.string.register_error_password_blank},
			{"abcd", "secret1", "secret1", "ab.example", "Ann", R.id.register_email_text, R.string.register_error_email_format},
			{"abcd", "secret1", "secret1", "a+1@b.example", "Ann", R.id.register_email_text, R.string.register_error_email_chars},
			{"abcd", "secret1", "secret1", "a@b.example", "", R.id.register_fullname_text, R.string.register_error_fullname_blank},
			{"abcd", "secret1", "secret1", "a@b.example", "Ann!", R.id.register_fullname_text, R.string.register_error_fullname_chars},
		};
		for (Object[] c : cases) {
			// Clearing the toasts first makes showedToast see only this case's toast.
			ShadowToast.reset();
			fill(form, (String) c[0], (String) c[1], (String) c[2], (String) c[3], (String) c[4]);
			// The message names the case, so a failure shows which row broke.
			assertEquals(c[0] + " " + c[3], Color.RED, ((TextView) form.findViewById((Integer) c[5])).getCurrentTextColor());
			assertTrue(ShadowToast.showedToast(app.getString((Integer) c[6])));
			// The two email rows turn that label red, and the rows after them expect it back to
			// its normal color. This checks that every submit resets the labels that are not at
			// fault.
			if ((Integer) c[5] != R.id.register_email_text) {
				assertEquals(normal, ((TextView) form.findViewById(R.id.register_email_text)).getCurrentTextColor());
			}
		}
		// 0 is RESULT_CANCELED: no case may be accepted as valid.
		assertEquals(0, shadowOf(form).getResultCode());
	}

	@Test
	public void rotatingWhileRegisteringRegistersOnce() throws Exception {
		String login = unique("rot");
		UserRegister form = Robolectric.buildActivity(UserRegister.class).setup().get();
		// Inside withSiteSilent the request connects but gets no reply, so RegisterTask is still
		// running while the second screen is built.
		withSiteSilent(site -> {
			fill(form, login, "secret1", "secret1", login + "@mail.example", "Ann");
			// the rotation: Android builds the screen again and rebuilds its progress dialog (id 3)
			Robolectric.buildActivity(UserRegister.class).setup().get().showDialog(3);
			// Exactly one live RegisterTask means the rebuilt screen and its dialog did not start
			// a second registration.
			assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("RegisterTask")).count());
		});
		// Joined after the block so that no RegisterTask outlives the test.
		Host.join("RegisterTask");
		idle();
	}

	@Test
	public void takenLoginShowsExistsError() throws Exception {
		String login = unique("dup");
		UserHttp.userRegister(login, "secret1", login + "@mail.example", "Cy", "Italy", "1990-02-02");
		// A fresh email, so only the login collides with the existing account.
		UserRegister form = fill(openForm(), login, "secret1", "secret1", unique("other") + "@mail.example", "Cy");
		Host.join("RegisterTask");
		idle();

		assertEquals(app.getText(R.string.error_exists), message(dialog()));
		// On this error the form stays open for another try.
		assertFalse(form.isFinishing());
	}

	@Test
	public void choosingAnAccountMakesItCurrent() {
		// Both accounts are written straight into the database, with no site involved.
		DatabaseAdapter.createUser(app, "21", "zed", "z@mail.example", "Spain", "1", "t");
		DatabaseAdapter.createUser(app, "22", "amy", "a@mail.example", "France", "1", "t");
		ActivityController<RalviVan> main = Robolectric.buildActivity(RalviVan.class).setup();
		main.get().findViewById(R.id.add_account).performClick();
		SelectAccount screen = follow(main.get(), SelectAccount.class);

		ListView list = screen.getListView();
		View row = list.getAdapter().getView(0, null, list);
		// Row 0 is amy although she was inserted second, so the list is expected in login order.
		assertEquals("amy", ((TextView) row.findViewById(R.id.row_login)).getText().toString());
		assertEquals("France", ((TextView) row.findViewById(R.id.row_country)).getText().toString());
		// Position 1 is zed, whose id is 21.
		shadowOf(list).performItemClick(1);

		assertTrue(screen.isFinishing());
		assertEquals(21, PreferencesManager.getCurrentUser(app));
		// Pausing and resuming makes the main screen read the current user again.
		main.pause().resume();
		assertEquals("zed", ((TextView) main.get().findViewById(R.id.main_user_login)).getText().toString());
	}

	@Test
	public void contextMenuUpdatesStatsMiiFlagAndDeletes() throws Exception {
		String login = unique("man");
		UserHttp.userRegister(login, "secret1", login + "@mail.example", "Di", "France", "1980-03-03");
		User user = new User(app, login, "secret1");
		PreferencesManager.setCurrentUser(app, user.getUserID());
		SelectAccount screen = openAccounts();
		ListView list = screen.getListView();
		// Posts one record with a one-byte picture for this user, so the site's stats are expected
		// to show one gold medal.
		assertTrue(new HTTPPost(1, Long.parseLong(user.getUserID()), 102, 42).postRecord(new ByteArrayInputStream(new byte[] {1}), 1));

		screen.onContextItemSelected(contextItem(R.id.menu_stats, list, 0));
		Host.join("StatsTask");
		assertEquals("1", DatabaseAdapter.fetchUserStats(app, Long.parseLong(user.getUserID())).getAsString("medals_gold"));
		// With the site down, a stats refresh must keep the stored values, and downloadMii must
		// report failure.
		withSiteDown(() -> {
			screen.onContextItemSelected(contextItem(R.id.menu_stats, list, 0));
			Host.join("StatsTask");
			assertFalse(UserFiles.downloadMii(app.openFileOutput("mii_none.jpg", 0), user.getUserID()));
		});
		assertEquals("1", DatabaseAdapter.fetchUserStats(app, Long.parseLong(user.getUserID())).getAsString("medals_gold"));

		// The flag file is deleted first, so its return proves that FlagTask wrote it again.
		app.deleteFile(user.getUserFlag());
		screen.onContextItemSelected(contextItem(R.id.menu_flag, list, 0));
		Host.join("FlagTask");
		assertTrue(app.getFileStreamPath(user.getUserFlag()).length() > 0);

		// The same delete-then-check for the mii picture.
		app.deleteFile(user.getUserMii());
		screen.onContextItemSelected(contextItem(R.id.menu_mii, list, 0));
		Host.join("MiiTask");
		assertTrue(app.getFileStreamPath(user.getUserMii()).length() > 0);

		screen.onContextItemSelected(contextItem(R.id.menu_delete, list, 0));
		// Confirming deletion must remove the row, reset the current user to 0, invalidate
		// RalviVan.user and empty the list.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, DatabaseAdapter.fetchUserInfo(app, Long.parseLong(user.getUserID())).size());
		assertEquals(0, PreferencesManager.getCurrentUser(app));
		assertFalse(RalviVan.user.isValid());
		assertEquals(0, screen.getListAdapter().getCount());
	}

	/** A context-menu item with the row it was opened on, as Android hands it. */
	private static class MenuItemWithInfo extends RoboMenuItem {
		/**
		 * The menu info handed back by getMenuInfo, so the screen can find the row it was opened
		 * on.
		 */
		private final ContextMenu.ContextMenuInfo info;

		MenuItemWithInfo(int id, ContextMenu.ContextMenuInfo info) {
			super(id);
			this.info = info;
		}

		@Override
		public ContextMenu.ContextMenuInfo getMenuInfo() {
			return info;
		}
	}
}
