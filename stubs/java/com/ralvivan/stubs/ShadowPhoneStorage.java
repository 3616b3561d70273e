/*
 * Unlike Android's getDataDirectory, which only returns a path, every call here also creates
 * folders on disk.
 */
package com.ralvivan.stubs;

import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Stand-in for the phone's internal storage (a device): Environment.getDataDirectory() is a
 * folder of the run's temporary directory instead of /data, and the app's package folder in it is
 * laid out as the installer does, at the data folder given twice (Android's /data/data/package).
 */
@Implements(Environment.class)
public class ShadowPhoneStorage extends ShadowEnvironment {

	@Implementation
	protected static File getDataDirectory() {
		File data = RuntimeEnvironment.getTempDirectory().createIfNotExists("data").toFile();
		new File(data.getPath() + data.getPath(), RuntimeEnvironment.getApplication().getPackageName()).mkdirs();
		return data;
	}
}
