/*
 * Checks the catalogue download from the local site: through DatabaseService as the launcher
 * starts it, through DatabaseUpdater.checkUpdates called directly, and through the
 * DatabaseProgress screen. catalogue() condenses the stored data into four counts, so a single
 * string comparison shows whether a run changed anything. Tests that run the service join
 * DatabaseServiceTask before destroying it, because the download runs on that thread.
 */
package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvivan.database.DatabaseAdapter;
import com.ralvivan.database.DatabaseUpdater;
import com.ralvivan.host.Host;
import com.ralvivan.manager.PreferencesManager;
import com.ralvivan.notification.DatabaseProgress;
import com.ralvivan.services.DatabaseService;
import com.ralvivan.util.SQLTimestamp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;


/** Jobs 4 and 5: the catalogue download and its progress screen. */
public class CatalogueTest extends AppTest {

	/**
	 * Closes the cursor after counting, so repeated checks leave no cursor open.
	 */
	private int count(android.database.Cursor cursor) {
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Counts consoles, games of console 1, categories of game 10, and subcategories of game 10's
	 * "Time Trial". For example, "3 2 2 2" means three consoles and two of each of the rest.
	 */
	private String catalogue() {
		return count(DatabaseAdapter.fetchAllConsoles(app)) + " " + count(DatabaseAdapter.fetchGamesByConsole(app, 1))
				+ " " + count(DatabaseAdapter.fetchCategoriesByGame(app, 10))
				+ " " + count(DatabaseAdapter.fetchSubcategoriesByCategoryName(app, 10, "Time Trial"));
	}

	@Test
	public void serviceDownloadsCatalogueWithNotificationAndToast() throws Exception {
		start();
		// start() makes the launcher ask for the service, which is then built from that same
		// intent.
		Intent started = shadowOf(app).getNextStartedService();
		ServiceController<DatabaseService> service = Robolectric.buildService(DatabaseService.class, started).create();
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		// The notification is looked up under the id equal to its title string's resource id.
		Notification shown = shadowOf(notifications).getNotification(R.string.notification_database_title);
		// Tapping the notification must open DatabaseProgress.
		assertEquals(DatabaseProgress.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		Host.join("DatabaseServiceTask");
		// The service is expected to stop itself after the download, and destroy does what Android
		// would then do.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();

		assertEquals("3 2 2 2", catalogue());
		// The progress notification must be gone once the download ends.
		assertEquals(0, shadowOf(notifications).size());
		assertEquals(app.getString(R.string.notification_database_end_success), ShadowToast.getTextOfLatestToast());
		// The stored timestamps are expected to be those of the site's newest data.
		assertEquals("2026-11-20_18:30:00", PreferencesManager.getLastConsoleUpdate(app));
		assertEquals("2026-11-21_08:00:00", PreferencesManager.getLastSubcategoryUpdate(app));
		assertEquals(5, PreferencesManager.getLastUpdateError(app));
		assertEquals(2, DatabaseAdapter.fetchSubcategoryType(app, 100));
	}

	@Test
	public void secondDownloadWithNothingNewerChangesNothing() {
		assertTrue(DatabaseUpdater.checkUpdates(app));
		String check = PreferencesManager.getLastDatabaseUpdateCheck(app);
		// The second check finds nothing newer, so the totals are zero and the catalogue is
		// unchanged.
		assertTrue(DatabaseUpdater.checkUpdates(app));

		assertEquals(0, DatabaseUpdater.getUpdatesTotal());
		assertTrue(DatabaseUpdater.isProgressSubcategoryUpdated());
		assertEquals("3 2 2 2", catalogue());
		// "0" is what a timestamp holds when it was never set (see
		// serviceSkipsCheckWithinItsInterval), so the first check must have recorded its time.
		assertNotEquals("0", check);
	}

	@Test
	public void failedDownloadKeepsErrorAndTimestampsAndToastsFailure() throws Exception {
		assertTrue(DatabaseUpdater.checkUpdates(app));
		withSiteDown(() -> {
			// Forcing the update stops the interval check from skipping this run.
			DatabaseService.setForceUpdate(true);
			ServiceController<DatabaseService> service = Robolectric.buildService(DatabaseService.class).create();
			Host.join("DatabaseServiceTask");
			service.destroy();
		});

		assertEquals(app.getString(R.string.notification_database_end_failure), ShadowToast.getTextOfLatestToast());
		// A failed run must leave the error marker, the timestamps and the stored catalogue as
		// they were.
		assertEquals(5, PreferencesManager.getLastUpdateError(app));
		assertEquals("2026-11-21_08:00:00", PreferencesManager.getLastCategoryUpdate(app));
		assertEquals("3 2 2 2", catalogue());

		// a run that failed in the consoles left them part-written: the next run replaces them
		PreferencesManager.setLastUpdateError(app, 1);
		// Setting the console timestamp back to "0" forces the consoles to be downloaded again.
		PreferencesManager.setLastConsoleUpdate(app, "0");
		DatabaseAdapter.deleteConsole(app, "1");
		DatabaseAdapter.createConsole(app, "1", "Half", "H");
		assertTrue(DatabaseUpdater.checkUpdates(app));
		Cursor consoles = DatabaseAdapter.fetchAllConsoles(app);
		consoles.moveToLast();
		// The half-written console row must be replaced by the site's full row, read from column
		// 1.
		assertEquals("Wii", consoles.getString(1));
		consoles.close();
	}

	@Test
	public void timestampsCompareAcrossMonthEnds() {
		// The comparison must cross a month boundary in both directions, not just compare day
		// numbers.
		assertTrue(new SQLTimestamp("2026-02-01_00:00:00").isNewer(new SQLTimestamp("2026-01-31_23:00:00")));
		assertFalse(new SQLTimestamp("2026-01-31_23:00:00").isNewer(new SQLTimestamp("2026-02-01_00:00:00")));
	}

	@Test
	public void serviceSkipsCheckWithinItsInterval() {
		// A check stamped now is inside the interval, so the service must stop without
		// downloading.
		PreferencesManager.setLastDatabaseUpdateCheck(app, now());
		ServiceController<DatabaseService> service = Robolectric.buildService(DatabaseService.class).create();

		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
		// The console timestamp stays at its unset value, proving that nothing was fetched.
		assertEquals("0", PreferencesManager.getLastConsoleUpdate(app));
	}

	@Test
	public void progressScreenFollowsUpdater() throws Exception {
		// Updating is set before the screen is built and cleared after checkUpdates. The screen's
		// UpdateProgressTask can then end and be joined.
		DatabaseUpdater.setProgressUpdating(true);
		DatabaseProgress progress = Robolectric.buildActivity(DatabaseProgress.class).setup().get();
		assertTrue(DatabaseUpdater.checkUpdates(app));
		DatabaseUpdater.setProgressUpdating(false);
		Host.join("UpdateProgressTask");
		idle();

		assertEquals("3", ((TextView) progress.findViewById(R.id.updater_console_num)).getText().toString());
		assertEquals("/4", ((TextView) progress.findViewById(R.id.updater_game_total)).getText().toString());
		assertEquals("/10", ((TextView) progress.findViewById(R.id.updater_category_total)).getText().toString());
		assertEquals("9", ((TextView) progress.findViewById(R.id.updater_subcategory_num)).getText().toString());
		assertEquals(10000, ((ProgressBar) progress.findViewById(R.id.progress_subcategory)).getProgress());
		// After the join and idle, the screen must no longer report loading.
		assertFalse(DatabaseUpdater.isProgressLoading());
	}
}
