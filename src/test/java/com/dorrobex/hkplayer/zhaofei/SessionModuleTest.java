/*
 * Checks the session side of the module through call(): that application start hands the
 * application to the SDK and lets the RTSP library create an engine, and that login validates its
 * arguments and credentials. It also checks that logout ends the session so later platform calls
 * are refused, and that the resource tree can be read from the root control center down two
 * levels. The password strength checker is tested directly with fixed inputs.
 */
package com.dorrobex.hkplayer.zhaofei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hik.mcrsdk.rtsp.RtspClient;
import com.hik.mcrsdk.rtsp.RtspClientCallback;
import com.hikvision.sdk.VMSNetSDK;
import com.hikvision.sdk.consts.SDKConstant;
import com.hikvision.sdk.net.business.PasswordLevelChecker;
import com.uzmap.pkg.uzapp.UZApplication;

import org.json.JSONArray;
import org.junit.Test;

/** Start, sign in and out, the resource tree. */
public class SessionModuleTest extends ModuleTestBase {

    @Test
    public void applicationStartInitialisesLibrariesAndSdk() {
        // assertSame checks identity, so the SDK must hold the very application object that
        // started, not an equal copy.
        assertSame(UZApplication.instance(), VMSNetSDK.getApplication());
        RtspClient rtsp = RtspClient.getInstance();
        // Creating an engine only succeeds if the streaming library was set up at start; the
        // callbacks stay empty because no stream is ever started on this handle.
        int handle = rtsp.createRtspClientEngine(new RtspClientCallback() {
            public void onDataCallBack(int h, int type, byte[] data, int length, int stamp, int packet, int use) {
            }

            public void onMessageCallBack(int h, int opt, int p1, int p2, int p3) {
            }
        }, 3);
        // Any non-negative handle is accepted, so handle 0 counts as success.
        assertTrue(handle >= 0);
        // The engine is released so its handle does not stay registered after the test.
        rtsp.releaseRtspClientEngineer(handle);
    }

    @Test
    public void loginChecksArgumentsAndCredentials() throws Exception {
        // An empty address counts as missing, so the null-argument message comes back even though
        // username and password are given.
        assertEquals("address,username or password is null",
                call("login", "{address:'',username:'admin',password:'Admin12345'}").msg());
        // A wrong password gives the generic 'Landing failure' text, the same text the later tests
        // get for calls made while logged out.
        assertEquals("Landing failure", call("login", "{address:'" + address() + "',username:'admin',password:'x'}").msg());
        // VERSION is a shared static; setting an unlikely value first means the check below can
        // only pass if a successful login rewrites it.
        SDKConstant.VERSION = "0";
        login();
        assertEquals("2.8", SDKConstant.VERSION);
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        login();
        // The first logout answers status true; the second fails because no session remains, and
        // after it the resource tree is refused.
        assertTrue(call("logout", "{}").ret().getBoolean("status"));
        assertEquals("Logout failure", call("logout", "{}").msg());
        assertEquals("Landing failure", call("getRootControlCenter", "{}").msg());
    }

    @Test
    public void rootControlCenterAfterLogin() throws Exception {
        // Logging out first keeps this test independent of any session an earlier test left open;
        // the result is ignored because there may be nothing to end.
        call("logout", "{}");
        assertEquals("Landing failure", call("getRootControlCenter", "{}").msg());
        login();
        Answers root = call("getRootControlCenter", "{}");
        // The root answers nodeType 1 and id 1, the same pair used as nodeType and pid to list its
        // children in subResourcesTwoLevels.
        assertEquals(1, root.ret().getJSONObject("data").getInt("nodeType"));
        assertEquals(1, root.ret().getJSONObject("data").getInt("id"));
    }

    @Test
    public void subResourcesTwoLevels() throws Exception {
        login();
        // The first level is read with nodeType 1 under pid 1, then the cameras with nodeType 2
        // under pid 11.
        JSONArray regions = call("getSubResourceList", "{nodeType:1,pid:1}").ret().getJSONArray("data");
        assertEquals(2, regions.length());
        assertEquals("North Gate", regions.getJSONObject(0).getString("Name"));
        JSONArray cameras = call("getSubResourceList", "{nodeType:2,pid:11}").ret().getJSONArray("data");
        assertEquals("cam-1001", cameras.getJSONObject(0).getString("SysCode"));
        // Camera entries use capitalised keys (Name, SysCode, UserCapability, NodeType), unlike
        // the lower-case keys of the root answer.
        assertEquals("1,2,4", cameras.getJSONObject(0).getString("UserCapability"));
        assertEquals(3, cameras.getJSONObject(1).getInt("NodeType"));
        // An unknown parent id gives the same 'Landing failure' text as a missing session, so that
        // message alone cannot tell the two apart.
        assertEquals("Landing failure", call("getSubResourceList", "{nodeType:2,pid:99}").msg());
    }

    @Test
    public void passwordLevelRules() {
        // Admin12345 with user admin scores 0 despite mixing cases and digits, and the
        // four-character Ab1# scores 0 despite four kinds of character; abcdefgh (one kind) scores
        // 1, abcd1234 (two kinds) 2, and Abcd#1234 (four kinds) 3.
        PasswordLevelChecker checker = PasswordLevelChecker.getInstance();
        assertEquals(0, checker.getPasswordLevel("admin", "Admin12345"));
        assertEquals(0, checker.getPasswordLevel("bob", "Ab1#"));
        assertEquals(1, checker.getPasswordLevel("bob", "abcdefgh"));
        assertEquals(2, checker.getPasswordLevel("bob", "abcd1234"));
        assertEquals(3, checker.getPasswordLevel("bob", "Abcd#1234"));
    }
}
