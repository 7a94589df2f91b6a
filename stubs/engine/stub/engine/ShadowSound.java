// Stand-in for the native engine's side of Sound's native methods (part of the engine's stand-in, see Engine).
package stub.engine;

import com.netease.messiah.Sound;
import java.nio.ByteBuffer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the engine's side of Sound's native methods: each call is recorded in {@link Engine}. */
@Implements(Sound.class)
public class ShadowSound {
    @Implementation
    public static void NativeRegisterClass() {
        Engine.record("Sound", "NativeRegisterClass");
    }

    @Implementation
    public static int fmodGetInfo(int id) {
        Engine.record("Sound", "fmodGetInfo", id);
        return Engine.fmodInfo[id];
    }

    @Implementation
    public static int fmodProcess(ByteBuffer buffer) {
        Engine.record("Sound", "fmodProcess", buffer);
        // The mixer makes one DSP block in the time it plays: this paces the audio thread.
        int rate = Engine.fmodInfo[0];
        if (rate > 0) {
            try {
                Thread.sleep(1000L * Engine.fmodInfo[1] / rate);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        buffer.put(Engine.fmodMix, 0, Math.min(Engine.fmodMix.length, buffer.remaining()));
        ((java.nio.Buffer) buffer).position(0);
        return 0;
    }

    @Implementation
    public static void recordData(byte[] data, int numShorts) {
        Engine.record("Sound", "recordData", data, numShorts);
    }
}
