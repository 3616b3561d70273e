/*
 * Runs the app once from its launcher intent as a single JUnit test and prints what a user would
 * see. The order matters. The site must be up before setup lets the activity send requests.
 * Services are started only after the activity has asked for them. The two named workers are
 * joined and the main looper is drained so that their posted results land. Only then are
 * self-stopped services destroyed and the screen and toasts printed.
 */
package com.ralvivan.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import com.ralvivan.RalviVan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The start: opens the app from its launcher entry under Robolectric, against the site's stand-in,
 * lets the services it starts run, destroys those that stopped themselves, and prints its first
 * screen and every toast shown.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Host.startSite();
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		RalviVan main = Robolectric.buildActivity(RalviVan.class, launcher).setup().get();
		List<ServiceController<? extends Service>> services = Host.startServices(app);
		Host.join("DatabaseServiceTask");
		Host.join("UpdateServiceTask");
		// Idling runs whatever the workers posted to the main thread, including their toasts.
		shadowOf(Looper.getMainLooper()).idle();
		Host.destroyStopped(services);
		System.out.println(Host.screen(main));
		for (Toast toast : shadowOf(app).getShownToasts()) {
			// The toast's text is read by reflection from the shadow's field named text.
			System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
		}
	}
}
