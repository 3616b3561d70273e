package com.ralvivan.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralvivan.RalviVan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: opens the app from its launcher entry under Robolectric, against the site's stand-in,
 * lets the services it starts run, and prints its first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Host.startSite();
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		RalviVan main = Robolectric.buildActivity(RalviVan.class, launcher).setup().get();
		Host.startServices(app);
		Host.join("DatabaseServiceTask");
		Host.join("UpdateServiceTask");
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println(Host.screen(main));
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}
}
