/*
 * Holds the camera state and native callback hooks shared by the platform camera backends, and
 * hands out one backend chosen by API level. Callers get the object from getInstance, call
 * startCamera, which resets the frame counters and the FPS start time, and later call stopCamera.
 * Subclasses do the actual opening and report results to native code through the native on*Native
 * methods. The size, format, orientation and field-of-view fields are filled in by the subclass
 * and read through the getters. takePicture turns an ARGB buffer into a JPEG file on a background
 * thread.
 */
package com.netease.insightar.input;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.netease.insightar.utils.DeviceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class CameraInterface {

    /**
     * LegacyCameraInterface sets this to its simple class name in its constructor; being static,
     * it is shared by every instance.
     */
    static String logTag;

	static final int CAMERA_FACING_BACK = 1;
	static final int CAMERA_FACING_FRONT = 0;

    static final int DEFAULT_VALUE = 56;

    /**
     * State codes held in cameraState and returned by isCameraWorking; they are public and not
     * final, so callers compare against whatever the fields currently hold.
     */
    public static int CAMERA_NOT_OPEND = 0;
    public static int CAMERA_OPENING   = 1;
    public static int CAMERA_OPENNED   = 2;
    public static int CAMERA_CLOSED    = 3;

	protected int cameraState = CAMERA_NOT_OPEND;

    private static CameraInterface instance = null;

    int frameCount;
    int cameraFacing;
    int imagePixelFormat;
    int cameraOrientation;
    double timestamp;
    double frameTimestamp;
    int frameIndex;
    int width;
    int height;
    boolean autoFocusEnabled;
    float fovX;

    public CameraInterface() {
        timestamp = 0;
        frameTimestamp = 0;
        frameIndex = 0;
        cameraFacing = CAMERA_FACING_BACK;
        // Integer division: 56 / 16 gives 3, so the orientation starts at 3.
        cameraOrientation = DEFAULT_VALUE / 16;
        autoFocusEnabled = false;
        frameCount = 0;
    }

    /**
     * Creates the single instance on first call: Camera2Controller on API 22 and up, otherwise the
     * legacy Camera API. The native library is loaded here on first creation unless
     * DeviceUtil.isLibraryLoaded is set.
     */
    public static CameraInterface getInstance() {
        if (instance == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                instance = new Camera2Controller();
                Log.i(logTag, "-ar- new Camera2Interface() ");
            } else {
                instance = new LegacyCameraInterface();
            }

            if (!DeviceUtil.isLibraryLoaded) {
                DeviceUtil.LoadSharedLibrary();
            }
        }
        return instance;
    }

    protected void enableAutoFocus() {
    }

    protected void disableAutoFocus() {
    }

    public float getCameraAperture() {
        return 0.0f;
    }

    public float getCameraFPS() {
        // Frames counted since startCamera divided by seconds since startCamera: 300 frames after
        // 10 s gives 30.0.
        return (float) (frameCount / (System.currentTimeMillis() / 1000.0 - startTime));
    }

    public int getCameraOrientation() {
        return cameraOrientation;
    }

    public float getExposureDuration() {
        return 0.0f;
    }

    public float getFOVX() {
        return fovX;
    }

    public int getHeight() {
        return height;
    }

    public float getISO() {
        return 0.0f;
    }

    public int getImagePixelFormat() {
        return imagePixelFormat;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Returns one of the CAMERA_* state codes, not a yes/no flag.
     */
    public int isCameraWorking() {
        return cameraState;
    }

    public void lockAE() {
    }

    protected native void onCameraChangedNative(float fovX, int width, int height, int imageFormat, int orientation);
    protected native void onCameraDisconnectedNative();
    protected native void onCameraErrorNative(int err);
    protected native void onCameraOpenedNative(float fovX, int width, int height, int imageFormat, int orientation);
    protected native void onFrameDataNative(byte[] data, double timeStamp);
    protected native void onPictureTakedNative(boolean success, String path);

    public void setCameraAutoFocus(boolean enableAutoFocus) {
        if (enableAutoFocus) {
            enableAutoFocus();
        } else {
            disableAutoFocus();
        }
    }

    private double startTime;

    /**
     * Resets counters and the start time for a new session. trackMode selects the front camera.
     * Always returns 0, which subclasses take as the go-ahead.
     */
    public int startCamera(Context context, int width, int height, boolean trackMode) {
        this.width = width;
        this.height = height;
        timestamp = 0;
        frameIndex = 0;
        frameCount = 0;
        startTime = System.currentTimeMillis() / 1000.0;
        cameraFacing = (trackMode ? CAMERA_FACING_FRONT : CAMERA_FACING_BACK);

        return 0;
    }

    public int stopCamera() {
        timestamp = 0;
        frameIndex = 0;
        return 1;
    }

    /**
     * The buffer is copied into an ARGB_8888 bitmap on the calling thread, so it must hold at
     * least width * height * 4 bytes. Because the pixels are copied before the thread starts, the
     * caller may reuse the buffer once this returns.
     */
    public void takePicture(final String path, byte[] buffer, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
        bitmap.copyPixelsFromBuffer(byteBuffer);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Writes a JPEG at quality 100. Any failure, including failure to open the
                    // file, reports false with an empty path to native code instead of throwing.
                    FileOutputStream out = new FileOutputStream(new File(path));
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                    } finally {
                        out.close();
                    }
                    onPictureTakedNative(true, path);
                } catch (Exception e) {
                    e.printStackTrace();
                    onPictureTakedNative(false, "");
                }
            }
        }).start();
    }
}
