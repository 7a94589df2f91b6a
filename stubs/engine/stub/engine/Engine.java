// Stand-in for the native engine (libGame with FMOD): the call log and the answers of its shadows.
package stub.engine;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the native engine (libGame, with FMOD): the host that is not here. The shadows in
 * this folder take the place of the project's native methods; each records its call here and
 * prints it. What the engine answers comes from the values below, which start empty or 0 and
 * are set by a run or a test.
 */
public final class Engine {
    /** One call the engine received: the bridge class, the native method and its arguments. */
    public static final class Call {
        public final String cls;
        public final String method;
        public final Object[] args;

        Call(String cls, String method, Object[] args) {
            this.cls = cls;
            this.method = method;
            this.args = args;
        }

        public Object arg(int i) {
            return args[i];
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(cls).append('.').append(method).append('(');
            for (int i = 0; i < args.length; i++) {
                if (i > 0) sb.append(", ");
                Object a = args[i];
                if (a instanceof byte[]) sb.append("byte[").append(((byte[]) a).length).append(']');
                else if (a instanceof ByteBuffer) sb.append("ByteBuffer[").append(((ByteBuffer) a).capacity()).append(']');
                else sb.append(a);
            }
            return sb.append(')').toString();
        }
    }

    /** Every call received, in order. */
    public static final List<Call> log = new ArrayList<>();

    // Dump's configuration, as the engine reads it from its assets.
    public static String projectId = "";
    public static String appKey = "";
    public static String engineVersion = "";
    public static String uploadUrl = "";
    public static String scriptStack = "";

    /** FMOD's figures by Sound's FMOD_INFO_* id: sample rate, DSP buffer length, buffer count, mixer running, channels. */
    public static final int[] fmodInfo = new int[5];
    /** The bytes FMOD's mixer writes into each block that fmodProcess is given. */
    public static byte[] fmodMix = new byte[0];

    private Engine() {
    }

    static synchronized void record(String cls, String method, Object... args) {
        Call call = new Call(cls, method, args == null ? new Object[0] : args);
        log.add(call);
        System.out.println("[engine] " + call);
    }

    /** The calls received so far, optionally only those of one method ("Class.method"). */
    public static synchronized List<Call> calls(String name) {
        List<Call> found = new ArrayList<>();
        for (Call c : log) {
            if (name == null || name.equals(c.cls + "." + c.method)) found.add(c);
        }
        return found;
    }

    /** The log as text, one call a line. */
    public static synchronized String dump() {
        StringBuilder sb = new StringBuilder();
        for (Call c : log) sb.append(c).append('\n');
        return sb.toString();
    }

    /** Empties the log and puts every answer back to empty or 0. */
    public static synchronized void reset() {
        log.clear();
        projectId = appKey = engineVersion = uploadUrl = scriptStack = "";
        Arrays.fill(fmodInfo, 0);
        fmodMix = new byte[0];
    }
}
