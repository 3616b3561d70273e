package com.ralvivan.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.ralvivan.R;
import com.ralvivan.crashreport.CrashReportHandler;
import com.ralvivan.manager.StorageManager;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Simple class to take a picture with the camera.
 * 
 * The picture is saved in the sd card, in the 'Pictures' folder.
 * 
 */
public class ImageCapture extends Activity implements SurfaceHolder.Callback
{
	// constants
	public static final String PICTURE_FILENAME = "filename";
	/**
	 * Both target sizes are 4:3 landscape: 800x600 for the picture and 160x120 for the thumbnail.
	 */
	private static final int SIZE_PICTURE_HEIGHT = 600;
	private static final int SIZE_PICTURE_WIDTH = 800;
	private static final int SIZE_THUMBNAIL_HEIGHT = 120;
	private static final int SIZE_THUMBNAIL_WIDTH = 160;
    private static final String TAG = "[WR]";
    private static final String TAG_NAME = "[ImageCapture] ";


    // private objects and variables
    private boolean isPreviewRunning = false;
    private boolean isTakingPicture = false;
    private boolean isFocusingPicture = false;
    private boolean isPictureFocused = false;
    /**
     * Starts true and is cleared only when opening or previewing the camera fails. surfaceChanged
     * then reports the error and finishes the activity.
     */
    private boolean isCameraReady = true;
	private Camera camera;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private OutputStream fileOutputStream;
    /**
     * SS pads milliseconds to at least two digits, so names are 16 or 17 digits long before
     * ".jpg".
     */
    private SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmssSS");
    /**
     * Stays empty until takePicture runs. The jpeg callback treats an empty name as a failed
     * capture.
     */
    private String currentFilename = "";
    

    /*
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle icicle)
    {
    	super.onCreate(icicle);
        CrashReportHandler.attach(this);  
        Log.v(TAG, TAG_NAME + "onCreate - start");
        
        isTakingPicture = false;

        // Window features must be requested before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.picture);

        surfaceView = (SurfaceView)findViewById(R.id.surface);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Camera preview on older platforms needs a push-buffers surface.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // touch screen enabled
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {

                // Touch events arrive for down, move and up. Repeated calls are ignored by the
                // isTakingPicture guard.
                takePicture();
                return true;
            }
        });

        Log.v(TAG, TAG_NAME + "onCreate - end");
    } // onCreate



    /*
     * @see android.app.Activity#onKeyDown(int, KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Log.v(TAG, TAG_NAME + "onKeyDown(" + event + ") - start");
        boolean result = false;
        
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // The default handling of back finishes the activity. The event is reported as
                // consumed.
                super.onKeyDown(keyCode, event);
                result = true;
                break;
                
            case KeyEvent.KEYCODE_CAMERA:
        {
            // auto focus
            if ((isFocusingPicture == false) && (isPictureFocused == false))
            {
                Log.i(TAG, TAG_NAME + "onKeyDown - start auto-focus");
                isFocusingPicture = true;
                result = true;
                camera.autoFocus(mAutoFocusCallback);
            }
        }
                break;

            // Any other key takes the picture.
            default:
            {
                // take the picture
                takePicture();
                result = true;
            }
        }

        Log.v(TAG, TAG_NAME + "onKeyDown(" + result + ") - end");
        return result;
    } // onKeyDown
    
    
    
    // autofocus picture
    Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback()
    {
        public void onAutoFocus(boolean success, Camera camera)
        {
            Log.i(TAG, TAG_NAME + "mAutoFocusCallback - " + success);
            isFocusingPicture = false;
            // A failed focus leaves isPictureFocused false, so the camera key can retry. A success
            // stays set until takePicture clears it.
            isPictureFocused = success;
        }
    };
    


	/*
	 * @see android.view.SurfaceHolder.Callback#surfaceCreated(SurfaceHolder)
	 */
	public void surfaceCreated(SurfaceHolder holder)
	{
		Log.v(TAG, TAG_NAME + "surfaceCreated - start");
		try
		{
			camera = Camera.open();
		}
		catch (RuntimeException e)
		{
            Log.e(TAG, TAG_NAME + "surfaceCreated - exception / runtime " + e.getMessage());
			e.printStackTrace();
            // surfaceChanged reads this flag, shows camera_error and finishes the activity.
            isCameraReady = false;
		}
		Log.v(TAG, TAG_NAME + "surfaceCreated - end");
	}



	/*
	 * @see android.view.SurfaceHolder.Callback#surfaceChanged(SurfaceHolder, int, int, int)
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
        Log.v(TAG, TAG_NAME + "surfaceChanged(" + w + "," + h + ") - start");
		if (isPreviewRunning)
		{
			// The preview must be stopped before the display is re-attached after a size or format
			// change.
			camera.stopPreview();
		}

        if (isCameraReady)
        {
            try
            {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                isPreviewRunning = true;
                Toast.makeText(this, R.string.camera_picture, Toast.LENGTH_LONG).show();
            }
            catch (IOException e)
            {
                Log.e(TAG, TAG_NAME + "surfaceChanged - exception / io");
                isCameraReady = false;
            }
            catch (RuntimeException e)
            {
                Log.e(TAG, TAG_NAME + "surfaceChanged - exception / runtime");
                e.printStackTrace();
                isCameraReady = false;
            }
        }
        else
        {
            Log.e(TAG, TAG_NAME + "surfaceChanged - camera not ready");
            Toast.makeText(this, R.string.camera_error, Toast.LENGTH_LONG).show();
            this.finish();
        }
        Log.v(TAG, TAG_NAME + "surfaceChanged - end");
    } // surfaceChanged



    /*
     * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(SurfaceHolder)
     */
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        Log.v(TAG, TAG_NAME + "surfaceDestroyed - start");

        if (camera != null)
        {
            camera.stopPreview();
        }
        isPreviewRunning = false;
        if (camera != null)
        {
            camera.release();
        }
        // Reset so that the next surfaceCreated tries to open the camera again.
        isCameraReady = true;
        Log.v(TAG, TAG_NAME + "surfaceDestroyed - end");
    }



    /*
     *  picture callback, when the user has actually clicked on the button
     */
    Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback()
    {
        public void onShutter()
        {
            Log.v(TAG, TAG_NAME + "mShutterCallback");
        }
    };



    /** Handles data for raw picture */
    Camera.PictureCallback mPictureCallbackRaw = new Camera.PictureCallback()
    {
        public void onPictureTaken(byte[] data, Camera c)
        {
            Log.v(TAG, TAG_NAME + "mPictureCallbackRaw");
        }
    };



    /** Handles data for jpeg picture */
    Camera.PictureCallback mPictureCallbackJpeg = new Camera.PictureCallback()
    {
        public void onPictureTaken(byte[] data, Camera camera)
        {
            Log.v(TAG, TAG_NAME + "onPictureTaken - start");

            // write content into the file
            try
            {
                // Writes to the stream opened in takePicture, then closes it. An IO error clears the
                // file name, so the result below is a failure.
                fileOutputStream.write(data);
                fileOutputStream.flush();
                fileOutputStream.close();

            }
            catch (IOException e)
            {
                Log.e(TAG, TAG_NAME + "onPictureTaken - exception / io");
                currentFilename = "";
            }

            // finish the activity with a SUCCESS or FAILURE status
            Intent i = getIntent();

            if (currentFilename.compareTo("") == 0)
            {
                setResult(RESULT_CANCELED, i);
                Log.i(TAG, TAG_NAME + "onPictureTaken - failure");
            }
            else
            {
                // resize picture into a new thread
                Log.d(TAG, TAG_NAME + "onPictureTaken - new thread to resize the picture");
                // The resize thread reads currentFilename and keeps running after finish() below.
                Thread thrResize = new Thread(null, mResizeTask, "ImageResizeTask");
                thrResize.start();

                // Only the bare file name is returned. The caller must combine it with the
                // pictures or thumbs folder.
                i.putExtra(PICTURE_FILENAME, currentFilename);
                setResult(RESULT_OK, i);
                Log.i(TAG, TAG_NAME + "onPictureTaken - success");
            }

            // end of the activity
            Log.v(TAG, TAG_NAME + "onPictureTaken - end");
            // One capture per activity. isTakingPicture is never cleared because the activity ends
            // here.
            ImageCapture.this.finish();
        }
    }; // onPictureTaken



    /**
     * The runnable used to resize the picture in another thread
     */
    final Runnable mResizeTask = new Runnable() {
        public void run() {

            Log.v(TAG, TAG_NAME + "mResizeTask - start");
            // Order matters. resizePicture always reads from the pictures folder, so the full
            // picture is overwritten first at 800x600, and the thumbnail is then made from that
            // resized file.
            resizePicture(StorageManager.getPicturesFolder(), currentFilename, SIZE_PICTURE_WIDTH, SIZE_PICTURE_HEIGHT);
            resizePicture(StorageManager.getThumbsFolder(), currentFilename, SIZE_THUMBNAIL_WIDTH, SIZE_THUMBNAIL_HEIGHT);
            Log.v(TAG, TAG_NAME + "mResizeTask - end");
        } // runnable
    }; // mResizeTask
    
    
    
    /**
     * take a picture and save it in the SD card
     */
    private void takePicture()
    {
		try
		{
            if (StorageManager.checkExternalStorage() == true)
            {
                if (isTakingPicture == false)
                {
                    // prevent multiple pictures from being taken at the same time
                    isPictureFocused = false;
                    // Set before takePicture so a second key or touch in between is ignored.
                    isTakingPicture = true;

                    // new file created, filename is current timestamp
                    currentFilename = timeStampFormat.format(new Date()) + ".jpg";
                    File imgfile = new File(StorageManager.getPicturesFolder(), currentFilename);
                    fileOutputStream = new FileOutputStream(imgfile);

                    // take the picture
                    camera.takePicture(mShutterCallback, mPictureCallbackRaw, mPictureCallbackJpeg);
                    Log.i(TAG, TAG_NAME + "onKeyDown - " + currentFilename);
                }
                else
                {
                    // an image is already being taken
                    Log.d(TAG, TAG_NAME + "onKeyDown - already taking picture");
                }
            }
            else
            {
                Toast.makeText(this, R.string.sdcard_unavailable, Toast.LENGTH_LONG).show();
                Log.w(TAG, TAG_NAME + "onKeyDown - sd card is not available");
            }
        }
        catch (FileNotFoundException e)
        {
            Log.e(TAG, TAG_NAME + "onKeyDown - exception / filenotfound");
            // no picture is being taken, so a later key or touch may try again
            isTakingPicture = false;
        }
        catch (NullPointerException e)
        {
            Log.e(TAG, TAG_NAME + "onKeyDown - exception / nullpointer");
        }
    } // takePicture
    

    /**
     * Resizes the picture taken to a given size, to optimize
     * memory usage of the application
     * 
     * @param folder The folder where the resized picture is written
     * @param filename The file name of the picture
     * @param newWidth The new width of the picture
     * @param newHeight The new height of the picture
     */
    private void resizePicture(String folder, String filename, int newWidth, int newHeight)
    {
        Log.v(TAG, TAG_NAME + "resizePicture(" + filename + ", " + newWidth + ", " + newHeight + ") - start");

        try
        {
            // retrieve picture to be resized as a Drawable
            BitmapDrawable originalDrawable = new BitmapDrawable(StorageManager.getPicturesFolder() + filename);

            // retrieve the bitmap from the drawable
            Bitmap originalBitmap = originalDrawable.getBitmap();

            // A null bitmap means the file could not be decoded. Nothing is written in that case.
            if (originalBitmap != null)

            {
                // create a matrix for the manipulation
                Matrix matrix = new Matrix();

                // resize the bit map
                int originalWidth = originalBitmap.getWidth();
                int originalHeight = originalBitmap.getHeight();
                // Each axis is scaled on its own, so the aspect ratio is not kept. For example,
                // 2048x1536 gives 0.39 on both axes, while 1600x900 gives 0.5 and 0.67 and is
                // stretched to 800x600.
                float scaleWidth = ((float)newWidth) / originalWidth;
                float scaleHeight = ((float)newHeight) / originalHeight;
                Log.i(TAG, TAG_NAME + "resizePicture - " + originalWidth + ", " + originalHeight + ", " + scaleWidth + ", " + scaleHeight);

                // portrait pictures are rotated to landscape
                if (originalBitmap.getWidth() < originalBitmap.getHeight())
                {
                    // After a -90 degree rotation the output width comes from the original height.
                    // For example, 1536x2048 gives 800/2048 and 600/1536.
                    scaleWidth = ((float)newWidth) / originalHeight;
                    scaleHeight = ((float)newHeight) / originalWidth;
                    matrix.postRotate(-90f);
                }
                matrix.postScale(scaleWidth, scaleHeight);

                // recreate the new Bitmap
                originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalWidth, originalHeight, matrix, true);

                // The file is opened (and so emptied) only once the new bitmap exists, so a failed
                // resize of the full picture leaves the picture as it was.
                File thumbnail = new File(folder, filename);
                FileOutputStream f = new FileOutputStream(thumbnail);
                BufferedOutputStream b = new BufferedOutputStream(f, 4096);
                DataOutputStream d = new DataOutputStream(b);

                originalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, d);

                // Closing the outer stream flushes the 4096-byte buffer and closes the file.
                d.close();
            }

        }
        catch (IOException e)
        {
            // this runs on a worker thread, the toast must be shown on the UI thread
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(ImageCapture.this, R.string.resize_error, Toast.LENGTH_LONG).show();
                }
            });
            Log.e(TAG, TAG_NAME + "resizePicture - exception / io");

        }
        catch (OutOfMemoryError e)
        {
            // Out-of-memory is only logged. No toast is shown, unlike the IO case.
            Log.e(TAG, TAG_NAME + "resizePicture - outofmemory");
        }

        Log.v(TAG, TAG_NAME + "resizePicture - end");
    } // resizePicture

}
