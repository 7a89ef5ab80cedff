/*
 * Records part of a remote playback to a file and then plays that file through the SDK's local
 * player, checking pause, seeking, audio, capture and running to the end. A second test shows the
 * local calls refusing when no file is playing. The local calls take no file argument after
 * playLocalVideo, so they act on the file opened last, and the order matters: open, pause, seek
 * and capture, then stop.
 */
package com.hikvision.sdk;

import static com.hikvision.sdk.PlaybackSdkTest.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.SurfaceView;

import com.dorrobex.hkplayer.zhaofei.ModuleTestBase;
import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;

import org.junit.Test;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Local playback of a file recorded by startPlayBackRecordOpt (playback slot 1). */
public class LocalPlaybackSdkTest extends ModuleTestBase {
    final VMSNetSDK sdk = VMSNetSDK.getInstance();
    final String dir = Environment.getExternalStorageDirectory().getPath();

    @Test
    public void localPlaybackJob() throws Exception {
        login();
        SurfaceView view = new SurfaceView(activity);
        // Camera info must be fetched for slot 1 before startPlayBackOpt; PlaybackSdkTest shows
        // start failing on a slot without it. The result itself is not needed here.
        answer(l -> sdk.getPlayBackCameraInfo(1, "cam-1001", l));
        assertEquals(true, answer(l -> sdk.startPlayBackOpt(1, view, "playback/cam-1001", at(1, 8), at(1, 9), l)));
        idleUntil(() -> sdk.getOSDTimeOpt(1) != -1);
        sdk.setPlaybackSpeed(1, 4);
        File file = new File(dir, "local.rec");
        assertEquals(1011, sdk.startPlayBackRecordOpt(1, dir, "local.rec"));
        // The file is counted as a 16-byte header plus 24 bytes per frame, so this waits for more
        // than 250 frames.
        idleUntil(() -> file.length() > 16 + 24 * 250);
        assertTrue(sdk.pausePlayBackOpt(1));
        sdk.stopPlayBackRecordOpt(1);
        assertTrue(sdk.stopPlayBackOpt(1));
        // For example, a 12016-byte file gives (12016 - 16) / 24 = 500 frames, so the total time
        // is expected to be 500 / 25 = 20 and the played time after seeking to 0.5 is 500 / 2 / 25
        // = 10.
        int frames = (int) (file.length() - 16) / 24;

        List<Object> events = new CopyOnWriteArrayList<>();
        sdk.playLocalVideo(file.getPath(), view, new OnVMSNetSDKBusiness() {
            public void onSuccess(Object o) {
                events.add(o);
            }

            public void onStatusCallback(int code) {
                events.add(code);
            }
        });
        // playLocalVideo answers through the listener, so the test waits for the first event and
        // expects it to be true.
        idleUntil(() -> !events.isEmpty());
        assertEquals(true, events.get(0));
        assertTrue(sdk.pauseLocalVideo());
        assertEquals(FAILED, answer(l -> sdk.playLocalVideo(file.getPath(), view, l))); // still open, paused
        assertEquals(frames / 25, sdk.getLocalTotalTime());
        assertTrue(sdk.setLocalCurrentFrame(0.5));
        assertEquals(frames / 2 / 25, sdk.getLocalPlayedTime());
        // Seeking to 0 is refused, while 0.5 and 0.99 are accepted.
        assertFalse(sdk.setLocalCurrentFrame(0));
        assertTrue(sdk.setLocalAudio(true));
        assertTrue(sdk.setLocalAudio(false));
        sdk.setLocalVideoHolder(view.getHolder());
        assertTrue(sdk.resumeLocalVideo());
        assertEquals(1009, sdk.localCapture(dir, "local.jpg"));
        assertTrue(new File(dir, "local.jpg").length() > 0);

        assertTrue(sdk.setLocalCurrentFrame(0.99));
        // After the seek to 0.99, playback runs out: total time falls to -1 and a status callback
        // with 0x100 must have been recorded.
        idleUntil(() -> sdk.getLocalTotalTime() == -1);
        assertTrue(events.contains(0x100));
        sdk.stopLocalVideo();
    }

    @Test
    public void localPlaybackRefusesMissingFile() {
        SurfaceView view = new SurfaceView(activity);
        // A missing file and an empty path both fail through the listener. With nothing open,
        // pause and audio answer false, the played time is -1 and capture gives 1008.
        assertEquals(FAILED, answer(l -> sdk.playLocalVideo(new File(dir, "missing.rec").getPath(), view, l)));
        assertEquals(FAILED, answer(l -> sdk.playLocalVideo("", view, l)));
        assertFalse(sdk.pauseLocalVideo());
        assertFalse(sdk.setLocalAudio(true));
        assertEquals(-1, sdk.getLocalPlayedTime());
        assertEquals(1008, sdk.localCapture(dir, "no.jpg"));
    }
}
