// Stand-in for the native engine's side of Dump's native methods (part of the engine's stand-in, see Engine).
package stub.engine;

import android.content.res.AssetManager;
import com.netease.messiah.Dump;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the engine's side of Dump's native methods: each call is recorded in {@link Engine}. */
@Implements(Dump.class)
public class ShadowDump {
    @Implementation
    public static void NativeRegisterClass() {
        Engine.record("Dump", "NativeRegisterClass");
    }

    @Implementation
    public static String NativeGetAppKey(AssetManager assetMgr) {
        Engine.record("Dump", "NativeGetAppKey", assetMgr);
        return Engine.appKey;
    }

    @Implementation
    public static String NativeGetProjectId(AssetManager assetMgr) {
        Engine.record("Dump", "NativeGetProjectId", assetMgr);
        return Engine.projectId;
    }

    @Implementation
    public static String NativeGetEngineVersion(AssetManager assetMgr) {
        Engine.record("Dump", "NativeGetEngineVersion", assetMgr);
        return Engine.engineVersion;
    }

    @Implementation
    public static String NativeGetScriptStack() {
        Engine.record("Dump", "NativeGetScriptStack");
        return Engine.scriptStack;
    }

    @Implementation
    public static String NativeGetUploadUrl(AssetManager assetMgr) {
        Engine.record("Dump", "NativeGetUploadUrl", assetMgr);
        return Engine.uploadUrl;
    }
}
