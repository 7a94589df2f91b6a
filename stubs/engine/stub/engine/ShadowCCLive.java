// Stand-in for the native engine's side of CCLive's native methods (part of the engine's stand-in, see Engine).
package stub.engine;

import com.netease.messiah.CCLive;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the engine's side of CCLive's native methods: each call is recorded in {@link Engine}. */
@Implements(CCLive.class)
public class ShadowCCLive {
    @Implementation
    public static void NativeRegisterClass() {
        Engine.record("CCLive", "NativeRegisterClass");
    }

    @Implementation
    public static void OnVbrsUpdate(String urlinfo, String firsturl) {
        Engine.record("CCLive", "OnVbrsUpdate", urlinfo, firsturl);
    }

    @Implementation
    public static void OnNotify(String msg) {
        Engine.record("CCLive", "OnNotify", msg);
    }
}
