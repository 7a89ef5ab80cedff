package com.dorrobex.hkplayer.zhaofei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hikvision.sdk.consts.SDKConstant;
import com.hikvision.sdk.net.bean.CustomRect;
import com.renvirex.qgj.R;

import org.junit.After;
import org.junit.Test;

import java.io.File;

/** Live views by camera, their controls and the full-screen UI. */
public class LiveModuleTest extends ModuleTestBase {

    /**
     * The JSON uses single quotes and unquoted keys, which org.json accepts; rect places a 320 by
     * 180 view at the origin.
     */
    private static final String GATE = "{sysCode:'cam-1001',title:'Gate',rect:{x:0,y:0,w:320,h:180}}";

    /**
     * closeLiveUI's answer is not checked because it fails when no UI is open. cleanLivePlayer
     * must still answer status true, even after the pinch test, which opens nothing.
     */
    @After
    public void clean() throws Exception {
        call("closeLiveUI", "{}");
        assertTrue(call("cleanLivePlayer", "{}").ret().getBoolean("status"));
    }

    /**
     * Wraps checked exceptions so that the helper can be used inside idleUntil's BooleanSupplier
     * lambdas, which cannot throw them.
     */
    private boolean status(String method, String json) {
        try {
            return call(method, json).ret().getBoolean("status");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A single-pointer event at the view's centre, with equal down and event times; recycle
     * returns it to the pool after dispatch.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void openLiveAnswersOnceTheStreamStarts() throws Exception {
        login();
        // An empty sysCode is rejected with a message before any stream is opened.
        assertEquals("sysCode is null", call("openLive", "{sysCode:''}").msg());
        Answers open = call("openLive", GATE);
        assertTrue(open.ret().getBoolean("status"));
        // Indices start at 1, so the first view opened gets 1.
        assertEquals(1, open.ret().getInt("index"));
        assertEquals(1, webView.getChildCount());
        // The unknown camera still gets index 2, and that number appears in the failure message.
        assertEquals("index 2 Open the failure", call("openLive", "{sysCode:'cam-9999'}").msg());
    }

    @Test
    public void rectPlacesTheViewWithItsMargins() throws Exception {
        login();
        // Expected parsing: x 10 plus marginLeft 5 gives leftMargin 15; '20px' reads as 20;
        // marginTop 'x' adds nothing; 'auto' becomes MATCH_PARENT; '90.6' is cut to 90.
        call("openLive", "{sysCode:'cam-1001',rect:{x:10,y:'20px',w:'auto',h:'90.6',marginLeft:5,marginTop:'x'}}");
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getChildAt(0).getLayoutParams();
        assertEquals(15, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(90, params.height);
    }

    @Test
    public void closeLiveThenAlreadyClosedAndCleanUp() throws Exception {
        login();
        call("openLive", GATE);
        call("openLive", GATE);
        // GATE is open twice, as indices 1 and 2. Closing 1 leaves one child, the view of index 2,
        // until cleanLivePlayer removes it.
        assertTrue(status("closeLive", "{index:1}"));
        assertEquals(1, webView.getChildCount());
        assertEquals("index 1 Already closed", call("closeLive", "{index:1}").msg());
        assertEquals("index 8 Can't find", call("closeLive", "{index:8}").msg());
        assertTrue(status("cleanLivePlayer", "{}"));
        assertEquals(0, webView.getChildCount());
    }

    @Test
    public void audioAndZoomOnAPlayingView() throws Exception {
        login();
        call("openLive", GATE);
        // Audio opens only once the stream plays, so the call is repeated on each looper pass
        // until it reports true.
        idleUntil(() -> status("openLiveAudio", "{index:1}"));
        assertTrue(status("closeLiveAudio", "{index:1}"));
        assertTrue(status("setLiveZoom", "{index:1,isZoom:true}"));
        assertTrue(status("setLiveZoom", "{index:1,isZoom:false}"));
        // Index 3 was never opened, and both methods answer with the same message.
        assertEquals("index 3 Can't find", call("setLiveZoom", "{index:3}").msg());
        assertEquals("index 3 Can't find", call("openLiveAudio", "{index:3}").msg());
    }

    /**
     * Builds an event with one pointer per x value, all at y 50, where each pointer id equals its
     * index.
     */
    private static MotionEvent pinch(int action, float... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 50;
        }
        return MotionEvent.obtain(0, 0, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchReportsTheOriginalAndTheZoomedRect() {
        CustomSurfaceView surface = new CustomSurfaceView(activity);
        surface.layout(0, 0, 100, 100);
        final CustomRect[] rects = new CustomRect[2];
        surface.setOnZoomListener((original, current) -> {
            rects[0] = original;
            rects[1] = current;
        });
        surface.dispatchTouchEvent(pinch(MotionEvent.ACTION_DOWN, 45));
        // Puts pointer index 1 into the action's index bits, so the second finger goes down.
        surface.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 45, 55));
        // The fingers move from 10 apart (45, 55) to 20 apart (40, 60), a scale of 2 about x 50.
        // On the 100-wide view this gives left 50 - 100 = -50 and right 150.
        surface.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 40, 60));
        assertEquals(100, rects[0].getWidth(), 0);
        assertEquals(-50, rects[1].getLeft(), 0);
        assertEquals(150, rects[1].getRight(), 0);
        // The fingers end 2 apart, below the starting distance; the expected left is 0, as for the
        // unzoomed view.
        surface.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 49, 51));
        assertEquals(0, rects[1].getLeft(), 0);
    }

    @Test
    public void ptzCommandsReachThePlatformOnBothVersionPaths() throws Exception {
        login();
        call("openLive", GATE);
        call("openLive", "{sysCode:'cam-1002'}");
        assertTrue(status("sendLivePtz", "{index:1,action:'START',command:22}"));
        SDKConstant.VERSION = "2.5";
        assertTrue(status("sendLivePtz", "{index:1,action:'STOP',command:22}"));
        assertTrue(server.ptzLog().contains("cam-1001 START 22"));
        assertTrue(server.ptzLog().contains("cam-1001 STOP 22"));
        // PTZ on index 2, the cam-1002 view, must answer with this message.
        assertEquals("Landing failure", call("sendLivePtz", "{index:2,action:'START',command:22}").msg());
        assertEquals("action is null", call("sendLivePtz", "{index:1,command:22}").msg());
    }

    @Test
    public void switchStreamTypeRestartsTheStream() throws Exception {
        login();
        long loops = threadsIn(ResourceHkPlayerView.class.getName() + "$");
        Answers open = call("openLive", GATE);
        assertTrue(status("switchStreamType", "{index:1,streamType:2}"));
        // The restart answers a second time on openLive's own callback.
        idleUntil(() -> open.list.size() == 2);
        assertTrue(open.list.get(1)[0].getBoolean("status"));
        idleUntil(() -> threadsIn(ResourceHkPlayerView.class.getName() + "$") <= loops); // each start's thread ended
        assertEquals("index 4 Can't find", call("switchStreamType", "{index:4}").msg());
    }

    @Test
    public void liveUiControlsSendEventsPtzAndPictures() throws Exception {
        login();
        // call does not wait for liveEventListener, and its answers collect the UI events in
        // order.
        Answers events = call("liveEventListener", "{}");
        Answers open = call("openLiveUI", "{sysCode:'cam-1001',title:'Gate',isShowControl:true,isShowQxd:true}");
        assertEquals(1, open.ret().getInt("index"));
        // Opening the full-screen UI runs this script to turn the screen to landscape.
        assertTrue(webView.executedScripts.contains("api.setScreenOrientation({ orientation: 'landscape_left' });"));
        View ui = webView.getChildAt(0);
        assertEquals("Gate", ((TextView) ui.findViewById(R.id.app_video_title)).getText().toString());

        ui.findViewById(R.id.app_video_pre).performClick();
        ui.findViewById(R.id.app_video_next).performClick();
        assertEquals("preBtnClick", events.list.get(0)[0].getString("evenType"));
        assertEquals("nextBtnClick", events.list.get(1)[0].getString("evenType"));
        // The photo click is repeated until the third event arrives, because a capture needs a
        // playing stream; the saved file must then be non-empty.
        idleUntil(() -> {
            ui.findViewById(R.id.app_video_photo).performClick();
            return events.list.size() == 3;
        });
        assertTrue(new File(events.list.get(2)[0].getString("path")).length() > 0);

        View up = ((android.widget.GridView) ui.findViewById(R.id.app_video_gridview)).getChildAt(1)
                .findViewById(R.id.app_video_gridview_img);
        touch(up, MotionEvent.ACTION_DOWN);
        touch(up, MotionEvent.ACTION_UP);
        touch(ui.findViewById(R.id.app_video_big), MotionEvent.ACTION_DOWN);
        idleUntil(() -> server.ptzLog().contains("cam-1001 STOP 21") && server.ptzLog().contains("cam-1001 START 11"));

        View surface = ui.findViewById(R.id.app_video_surfaceview);
        // A tap on the surface's parent hides the top bar and the grid.
        touch((View) surface.getParent(), MotionEvent.ACTION_DOWN);
        touch((View) surface.getParent(), MotionEvent.ACTION_UP);
        assertEquals(View.GONE, ui.findViewById(R.id.app_video_top_view).getVisibility());
        assertEquals(View.GONE, ui.findViewById(R.id.app_video_gridview).getVisibility());

        // The clarity button restarts the stream, which answers a second time on openLiveUI's
        // callback and changes the label.
        ui.findViewById(R.id.app_video_qingxidu).performClick();
        idleUntil(() -> open.list.size() == 2);
        assertEquals("超清", ((TextView) ui.findViewById(R.id.app_video_qingxidu)).getText().toString());
    }

    @Test
    public void switchLiveAndCloseLiveUi() throws Exception {
        login();
        Answers open = call("openLiveUI", "{sysCode:'cam-1001',title:'Gate'}");
        View ui = webView.getChildAt(0);
        // switchLive reuses the open UI; its restart answers on openLiveUI's callback and updates
        // the title.
        assertTrue(status("switchLive", "{sysCode:'cam-1004',title:'Yard'}"));
        idleUntil(() -> open.list.size() == 2);
        assertEquals("Yard", ((TextView) ui.findViewById(R.id.app_video_title)).getText().toString());
        assertEquals("sysCode is null", call("switchLive", "{sysCode:''}").msg());
        assertTrue(status("closeLiveUI", "{}"));
        assertEquals(0, webView.getChildCount());
        assertEquals("openLiveUI no runing", call("closeLiveUI", "{}").msg());
    }

    @Test
    public void backButtonStopsAndRemovesTheUi() throws Exception {
        login();
        call("openLiveUI", "{sysCode:'cam-1001',title:'Gate'}");
        // The back button removes the view and turns the screen back to portrait, so closeLiveUI
        // then finds nothing open and reports false.
        webView.getChildAt(0).findViewById(R.id.app_video_backbtn).performClick();
        assertEquals(0, webView.getChildCount());
        assertTrue(webView.executedScripts.contains("api.setScreenOrientation({ orientation: 'portrait_up' });"));
        assertFalse(status("closeLiveUI", "{}"));
    }
}
