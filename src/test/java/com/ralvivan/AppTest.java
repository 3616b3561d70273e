/*
 * Base of the app tests. It starts the local site once per class. Before each test it takes the
 * fresh Robolectric application and nulls the app's static managers so that they bind to it again.
 * Subclasses use it to start the launcher activity, follow the activities it starts, drain the
 * main looper and read the latest dialog. They can also run steps with the HTTP proxy moved to a
 * closed or silent port, which is always restored.
 */
package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ralvivan.crashreport.CrashReportHandler;
import com.ralvivan.database.DatabaseAdapter;
import com.ralvivan.host.Host;
import com.ralvivan.manager.ConnectionManager;
import com.ralvivan.manager.PreferencesManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Runs the app under Robolectric against the site's stand-in, starting from its launcher activity
 * and following the activities it opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Application app;

	@BeforeClass
	public static void startSite() {
		// Host starts the process once per JVM, so later classes reuse the same site.
		Host.startSite();
	}

	/** The app keeps its context-bound managers in statics, which outlive each test's application. */
	@Before
	public void freshApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Fields are found by name. If one is renamed, getDeclaredField throws and every test
		// fails in setup.
		clear(ConnectionManager.class, "connectivityManager");
		clear(PreferencesManager.class, "userSharedPreferences", "systemSharedPreferences");
		clear(DatabaseAdapter.class, "mDbHelper", "mDb");
		// Clearing the handler lets attach install one again, bound to this test's application.
		clear(CrashReportHandler.class, "handler");
	}

	private static void clear(Class<?> type, String... names) throws Exception {
		for (String name : names) {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			// A null target is allowed because these fields are static.
			field.set(null, null);
		}
	}

	protected RalviVan start() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(RalviVan.class, launcher).setup().get();
	}

	/** Opens the activity that from started last, as Android does. */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Asserts that the next started activity has the expected type. If none was started,
		// intent is null and this line throws.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static AlertDialog dialog() {
		// The latest alert created in this test, which may already have been dismissed.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static CharSequence message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage();
	}

	/** What the app does while the site does not answer: the proxy points at a closed port. */
	protected interface SiteDown {
		void run() throws Exception;
	}

	protected static void withSiteDown(SiteDown steps) throws Exception {
		int closedPort;
		// The port is bound and then released, so nothing listens there and connections are
		// refused at once.
		try (ServerSocket closed = new ServerSocket(0)) {
			closedPort = closed.getLocalPort();
		}
		withSiteAt(closedPort, steps);
	}

	/** Runs the steps with the proxy, and so every site the app names, at that local port. */
	protected static void withSiteAt(int sitePort, SiteDown steps) throws Exception {
		// The previous port is saved and put back in finally, even when the steps throw. proxyHost
		// is left as it is.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(sitePort));
		try {
			steps.run();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** What the app does while the site has taken its requests and not answered them yet. */
	protected interface SiteSilent {
		void run(ServerSocket site) throws Exception;
	}

	protected static void withSiteSilent(SiteSilent steps) throws Exception {
		// The socket listens but never accepts, so requests connect and then wait without a reply.
		// It closes when the steps end.
		try (ServerSocket silent = new ServerSocket(0)) {
			withSiteAt(silent.getLocalPort(), () -> steps.run(silent));
		}
	}

	protected void offline() {
		// A null active network makes the app treat the device as offline.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	private static int accounts = 0;

	/** A login, and with it an e-mail, that the site has not seen in this run. */
	protected static String unique(String prefix) {
		// The last six digits of the clock plus a running counter. For example, "log" at millis
		// ending 123456 with the counter at 0 gives "log1234560". The counter separates calls
		// within the same millisecond.
		return prefix + (System.currentTimeMillis() % 1000000) + (accounts++);
	}

	/** The time now, as the app keeps its last checks. */
	protected static String now() {
		// Same pattern as the app's stored times, with '_' between the date and the time.
		return new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss").format(new Date());
	}

	/** Stores an account with its stats and makes it the current user, as a log in does. */
	protected void addAccount(String id, String login, String country) {
		DatabaseAdapter.createUser(app, id, login, login + "@mail.example", country, "1", "token");
		DatabaseAdapter.createStats(app, id, "4", "12", "2", "1", "2", "3", "6");
		// Stats are fixed values, and the account becomes current just as after a log in.
		PreferencesManager.setCurrentUser(app, id);
	}
}
