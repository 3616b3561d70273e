/*
 * Robolectric tests of the app-update check and of the crash report. The main screen starts
 * UpdateService when it opens. runStartedUpdateService finds that start in the queue, creates the
 * service and waits for its thread to end, so each test reads the toast, notification and stored
 * check time afterwards. A check marks its time only when it succeeds: the stored value stays "0"
 * after a site error or a non-reply page. An unforced check is skipped within its interval. An
 * uncaught exception on any thread leads to CrashReportActivity and a log.
 */
package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.widget.TextView;

import com.ralvivan.crashreport.CrashReportActivity;
import com.ralvivan.host.Host;
import com.ralvivan.manager.PreferencesManager;
import com.ralvivan.notification.UpdateProgress;
import com.ralvivan.services.UpdateService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Jobs 16 and 17: the app-update check and the crash report. */
public class UpdateCrashTest extends AppTest {

	private NotificationManager notifications() {
		return app.getSystemService(NotificationManager.class);
	}

	/** Runs the update service that the app started, as Android would, until its check ends. */
	private void runStartedUpdateService() throws Exception {
		Intent started = shadowOf(app).getNextStartedService();
		// Other services are started first, so their intents are skipped until UpdateService's
		// turns up.
		while (!started.getComponent().getClassName().equals(UpdateService.class.getName())) {
			started = shadowOf(app).getNextStartedService();
		}
		Robolectric.buildService(UpdateService.class, started).create();
		Host.join("UpdateServiceTask");
		idle();
	}

	@Test
	public void newerVersionIsNotifiedAndShown() throws Exception {
		// An unforced check obeys the interval. With the last check still "0", it runs.
		UpdateService.setForceUpdate(false);
		start();
		runStartedUpdateService();

		Notification notification = shadowOf(notifications()).getNotification(R.string.notification_update_title);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(app.getString(R.string.notification_update_new), ShadowToast.getTextOfLatestToast());
		// Once a check succeeds, the last-check time is no longer "0".
		assertNotEquals("0", PreferencesManager.getLastAppUpdateCheck(app));

		UpdateProgress progress = Robolectric.buildActivity(UpdateProgress.class, open).setup().get();
		assertEquals("1.1", ((TextView) progress.findViewById(R.id.old_version)).getText().toString());
		assertEquals("1.2", ((TextView) progress.findViewById(R.id.new_version)).getText().toString());
		// From here, starting an activity that nothing can handle throws instead of passing
		// silently. So the update button's store intent fails, and the market_not_found toast
		// shows.
		shadowOf(app).checkActivities(true);
		progress.findViewById(R.id.progress_update_update).performClick();
		assertEquals(app.getString(R.string.market_not_found), ShadowToast.getTextOfLatestToast());
		assertEquals(0, shadowOf(notifications()).size());
		assertTrue(progress.isFinishing());
	}

	@Test
	public void forcedCheckWithNothingNewerSaysSo() throws Exception {
		PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// With the installed versionCode raised to 3, the 1.2 that the site offers is no longer
		// newer.
		installed.versionCode = 3;
		// A last check far in the future would skip an unforced check. A reply still arriving
		// shows that the menu's check ignores the interval.
		PreferencesManager.setLastAppUpdateCheck(app, "2099-01-01_00:00:00");
		RalviVan main = start();
		shadowOf(main).clickMenuItem(R.id.menu_update);
		runStartedUpdateService();

		assertEquals(app.getString(R.string.notification_update_none), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(notifications()).getNotification(R.string.notification_update_title));
	}

	@Test
	public void forcedCheckWithSiteDownShowsError() throws Exception {
		RalviVan main = start();
		withSiteDown(() -> {
			shadowOf(main).clickMenuItem(R.id.menu_update);
			runStartedUpdateService();
		});

		assertEquals(app.getString(R.string.notification_update_error), ShadowToast.getTextOfLatestToast());
		assertEquals("0", PreferencesManager.getLastAppUpdateCheck(app));

		// a page in place of the site's reply, as a network's login page gives
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		page.createContext("/", exchange -> {
			// A 200 answer with an HTML body must be taken as an error, like no answer at all.
			byte[] body = "<html>Please log in to this network</html>".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		page.start();
		try {
			withSiteAt(page.getAddress().getPort(), () -> {
				// The first check already left the same error toast, so it is cleared to prove
				// that this check made its own.
				ShadowToast.reset();
				shadowOf(main).clickMenuItem(R.id.menu_update);
				runStartedUpdateService();
			});
		} finally {
			// Stopped in finally, so the port is freed even when the check inside fails.
			page.stop(0);
		}
		assertEquals(app.getString(R.string.notification_update_error), ShadowToast.getTextOfLatestToast());
		assertEquals("0", PreferencesManager.getLastAppUpdateCheck(app));
	}

	@Test
	public void checkIsSkippedWithinItsInterval() throws Exception {
		UpdateService.setForceUpdate(false);
		// A check marked as just done lies within the interval, so the unforced check shows
		// nothing.
		PreferencesManager.setLastAppUpdateCheck(app, now());
		start();
		runStartedUpdateService();

		assertNull(ShadowToast.getLatestToast());
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void uncaughtExceptionOpensCrashReportSentToSite() throws Exception {
		// A fixed ANDROID_ID gives the log a known user field.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone42");
		start();
		// The nanoTime makes the marker unique to this run. The #, & and % must come through the
		// log unchanged.
		String marker = "crash#" + System.nanoTime() + "&row=100%";
		Thread worker = new Thread(() -> {
			throw new IllegalStateException(marker);
		});
		// The exception goes unhandled on this thread. The test expects the app to answer by
		// starting CrashReportActivity with the stack trace.
		worker.start();
		worker.join();

		Intent report = shadowOf(app).getNextStartedActivity();
		assertEquals(CrashReportActivity.class.getName(), report.getComponent().getClassName());
		assertTrue(report.getStringExtra(CrashReportActivity.EXTRA_STACKTRACE).contains(marker));
		CrashReportActivity crash = Robolectric.buildActivity(CrashReportActivity.class, report).setup().get();
		// The log is read after the report screen is set up.
		String log = new String(Files.readAllBytes(Paths.get("stubs/crash.log")));
		assertTrue(log.contains("version=1.1 user=phone42"));
		// The log encodes whitespace: a space becomes _s_, a newline _n_ and a tab _t_. So
		// "Exception: marker\n\tat com..." becomes "Exception:_s_marker_n__t_at_s_com...".
		assertTrue(log.contains("IllegalStateException:_s_" + marker + "_n__t_at_s_com.ralvivan.UpdateCrashTest.lambda$"));

		crash.findViewById(R.id.close).performClick();
		assertTrue(crash.isFinishing());
	}
}
