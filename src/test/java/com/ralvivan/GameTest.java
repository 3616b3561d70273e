/*
 * Robolectric tests of the path from the player screen to a saved score. openGames loads the
 * catalogue, adds an account and opens SelectGame from the main screen, and most tests start from
 * there. SelectGame's spinners cascade from console to game to category to subcategory.
 * takePicture drives ImageCapture through the fake surface and camera. The picture's result and
 * then the score's result are handed back to SelectGame in that order, and from them it makes a
 * pending record. ScoreConverter's parsing and formatting are also checked on their own.
 */
package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.Spinner;

import com.ralvivan.camera.ImageCapture;
import com.ralvivan.database.DatabaseAdapter;
import com.ralvivan.database.DatabaseUpdater;
import com.ralvivan.host.Host;
import com.ralvivan.manager.PreferencesManager;
import com.ralvivan.manager.StorageManager;
import com.ralvivan.util.ScoreConverter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Paths;

/** Jobs 10 to 12: choosing the game, taking the picture, typing the score. */
public class GameTest extends AppTest {

	/**
	 * Set by openGames. The game screen's intent is read from the activities this main screen has
	 * started.
	 */
	private RalviVan main;

	private SelectGame openGames() {
		// The catalogue must load first, or the spinners have no rows to show.
		assertTrue(DatabaseUpdater.checkUpdates(app));
		// The account is added before start(), so main opens on the player screen, whose send
		// button leads to the game choice.
		addAccount("5", "gamer", "Italy");
		main = start();
		main.findViewById(R.id.main_send_button).performClick();
		// The shadow only records the request to start the activity. SelectGame is then built from
		// that same intent, so any extras the main screen put in it reach the game screen.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		SelectGame games = Robolectric.buildActivity(SelectGame.class, intent).setup().get();
		idle();
		return games;
	}

	private static void choose(SelectGame games, int spinner, int position) {
		((Spinner) games.findViewById(spinner)).setSelection(position);
		idle();
	}

	private static long chosen(SelectGame games, int spinner) {
		// Returns the adapter's item id for the selected row, not its position. For example,
		// position 2 of the console spinner gives id 1.
		return ((Spinner) games.findViewById(spinner)).getSelectedItemId();
	}

	@Test
	public void spinnersCascadeAndChoicesComeBack() {
		// On first open, the console spinner has 3 rows and the game spinner already shows the
		// game with id 30.
		SelectGame games = openGames();
		assertEquals(3, ((Spinner) games.findViewById(R.id.spinner_console)).getCount());
		assertEquals(30, chosen(games, R.id.spinner_game));

		// Choosing console position 2 (id 1) narrows the game spinner to that console's 2 games.
		// Game position 1 and category position 1 then lead to subcategory 110.
		choose(games, R.id.spinner_console, 2);
		assertEquals(1, chosen(games, R.id.spinner_console));
		assertEquals(2, ((Spinner) games.findViewById(R.id.spinner_game)).getCount());
		choose(games, R.id.spinner_game, 1);
		choose(games, R.id.spinner_category, 1);
		assertEquals(110, chosen(games, R.id.spinner_subcategory));
		assertEquals(0, PreferencesManager.getSelectedType(app));

		// Built with no intent at all, so the ids 1, 11 and 110 it shows can only come from the
		// choices stored by the first screen.
		SelectGame again = Robolectric.buildActivity(SelectGame.class).setup().get();
		idle();
		assertEquals(1, chosen(again, R.id.spinner_console));
		assertEquals(11, chosen(again, R.id.spinner_game));
		assertEquals(110, chosen(again, R.id.spinner_subcategory));
	}

	/** Takes a picture through ImageCapture, as the camera and the surface would, and waits for the resize. */
	private ImageCapture takePicture(SelectGame games) throws InterruptedException {
		games.findViewById(R.id.select_take).performClick();
		// peek leaves the capture request queued, so a caller can still pop it later with
		// getNextStartedActivityForResult and hand the result back against it.
		ImageCapture capture = Robolectric.buildActivity(ImageCapture.class,
				shadowOf(games).peekNextStartedActivityForResult().intent).setup().get();
		SurfaceView surface = capture.findViewById(R.id.surface);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// No real surface exists. Each registered callback is told the surface was created, and
		// then it changed to 800x480, as the window would do before the preview can start.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(PixelFormat.RGB_565, 800, 480);
		// A touch on the surface is what makes ImageCapture take the picture.
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Host.join("ImageResizeTask");
		return capture;
	}

	@Test
	public void pictureIsSavedResizedAndThumbnailed() throws Exception {
		SelectGame games = openGames();
		// The fake camera delivers 1024x768. The saved picture keeps that 4:3 shape: 1024x768
		// times 0.78125 gives 800x600, and times 0.15625 gives the 160x120 thumbnail.
		ImageCapture capture = takePicture(games);

		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		String name = shadowOf(capture).getResultIntent().getStringExtra(ImageCapture.PICTURE_FILENAME);
		// The folder strings are joined to the bare file name without a separator, so the test
		// relies on each folder path ending in one.
		BitmapFactory.Options picture = size(StorageManager.getPicturesFolder() + name);
		assertEquals(800, picture.outWidth);
		assertEquals(600, picture.outHeight);
		BitmapFactory.Options thumb = size(StorageManager.getThumbsFolder() + name);
		assertEquals(160, thumb.outWidth);
		assertEquals(120, thumb.outHeight);
	}

	private static BitmapFactory.Options size(String file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the header is read: the dimensions go into outWidth and outHeight, no pixels are
		// decoded, and decodeFile returns null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, options);
		return options;
	}

	@Test
	public void noStorageShowsToastAndOpensNoCamera() {
		SelectGame games = openGames();
		// The external storage directory is pointed at a path that does not exist, so the take
		// button must stop before starting the camera.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/no-card-here"));
		games.findViewById(R.id.select_take).performClick();

		assertEquals(app.getString(R.string.sdcard_unavailable), ShadowToast.getTextOfLatestToast());
		// Null means no activity was started for a result after the click.
		assertEquals(null, shadowOf(games).getNextStartedActivityForResult());
	}

	@Test
	public void typedScoreCreatesPendingRecordAndRenamesPicture() throws Exception {
		SelectGame games = openGames();
		choose(games, R.id.spinner_console, 2);
		choose(games, R.id.spinner_game, 1);
		choose(games, R.id.spinner_category, 1);
		// The spinner choices are made before the picture, so the record made later belongs to
		// subcategory 110.
		ImageCapture capture = takePicture(games);
		String name = shadowOf(capture).getResultIntent().getStringExtra(ImageCapture.PICTURE_FILENAME);
		// This pops the capture request that takePicture only peeked at. Its intent is the one
		// receiveResult has to match.
		IntentForResult picture = shadowOf(games).getNextStartedActivityForResult();
		shadowOf(games).receiveResult(picture.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());

		// Handling the picture's result is what makes SelectGame start SelectScore.
		IntentForResult scoreIntent = shadowOf(games).getNextStartedActivityForResult();
		SelectScore score = Robolectric.buildActivity(SelectScore.class, scoreIntent.intent).setup().get();
		((EditText) score.findViewById(R.id.score_integer)).setText("42");
		score.findViewById(R.id.score_button).performClick();
		assertTrue(score.isFinishing());
		// The score's own result code and data go back to SelectGame, which stores the record and
		// renames the files.
		shadowOf(games).receiveResult(scoreIntent.intent, shadowOf(score).getResultCode(), shadowOf(score).getResultIntent());

		Cursor pending = DatabaseAdapter.fetchRecordsPending(app);
		assertEquals(1, pending.getCount());
		pending.moveToFirst();
		// Column 0 is the record id, column 2 the subcategory and column 3 the typed value.
		long id = pending.getLong(0);
		assertEquals(110, pending.getLong(2));
		assertEquals(42, pending.getLong(3));
		pending.close();
		// The picture and its thumbnail are renamed to the record id. For example, record 1 gets
		// 1.jpg in both folders, and the name the camera chose is gone.
		assertTrue(new File(StorageManager.getPicturesFolder(), id + ".jpg").isFile());
		assertTrue(new File(StorageManager.getThumbsFolder(), id + ".jpg").isFile());
		assertFalse(new File(StorageManager.getPicturesFolder(), name).exists());
	}

	@Test
	public void invalidMinuteOrSecondTurnsRedAndKeepsForm() {
		// Category type 2 shows the time form, with minute and second fields.
		Intent intent = new Intent(app, SelectScore.class).putExtra(SelectGame.CATEGORY_ID, 100).putExtra(SelectGame.CATEGORY_TYPE, 2);
		SelectScore score = Robolectric.buildActivity(SelectScore.class, intent).setup().get();
		EditText minute = score.findViewById(R.id.score_time_minute);
		EditText second = score.findViewById(R.id.score_time_second);
		// A minute of 60 is out of range even with a valid second, so only the minute field turns
		// red.
		minute.setText("60");
		second.setText("59");
		score.findViewById(R.id.score_button).performClick();
		assertEquals(Color.RED, minute.getCurrentTextColor());
		assertEquals(app.getString(R.string.invalid_score), ShadowToast.getTextOfLatestToast());

		// Once the minute is valid again, its colour goes back to black. The second of 60 is now
		// the field marked red, and the form stays open.
		minute.setText("1");
		second.setText("60");
		score.findViewById(R.id.score_button).performClick();
		assertEquals(Color.RED, second.getCurrentTextColor());
		assertEquals(Color.BLACK, minute.getCurrentTextColor());
		assertFalse(score.isFinishing());

		Intent unknownType = new Intent(app, SelectScore.class).putExtra(SelectGame.CATEGORY_ID, 100).putExtra(SelectGame.CATEGORY_TYPE, 7);
		// An unknown category type (7 here) makes SelectScore finish during setup.
		assertTrue(Robolectric.buildActivity(SelectScore.class, unknownType).setup().get().isFinishing());
	}

	private EditText field(String text) {
		// The ScoreConverter parse methods read views, so each value is wrapped in an EditText.
		EditText field = new EditText(app);
		field.setText(text);
		return field;
	}

	@Test
	public void threeScoreTypesParseAndFormatBack() {
		long integer = ScoreConverter.parseInteger(field("-42"));
		assertEquals("-42", ScoreConverter.convertValue(String.valueOf(integer), "1"));

		long time = ScoreConverter.parseTime(field("1"), field("2"), field("3"), field("45"));
		// Hours, minutes, seconds and milliseconds are summed in milliseconds: 1 × 3600000 + 2 ×
		// 60000 + 3 × 1000 + 45 = 3723045.
		assertEquals(3723045, time);
		assertEquals("1h 02min 03s 045ms", ScoreConverter.convertValue(String.valueOf(time), "2"));
		// Type 3 formats the same kind of value without hour or minute parts: 5045 ms reads as 05s
		// 045ms.
		assertEquals("05s 045ms", ScoreConverter.convertValue("5045", "3"));

		// The second field counts thousandths: 5 reads back as .005 and 250 as .250. Types 4 and 5
		// both format the value as a decimal.
		long decimal = ScoreConverter.parseDecimal(field("3"), field("5"));
		assertEquals("3.005", ScoreConverter.convertValue(String.valueOf(decimal), "4"));
		long negative = ScoreConverter.parseDecimal(field("-2"), field("250"));
		assertEquals("-2.250", ScoreConverter.convertValue(String.valueOf(negative), "5"));
		// A whole part of "-" alone still makes the value negative, giving -0.250.
		long negativeFraction = ScoreConverter.parseDecimal(field("-"), field("250"));
		assertEquals("-0.250", ScoreConverter.convertValue(String.valueOf(negativeFraction), "4"));
		// isScoreValid takes no argument, so it reports validity kept inside ScoreConverter from
		// the parses above.
		assertTrue(ScoreConverter.isScoreValid());
	}
}
