/*
 * Tests the camera entry point against Engine. getInstance must yield one shared Camera2Controller
 * and load the native library once. startCamera must refuse without an app key. takePicture must
 * encode a four-byte-per-pixel buffer to a JPEG file and report the result from another thread.
 * getCameraFPS must divide frames by elapsed seconds.
 */
package com.netease.insightar.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;

import com.netease.insightar.utils.DeviceUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import stub.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private Application app;

    @Before
    public void setUp() {
        Engine.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Polls up to 500 times at 10 ms, about five seconds, for a native call made off the test
     * thread. It then demands exactly one such call, with Engine.dump() as the failure message so
     * a mismatch shows the whole log.
     */
    static Engine.Call waitFor(String name) throws InterruptedException {
        for (int i = 0; i < 500 && Engine.calls(name).isEmpty(); i++) {
            Thread.sleep(10);
        }
        List<Engine.Call> calls = Engine.calls(name);
        assertEquals(Engine.dump(), 1, calls.size());
        return calls.get(0);
    }

    @Test
    public void getInstanceIsOneCamera2ControllerAndLoadsLibraryOnce() {
        // Clearing the cached singleton and the library flag forces getInstance down its
        // first-creation path; otherwise an instance left by an earlier test would hide the load.
        ReflectionHelpers.setStaticField(CameraInterface.class, "instance", null);
        DeviceUtil.isLibraryLoaded = false;
        ShadowLog.clear();
        CameraInterface cam = CameraInterface.getInstance();
        assertTrue(cam instanceof Camera2Controller);
        assertSame(cam, CameraInterface.getInstance());
        assertTrue(DeviceUtil.isLibraryLoaded);
        // One log line under the DeviceUtil tag shows the library loaded once, even though
        // getInstance was called twice.
        assertEquals(1, ShadowLog.getLogsForTag("DeviceUtil").size());
    }

    @Test
    public void startCameraWithoutAppKeyAnswers13AndOpensNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraInterface cam = CameraInterface.getInstance();
        // Permission is granted but the reset engine supplies no app key, so start fails with 13.
        // stopCamera then answers 0, and after the main looper runs whatever was posted, the
        // engine log must still be empty.
        assertEquals(13, cam.startCamera(app, 1280, 720, false));
        assertEquals(0, cam.stopCamera());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Engine.dump(), Engine.log.isEmpty());
    }

    @Test
    public void takePictureWritesJpegAndTellsEngine() throws Exception {
        File out = new File(app.getCacheDir(), "shot.jpg");
        CameraInterface cam = CameraInterface.getInstance();
        // 8 × 6 pixels at four bytes each gives the 192-byte buffer.
        cam.takePicture(out.getPath(), new byte[8 * 6 * 4], 8, 6);
        Engine.Call call = waitFor("CameraInterface.onPictureTakedNative");
        assertEquals(true, call.arg(0));
        assertEquals(out.getPath(), call.arg(1));
        byte[] bytes = Files.readAllBytes(out.toPath());
        // 0xFFD8 is the JPEG start-of-image marker; decoding only the bounds then confirms the
        // stored image keeps the 8 × 6 size.
        assertEquals(0xFFD8, ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out.getPath(), opts);
        assertEquals(8, opts.outWidth);
        assertEquals(6, opts.outHeight);

        Engine.reset();
        // The target sits under shot.jpg, which is a file, so the write fails and the engine hears
        // false with an empty path.
        cam.takePicture(new File(out, "no.jpg").getPath(), new byte[8 * 6 * 4], 8, 6);
        call = waitFor("CameraInterface.onPictureTakedNative");
        assertEquals(false, call.arg(0));
        assertEquals("", call.arg(1));
    }

    @Test
    public void cameraFpsIsFramesPerElapsedSecond() {
        // With the clock pinned and advanced ten seconds after startCamera, 300 frames give 300 /
        // 10 = 30 frames per second.
        SystemClock.setCurrentTimeMillis(1_700_000_000_000L);
        CameraInterface cam = CameraInterface.getInstance();
        cam.startCamera(app, 1280, 720, false);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        cam.frameCount = 300;
        assertEquals(30f, cam.getCameraFPS(), 0.01f);
    }
}
