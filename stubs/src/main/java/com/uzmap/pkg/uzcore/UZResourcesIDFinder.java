// Stand-in for the app engine's resource id lookup: ids by name in the app's own package.
package com.uzmap.pkg.uzcore;

import com.uzmap.pkg.uzapp.UZApplication;

public class UZResourcesIDFinder {

    private static int find(String name, String type) {
        UZApplication app = UZApplication.instance();
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    public static int getResLayoutID(String name) {
        return find(name, "layout");
    }

    public static int getResIdID(String name) {
        return find(name, "id");
    }

    public static int getResDrawableID(String name) {
        return find(name, "drawable");
    }

    public static int getResAnimID(String name) {
        return find(name, "anim");
    }

    public static int getResStyleID(String name) {
        return find(name, "style");
    }
}
