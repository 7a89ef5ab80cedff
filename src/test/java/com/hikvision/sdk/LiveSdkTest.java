/*
 * Calls VMSNetSDK directly for features the module does not use: permission checks on resource
 * nodes, live view in two slots with recording, 3D zoom, and voice talk with and without a live
 * view. live() starts a view and expects true from the listener, and playing() polls until the
 * slot renders. Results that the SDK reports to a listener are read through answer(...) and
 * compared with true, FAILED or an Integer. stopAll() ends talk and both live slots after each
 * test, so streams do not carry over into the next test.
 */
package com.hikvision.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.dorrobex.hkplayer.zhaofei.ModuleTestBase;
import com.hik.mcrsdk.talk.TalkClientSDK;
import com.hikvision.sdk.consts.SDKConstant;
import com.hikvision.sdk.net.bean.SubResourceNodeBean;
import com.hikvision.sdk.net.bean.SubResourceParam;
import com.hikvision.sdk.utils.SDKUtil;

import org.MediaPlayer.PlayM4.StreamFormat;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** VMSNetSDK calls the module does not make, against the platform and device stand-ins. */
public class LiveSdkTest extends ModuleTestBase {
    private final VMSNetSDK sdk = VMSNetSDK.getInstance();

    private void live(int slot, String sysCode) {
        assertEquals(true, answer(l -> sdk.startLiveOpt(slot, sysCode, new SurfaceView(activity), 0, l)));
    }

    /** Waits for rendered frames (state 2): only then does the zoom reset answer true. */
    private void playing(int slot) {
        // zoomLiveOpt with false and null rectangles serves only as a probe; idleUntil repeats it
        // until it answers true.
        idleUntil(() -> sdk.zoomLiveOpt(slot, false, null, null));
    }

    @After
    public void stopAll() {
        // These calls run even when the test never started talk or a slot, and their results are
        // ignored.
        sdk.stopVoiceIntercom();
        sdk.stopLiveOpt(1);
        sdk.stopLiveOpt(2);
    }

    /**
     * Encodes the three checks as letters, L for live, P for playback, Z for PTZ and '-' for a
     * refused right, so one assertion covers all three.
     */
    private String rights(SubResourceNodeBean n) {
        return (sdk.checkLivePermission(n) ? "L" : "-") + (sdk.checkPlayBackPermission(n) ? "P" : "-")
                + (sdk.checkPtzPermission(n) ? "Z" : "-");
    }

    /**
     * Builds a node holding only a UserCapability element, so capability lists can be tested
     * without the platform.
     */
    private SubResourceNodeBean node(String capability) {
        return SDKUtil.parseXML("<Node><UserCapability>" + capability + "</UserCapability></Node>", SubResourceNodeBean.class);
    }

    @Test
    public void permissionsOfResourceNodes() throws Exception {
        login();
        List<SubResourceNodeBean> cameras =
                ((SubResourceParam) answer(l -> sdk.getSubResourceList(1, 999, 1, 2, "11", l))).getNodeList();
        // The capability list maps to rights one value at a time, as the single-value nodes show:
        // 1 gives L, 2 gives P and 4 gives Z, so "1,2,4" gives LPZ and "1,2" gives LP-. An empty
        // list or a null node gives none.
        assertEquals("LPZ", rights(cameras.get(0))); // cam-1001 "1,2,4"
        assertEquals("LP-", rights(cameras.get(1))); // cam-1002 "1,2"
        assertEquals("-P-", rights(node("2")));
        assertEquals("--Z", rights(node("4")));
        assertEquals("---", rights(node("")));
        assertEquals("---", rights(null));
    }

    @Test
    public void recordOnSecondLiveAfterFirstStops() throws Exception {
        login();
        // Baseline count of RtspClient stream threads, taken before any live view, so the wait
        // below can tell when slot 1's stream has ended.
        long streams = threadsIn("com.hik.mcrsdk.rtsp.RtspClient");
        live(1, "cam-1001");
        live(2, "cam-1001");
        playing(1);
        playing(2);
        live(2, "cam-1002"); // slot 2 plays: its stream stops before the new one starts
        playing(2);
        assertTrue(sdk.stopLiveOpt(1));
        // Only slot 2's stream may remain above the baseline; waiting for this makes sure slot 1
        // has really stopped before recording is tried on it.
        idleUntil(() -> threadsIn("com.hik.mcrsdk.rtsp.RtspClient") <= streams + 1);
        // The directory is created here because the missing-directory case below expects a
        // refusal.
        String dir = new File(Environment.getExternalStorageDirectory(), "rec").getPath();
        new File(dir).mkdirs();
        assertEquals(1008, sdk.startLiveRecordOpt(1, dir, "one.mp4")); // slot 1 plays no more
        assertEquals(1008, sdk.startLiveRecordOpt(2, dir + "/none", "two.mp4")); // no such directory
        assertEquals(1009, sdk.startLiveRecordOpt(2, dir, "two.mp4"));
        File file = new File(dir, "two.mp4");
        // Polls until more than ten frames past the header are written, so the stop below has data
        // to close.
        idleUntil(() -> file.length() > StreamFormat.HEADER_SIZE + 10 * StreamFormat.FRAME_SIZE);
        sdk.stopLiveRecordOpt(2);
        long size = file.length();
        // The size must not change 300 ms after stopLiveRecordOpt returns, which shows that
        // nothing is appended once the stop has returned.
        SystemClock.sleep(300);
        assertEquals(size, file.length());
        byte[] bytes = Files.readAllBytes(file.toPath());
        // The recorded file must begin with a header that StreamFormat can parse.
        assertNotNull(StreamFormat.parseHeader(bytes, bytes.length));
        // Storage is pointed at a path that does not exist and then unmounted; each condition
        // gives its own code (1005, then 1004), even though the target directory is valid.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(dir, "absent")); // no free space there
        assertEquals(1005, sdk.startLiveRecordOpt(2, dir, "three.mp4"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(1004, sdk.startLiveRecordOpt(2, dir, "three.mp4"));
    }

    @Test
    public void threeDZoomSentWithPointAndBox() throws Exception {
        login();
        live(1, "cam-1001");
        // The point and box (100, 200, 50, 60) must appear unchanged in the server's PTZ log for
        // cam-1001.
        assertEquals(true, answer(l -> sdk.ptzThirdEnlargeControl(1, 100, 200, 50, 60, l)));
        SDKConstant.VERSION = "2.5"; // before 2.6 the command goes straight to the MAG server
        assertEquals(true, answer(l -> sdk.ptzThirdEnlargeControl(1, 5, 6, 7, 8, l)));
        // Restores the version that login leaves, so later steps and tests take the usual path.
        SDKConstant.VERSION = "2.8";
        // Both commands, one sent at version 2.8 and one at 2.5, must reach the log in the same
        // form.
        assertTrue(server.ptzLog().containsAll(List.of("cam-1001 ZOOM3D 100 200 50 60", "cam-1001 ZOOM3D 5 6 7 8")));
        sdk.stopLiveOpt(1);
        live(1, "cam-1002"); // no PTZ right: the platform refuses
        assertEquals(FAILED, answer(l -> sdk.ptzThirdEnlargeControl(1, 100, 200, 50, 60, l)));
    }

    @Test
    public void voiceTalk() throws Exception {
        login();
        TalkClientSDK device = TalkClientSDK.getInstance();
        live(1, "cam-1001");
        // cam-1001 belongs to device 2001, which reports two talk channels; channel 3 is refused
        // while channel 2 answers with an Integer.
        assertEquals(2, sdk.getTalkChannelsOpt(1)); // device 2001
        assertEquals(FAILED, answer(l -> sdk.openLiveTalkOpt(activity, 1, 3, l)));
        assertTrue(answer(l -> sdk.openLiveTalkOpt(activity, 1, 2, l)) instanceof Integer);
        sdk.setChangeChannel(101); // reaches the open talk, which refuses over 100
        // The device's last error is checked at each step: 4 after the refused change while talk
        // is open, then 2 once the talk handle is gone.
        assertEquals(4, device.getLastError());
        sdk.closeLiveTalkOpt(1);
        sdk.setChangeChannel(50); // no talk handle any more
        assertEquals(2, device.getLastError());
        // closeNoLiveTalk fails here because the live talk on slot 1 was already closed by
        // closeLiveTalkOpt.
        assertEquals(FAILED, answer(l -> sdk.closeNoLiveTalk(1, l)));
        sdk.stopLiveOpt(1);
        // With the live view stopped, live talk cannot open even on a valid channel.
        assertEquals(FAILED, answer(l -> sdk.openLiveTalkOpt(activity, 1, 1, l)));
        // Device ID 2999 is refused and 2002 is accepted, and closeNoLiveTalk then ends that talk
        // with true. A later talk on 2001 is ended by stopVoiceIntercom instead, after which
        // closeNoLiveTalk has nothing to close.
        assertEquals(FAILED, answer(l -> sdk.startVoiceIntercomWithDeviceID(1, "127.0.0.1", 8000, "2999", 0, l)));
        assertTrue(answer(l -> sdk.startVoiceIntercomWithDeviceID(1, "127.0.0.1", 8000, "2002", 0, l)) instanceof Integer);
        assertEquals(true, answer(l -> sdk.closeNoLiveTalk(1, l)));
        assertTrue(answer(l -> sdk.startVoiceIntercomWithDeviceID(1, "127.0.0.1", 8000, "2001", 0, l)) instanceof Integer);
        sdk.stopVoiceIntercom();
        assertEquals(FAILED, answer(l -> sdk.closeNoLiveTalk(1, l)));
        assertTrue(answer(l -> sdk.startVoiceIntercomWithDeviceID(5, "127.0.0.1", 8000, "2001", 0, l)) instanceof Integer); // slots 2-4 unused
        sdk.stopVoiceIntercom(); // stops the talk on slot 5
        assertEquals(FAILED, answer(l -> sdk.closeNoLiveTalk(5, l)));
    }
}
