/*
 * Unlike Android's Camera, where takePicture starts a capture and the callbacks arrive later, all
 * three callbacks here run before takePicture returns.
 */
package com.ralvivan.stubs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the phone's camera (a device): takePicture calls the shutter, raw and jpeg
 * callbacks at once, as the host's camera does, but the jpeg callback gets a real 1024x768 JPEG of
 * one plain colour instead of an empty array.
 */
@Implements(Camera.class)
public class ShadowPhoneCamera extends ShadowCamera {

	private static final int PICTURE_WIDTH = 1024;
	private static final int PICTURE_HEIGHT = 768;

	@RealObject
	private Camera camera;

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		if (shutter != null) {
			shutter.onShutter();
		}
		if (raw != null) {
			raw.onPictureTaken(null, camera);
		}
		if (jpeg != null) {
			Bitmap picture = Bitmap.createBitmap(PICTURE_WIDTH, PICTURE_HEIGHT, Bitmap.Config.ARGB_8888);
			picture.eraseColor(Color.rgb(40, 90, 160));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			jpeg.onPictureTaken(out.toByteArray(), camera);
		}
	}
}
