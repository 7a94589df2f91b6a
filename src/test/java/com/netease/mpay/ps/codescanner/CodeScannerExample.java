/*
 * Prints rather than asserts: each dialog is shown on a plain Activity, read back as
 * ShadowDialog's latest dialog and printed by print(), with a button clicked where the listener's
 * output matters. A throwaway local HTTP server then answers one page that both fetch stacks
 * request. Everything runs in one test method, and the server is stopped in finally whatever a
 * fetch does.
 */
package com.netease.mpay.ps.codescanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.ps.codescanner.net.FetchUrl;
import com.netease.mpay.ps.codescanner.net.FetchUrlImpHttpClientStack;
import com.netease.mpay.ps.codescanner.net.FetchUrlImpHurlStack;
import com.netease.mpay.ps.codescanner.net.FetchUrlStack;
import com.netease.mpay.ps.codescanner.widget.AlerterDialog;
import com.netease.mpay.ps.codescanner.widget.Alerters;
import com.netease.mpay.ps.codescanner.widget.TextProgressDialog;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Shows the library's three dialogs and fetches a local page with both HTTP stacks (run by name). */
@RunWith(RobolectricTestRunner.class)
public class CodeScannerExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Message, positive text and listener, negative text, no negative listener, and true for
        // the last flag; the positive listener prints the which value it receives.
        new Alerters(activity).alert("Sign in on the TV with this phone?", "Sign in",
                (d, w) -> System.out.println("  listener: positive button " + w), "Cancel", null, true);
        Dialog alert = print("Alerters.alert", ShadowDialog.getLatestDialog());
        // WidgetsTest checks that a button click dismisses an alert; the next line prints the
        // state after the click.
        alert.findViewById(R.id.netease_mpay_ps_codescanner__alert_positive).performClick();
        System.out.println("  after the click, showing: " + alert.isShowing());

        new AlerterDialog(activity, "Notice", "This code has expired.", "OK",
                () -> System.out.println("  listener: confirmed"), false).show();
        // AlerterDialog's only visible button uses the negative id, so clicking it runs the
        // confirm callback.
        print("AlerterDialog", ShadowDialog.getLatestDialog())
                .findViewById(R.id.netease_mpay_ps_codescanner__alert_negative).performClick();

        TextProgressDialog progress = TextProgressDialog.newInstance(activity,
                R.layout.netease_mpay_ps_codescanner__login_progress_dialog,
                R.id.netease_mpay_ps_codescanner__login_text, "Signing in...", true);
        progress.show();
        System.out.println("TextProgressDialog showing=" + progress.isShowing() + " text: "
                + ((TextView) progress.findViewById(R.id.netease_mpay_ps_codescanner__login_text)).getText());
        progress.dismiss();
        // Runs whatever the dismissal left queued on the paused main looper before the network
        // part starts.
        shadowOf(Looper.getMainLooper()).idle();

        // Port 0 lets the system choose a free port, read back when the URL is built; a backlog of
        // 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/page", ex -> {
            byte[] body = "<html><body>hello from 127.0.0.1</body></html>".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "text/html");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page";
        // fetchUrlRaw is protected: the example reaches it by reflection.
        Method raw = FetchUrlStack.class.getDeclaredMethod("fetchUrlRaw", int.class, String.class,
                HashMap.class, byte[].class, int.class, int.class);
        raw.setAccessible(true);
        try {
            for (FetchUrlStack stack : new FetchUrlStack[] {new FetchUrlImpHurlStack(), new FetchUrlImpHttpClientStack()}) {
                // Each stack gets the same request: method 0, which FetchUrlTest shows is sent as
                // GET, with no headers and no body.
                FetchUrl.FetchUrlResponse r = (FetchUrl.FetchUrlResponse) raw.invoke(stack, 0, url, null, null, 5000, 5000);
                // The JDK server stores header names with only the first letter upper case, so it
                // sends Content-type; the lookup uses that spelling.
                System.out.println(stack.getClass().getSimpleName() + " GET " + url + " -> status " + r.code
                        + ", Content-Type " + r.headers.get("Content-type") + ", content: "
                        + new String(r.content, StandardCharsets.UTF_8));
            }
        } finally {
            server.stop(0);
        }
    }

    /**
     * Prints the showing flag and the text of each title, message and button view that is VISIBLE,
     * so a one-button dialog lists only its button. Returns the dialog so a click can be chained
     * on it.
     */
    private static Dialog print(String name, Dialog d) {
        StringBuilder sb = new StringBuilder(name + " showing=" + d.isShowing());
        int[] ids = {R.id.netease_mpay_ps_codescanner__alert_title, R.id.netease_mpay_ps_codescanner__alert_message,
                R.id.netease_mpay_ps_codescanner__alert_negative, R.id.netease_mpay_ps_codescanner__alert_positive};
        String[] names = {"title", "message", "negative", "positive"};
        for (int i = 0; i < ids.length; i++) {
            TextView v = (TextView) d.findViewById(ids[i]);
            if (v.getVisibility() == View.VISIBLE) {
                sb.append(" | ").append(names[i]).append(": ").append(v.getText());
            }
        }
        System.out.println(sb);
        return d;
    }
}
