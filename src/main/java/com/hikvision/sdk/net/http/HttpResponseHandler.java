package com.hikvision.sdk.net.http;

import com.loopj.android.http.TextHttpResponseHandler;

/**
 * Text answer handler of the SDK's HTTP calls: callers override onSuccess(int, Header[], String)
 * and onFailure(int, Header[], String, Throwable). Callbacks arrive on the Looper of the thread
 * that created the handler (on the HTTP thread when that thread has none).
 */
public abstract class HttpResponseHandler extends TextHttpResponseHandler {
}
