// Stand-in for the native engine's side of Font's native methods (part of the engine's stand-in, see Engine).
package stub.engine;

import com.netease.messiah.Font;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the engine's side of Font's native methods: each call is recorded in {@link Engine}. */
@Implements(Font.class)
public class ShadowFont {
    @Implementation
    public static void NativeRegisterClass() {
        Engine.record("Font", "NativeRegisterClass");
    }

    @Implementation
    public static void nativeInitBitmapDC(int tempWidth, int tempHeight, byte[] tempByteArray) {
        Engine.record("Font", "nativeInitBitmapDC", tempWidth, tempHeight, tempByteArray);
    }
}
