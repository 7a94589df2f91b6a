// Stand-in for the native engine's side of InsightAR's native methods (part of the engine's stand-in, see Engine).
package stub.engine;

import com.netease.messiah.InsightAR;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the engine's side of InsightAR's native methods: each call is recorded in {@link Engine}. */
@Implements(InsightAR.class)
public class ShadowInsightAR {
    @Implementation
    public static void NativeRegisterClass() {
        Engine.record("InsightAR", "NativeRegisterClass");
    }
}
