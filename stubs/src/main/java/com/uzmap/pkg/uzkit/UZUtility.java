// Stand-in for the app engine's utility kit: CSS pixel strings and dip to pixel conversion.
package com.uzmap.pkg.uzkit;

import android.widget.RelativeLayout;

import com.uzmap.pkg.uzapp.UZApplication;

public class UZUtility {

    /** "auto" -> MATCH_PARENT; "120" or "120px" -> dipToPix(120); anything else (or null) -> 0. */
    public static int parseCssPixel(String css) {
        if (css == null) {
            return 0;
        }
        String s = css.trim();
        if ("auto".equals(s)) {
            return RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        if (s.endsWith("px")) {
            s = s.substring(0, s.length() - 2);
        }
        try {
            return dipToPix(Integer.parseInt(s));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int dipToPix(int dip) {
        float density = UZApplication.instance().getResources().getDisplayMetrics().density;
        return Math.round(dip * density);
    }
}
