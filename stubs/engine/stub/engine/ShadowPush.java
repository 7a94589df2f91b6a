// Stand-in for the native engine's side of Push's native methods (part of the engine's stand-in, see Engine).
package stub.engine;

import com.netease.messiah.Push;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the engine's side of Push's native methods: each call is recorded in {@link Engine}. */
@Implements(Push.class)
public class ShadowPush {
    @Implementation
    public static void NativeRegisterClass() {
        Engine.record("Push", "NativeRegisterClass");
    }
}
