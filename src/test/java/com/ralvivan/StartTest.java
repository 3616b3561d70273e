/*
 * Robolectric tests of the first screen and its menu. A start with no account must create the
 * database, preferences and thumbnail folders, start three services, and show the default title
 * with no valid user. With an account added before start, the player screen shows that account's
 * figures, and its send button opens the game choice. The options menu changes with the account:
 * records is hidden without one and shown with one. Each menu item opens a dialog or a screen.
 */
package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ralvivan.manager.StorageManager;
import com.ralvivan.services.DatabaseService;
import com.ralvivan.services.RecordService;
import com.ralvivan.services.UpdateService;

import org.junit.Test;

import java.io.File;

/** Jobs 1 to 3: the start, the player screen and the main menu. */
public class StartTest extends AppTest {

	@Test
	public void startWithoutAccountShowsEmptyScreenAndOpensAccounts() {
		RalviVan main = start();

		assertTrue(new File(StorageManager.getDatabasesFolder(), "wii-records.db").isFile());
		assertTrue(new File(StorageManager.getPreferencesFolder(), "system.xml").isFile());
		assertTrue(new File(StorageManager.getThumbsFolder()).isDirectory());
		// Started services are popped from a queue in start order, so this also checks that they
		// start as Database, Record, then Update.
		for (Class<?> service : new Class<?>[] {DatabaseService.class, RecordService.class, UpdateService.class}) {
			assertEquals(service.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		}
		assertEquals(app.getText(R.string.title_default), main.getTitle());
		assertFalse(RalviVan.user.isValid());

		main.findViewById(R.id.add_account).performClick();
		follow(main, SelectAccount.class);
	}

	@Test
	public void playerScreenShowsAccountAndOpensGameChoice() {
		addAccount("7", "player7", "Italy");
		RalviVan main = start();

		assertEquals("player7", ((TextView) main.findViewById(R.id.main_user_login)).getText().toString());
		assertEquals("4", ((TextView) main.findViewById(R.id.points_ranking)).getText().toString());
		assertEquals("12", ((TextView) main.findViewById(R.id.points_total)).getText().toString());
		assertEquals("3", ((TextView) main.findViewById(R.id.medals_bronze)).getText().toString());
		assertEquals("6", ((TextView) main.findViewById(R.id.medals_total)).getText().toString());

		main.findViewById(R.id.main_send_button).performClick();
		Intent select = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(SelectGame.class.getName(), select.getComponent().getClassName());
	}

	@Test
	public void menuShowsDialogsAndOpensScreens() {
		RalviVan main = start();
		// A PopupMenu gives an empty Menu. The activity's own create and prepare callbacks fill
		// it, so each item's visibility can be read.
		Menu menu = new PopupMenu(main, null).getMenu();
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.menu_records).isVisible());
		assertTrue(menu.findItem(R.id.menu_add).isVisible());

		shadowOf(main).clickMenuItem(R.id.menu_help);
		assertEquals(app.getText(R.string.help_main), message(dialog()));

		shadowOf(main).clickMenuItem(R.id.menu_about);
		AlertDialog about = dialog();
		assertEquals("1.1", ((TextView) about.findViewById(R.id.version)).getText().toString());

		shadowOf(main).clickMenuItem(R.id.menu_add);
		follow(main, SelectAccount.class);

		// With the connection down, update answers with a dialog instead of starting a check.
		offline();
		shadowOf(main).clickMenuItem(R.id.menu_update);
		assertEquals(app.getText(R.string.data_connection_down), message(dialog()));
	}

	@Test
	public void userGroupShowsWithAccountAndRecordsOpen() {
		addAccount("8", "player8", "France");
		RalviVan main = start();
		Menu menu = new PopupMenu(main, null).getMenu();
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.menu_records).isVisible());

		shadowOf(main).clickMenuItem(R.id.menu_records);
		follow(main, SelectRecord.class);
	}
}
