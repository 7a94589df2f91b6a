// Stand-in for the native engine's side of Social's native methods (part of the engine's stand-in, see Engine).
package stub.engine;

import com.netease.messiah.Social;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the engine's side of Social's native methods: each call is recorded in {@link Engine}. */
@Implements(Social.class)
public class ShadowSocial {
    @Implementation
    public static void NativeRegisterClass() {
        Engine.record("Social", "NativeRegisterClass");
    }

    @Implementation
    public static void NativeOnShareEnd(int apptype, int error_code, String message) {
        Engine.record("Social", "NativeOnShareEnd", apptype, error_code, message);
    }
}
