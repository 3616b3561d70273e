/*
 * Robolectric tests of the records screen, of sending one record from its context menu, and of
 * RecordService sending all pending records in the background. player() registers a new user on
 * the site, makes that user current, downloads the catalogue and opens main. record() writes rows
 * straight into the database, with optional JPEGs named after each row id. The app's worker
 * threads are found by name: the tests either join them or wait until they sleep, and only then
 * read the dialogs, toasts or database.
 */
package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivan.database.DatabaseAdapter;
import com.ralvivan.database.DatabaseUpdater;
import com.ralvivan.host.Host;
import com.ralvivan.manager.PreferencesManager;
import com.ralvivan.manager.StorageManager;
import com.ralvivan.services.RecordService;
import com.ralvivan.user.User;
import com.ralvivan.user.UserHttp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;

/** Jobs 13 to 15: the records screen, sending a record, background sending. */
public class RecordTest extends AppTest {

	/**
	 * Set by player(). It is the owner given to the records the tests create.
	 */
	private String userId;

	/** A player known to the site, logged in and current, with the catalogue downloaded. */
	private RalviVan player() {
		String login = unique("rec");
		// The login also forms the e-mail address, so the two stay distinct together across runs.
		UserHttp.userRegister(login, "secret1", login + "@mail.example", "Ed", "Italy", "1970-04-04");
		// The id is fetched by logging in as the user just registered, with the same password.
		userId = new User(app, login, "secret1").getUserID();
		PreferencesManager.setCurrentUser(app, userId);
		DatabaseUpdater.checkUpdates(app);
		return start();
	}

	private long record(String user, long subcategory, long value, boolean withPicture) throws IOException {
		// The returned row id is also the picture's file name, which is how a record finds its
		// picture.
		long id = DatabaseAdapter.createRecord(app, user, subcategory, value);
		// the card outlives each test's database, whose ids start again at 1
		new File(StorageManager.getPicturesFolder(), id + ".jpg").delete();
		// Without a picture, no file exists under the record's id, so the service test can check
		// that such a record stays pending.
		if (withPicture) {
			for (String folder : new String[] {StorageManager.getPicturesFolder(), StorageManager.getThumbsFolder()}) {
				try (FileOutputStream picture = new FileOutputStream(new File(folder, id + ".jpg"))) {
					// A 16x12 JPEG is enough: only the files' presence is needed.
					Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
				}
			}
		}
		return id;
	}

	private static String row(ListView list, int position, int view) {
		// The row view is built straight from the adapter with no view to reuse, so the list does
		// not need to be laid out.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(view)).getText().toString();
	}

	private SelectRecord openRecords(RalviVan main) {
		shadowOf(main).clickMenuItem(R.id.menu_records);
		return follow(main, SelectRecord.class);
	}

	@Test
	public void tabsListRecordsWithFormattedValues() throws Exception {
		RalviVan main = player();
		// 83045 ms shows as 01min 23s 045ms. The value 187500 under subcategory 300 shows as
		// 187.500 in thousandths.
		record(userId, 100, 83045, true);
		record(userId, 300, 187500, true);
		DatabaseAdapter.updateRecordStatus(app, record(userId, 110, 42, true), DatabaseAdapter.RECORD_STATUS_SENT);
		SelectRecord records = openRecords(main);
		ListView list = records.findViewById(R.id.record_list);
		// the host's TabHost builds every tab's content when the tab is added: tap the pending tab
		records.getTabHost().setCurrentTab(0);

		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Mario Kart Wii", row(list, 0, R.id.row_game));
		assertEquals("Time Trial", row(list, 0, R.id.row_category));
		assertEquals("Luigi Circuit", row(list, 0, R.id.row_subcategory));
		assertEquals("01min 23s 045ms", row(list, 0, R.id.row_value));
		assertEquals("187.500", row(list, 1, R.id.row_value));

		// Tab 1 lists only sent records, here the one marked sent with value 42. Tab 2 lists all
		// three.
		records.getTabHost().setCurrentTab(1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("42", row(list, 0, R.id.row_value));
		assertEquals(app.getText(R.string.records_sent), ((TextView) records.findViewById(R.id.record_text)).getText());
		records.getTabHost().setCurrentTab(2);
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void contextMenuSendsRecordToSite() throws Exception {
		RalviVan main = player();
		// The first send goes to a working site, which answers by giving this user one gold medal.
		long id = record(userId, 201, 61000, true);
		SelectRecord records = openRecords(main);

		// The context item is handled directly. Its menu info carries the record id in the way a
		// long press on that row would.
		records.onContextItemSelected(new SendItem(id));
		Host.join("SenderPostTask");
		Host.join("SenderProgressTask");
		// Both sender threads have ended before idle(), so the results they posted to the UI are
		// shown before the dialog is read.
		idle();

		assertEquals(app.getText(R.string.sent), ((TextView) dialog().findViewById(R.id.status_text)).getText());
		assertEquals(String.valueOf(DatabaseAdapter.RECORD_STATUS_SENT), DatabaseAdapter.fetchRecordInfo(app, id).getAsString("record_status"));
		assertEquals("1", UserHttp.userStats(userId).getAsString("medals_gold"));

		long unsent = record(userId, 110, 20, true);
		withSiteSilent(site -> {
			records.onContextItemSelected(new SendItem(unsent));
			// the upload has reached the site and the dialog waits on it, then the site hangs up
			try (Socket upload = site.accept()) {
				waitingThread("SenderProgressTask");
			}
		});
		Host.join("SenderPostTask");
		Host.join("SenderProgressTask");
		idle();
		assertEquals(app.getText(R.string.not_sent), ((TextView) dialog().findViewById(R.id.status_text)).getText());
		// The failed record keeps status 0, like any record not yet sent.
		assertEquals("0", DatabaseAdapter.fetchRecordInfo(app, unsent).getAsString("record_status"));

		offline();
		// Offline, the send is refused with a dialog before anything reaches the site.
		records.onContextItemSelected(new SendItem(id));
		assertEquals(app.getText(R.string.data_connection_down), message(dialog()));
	}

	@Test
	public void serviceSendsPendingRecordsAndKeepsFailedOnes() throws Exception {
		player();
		// Of the four records, only the two with a picture and a known user can be sent. The
		// record without a picture and the one for user 99999 must stay at 0.
		long first = record(userId, 110, 30, true);
		long second = record(userId, 111, 250, true);
		long noPicture = record(userId, 110, 20, false);
		long unknownUser = record("99999", 110, 10, true);
		// The service is created only, never started; its worker thread runs from creation.
		ServiceController<RecordService> service = Robolectric.buildService(RecordService.class).create();
		// destroying the service once its worker waits cuts the wait short: the worker sends and stops
		Thread worker = waitingThread("RecordServiceTask");
		service.destroy();
		// The 10-second limit turns a worker that never ends into a failed assertion rather than a
		// hung test.
		worker.join(10000);
		assertFalse(worker.isAlive());
		idle();

		// The toast counts the records sent: 2, with the plural text.
		assertEquals("2 " + app.getString(R.string.notification_record_success_plural), ShadowToast.getTextOfLatestToast());
		assertEquals("1", DatabaseAdapter.fetchRecordInfo(app, first).getAsString("record_status"));
		assertEquals("1", DatabaseAdapter.fetchRecordInfo(app, second).getAsString("record_status"));
		assertEquals("0", DatabaseAdapter.fetchRecordInfo(app, noPicture).getAsString("record_status"));
		assertEquals("0", DatabaseAdapter.fetchRecordInfo(app, unknownUser).getAsString("record_status"));
		assertEquals(0, shadowOf(app.getSystemService(android.app.NotificationManager.class)).size());
	}

	/** The thread of that name, once it sleeps between its rounds. */
	private static Thread waitingThread(String name) throws InterruptedException {
		// Takes the first live thread with that name. If none is running yet, it fails at once, so
		// it must be called after the thread has started.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals(name)) {
				// Polls every 10 ms until the thread is in a timed wait, which a sleep or a wait
				// with a timeout gives.
				while (thread.getState() != Thread.State.TIMED_WAITING) {
					Thread.sleep(10);
				}
				return thread;
			}
		}
		throw new AssertionError(name + " is not running");
	}

	/** The context menu's send item, opened on the row of the given record. */
	private static class SendItem extends RoboMenuItem {
		private final long record;

		SendItem(long record) {
			super(R.id.menu_records_send);
			this.record = record;
		}

		@Override
		public ContextMenu.ContextMenuInfo getMenuInfo() {
			// Only the id carries the record. The row's view and position are left as null and 0.
			return new AdapterView.AdapterContextMenuInfo(null, 0, record);
		}
	}
}
