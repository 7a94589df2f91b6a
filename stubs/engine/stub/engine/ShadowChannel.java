// Stand-in for the native engine's side of Channel's native methods (part of the engine's stand-in, see Engine).
package stub.engine;

import com.netease.messiah.Channel;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the engine's side of Channel's native methods: each call is recorded in {@link Engine}. */
@Implements(Channel.class)
public class ShadowChannel {
    @Implementation
    public static void NativeRegisterClass() {
        Engine.record("Channel", "NativeRegisterClass");
    }

    @Implementation
    public static void NativeOnFinishInit(int code) {
        Engine.record("Channel", "NativeOnFinishInit", code);
    }

    @Implementation
    public static void NativeOnLoginDone(int code) {
        Engine.record("Channel", "NativeOnLoginDone", code);
    }

    @Implementation
    public static void NativeOnLogoutDone(int code) {
        Engine.record("Channel", "NativeOnLogoutDone", code);
    }

    @Implementation
    public static void NativeOnOrderCheckDone(String orderId, int status, String reason) {
        Engine.record("Channel", "NativeOnOrderCheckDone", orderId, status, reason);
    }

    @Implementation
    public static void NativeOnExit(int code) {
        Engine.record("Channel", "NativeOnExit", code);
    }
}
