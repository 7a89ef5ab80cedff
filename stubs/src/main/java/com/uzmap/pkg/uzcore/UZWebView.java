// Stand-in for the app engine's web view and its current window: a plain RelativeLayout the activity
// shows; module views are added to it, and scripts the module runs are recorded in executedScripts.
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UZWebView extends RelativeLayout {

    /** Every script handed to execScript, in call order (safe to read from any thread). */
    public final List<String> executedScripts = Collections.synchronizedList(new ArrayList<String>());

    public UZWebView(Activity activity) {
        super(activity);
    }
}
