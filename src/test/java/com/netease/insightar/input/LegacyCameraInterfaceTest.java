/*
 * Drives LegacyCameraInterface through Robolectric's shadow of android.hardware.Camera. Each test
 * seeds camera parameters, starts the camera and runs the interface's handler thread by hand. It
 * then inspects the single engine notification, the preview buffers and the close. Covered cases
 * are permission failure, preview-size choice with its field of view, frame delivery with buffer
 * reuse, and a stop queued right behind a start.
 */
package com.netease.insightar.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.HandlerThread;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import stub.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class LegacyCameraInterfaceTest {
    private Application app;
    private LegacyCameraInterface cam;

    @Before
    public void setUp() {
        Engine.reset();
        app = RuntimeEnvironment.getApplication();
        // A new instance per test, not the shared singleton, so no camera or thread state carries
        // over between tests.
        cam = new LegacyCameraInterface();
    }

    /**
     * Opening and closing run on the interface's own handler thread, read here by reflection;
     * idling its looper runs every queued task before the assertions.
     */
    private void idleCameraThread() {
        HandlerThread thread = ReflectionHelpers.getField(cam, "handlerThread");
        shadowOf(thread.getLooper()).idle();
    }

    /** Starts the camera with these supported preview sizes and returns what the engine was told. */
    private Engine.Call open(int width, String sizes) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The tests rely on this parameters object being the one the interface's camera reads and
        // writes, so the sizes and view angles set here are what startCamera sees.
        Camera.Parameters params = Camera.open(0).getParameters();
        params.set("preview-size-values", sizes);
        params.set("horizontal-view-angle", "60");
        params.set("vertical-view-angle", "45");
        assertEquals(0, cam.startCamera(app, width, 720, false));
        idleCameraThread();
        assertEquals(Engine.dump(), 1, Engine.log.size());
        Engine.Call opened = Engine.calls("CameraInterface.onCameraOpenedNative").get(0);
        // The open notification carries field of view, width, height and preview format as
        // arguments 0 to 3.
        assertEquals(ImageFormat.NV21, opened.arg(3));
        assertEquals(CameraInterface.CAMERA_OPENNED, cam.isCameraWorking());
        return opened;
    }

    @Test
    public void withoutPermissionAnswers2AndReportsError2() {
        // Without the camera permission, startCamera answers 2 at once and reports error 2 as the
        // only engine call.
        assertEquals(2, cam.startCamera(app, 1280, 720, false));
        assertEquals(Engine.dump(), 1, Engine.log.size());
        assertEquals(2, Engine.calls("CameraInterface.onCameraErrorNative").get(0).arg(0));
        assertEquals(CameraInterface.CAMERA_CLOSED, cam.isCameraWorking());
    }

    @Test
    public void picksLargestFittingSizeDeliversFramesAndStops() {
        // For a 1280x720 request, the larger 2560x1440 and 1920x1080 and the too-tall 1600x768 are
        // passed over for 1280x720 itself, and the 60° horizontal angle is reported unchanged.
        Engine.Call opened = open(1280, "2560x1440,1600x768,960x720,1280x720,640x480,1920x1080,800x600");
        assertEquals(1280, opened.arg(1));
        assertEquals(720, opened.arg(2));
        assertEquals(60f, (float) opened.arg(0), 0.01f);

        Camera camera = ReflectionHelpers.getField(cam, "camera");
        ShadowCamera shadow = shadowOf(camera);
        assertTrue(shadow.isPreviewing());
        byte[] queued = shadow.getAddedCallbackBuffers().get(0);
        // The queued buffer holds one NV21 frame at 12 bits per pixel: 1280 × 720 × 3 / 2 =
        // 1,382,400 bytes.
        assertEquals(1280 * 720 * 3 / 2, queued.length);
        byte[] frame = new byte[queued.length];
        shadow.invokePreviewCallback(frame);
        Engine.Call data = Engine.calls("CameraInterface.onFrameDataNative").get(0);
        // The engine gets the very array the camera filled, with a timestamp in seconds matching
        // the clock. The same buffer is then queued back to the camera.
        assertSame(frame, data.arg(0));
        assertEquals(ShadowSystem.currentTimeMillis() / 1000.0, (double) data.arg(1), 0.001);
        assertSame(queued, shadow.getAddedCallbackBuffers().get(1));

        // stopCamera answers 1 while a camera is open; the disconnection and the release only show
        // after the handler thread runs.
        assertEquals(1, cam.stopCamera());
        idleCameraThread();
        assertEquals(1, Engine.calls("CameraInterface.onCameraDisconnectedNative").size());
        assertTrue(shadow.isReleased());
    }

    @Test
    public void aStopRightAfterStartClosesTheCameraAndEachOpenFocusesContinuously() {
        Camera.Parameters params = Camera.open(0).getParameters();
        params.set("focus-mode-values", "auto,continuous-video");
        open(1280, "1280x720");
        assertEquals("continuous-video", params.getFocusMode());
        cam.stopCamera();
        idleCameraThread();

        params.set("focus-mode", "auto");
        HandlerThread thread = ReflectionHelpers.getField(cam, "handlerThread");
        // With the handler looper paused, start only queues the open and the stop is queued behind
        // it. After idling, the open still runs and switches focus back to continuous-video, and
        // the stop then closes and clears the camera.
        shadowOf(thread.getLooper()).pause();
        assertEquals(0, cam.startCamera(app, 1280, 720, false));
        assertEquals(1, cam.stopCamera());
        idleCameraThread();
        assertEquals("continuous-video", params.getFocusMode());
        assertEquals(2, Engine.calls("CameraInterface.onCameraDisconnectedNative").size());
        assertNull(ReflectionHelpers.getField(cam, "camera"));
        assertEquals(CameraInterface.CAMERA_CLOSED, cam.isCameraWorking());
    }

    @Test
    public void fallsBackTo640x480AndNarrowsFieldOfView() {
        // None of these sizes is taken, so 640x480 is reported even though it is not listed. The
        // field of view narrows to 2·atan(0.75·tan 30°) ≈ 46.83°.
        Engine.Call opened = open(1280, "1920x1080,1000x720,320x240");
        assertEquals(640, opened.arg(1));
        assertEquals(480, opened.arg(2));
        assertEquals(46.83f, (float) opened.arg(0), 0.01f);
    }
}
