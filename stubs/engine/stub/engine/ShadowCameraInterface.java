// Stand-in for the native engine's side of CameraInterface's native methods (part of the engine's stand-in, see Engine).
package stub.engine;

import com.netease.insightar.input.CameraInterface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the engine's side of CameraInterface's native methods: each call is recorded in {@link Engine}. */
@Implements(CameraInterface.class)
public class ShadowCameraInterface {
    @Implementation
    protected void onCameraChangedNative(float fovX, int width, int height, int IMAGE_FORMAT_YUV_420_888, int orientation) {
        Engine.record("CameraInterface", "onCameraChangedNative", fovX, width, height, IMAGE_FORMAT_YUV_420_888, orientation);
    }

    @Implementation
    protected void onCameraDisconnectedNative() {
        Engine.record("CameraInterface", "onCameraDisconnectedNative");
    }

    @Implementation
    protected void onCameraErrorNative(int err) {
        Engine.record("CameraInterface", "onCameraErrorNative", err);
    }

    @Implementation
    protected void onCameraOpenedNative(float fovX, int width, int height, int IMAGE_FORMAT_YUV_420_888, int orientation) {
        Engine.record("CameraInterface", "onCameraOpenedNative", fovX, width, height, IMAGE_FORMAT_YUV_420_888, orientation);
    }

    @Implementation
    protected void onFrameDataNative(byte[] data, double timeStamp) {
        Engine.record("CameraInterface", "onFrameDataNative", data, timeStamp);
    }

    @Implementation
    protected void onPictureTakedNative(boolean success, String path) {
        Engine.record("CameraInterface", "onPictureTakedNative", success, path);
    }
}
