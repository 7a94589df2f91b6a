// Stand-in for the native engine's side of MessiahNativeActivity's native methods (part of the engine's stand-in, see Engine).
package stub.engine;

import com.netease.game.MessiahNativeActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the engine's side of MessiahNativeActivity's native methods: each call is recorded in {@link Engine}. */
@Implements(MessiahNativeActivity.class)
public class ShadowMessiahNativeActivity extends ShadowNativeActivity {
    @Implementation
    public static void NativeRegisterClass() {
        Engine.record("MessiahNativeActivity", "NativeRegisterClass");
    }
}
