/*
 * Plays a browser for a pay screen under Robolectric. It fires the screen's WebViewClient
 * callbacks around a plain HTTP fetch of the loaded URL. If onPageFinished answered by loading the
 * script that hands the page to a JavaScript interface, it calls that interface's method itself by
 * reflection, with the fetched HTML, which is how the screen learns the page's result. Device.idle
 * at the end runs what that method posted.
 */
package testsupport;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the browser behind a pay screen's WebView, which Robolectric leaves out (its WebView
 * only records the URLs it is given). The pay page itself is the stand-in UPay server's (billing: it
 * says unpaid, title="失败", unless a test's own call StandInServer.pay(true) sets it to pay).
 */
public final class PayPage {
    /** The script the screens load in onPageFinished: hand the page's HTML to a JavaScript interface. */
    private static final Pattern SCRIPT = Pattern.compile("javascript:window\\.(\\w+)\\.(\\w+)\\('<head>'\\+"
            + "document\\.getElementsByTagName\\('html'\\)\\[0\\]\\.innerHTML\\+'</head>'\\);");

    private PayPage() {
    }

    /** The pay screen's WebView. */
    public static WebView view(Activity screen) {
        return find(screen.getWindow().getDecorView());
    }

    /**
     * Waits until the screen loaded its pay page, then plays it as a browser would: onPageStarted, the
     * page fetched from the loaded URL, onPageFinished, and the script that onPageFinished loads run on
     * that page. Returns the page's URL.
     */
    public static String play(Activity screen, long timeoutMillis) throws Exception {
        WebView view = view(screen);
        ShadowWebView web = shadowOf(view);
        // waitFor idles the main looper between polls, so a client set by posted work is still
        // seen.
        if (!Device.waitFor(() -> web.getWebViewClient() != null, timeoutMillis)) {
            throw new AssertionError("the screen loaded no pay page");
        }
        // Read before onPageFinished, which may load the script and so replace the last loaded
        // URL.
        String url = web.getLastLoadedUrl();
        WebViewClient client = web.getWebViewClient();
        client.onPageStarted(view, url, null);
        String html = fetch(url);
        client.onPageFinished(view, url);
        // Group 1 is the interface and group 2 the method:
        // "javascript:window.bridge.show('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');"
        // gives "bridge" and "show". Any other last URL means no script was loaded, and nothing is
        // called.
        Matcher script = SCRIPT.matcher(web.getLastLoadedUrl());
        if (script.matches()) {
            // (?s) lets the dot cross line breaks, and the greedy group runs to the last </html>.
            // So "<html><head><title>UPay</title></head><body>…</body></html>" yields
            // "<head><title>UPay</title></head><body>…</body>", wrapped again in <head>…</head>; a
            // page without an html element sends "<head></head>".
            Matcher inner = Pattern.compile("(?s)<html[^>]*>(.*)</html>").matcher(html);
            Object target = web.getJavascriptInterface(script.group(1));
            Method method = target.getClass().getMethod(script.group(2), String.class);
            // Only annotated methods are called, as a WebView exposes only those to scripts; an
            // unannotated one is skipped without an error.
            if (method.isAnnotationPresent(JavascriptInterface.class)) {
                // Lets reflection call a public method declared in a class that is not itself
                // public, such as an anonymous or private nested class.
                method.setAccessible(true);
                method.invoke(target, "<head>" + (inner.find() ? inner.group(1) : "") + "</head>");
            }
        }
        Device.idle();
        return url;
    }

    /**
     * Reads the whole body as UTF-8; HttpURLConnection's getInputStream throws on an error status,
     * so a failing page makes play fail.
     */
    private static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    /**
     * Searches depth-first in child order and returns the first WebView reached, or null when the
     * tree has none.
     */
    private static WebView find(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
