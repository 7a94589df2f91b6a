// Stand-in for the native engine's side of Platform's native methods (part of the engine's stand-in, see Engine).
package stub.engine;

import com.netease.messiah.Platform;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the engine's side of Platform's native methods: each call is recorded in {@link Engine}. */
@Implements(Platform.class)
public class ShadowPlatform {
    @Implementation
    public static void Exit() {
        Engine.record("Platform", "Exit");
    }

    @Implementation
    public static void NativeRegisterClass() {
        Engine.record("Platform", "NativeRegisterClass");
    }

    @Implementation
    public static void OnTextChanged(String text) {
        Engine.record("Platform", "OnTextChanged", text);
    }

    @Implementation
    public static void OnInputFinish(String text) {
        Engine.record("Platform", "OnInputFinish", text);
    }

    @Implementation
    public static void OnHeightChanged(float inputHeight) {
        Engine.record("Platform", "OnHeightChanged", inputHeight);
    }

    @Implementation
    public static void SetNetworkType(int newNetworkType) {
        Engine.record("Platform", "SetNetworkType", newNetworkType);
    }

    @Implementation
    public static void OnRequestPermissionsResult(String permissions, int result) {
        Engine.record("Platform", "OnRequestPermissionsResult", permissions, result);
    }

    @Implementation
    public static void SetAudioSessionRouteStatus(int routeStatus) {
        Engine.record("Platform", "SetAudioSessionRouteStatus", routeStatus);
    }

    @Implementation
    public static void OnSystemSilentChanged(boolean isSilent) {
        Engine.record("Platform", "OnSystemSilentChanged", isSilent);
    }

    @Implementation
    public static void SetBatteryInfo(float _batteryLevel, boolean _isCharging) {
        Engine.record("Platform", "SetBatteryInfo", _batteryLevel, _isCharging);
    }

    @Implementation
    public static void OnVideoPlayEnd(String videopath) {
        Engine.record("Platform", "OnVideoPlayEnd", videopath);
    }

    @Implementation
    public static void OnFileUnzipped(String zipname, boolean ret) {
        Engine.record("Platform", "OnFileUnzipped", zipname, ret);
    }

    @Implementation
    public static void OnPatcherAlert(int alert_type) {
        Engine.record("Platform", "OnPatcherAlert", alert_type);
    }

    @Implementation
    public static void OnPatcherRepair() {
        Engine.record("Platform", "OnPatcherRepair");
    }
}
