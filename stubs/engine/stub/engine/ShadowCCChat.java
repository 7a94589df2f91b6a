// Stand-in for the native engine's side of CCChat's native methods (part of the engine's stand-in, see Engine).
package stub.engine;

import com.netease.messiah.CCChat;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the engine's side of CCChat's native methods: each call is recorded in {@link Engine}. */
@Implements(CCChat.class)
public class ShadowCCChat {
    @Implementation
    public static void NativeRegisterClass() {
        Engine.record("CCChat", "NativeRegisterClass");
    }
}
