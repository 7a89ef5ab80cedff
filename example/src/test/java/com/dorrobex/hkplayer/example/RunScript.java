/*
 * Runs the player module from a text script inside a Robolectric test and prints what each step
 * produced. The run sets up the application through the delegate, builds an activity whose content
 * is a UZWebView, and creates the module. It then reads the script line by line and either pumps
 * the looper, touches a view, lists views, or calls a module method by reflection. After every
 * step, printWhatShowed prints only the engine scripts, toasts and dialog changes that are new.
 * The fields scriptsShown and dialogShown carry that progress from one step to the next. The main
 * looper never runs by itself, so every step advances it with idle.
 */
package com.dorrobex.hkplayer.example;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrobex.hkplayer.zhaofei.HkPlayerDelegate;
import com.dorrobex.hkplayer.zhaofei.HkPlayerModule;
import com.uzmap.pkg.uzapp.UZApplication;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example: plays the app engine. It creates the application, calls the module's delegate, opens an activity
 * whose window is a UZWebView, makes HkPlayerModule and runs the script file given by -Dscript=FILE.
 * Script lines: `METHOD {json}` calls jsmethod_METHOD and waits for its first answer; `sleep MS`;
 * `tap NAME`, `press NAME`, `release NAME` touch the view with that resource id name (a second word picks
 * the n-th such view, from 1); `views` prints the visible views. Lines starting with # are skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class RunScript {

    /**
     * Built once in run; touch and printViews read its resources and its decor view.
     */
    private Activity activity;
    private UZWebView webView;
    /**
     * Index of the first entry in webView.executedScripts that has not been printed yet; it only
     * grows.
     */
    private int scriptsShown;
    /**
     * Last dialog printWhatShowed saw, so a given dialog instance is reported once, when it first
     * becomes the latest.
     */
    private Dialog dialogShown;

    @Test
    public void run() throws Exception {
        // The delegate's application hook runs before the activity and the module exist, as it
        // would when the app starts.
        new HkPlayerDelegate().onApplicationCreate(UZApplication.instance(), new AppInfo());
        // The shadow environment reports external storage as mounted, so code that checks the
        // storage state finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // setup() takes the activity through create, start and resume, so its window and decor
        // view exist for the touch and views commands.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new UZWebView(activity);
        activity.setContentView(webView);
        HkPlayerModule module = new HkPlayerModule(webView);
        // The whole script is read before any command runs; the path comes from the "script"
        // system property.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // The line splits into at most two parts, so a JSON argument keeps its spaces. For
            // example, "tap btn 2" gives "tap" and "btn 2", and touch splits the rest again.
            String[] words = line.split("\\s+", 2);
            String arg = words.length > 1 ? words[1] : "";
            switch (words[0]) {
                case "sleep":
                    // With no answer counter, the looper is pumped for the full time.
                    idle(Long.parseLong(arg), null);
                    break;
                case "views":
                    printViews(activity.getWindow().getDecorView());
                    break;
                case "tap":
                    // A tap is a press followed by a release at the same centre point, and each
                    // one is followed by its own 200 ms pump.
                    touch(arg, MotionEvent.ACTION_DOWN);
                    touch(arg, MotionEvent.ACTION_UP);
                    break;
                case "press":
                    touch(arg, MotionEvent.ACTION_DOWN);
                    break;
                case "release":
                    touch(arg, MotionEvent.ACTION_UP);
                    break;
                default:
                    // Any other first word is taken as a module method name. With no argument it
                    // gets an empty JSON object; malformed JSON throws JSONException and ends the
                    // test.
                    call(module, words[0], arg.isEmpty() ? new JSONObject() : new JSONObject(arg));
            }
            // Runs after every command, including a touch that found no view.
            printWhatShowed();
        }
        // A last pump lets work posted by the final step run before the test ends.
        idle(300, null);
    }

    /**
     * Wraps the arguments in a context whose callback prints each answer and counts it. It then
     * calls jsmethod_<method>(UZModuleContext) by reflection; a name with no such method throws
     * NoSuchMethodException. It waits up to 10 s for the first answer, or 100 ms for
     * liveEventListener.
     */
    private void call(HkPlayerModule module, final String method, JSONObject args) throws Exception {
        // The callback increments this counter and idle reads it to stop waiting; AtomicInteger
        // keeps that count correct even when the callback fires off the main thread.
        final AtomicInteger answers = new AtomicInteger();
        UZModuleContext context = new UZModuleContext(args, new UZModuleContext.Callback() {
            @Override
            public void onResult(JSONObject ret, JSONObject err, boolean deleteCallback) {
                System.out.println("  callback " + method + ": " + ret + (err == null ? "" : " err " + err));
                answers.incrementAndGet();
            }
        });
        // An exception thrown inside the module method comes back wrapped in
        // InvocationTargetException and ends the run.
        HkPlayerModule.class.getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, context);
        // liveEventListener answers only when an event happens
        idle("liveEventListener".equals(method) ? 100 : 10000, answers);
    }

    /** Runs the main looper for up to ms of real time (the looper's clock stays), or until an answer arrives. */
    private void idle(long ms, AtomicInteger answers) throws InterruptedException {
        // The deadline is measured in wall-clock time.
        long end = System.currentTimeMillis() + ms;
        // The loop stops early once at least one answer has been counted; with null answers it
        // always runs to the deadline.
        while (System.currentTimeMillis() < end && (answers == null || answers.get() == 0)) {
            // idle() runs the tasks that are due on the main looper, and the 20 ms sleep gives
            // background threads time to post their results.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last pump runs whatever was posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints the engine scripts, toasts and loading dialog that appeared since the last step. */
    private void printWhatShowed() {
        // The list's lock is held so that size() and get() read consistent contents.
        synchronized (webView.executedScripts) {
            // Resuming from scriptsShown prints each script once across all steps.
            for (; scriptsShown < webView.executedScripts.size(); scriptsShown++) {
                System.out.println("  engine script: " + webView.executedScripts.get(scriptsShown));
            }
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            // Clearing the shadow's toasts stops the same toast from being printed again after the
            // next step; only the latest toast of a step is printed.
            ShadowToast.reset();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Compared by identity with the last dialog seen. The state printed is isShowing() at the
        // moment of this check.
        if (dialog != null && dialog != dialogShown) {
            System.out.println("  loading dialog " + (dialog.isShowing() ? "shown" : "closed"));
        }
        dialogShown = dialog;
    }

    /**
     * The argument is "NAME [n]". The view is found by resource id name in the app's package, and
     * a finger event is sent at its centre through the decor view, so normal touch routing
     * applies. A pump of 200 ms follows.
     */
    private void touch(String arg, int action) throws InterruptedException {
        String[] words = arg.split("\\s+");
        // A second word that is not a number throws NumberFormatException.
        int nth = words.length > 1 ? Integer.parseInt(words[1]) : 1;
        int id = activity.getResources().getIdentifier(words[0], "id", activity.getPackageName());
        View target = find(activity.getWindow().getDecorView(), id, new int[]{nth});
        if (target == null) {
            System.out.println("  no visible view " + arg);
            return;
        }
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // Window coordinates of the centre; for example, a view at (100, 40) sized 200 by 60 gives
        // (200, 70).
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0, giving a single-pointer event.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        // The event goes back to the pool after dispatch and must not be used afterwards.
        event.recycle();
        idle(200, null);
    }

    /**
     * Depth-first, parent before children; a view that is not VISIBLE is skipped together with its
     * whole subtree. nth is a one-element array, so the countdown is shared across the recursion.
     * For example, with nth 2 the first match drops it to 1 and the search goes on, and the second
     * match reaches 0 and is returned.
     */
    private View find(View view, int id, int[] nth) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Because of the short-circuit, the counter only drops on views whose id matches.
        if (view.getId() == id && --nth[0] == 0) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), id, nth);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Walks visible views the same way as find, printing those with an app resource id and the
     * children of the web view that have none.
     */
    private void printViews(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The top byte of an app package's resource ids is 0x7f; for example 0x7f0a0012 >>> 24 is
        // 0x7f, while framework ids do not match.
        if (view.getId() != View.NO_ID && (view.getId() >>> 24) == 0x7f) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println("  view " + activity.getResources().getResourceEntryName(view.getId()) + " "
                    + view.getClass().getSimpleName() + text);
        } else if (view.getParent() == webView) {
            // Views placed directly inside the web view without an app id are still listed, by
            // class only.
            System.out.println("  view " + view.getClass().getSimpleName() + " in the window");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViews(group.getChildAt(i));
            }
        }
    }
}
