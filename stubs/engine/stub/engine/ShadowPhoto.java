// Stand-in for the native engine's side of Photo's native methods (part of the engine's stand-in, see Engine).
package stub.engine;

import com.netease.messiah.Photo;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the engine's side of Photo's native methods: each call is recorded in {@link Engine}. */
@Implements(Photo.class)
public class ShadowPhoto {
    @Implementation
    public static void NativeRegisterClass() {
        Engine.record("Photo", "NativeRegisterClass");
    }
}
