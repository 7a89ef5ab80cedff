// Stand-in for the app engine's call context: the JSON arguments of one script call and the script's
// callback, which success/error hand their result to (from whatever thread they are called on).
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

public class UZModuleContext {

    public interface Callback {
        void onResult(JSONObject ret, JSONObject err, boolean deleteCallback);
    }

    private final JSONObject mArgs;
    private final Callback mCallback;

    public UZModuleContext(JSONObject args, Callback callback) {
        mArgs = args;
        mCallback = callback;
    }

    /** "" when missing. */
    public String optString(String name) {
        return mArgs.optString(name);
    }

    /** -1 when missing. */
    public int optInt(String name) {
        return mArgs.optInt(name, -1);
    }

    public int optInt(String name, int def) {
        return mArgs.optInt(name, def);
    }

    public boolean optBoolean(String name, boolean def) {
        return mArgs.optBoolean(name, def);
    }

    public JSONObject optJSONObject(String name) {
        return mArgs.optJSONObject(name);
    }

    public void success(JSONObject ret, boolean del) {
        mCallback.onResult(ret, null, del);
    }

    public void error(JSONObject ret, JSONObject err, boolean del) {
        mCallback.onResult(ret, err, del);
    }
}
