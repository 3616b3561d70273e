/*
 * Runs the app's surroundings under Robolectric. startSite launches the site script as a separate
 * python3 process and routes the JVM's plain HTTP traffic to it through the proxy properties.
 * startServices and destroyStopped take services through create, start and destroy, and
 * destroyStopped expects the controller list that startServices returned. join waits for named
 * worker threads, and screen turns an activity's visible views into lines of text. startSite must
 * run before the app makes any request.
 */
package com.ralvivan.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part that Android plays for the app under Robolectric: the scoreboard site's
 * stand-in reached through the JVM's HTTP proxy, services created when the app starts them, and
 * the screen put into words.
 */
public final class Host {

	private Host() {
	}

	/**
	 * Starts stubs/site.py once per JVM on a free local port and points http.proxyHost and
	 * http.proxyPort at it, so the app's URLs reach it unchanged.
	 */
	public static synchronized void startSite() {
		// site.port is the once-per-JVM guard. It is set only after both proxy properties, so a
		// start that throws leaves it unset and a later call tries again. The method is
		// synchronized, so two callers cannot both pass this check.
		if (System.getProperty("site.port") != null) {
			return;
		}
		try {
			int port;
			// Binding port 0 lets the OS pick a free port. The socket is closed before the script
			// starts so the script can bind the same number.
			try (ServerSocket free = new ServerSocket(0)) {
				port = free.getLocalPort();
			}
			Process site = new ProcessBuilder("python3", "stubs/site.py", String.valueOf(port))
					.redirectErrorStream(true)
					.redirectOutput(new File("target/site.log"))
					.start();
			// The child process is destroyed when the JVM exits, even when no test stops it.
			Runtime.getRuntime().addShutdownHook(new Thread(site::destroy));
			// Polls by connecting every 100 ms until one connect succeeds. It throws as soon as
			// the process has died, or on the 102nd failed connect (tries reaches 101), which is
			// about ten seconds of sleeping.
			for (int tries = 0; ; tries++) {
				try (Socket probe = new Socket("127.0.0.1", port)) {
					break;
				} catch (IOException notYet) {
					if (tries > 100 || !site.isAlive()) {
						throw new IllegalStateException("the site stand-in did not start, see target/site.log");
					}
					Thread.sleep(100);
				}
			}
			// These properties send every plain http URL in this JVM to the local port, whatever
			// host the URL names.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port));
			System.setProperty("site.port", String.valueOf(port));
		} catch (IOException | InterruptedException e) {
			// Both checked failures become unchecked, so a @BeforeClass caller needs no throws
			// clause.
			throw new IllegalStateException(e);
		}
	}

	/** Creates and starts each service that the app has asked to start, as Android would. */
	public static List<ServiceController<? extends Service>> startServices(Application app) throws ClassNotFoundException {
		List<ServiceController<? extends Service>> services = new ArrayList<>();
		Intent intent;
		// getNextStartedService hands out each recorded start intent once and returns null when
		// none are left. A second call therefore starts only services requested since the first.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// The component class must be a Service, or asSubclass throws ClassCastException.
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			// Flags 0 and start id 1 make each service see its first start.
			ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
			services.add(service);
		}
		return services;
	}

	/** Destroys each of the services that has stopped itself, as Android does once it has. */
	public static void destroyStopped(List<ServiceController<? extends Service>> services) {
		for (ServiceController<? extends Service> service : services) {
			// Services that are still running are left alive.
			if (shadowOf(service.get()).isStoppedBySelf()) {
				service.destroy();
			}
		}
	}

	/** Waits for the app's worker thread of the given name, if one runs. */
	public static void join(String threadName) throws InterruptedException {
		// getAllStackTraces lists only live threads, so a thread that has already ended, or has
		// not started yet, is not waited for. Every live thread with the name is joined in turn,
		// with no time limit.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals(threadName)) {
				thread.join();
			}
		}
	}

	/** The title, texts and buttons of an activity's screen, one per line. */
	public static String screen(Activity activity) {
		// The first line is the title in brackets, e.g. "[Scores]".
		StringBuilder out = new StringBuilder("[" + activity.getTitle() + "]\n");
		// The walk starts at the content frame, so views in the decor outside it are left out.
		describe(activity.getWindow().getDecorView().findViewById(android.R.id.content), out);
		return out.toString();
	}

	private static void describe(View view, StringBuilder out) {
		// A view that is INVISIBLE or GONE is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Button is tested first because Button is a TextView. A button is written in parentheses,
		// e.g. "(OK)", even when its text is empty.
		if (view instanceof Button) {
			out.append("(").append(((Button) view).getText()).append(")\n");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append("\n");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
