// Stand-in for the app engine's module base class: gives the module its activity, runs scripts (here:
// records them on the web view) and puts module views into the one window the stand-in has.
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

public abstract class UZModule {

    private final UZWebView mWebView;

    public UZModule(UZWebView webView) {
        mWebView = webView;
    }

    public Activity activity() {
        return (Activity) mWebView.getContext();
    }

    public Context context() {
        return mWebView.getContext();
    }

    /** Window and frame names are ignored; the script is recorded in the web view's executedScripts. */
    public void execScript(String winName, String frameName, String script) {
        mWebView.executedScripts.add(script);
    }

    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params) {
        mWebView.addView(view, params);
    }

    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params, String fixedOn, boolean fixed) {
        mWebView.addView(view, params);
    }

    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params, String fixedOn, boolean fixed, boolean scroll) {
        mWebView.addView(view, params);
    }

    public void removeViewFromCurWindow(View view) {
        mWebView.removeView(view);
    }

    public boolean inImmerseState() {
        return false;
    }
}
