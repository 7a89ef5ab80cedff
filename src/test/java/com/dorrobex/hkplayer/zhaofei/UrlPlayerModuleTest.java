/*
 * Exercises the module's URL player, which opens live views without a login. A successful
 * openPlayer adds one view to the web view and answers an index starting at 1. closePlayer and the
 * audio calls address players by that index. After each test, cleanPlayer must succeed and leave
 * the web view empty.
 */
package com.dorrobex.hkplayer.zhaofei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Live preview by URL (no login). */
public class UrlPlayerModuleTest extends ModuleTestBase {

    /**
     * The URL names camera cam-1001, the same system code the session tests list; the rect sizes
     * the view at 320 by 240.
     */
    private static final String URL = "{url:'rtsp://127.0.0.1:7302/realplay://cam-1001:1:TCP',rect:{x:0,y:0,w:320,h:240}}";

    @After
    public void clean() throws Exception {
        assertTrue(call("cleanPlayer", "{}").ret().getBoolean("status"));
        // Checked after each test, so every test must leave players that cleanPlayer can remove
        // completely.
        assertEquals(0, webView.getChildCount());
    }

    /**
     * Wraps call() and rethrows its checked exceptions as RuntimeException, so the helper fits in
     * lambdas such as the one given to idleUntil.
     */
    private boolean status(String method, int index) {
        try {
            return call(method, "{index:" + index + "}").ret().getBoolean("status");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void openPlayerAnswersOnceTheStreamStarts() throws Exception {
        Answers open = call("openPlayer", URL);
        assertEquals(1, open.ret().getInt("index"));
        assertTrue(open.ret().getBoolean("status"));
        assertEquals(1, webView.getChildCount());
    }

    @Test
    public void openPlayerErrors() throws Exception {
        assertEquals("url is null", call("openPlayer", "{url:''}").msg());
        // The failure message carries index 1, the index the first player would have had.
        assertEquals("index 1 Open the failure", call("openPlayer", "{url:'rtsp://no-port/x'}").msg());
    }

    @Test
    public void closePlayerOnceThenAlreadyClosed() throws Exception {
        call("openPlayer", URL);
        call("openPlayer", URL);
        assertTrue(call("closePlayer", "{index:1}").ret().getBoolean("status"));
        // Closing player 1 removes only its view, so the second player's view remains. A closed
        // index is still known ('Already closed'), unlike index 9, which was never handed out.
        assertEquals(1, webView.getChildCount());
        assertEquals("index 1 Already closed", call("closePlayer", "{index:1}").msg());
        assertEquals("index 9 Can't find", call("closePlayer", "{index:9}").msg());
    }

    @Test
    public void audioThroughThePlayer() throws Exception {
        call("openPlayer", URL);
        // openAudio is polled until it answers true rather than asserted once. After closePlayer
        // both audio calls answer false for index 1, while index 2 was never opened and is not
        // found.
        idleUntil(() -> status("openAudio", 1));
        assertTrue(status("closeAudio", 1));
        call("closePlayer", "{index:1}");
        assertFalse(status("openAudio", 1));
        assertFalse(status("closeAudio", 1));
        assertEquals("index 2 Can't find", call("openAudio", "{index:2}").msg());
    }
}
