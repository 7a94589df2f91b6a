/*
 * Runs both FetchUrlStack implementations against a JDK HttpServer that is started on a free local
 * port before each test and stopped after it. Its handler echoes the method, body and X-Test
 * header and answers /missing with 404. The tests check GET and POST results, the codes carried by
 * FetchUrlException for bad requests and refused connections, Utils.encodeQs, and RIdentifier's
 * lookups after init.
 */
package com.netease.mpay.ps.codescanner.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.netease.mpay.ps.codescanner.R;
import com.netease.mpay.ps.codescanner.widget.RIdentifier;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class FetchUrlTest {
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Reads the whole request body; an empty body leaves the middle field empty.
            in.transferTo(body);
            boolean missing = ex.getRequestURI().getPath().equals("/missing");
            // The reply is METHOD|body|X-Test. For example, a GET with X-Test: hv and no body
            // gives GET||hv, and without the header the last field reads null. /missing answers
            // nope whatever the method.
            byte[] out = (missing ? "nope" : ex.getRequestMethod() + "|" + body + "|"
                    + ex.getRequestHeaders().getFirst("X-Test")).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Reply", "yes");
            ex.sendResponseHeaders(missing ? 404 : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static FetchUrlStack[] stacks() {
        return new FetchUrlStack[] {new FetchUrlImpHurlStack(), new FetchUrlImpHttpClientStack()};
    }

    /**
     * Returns the code of the FetchUrlException a request throws, and fails the test when none is
     * thrown; the final return only satisfies the compiler, since fail always throws.
     */
    private static int failure(FetchUrlStack stack, int method, String url) {
        try {
            stack.fetchUrlRaw(method, url, null, null, 5000, 5000);
        } catch (FetchUrl.FetchUrlException e) {
            return e.code;
        }
        fail("no exception for " + url);
        return -1;
    }

    @Test
    public void bothStacksGetAndPostWithHeaders() throws Exception {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("X-Test", "hv");
        for (FetchUrlStack stack : stacks()) {
            // Method 0 is sent as GET and method 1 below as POST; the query string reaches the
            // server but is not echoed.
            FetchUrl.FetchUrlResponse r = stack.fetchUrlRaw(0, base + "/page?q=1", headers, null, 5000, 5000);
            assertEquals(200, r.code);
            assertEquals("GET||hv", new String(r.content, StandardCharsets.UTF_8));
            assertEquals("yes", r.headers.get("Reply"));
            r = stack.fetchUrlRaw(1, base + "/form", headers, "a=1&b=2".getBytes(), 5000, 5000);
            assertEquals(200, r.code);
            assertEquals("POST|a=1&b=2|hv", new String(r.content, StandardCharsets.UTF_8));
            // A 404 does not throw: the response carries the code and the body.
            r = stack.fetchUrlRaw(0, base + "/missing", null, null, 5000, 5000);
            assertEquals(404, r.code);
            assertEquals("nope", new String(r.content, StandardCharsets.UTF_8));
        }
    }

    @Test
    public void failuresCarryTheirCodes() throws Exception {
        // The HttpClient stack gives 5 for method 2 and 7 for a URL with a space; the Hurl stack
        // gives 3 for a URL without a scheme.
        assertEquals(5, failure(new FetchUrlImpHttpClientStack(), 2, base + "/page"));
        assertEquals(7, failure(new FetchUrlImpHttpClientStack(), 0, "http://127.0.0.1/a b"));
        assertEquals(3, failure(new FetchUrlImpHurlStack(), 0, "no-scheme"));
        // Binds a free port and closes it so nothing listens there; both stacks report the refused
        // connection as code 3.
        ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        String closed = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        socket.close();
        for (FetchUrlStack stack : stacks()) {
            assertEquals(3, failure(stack, 0, closed));
        }
    }

    @Test
    public void encodeQsSkipsNullsAndFormEncodes() {
        // The pair with a null value is dropped and the space in "x y" becomes +, giving
        // a=1&c=x+y.
        ArrayList<NameValuePair> data = new ArrayList<NameValuePair>(Arrays.asList(pair("a", "1"), pair("b", null), pair("c", "x y")));
        assertEquals("a=1&c=x+y", Utils.encodeQs(data));
    }

    private static NameValuePair pair(String name, String value) {
        return new NameValuePair() {
            public String getName() {
                return name;
            }

            public String getValue() {
                return value;
            }
        };
    }

    @Test
    public void rIdentifierFindsResourcesAtTheLibraryNumbers() {
        // init gives RIdentifier the application to look names up in. Each name and type must map
        // to its constant in R, and an unknown name to 0.
        RIdentifier.init(RuntimeEnvironment.getApplication());
        assertEquals(R.string.netease_mpay_ps_codescanner__attention, identifier("netease_mpay_ps_codescanner__attention", "string"));
        assertEquals(R.layout.netease_mpay_ps_codescanner__login_alert_dialog, identifier("netease_mpay_ps_codescanner__login_alert_dialog", "layout"));
        assertEquals(R.id.netease_mpay_ps_codescanner__login_text, identifier("netease_mpay_ps_codescanner__login_text", "id"));
        assertEquals(0, identifier("no_such_name", "string"));
    }

    private static int identifier(String name, String type) {
        return ReflectionHelpers.callStaticMethod(RIdentifier.class, "getIdentifier",
                ClassParameter.from(String.class, name), ClassParameter.from(String.class, type));
    }
}
