package com.ai.ipu.mobile.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.ai.ipu.mobile.frame.activity.IpuMobileActivity;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.ipu.mobile.ui.view.FlipperLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.robolectric.Robolectric;

/** A page host for the bridge tests: a framework screen whose web view records the JS it is given. */
public class PluginHost extends IpuMobileActivity {
    public final List<String> js = Collections.synchronizedList(new ArrayList<String>());
    private IpuWebView webView;
    private int calls;

    public static PluginHost start() {
        // as the app's start does: the page resources (configs) are those shipped in assets
        com.ai.ipu.mobile.frame.template.TemplateManager.initBasePath(
                "assets/" + com.ai.ipu.mobile.frame.config.MobileConfig.getInstance().getAppPath() + "/");
        return Robolectric.buildActivity(PluginHost.class).setup().get();
    }

    /** Points a mobile-config setting elsewhere (e.g. a server on a free port) for this test run. */
    @SuppressWarnings("unchecked")
    public static void setConfig(String name, String value) throws Exception {
        java.lang.reflect.Field f = com.ai.ipu.mobile.frame.config.MobileConfig.class.getDeclaredField("values");
        f.setAccessible(true);
        ((java.util.Map<String, String>) f.get(com.ai.ipu.mobile.frame.config.MobileConfig.getInstance())).put(name, value);
    }

    /** Runs the main looper until the condition holds (or ms pass); returns the condition. */
    public static boolean until(java.util.concurrent.Callable<Boolean> condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) {
                    return true;
                }
                Thread.sleep(10);
            } catch (Exception e) {
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    @Override
    protected ViewGroup createContentView() {
        FrameLayout layout = new FrameLayout(this);
        webView = new IpuWebView(this) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> cb) {
                js.add(script);
            }
        };
        layout.addView(webView);
        return layout;
    }

    @Override
    protected void error(Exception e) {
        js.add("error:" + e);
    }

    @Override
    public IpuWebView getCurrentWebView() {
        return webView;
    }

    @Override
    public FlipperLayout getFlipperLayout() {
        return null;
    }

    /** Calls an action as a page does and returns the JS the page gets back for it ("ok:..." or "err:..."). */
    public String call(String action, Object... args) {
        String cb = send(action, args);
        return await(cb, 10000);
    }

    /** Calls an action without waiting; returns the callback name. */
    public String send(String action, Object... args) {
        String cb = "cb" + (++calls);
        getPluginManager().exec(action, cb, new JSONArray(java.util.Arrays.asList(args)).toString());
        return cb;
    }

    /** Waits for the page's callback cb, running the main looper meanwhile; null on timeout. */
    public String await(String cb, long ms) {
        String ok = "IpuMobile.callback.success('" + cb + "', ";
        String err = "IpuMobile.callback.error('" + cb + "', ";
        String s = firstJs(j -> j.startsWith(ok) || j.startsWith(err), ms);
        if (s == null) {
            return null;
        }
        return s.startsWith(ok) ? "ok:" + unquote(s.substring(ok.length())) : "err:" + unquote(s.substring(err.length()));
    }

    /** The first JS run on the page that contains the text, waiting up to ms. */
    public String awaitJs(String text, long ms) {
        return firstJs(s -> s.contains(text), ms);
    }

    /** The first JS run on the page that matches, running the main looper until it comes (or ms pass). */
    private String firstJs(java.util.function.Predicate<String> match, long ms) {
        String[] found = new String[1];
        until(() -> {
            synchronized (js) {
                found[0] = js.stream().filter(match).findFirst().orElse(null);
            }
            return found[0] != null;
        }, ms);
        return found[0];
    }

    private static String unquote(String s) {
        // 'value');  or  null);
        if (s.startsWith("'")) {
            s = s.substring(1, s.lastIndexOf("'"));
            return s.replace("\\'", "'").replace("\\n", "\n").replace("\\\\", "\\");
        }
        return s.substring(0, s.indexOf(')'));
    }
}
