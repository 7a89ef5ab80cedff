/*
 * Drives recorded playback through VMSNetSDK: camera info, record segment query, start with the
 * segments' play URL, then pause and resume, window, speed, capture, record to file, audio, zoom
 * and stop, each checked by its result. Slot 1 is set up with a camera, while slot 2 is left
 * without a stream to show the calls refusing. The record query also runs under two platform
 * versions and two storage types. VERSION is restored afterwards because it is static and shared
 * with the other tests.
 */
package com.hikvision.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.SurfaceView;

import com.dorrobex.hkplayer.zhaofei.ModuleTestBase;
import com.hikvision.sdk.consts.SDKConstant;
import com.hikvision.sdk.net.bean.CameraInfo;
import com.hikvision.sdk.net.bean.CustomRect;
import com.hikvision.sdk.net.bean.RecordInfo;
import com.hikvision.sdk.utils.SDKUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** Recorded playback through VMSNetSDK (playback slot 1; slot 2 is never given a camera). */
public class PlaybackSdkTest extends ModuleTestBase {
    final VMSNetSDK sdk = VMSNetSDK.getInstance();
    final String dir = Environment.getExternalStorageDirectory().getPath();

    /** 2024-05-day hour:00, local time. */
    static Calendar at(int day, int hour) {
        // Calendar months count from 0, so Calendar.MAY needs no minus one; minutes and seconds
        // are 0. LocalPlaybackSdkTest imports this helper as well.
        return new GregorianCalendar(2024, Calendar.MAY, day, hour, 0);
    }

    @Test
    public void playbackJob() throws Exception {
        login();
        // Slot 1's camera sits on device 2001, the same device whose talk channels LiveSdkTest
        // reads.
        CameraInfo info = (CameraInfo) answer(l -> sdk.getPlayBackCameraInfo(1, "cam-1001", l));
        assertEquals("2001", info.getDeviceID());
        // Querying hours 7 to 13 of day 1 returns two segments; the second begins at 12:00:00,
        // given as a plain local date-time string.
        RecordInfo rec = (RecordInfo) answer(l -> sdk.queryRecordSegment(1, info, at(1, 7), at(1, 13), 1, "g", l));
        assertEquals(2, rec.getSegmentList().size());
        assertEquals("2024-05-01 12:00:00", rec.getSegmentList().get(1).getBeginTime());

        SurfaceView view = new SurfaceView(activity);
        assertEquals(true, answer(l -> sdk.startPlayBackOpt(1, view, rec.getSegmentListPlayUrl(), at(1, 8), at(1, 9), l)));
        // getOSDTimeOpt gives -1 until a frame is shown, so the test polls for any other value.
        idleUntil(() -> sdk.getOSDTimeOpt(1) != -1);
        long osd = sdk.getOSDTimeOpt(1), start = at(1, 8).getTimeInMillis();
        // The shown time is in milliseconds, like getTimeInMillis, and must fall within the first
        // 60000 ms after 08:00, the requested start.
        assertTrue(osd >= start && osd < start + 60000);
        assertTrue(sdk.pausePlayBackOpt(1));
        // Pause and resume each succeed once and answer false when repeated, so the SDK tracks the
        // paused state.
        assertFalse(sdk.pausePlayBackOpt(1));
        assertTrue(sdk.resumePlayBackOpt(1));
        assertFalse(sdk.resumePlayBackOpt(1));
        assertTrue(sdk.setVideoWindowOpt(1, view.getHolder()));
        sdk.setPlaybackSpeed(1, 2);

        assertEquals(1009, sdk.capturePlaybackOpt(1, dir, "pb.jpg"));
        assertTrue(new File(dir, "pb.jpg").length() > 0);
        File record = new File(dir, "pb.rec");
        assertTrue(new File(dir, "pb.dir").mkdir());
        assertEquals(1010, sdk.startPlayBackRecordOpt(1, dir, "pb.dir")); // a directory: no header written
        // A normal file name gives a different code; the test then waits for more than 16 + 24 * 5
        // = 136 bytes.
        assertEquals(1011, sdk.startPlayBackRecordOpt(1, dir, "pb.rec"));
        idleUntil(() -> record.length() > 16 + 24 * 5);
        sdk.stopPlayBackRecordOpt(1);

        assertTrue(sdk.startPlayBackAudioOpt(1));
        assertTrue(sdk.stopPlayBackAudioOpt(1));
        // Zoom on needs both rectangles and is refused with nulls, while zoom off with nulls
        // succeeds.
        assertTrue(sdk.zoomPlayBackOpt(1, true, new CustomRect(0, 0, 100, 100), new CustomRect(-50, -50, 150, 150)));
        assertFalse(sdk.zoomPlayBackOpt(1, true, null, null));
        assertTrue(sdk.zoomPlayBackOpt(1, false, null, null));

        assertTrue(sdk.stopPlayBackOpt(1));
        // A second stop fails and the OSD time is back to -1, so the slot no longer holds a
        // stream.
        assertFalse(sdk.stopPlayBackOpt(1));
        assertEquals(-1, sdk.getOSDTimeOpt(1));
    }

    @Test
    public void recordQueryFollowsVersionCascadeAndStorageType() throws Exception {
        login();
        CameraInfo vrm = (CameraInfo) answer(l -> sdk.getPlayBackCameraInfo(1, "cam-1001", l));
        CameraInfo ncg = (CameraInfo) answer(l -> sdk.getPlayBackCameraInfo(1, "cam-1004", l));
        try {
            // The expected results are the same for both versions, so the 2.5 path and the 2.8
            // path must each produce them.
            for (String version : new String[] {"2.5", "2.8"}) {
                SDKConstant.VERSION = version;
                // Storage types 1 and 4 must give the same single segment and play URL for
                // cam-1001.
                for (int storageType : new int[] {1, 4}) {
                    RecordInfo r = (RecordInfo) answer(l -> sdk.queryRecordSegment(1, vrm, at(1, 0), at(1, 10), storageType, "g", l));
                    assertEquals(1, r.getSegmentList().size());
                    assertEquals("playback/cam-1001", r.getSegmentListPlayUrl());
                }
                // cam-1004 returns two segments for days 1 to 3. Its begin time is compared
                // through SDKUtil.convertTimeTZ, unlike the plain string checked for cam-1001 in
                // playbackJob.
                RecordInfo r = (RecordInfo) answer(l -> sdk.queryRecordSegment(1, ncg, at(1, 0), at(3, 0), 1, "g", l));
                assertEquals(2, r.getSegmentList().size());
                assertEquals(SDKUtil.convertTimeTZ(at(1, 6)), r.getSegmentList().get(0).getBeginTime());
                // Days 4 to 5 hold no records for cam-1004, and that query is reported as FAILED.
                assertEquals(FAILED, answer(l -> sdk.queryRecordSegment(1, ncg, at(4, 0), at(5, 0), 1, "g", l)));
            }
        } finally {
            // Restored in finally, so a failed assertion cannot leave 2.5 set for later tests.
            SDKConstant.VERSION = "2.8";
        }
    }

    @Test
    public void playbackRefusesWithoutCameraUrlOrPicture() throws Exception {
        login();
        assertEquals(-1, sdk.getOSDTimeOpt(1));
        SurfaceView view = new SurfaceView(activity);
        // Slot 2 has no camera info yet, so start fails even with a valid URL. A null camera also
        // fails the query, and an unknown system code is refused.
        assertEquals(FAILED, answer(l -> sdk.startPlayBackOpt(2, view, "playback/cam-1001", at(1, 8), at(1, 9), l)));
        assertEquals(FAILED, answer(l -> sdk.queryRecordSegment(2, null, at(1, 7), at(1, 13), 1, "g", l)));
        assertEquals(FAILED, answer(l -> sdk.getPlayBackCameraInfo(2, "cam-9999", l)));
        answer(l -> sdk.getPlayBackCameraInfo(2, "cam-1001", l));
        // Even with camera info, an empty URL fails, which leaves slot 2 without a stream for the
        // checks below.
        assertEquals(FAILED, answer(l -> sdk.startPlayBackOpt(2, view, "", at(1, 8), at(1, 9), l)));

        assertFalse(sdk.pausePlayBackOpt(2));
        assertFalse(sdk.stopPlayBackOpt(2));
        assertFalse(sdk.setVideoWindowOpt(2, view.getHolder()));
        assertFalse(sdk.startPlayBackAudioOpt(2));
        // With nothing playing, capture gives 1008 and record gives 1010. After unmounting, both
        // give 1005 instead, so the storage condition is reported ahead of the missing stream.
        assertEquals(1008, sdk.capturePlaybackOpt(2, dir, "no.jpg"));
        assertEquals(1010, sdk.startPlayBackRecordOpt(2, dir, "no.rec"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(1005, sdk.capturePlaybackOpt(2, dir, "no.jpg"));
        assertEquals(1005, sdk.startPlayBackRecordOpt(2, dir, "no.rec"));
    }
}
