/*
 * Checks the Dump crash-report bridge end to end with a local HttpServer that receives each
 * upload. Engine supplies project, app key, engine version and upload URL before
 * MessiahNativeActivity is launched, and the tests match the multipart bodies against expected
 * form fields and file parts. Unconfigured launches must leave reporting off. Configured ones must
 * send script errors, other reports and uncaught-exception crashes, and device info is read both
 * whole and by key.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.game.MessiahNativeActivity;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class DumpTest {
    private HttpServer server;
    private String url;
    /**
     * Each request is recorded as method, Content-Type and body, so the test thread can wait on
     * it.
     */
    private final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        Engine.reset();
        // isInitialized is static and would otherwise carry the previous test's state into this
        // launch.
        Dump.isInitialized = false;
        // Port 0 lets the system pick a free port, and the upload URL is built from the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            bodies.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type") + "\n" + body);
            // A length of -1 means no response body; closing the exchange lets the client's
            // request complete.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * The engine values are set before the activity is built because the launch is when Dump reads
     * them; leaving them unset is the unconfigured case.
     */
    private Activity launch(boolean configured) {
        if (configured) {
            Engine.projectId = "p1";
            Engine.appKey = "k1";
            Engine.engineVersion = "e1";
            Engine.uploadUrl = url;
        }
        return Robolectric.buildActivity(MessiahNativeActivity.class).setup().get();
    }

    private String nextReport() throws InterruptedException {
        // Waits up to 10 seconds for an upload, and each one must be a multipart POST.
        String body = bodies.poll(10, TimeUnit.SECONDS);
        assertNotNull("no report reached the server", body);
        assertTrue(body, body.startsWith("POST multipart/form-data; boundary="));
        return body;
    }

    private static void assertHas(String body, String... parts) {
        for (String p : parts) assertTrue(p + " missing in\n" + body, body.contains(p));
    }

    private static String field(String name, String value) {
        // Builds the multipart text that a form field or a plain-text file part should contain,
        // with that format's CRLF separators.
        return "name=\"" + name + "\"\r\n\r\n" + value + "\r\n";
    }

    private static String file(String name, String content) {
        return "filename=\"" + name + "\"\r\nContent-Type: text/plain\r\n\r\n" + content + "\r\n";
    }

    private static String deviceInfoByKey(String key) throws Exception {
        // Resets the static deviceInfoGuard to false and deviceInfo to null, so each lookup starts
        // from the same state as a fresh launch instead of reusing an earlier test's value.
        for (String name : new String[] {"deviceInfoGuard", "deviceInfo"}) {
            Field f = MessiahNativeActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, name.equals("deviceInfoGuard") ? (Object) false : null);
        }
        // The method is not public, hence setAccessible, and is static, hence the null receiver.
        Method m = MessiahNativeActivity.class.getDeclaredMethod("getDeviceInfo", String.class);
        m.setAccessible(true);
        return (String) m.invoke(null, key);
    }

    @Test
    public void emptyEngineConfigSkipsCrashReporting() throws Exception {
        // Only the upload URL is set while project and app key stay empty, so Dump must stay
        // uninitialized and never ask the engine for the URL.
        Engine.uploadUrl = url;
        launch(false);
        // The crash handler's post target is pointed at the local server anyway, so any report
        // that did go out would be caught by the poll below.
        AndroidCrashHandler.getInstance().getNetworkUtils().getDefaultPostEntity().setURL(url);
        Dump dump = Dump.getInstance();
        assertNotNull(dump);
        assertFalse(Dump.isInitialized);
        assertEquals(1, Engine.calls("Dump.NativeRegisterClass").size());
        assertTrue(Engine.calls("Dump.NativeGetUploadUrl").isEmpty());

        dump.setEntityParam("server", "s1");
        dump.setResVersion("r1");
        dump.postScriptError("main", "tb");
        dump.postScriptErrorWithIdentifier("id1", "tb");
        dump.postOther("oom", "msg");
        dump.postOtherWithIdentifier("id2", "msg");
        assertEquals("", dump.getDeviceInfo());
        assertNull(dump.getDeviceInfoDict());
        assertEquals("", deviceInfoByKey("model"));
        // Half a second with no request means every call above did nothing.
        assertNull(bodies.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void reportsReachServerWithEngineValuesAndParams() throws Exception {
        launch(true);
        Dump dump = Dump.getInstance();
        assertTrue(Dump.isInitialized);

        dump.postScriptError("main", "Traceback: boom");
        String body = nextReport();
        assertHas(body, field("project", "p1"), field("appkey", "k1"), field("engine_version", "e1"),
                field("error_type", "SCRIPT"), file("main.script", "Traceback: boom"));

        dump.postOtherWithIdentifier("id7", "low memory");
        body = nextReport();
        assertHas(body, field("project", "p1"), field("identify", "id7"), field("error_type", "OTHER"),
                file("id7.other", "low memory"));
        // Each report carries only its own file, and params set between posts appear in later
        // reports. A report posted without an identifier has no identify field.
        assertFalse(body, body.contains("main.script"));

        dump.setEntityParam("server", "s1");
        dump.setResVersion("r2");
        dump.postOther("oom", "out of memory");
        body = nextReport();
        assertHas(body, field("server", "s1"), field("res_version", "r2"), field("error_type", "OTHER"),
                file("oom.other", "out of memory"));
        assertFalse(body, body.contains("identify"));
    }

    @Test
    public void uncaughtExceptionRunsCallbackAndPostsCrash() throws Exception {
        launch(true);
        Engine.scriptStack = "main.lua:3 in update";
        // Calling the default handler directly simulates a crash without ending the test. It must
        // fetch the script stack from the engine once and attach it as the crash id's .stack file
        // beside the exception text.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        assertEquals(1, Engine.calls("Dump.NativeGetScriptStack").size());
        String id = AndroidCrashHandler.getInstance().getCrashIdentity();
        String body = nextReport();
        assertHas(body, field("project", "p1"), field("identify", id), field("engine_version", "e1"),
                file(id + ".stack", "main.lua:3 in update"), "IllegalStateException: boom");
    }

    @Test
    public void deviceInfoStringAndByKey() throws Exception {
        Activity activity = launch(true);
        Dump dump = Dump.getInstance();
        String info = dump.getDeviceInfo();
        assertHas(info, "model=" + Build.MODEL, "package=" + activity.getPackageName());
        // The suffix is appended to the otherwise identical string only once the package manager
        // reports the org.chromium.arc.device_management feature.
        assertFalse(info, info.endsWith("@chromebook"));
        assertEquals(Build.MODEL, dump.getDeviceInfoDict().get("model"));

        shadowOf(activity.getPackageManager()).setSystemFeature("org.chromium.arc.device_management", true);
        assertEquals(info + "@chromebook", dump.getDeviceInfo());

        assertEquals(Build.MODEL, deviceInfoByKey("model"));
        // An unknown key yields an empty string, not null.
        assertEquals("", deviceInfoByKey("no_such_key"));
    }
}
