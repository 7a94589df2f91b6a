// Stand-in for the native engine's side of Record's native methods (part of the engine's stand-in, see Engine).
package stub.engine;

import com.netease.messiah.Record;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the engine's side of Record's native methods: each call is recorded in {@link Engine}. */
@Implements(Record.class)
public class ShadowRecord {
    @Implementation
    public static void NativeRegisterClass() {
        Engine.record("Record", "NativeRegisterClass");
    }
}
