package com.dorrobex.hkplayer.zhaofei;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;
import com.renvirex.stub.PlatformServer;
import com.uzmap.pkg.uzapp.UZApplication;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Plays the engine for the tests: the platform stand-in on a free port, the application started through
 * HkPlayerDelegate, an activity whose window is a UZWebView, and HkPlayerModule called by method name.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ModuleTestBase {

    /**
     * Static, so the server is started once and shared by all tests. Port 0 lets the system pick a
     * free port.
     */
    protected static PlatformServer server;
    protected Activity activity;
    protected UZWebView webView;
    protected HkPlayerModule module;

    /** The answers one script call received, in order. */
    public static class Answers {
        /**
         * Callbacks may add answers on other threads while the test thread reads.
         */
        public final List<JSONObject[]> list = new CopyOnWriteArrayList<>();

        public JSONObject ret() {
            return list.get(0)[0];
        }

        public String msg() {
            // A null err means no error, so msg gives null.
            JSONObject err = list.get(0)[1];
            return err == null ? null : err.optString("msg");
        }
    }

    @Before
    public void startEngine() throws Exception {
        if (server == null) {
            server = PlatformServer.start(0);
        }
        // The application is set up again before every test.
        new HkPlayerDelegate().onApplicationCreate(UZApplication.instance(), new AppInfo());
        // Storage is reported mounted so FileUtils.isSDCardUsable gives true and pictures can be
        // saved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new UZWebView(activity);
        activity.setContentView(webView);
        module = new HkPlayerModule(webView);
    }

    protected String address() {
        return "http://127.0.0.1:" + server.port();
    }

    /** Calls jsmethod_METHOD with the JSON arguments, as the engine does, and waits for the first answer. */
    protected Answers call(String method, String json) throws Exception {
        final Answers answers = new Answers();
        UZModuleContext context = new UZModuleContext(new JSONObject(json), new UZModuleContext.Callback() {
            @Override
            public void onResult(JSONObject ret, JSONObject err, boolean deleteCallback) {
                answers.list.add(new JSONObject[]{ret, err});
            }
        });
        // The method is looked up by name as "jsmethod_" + method. A name with no such method
        // throws NoSuchMethodException.
        HkPlayerModule.class.getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, context);
        // liveEventListener answers only when an event happens, so waiting here would time out.
        if (!"liveEventListener".equals(method)) {
            idleUntil(() -> !answers.list.isEmpty());
        }
        return answers;
    }

    protected static final String FAILED = "onFailure";

    /** Calls the SDK with a listener and waits for its first answer (FAILED for onFailure). */
    protected static Object answer(Consumer<OnVMSNetSDKBusiness> sdkCall) {
        final List<Object> got = new CopyOnWriteArrayList<>();
        sdkCall.accept(new OnVMSNetSDKBusiness() {
            public void onSuccess(Object o) {
                got.add(o);
            }

            public void onFailure() {
                got.add(FAILED);
            }
        });
        idleUntil(() -> !got.isEmpty());
        // Only the first answer counts; later ones are ignored.
        return got.get(0);
    }

    protected void login() throws Exception {
        Answers answers = call("login", "{address:'" + address() + "',username:'admin',password:'Admin12345'}");
        assertTrue(answers.ret().getBoolean("status"));
    }

    /** How many threads run code of the class (or its inner classes) whose name starts so. */
    protected static long threadsIn(String className) {
        // Counts threads with any stack frame whose class name starts so. A trailing "$" selects
        // only inner classes.
        return Thread.getAllStackTraces().values().stream()
                .filter(s -> Arrays.stream(s).anyMatch(f -> f.getClassName().startsWith(className))).count();
    }

    /** Runs the main looper until the condition holds (fails after 10 s). */
    protected static void idleUntil(BooleanSupplier condition) {
        // Deadline of 10 000 ms on the wall clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs queued main-looper tasks so posted callbacks arrive. The sleep gives HTTP
            // threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
        }
        // One last idle, so tasks posted as the condition turned true also run.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
