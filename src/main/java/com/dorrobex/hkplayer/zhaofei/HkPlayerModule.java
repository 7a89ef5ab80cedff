/*
 * Bridges JavaScript calls from the hybrid app's web view to the VMSNetSDK and to native video
 * player views laid over the page. Each jsmethod_ reads its parameters from a UZModuleContext,
 * checks the required ones, and answers through success or error with a JSON object that carries a
 * status flag and, on error, a separate object with a msg. Login, logout and resource-tree queries
 * run asynchronously through the SDK singleton, and the answer is sent from its callbacks. Live
 * players are created either from a sysCode (ResourceHkPlayerView) or from a url
 * (NoLoginHkPlayerView), kept in two static lists under a 1-based index, and they report open
 * results and button clicks back through the IControlListener methods. One full-screen live UI
 * player is held apart in liveUIPlayer; while openLiveUIContext is set, the callbacks and
 * switchLive use it instead of the indexed list.
 */
package com.dorrobex.hkplayer.zhaofei;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.hikvision.sdk.VMSNetSDK;
import com.hikvision.sdk.net.bean.LoginData;
import com.hikvision.sdk.net.bean.RootCtrlCenter;
import com.hikvision.sdk.net.bean.SubResourceNodeBean;
import com.hikvision.sdk.net.bean.SubResourceParam;
import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;
import com.hikvision.sdk.utils.SDKUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the listener to every player view it builds, so the open results,
 * back/previous/next clicks and photo captures of those views come back into the override methods
 * below.
 */
public class HkPlayerModule extends UZModule implements IControlListener {

    // 不带控制实例view的数组
    private static List<NoLoginHkPlayerView> viewList = new ArrayList<>();
    // 带控制实例view的数组
    private static List<ResourceHkPlayerView> viewResourceList = new ArrayList<>();
    // openliveUI 上下文
    private UZModuleContext openLiveUIContext;
    // openliveUI 实例view
    private ResourceHkPlayerView liveUIPlayer;
    // liveEventListener 上下文
    private UZModuleContext liveEventListenerContext;

    public HkPlayerModule(UZWebView webView) {
        super(webView);
    }

    /**
     * 登录接口
     *
     * @param moduleContext
     */
    public void jsmethod_login(final UZModuleContext moduleContext) {
        String address = moduleContext.optString("address");
        String username = moduleContext.optString("username");
        String password = moduleContext.optString("password");

        // 判断必传参数
        if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            // Wi-Fi MAC address of the device, or an empty string when the system reports none,
            // sent to the SDK together with the credentials.
            String macAddress = getMacAddress();
            // Asynchronous: this method returns at once and the JS callback is answered later from
            // onFailure or onSuccess.
            VMSNetSDK.getInstance().Login(address, username, password, macAddress, new OnVMSNetSDKBusiness() {
                @Override
                public void onFailure() {
                    JSONObject ret = new JSONObject();
                    JSONObject err = new JSONObject();
                    setJSONObject(ret, "status", false);
                    setJSONObject(err, "msg", "Landing failure");
                    moduleContext.error(ret, err, true);
                }

                @Override
                public void onSuccess(Object obj) {
                    // A LoginData result is the only case that produces a reply; a success
                    // carrying any other object ends without calling success or error.
                    if (obj instanceof LoginData) {
                        LoginData loginData = (LoginData) obj;
                        String appVersion = loginData.getVersion();
                        // The server version string taken from the login result is handed to
                        // SDKUtil before success is reported.
                        SDKUtil.analystVersionInfo(appVersion);
                        JSONObject ret = new JSONObject();
                        setJSONObject(ret, "status", true);
                        moduleContext.success(ret, true);
                    }
                }
            });
        } else {
            // Reached when any of address, username or password is empty; the SDK is not called.
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "msg", "address,username or password is null");
            moduleContext.error(ret, err, true);
        }
    }

    /**
     * 退出登录接口
     *
     * @param moduleContext
     */
    public void jsmethod_logout(final UZModuleContext moduleContext) {
        // Only the SDK session is ended here; the player views and both lists stay as they are.
        VMSNetSDK.getInstance().Logout(new OnVMSNetSDKBusiness() {
            @Override
            public void onFailure() {
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                setJSONObject(ret, "status", false);
                setJSONObject(err, "msg", "Logout failure");
                moduleContext.error(ret, err, true);
            }

            @Override
            public void onSuccess(Object obj) {
                JSONObject ret = new JSONObject();
                setJSONObject(ret, "status", true);
                moduleContext.success(ret, true);
            }
        });
    }

    /**
     * 根资源接口
     *
     * @param moduleContext
     */
    public void jsmethod_getRootControlCenter(final UZModuleContext moduleContext) {
        // The fixed numeric arguments are passed as they stand; the answer arrives in the
        // callbacks below.
        VMSNetSDK.getInstance().getRootCtrlCenterInfo(1, 1, 999, new OnVMSNetSDKBusiness() {
            @Override
            public void onFailure() {
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                setJSONObject(ret, "status", false);
                setJSONObject(err, "msg", "Landing failure");
                moduleContext.error(ret, err, true);
            }

            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                if (obj instanceof RootCtrlCenter) {
                    // The node type comes back as a string and is converted so JS gets a number,
                    // for example "2" becomes 2; nodeType and id match the nodeType and pid
                    // parameters that jsmethod_getSubResourceList reads.
                    int nodeType = Integer.parseInt(((RootCtrlCenter) obj).getNodeType());
                    int id = ((RootCtrlCenter) obj).getId();
                    JSONObject data = new JSONObject();
                    setJSONObject(data, "nodeType", nodeType);
                    setJSONObject(data, "id", id);

                    JSONObject ret = new JSONObject();
                    setJSONObject(ret, "status", true);
                    setJSONObject(ret, "data", data);
                    moduleContext.success(ret, true);
                } else {
                    // Any result that is not a RootCtrlCenter is reported as an error even though
                    // the SDK call itself succeeded.
                    JSONObject ret = new JSONObject();
                    JSONObject err = new JSONObject();
                    setJSONObject(ret, "status", false);
                    setJSONObject(err, "msg", "Data loading exception");
                    moduleContext.error(ret, err, true);
                }
            }
        });
    }

    /**
     * 子资源接口
     *
     * @param moduleContext
     */
    public void jsmethod_getSubResourceList(final UZModuleContext moduleContext) {
        // Defaults when absent are nodeType 1 and pid 0; pid is sent to the SDK as a string, so 0
        // becomes "0".
        int nodeType = moduleContext.optInt("nodeType", 1);
        int pid = moduleContext.optInt("pid", 0);
        VMSNetSDK.getInstance().getSubResourceList(1, 999, 1, nodeType, String.valueOf(pid), new OnVMSNetSDKBusiness() {
            @Override
            public void onFailure() {
                super.onFailure();
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                setJSONObject(ret, "status", false);
                setJSONObject(err, "msg", "Landing failure");
                moduleContext.error(ret, err, true);
            }

            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                if (obj instanceof SubResourceParam) {
                    JSONArray data = new JSONArray();
                    List<SubResourceNodeBean> list = ((SubResourceParam) obj).getNodeList();

                    // A null or empty node list still ends in success, with data as an empty JSON
                    // array.
                    if (list != null && list.size() > 0) {
                        for (SubResourceNodeBean nodeBean : list) {
                            JSONObject temp = new JSONObject();
                            // Keys here start with a capital letter, unlike the lower-case
                            // nodeType and id keys returned by jsmethod_getRootControlCenter, so
                            // JS must read each shape by its own names.
                            setJSONObject(temp, "Id", nodeBean.getId());
                            setJSONObject(temp, "NodeType", nodeBean.getNodeType());
                            setJSONObject(temp, "IsOnline", nodeBean.getIsOnline());
                            setJSONObject(temp, "Name", nodeBean.getName());
                            setJSONObject(temp, "Pid", nodeBean.getPid());
                            setJSONObject(temp, "SysCode", nodeBean.getSysCode());
                            setJSONObject(temp, "UserCapability", nodeBean.getUserCapability());
                            data.put(temp);
                        }
                    }
                    JSONObject ret = new JSONObject();
                    setJSONObject(ret, "status", true);
                    setJSONObject(ret, "data", data);
                    moduleContext.success(ret, true);
                } else {
                    // Reached when the SDK result is not a SubResourceParam.
                    JSONObject ret = new JSONObject();
                    JSONObject err = new JSONObject();
                    setJSONObject(ret, "status", false);
                    setJSONObject(err, "msg", "No resources");
                    moduleContext.error(ret, err, true);
                }
            }
        });
    }

    /**
     * open实时预览接口 可多次调用多实例
     *
     * @param moduleContext
     */
    public void jsmethod_openLive(UZModuleContext moduleContext) {
        // sysCode is required and title is optional; the view is created only after the sysCode
        // check passes.
        String sysCode = moduleContext.optString("sysCode");
        String title = moduleContext.optString("title");

        // 判断必传参数
        if (TextUtils.isEmpty(sysCode)) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "msg", "sysCode is null");
            moduleContext.error(ret, err, true);
        } else {
            // 非必传参数
            String fixedOn = moduleContext.optString("fixedOn");
            // Defaults: fixed true, while enableFull, isShowControl and isShowQxd are false;
            // fixedOn may be empty.
            boolean fixed = moduleContext.optBoolean("fixed", true);
            boolean enableFull = moduleContext.optBoolean("enableFull", false);
            boolean isShowControl = moduleContext.optBoolean("isShowControl", false);
            boolean isShowQxd = moduleContext.optBoolean("isShowQxd", false);
            // 计算新的下标
            int index = viewResourceList.size() + 1;
            // The index is the list size plus one, so the first player gets 1 and, with two
            // entries already held, the next gets 3; since entries leave the list only through
            // jsmethod_cleanLivePlayer, each index stays unique until then, after which numbering
            // restarts at 1.
            ResourceViewInfo viewInfo = new ResourceViewInfo();
            viewInfo.setIndex(index);
            viewInfo.setSysCode(sysCode);
            viewInfo.setFixedOn(fixedOn);
            viewInfo.setFixed(fixed);
            // The context is stored so the view can answer this same call later through
            // onSuccessLive or onFailureLive; on the success path this method sends no reply
            // itself.
            viewInfo.setOpenLiveContext(moduleContext);
            viewInfo.setTitle(title);
            viewInfo.setEnableFull(enableFull);
            viewInfo.setShowControl(isShowControl);
            viewInfo.setShowQxd(isShowQxd);
            // Records whether the window is in immersive state at the moment the view is opened.
            viewInfo.setInImmerseState(inImmerseState());
            ResourceHkPlayerView player = new ResourceHkPlayerView(activity(), viewInfo, this);
            // Added to the list before the view is placed, so a later openLive already sees the
            // larger size.
            viewResourceList.add(player);
            if (enableFull) {
                // Full-screen mode asks the JS side for landscape orientation and a screen that
                // stays on, then places the view at the top-left with wrap-content size; any rect
                // parameters in the call are ignored on this path.
                execScript(null, null, "api.setScreenOrientation({ orientation: 'landscape_left' });");
                execScript(null, null, "api.setKeepScreenOn({ keepOn: true });");
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rlp.leftMargin = 0;
                rlp.topMargin = 0;
                insertViewToCurWindow(player, rlp);
            } else {
                //获取传过来的resize填充的位置
                RelativeLayout.LayoutParams rlp = RectUtils.getRlpByContext(moduleContext);
                // Position and size come from the rect parameters of the call; the fixed flag
                // chooses between the two insert variants, the non-fixed one taking an extra true
                // argument.
                if (fixed) {
                    insertViewToCurWindow(player, rlp, fixedOn, fixed);
                } else {
                    insertViewToCurWindow(player, rlp, fixedOn, fixed, true);
                }
            }
        }
    }

    /**
     * Called by a ResourceHkPlayerView when its stream fails to open. For a full-screen view the
     * error goes to openLiveUIContext while the live UI is active, without an index in the
     * message; otherwise it goes to the context that opened the view, with a message such as
     * "index 2 Open the failure".
     */
    @Override
    public void onFailureLive(ResourceViewInfo viewInfo) {
        JSONObject ret = new JSONObject();
        JSONObject err = new JSONObject();
        setJSONObject(ret, "status", false);
        if (viewInfo.isEnableFull()) {
            if (openLiveUIContext != null) {
                setJSONObject(err, "msg", "Open the failure");
                openLiveUIContext.error(ret, err, true);
            } else {
                setJSONObject(err, "msg", "index " + viewInfo.getIndex() + " Open the failure");
                viewInfo.getOpenLiveContext().error(ret, err, true);
            }
        } else {
            setJSONObject(err, "msg", "index " + viewInfo.getIndex() + " Open the failure");
            viewInfo.getOpenLiveContext().error(ret, err, true);
        }
    }

    /**
     * Mirror of onFailureLive: the reply carries status true and the view's index, sent to
     * openLiveUIContext for a full-screen view while the live UI is active and to the view's own
     * opening context in every other case; for the live UI the index is always 1.
     */
    @Override
    public void onSuccessLive(ResourceViewInfo viewInfo) {
        JSONObject ret = new JSONObject();
        setJSONObject(ret, "status", true);
        if (viewInfo.isEnableFull()) {
            if (openLiveUIContext != null) {
                setJSONObject(ret, "index", viewInfo.getIndex());
                openLiveUIContext.success(ret, true);
            } else {
                setJSONObject(ret, "index", viewInfo.getIndex());
                viewInfo.getOpenLiveContext().success(ret, true);
            }
        } else {
            setJSONObject(ret, "index", viewInfo.getIndex());
            viewInfo.getOpenLiveContext().success(ret, true);
        }
    }

    /**
     * close实时预览接口
     *
     * @param moduleContext
     */
    public void jsmethod_closeLive(UZModuleContext moduleContext) {
        // The index defaults to 0, which no player can have because numbering starts at 1, so a
        // call without an index ends in the not-found error.
        int index = moduleContext.optInt("index", 0);
        ResourceHkPlayerView removePlayer = null;
        // 找到已经建立的实例
        for (ResourceHkPlayerView player : viewResourceList) {
            ResourceViewInfo viewInfo = player.getViewInfo();
            if (index == viewInfo.getIndex()) {
                removePlayer = player;
                break;
            }
        }
        if (removePlayer == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "msg", "index " + index + " Can't find");
            moduleContext.error(ret, err, true);
        } else {
            // When stopRealPlay returns false the view stays on screen and an error is returned.
            // When it returns true the view leaves the window, but its entry stays in
            // viewResourceList and can still be found by index afterwards.
            boolean succ = removePlayer.stopRealPlay();
            if (succ) {
                removeViewFromCurWindow(removePlayer);
                JSONObject ret = new JSONObject();
                setJSONObject(ret, "status", true);
                moduleContext.success(ret, true);
            } else {
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                setJSONObject(ret, "status", false);
                setJSONObject(err, "msg", "index " + index + " Already closed");
                moduleContext.error(ret, err, true);
            }
        }
    }

    /**
     * 设置缩放
     *
     * @param moduleContext
     */
    public void jsmethod_setLiveZoom(UZModuleContext moduleContext) {
        // Finds the player with the same first-match linear search as jsmethod_closeLive, with
        // index defaulting to 0.
        int index = moduleContext.optInt("index", 0);
        ResourceHkPlayerView player = null;
        // 找到已经建立的实例
        for (ResourceHkPlayerView temp : viewResourceList) {
            ResourceViewInfo viewInfo = temp.getViewInfo();
            if (index == viewInfo.getIndex()) {
                player = temp;
                break;
            }
        }
        if (player == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "msg", "index " + index + " Can't find");
            moduleContext.error(ret, err, true);
        } else {
            // isZoom defaults to true when absent; once the player is found the reply has status
            // true whatever setZoom does.
            boolean isZoom = moduleContext.optBoolean("isZoom", true);
            player.setZoom(isZoom);
            JSONObject ret = new JSONObject();
            setJSONObject(ret, "status", true);
            moduleContext.success(ret, true);
        }
    }

    /**
     * 实时预览开启声音
     *
     * @param moduleContext
     */
    public void jsmethod_openLiveAudio(UZModuleContext moduleContext) {
        // Index lookup is identical to jsmethod_closeLive, so index 0 or an unknown index gives
        // the not-found error.
        int index = moduleContext.optInt("index", 0);
        ResourceHkPlayerView player = null;
        // 找到已经建立的实例
        for (ResourceHkPlayerView temp : viewResourceList) {
            ResourceViewInfo viewInfo = temp.getViewInfo();
            if (index == viewInfo.getIndex()) {
                player = temp;
                break;
            }
        }
        if (player == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "msg", "index " + index + " Can't find");
            moduleContext.error(ret, err, true);
        } else {
            // The boolean returned by openAudio becomes the status and is sent through success, so
            // a failed attempt still reaches the JS success callback, with status false.
            boolean succ = player.openAudio();
            JSONObject ret = new JSONObject();
            setJSONObject(ret, "status", succ);
            moduleContext.success(ret, true);
        }
    }

    /**
     * 实时预览关闭声音
     *
     * @param moduleContext
     */
    public void jsmethod_closeLiveAudio(UZModuleContext moduleContext) {
        int index = moduleContext.optInt("index", 0);
        ResourceHkPlayerView player = null;
        // 找到已经建立的实例
        for (ResourceHkPlayerView temp : viewResourceList) {
            ResourceViewInfo viewInfo = temp.getViewInfo();
            if (index == viewInfo.getIndex()) {
                player = temp;
                break;
            }
        }
        if (player == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "msg", "index " + index + " Can't find");
            moduleContext.error(ret, err, true);
        } else {
            // Same reply shape as jsmethod_openLiveAudio: the result of closeAudio is passed back
            // as status through success.
            boolean succ = player.closeAudio();
            JSONObject ret = new JSONObject();
            setJSONObject(ret, "status", succ);
            moduleContext.success(ret, true);
        }
    }

    /**
     * 发送云台控制命令
     *
     * @param moduleContext
     */
    public void jsmethod_sendLivePtz(UZModuleContext moduleContext) {
        int index = moduleContext.optInt("index", 0);
        String action = moduleContext.optString("action");
        // Defaults: command 0 and pointNum 255; only action is required, and it is checked before
        // the player lookup.
        int command = moduleContext.optInt("command", 0);
        int pointNum = moduleContext.optInt("pointNum", 255);

        if (!TextUtils.isEmpty(action)) {
            ResourceHkPlayerView player = null;
            // 找到已经建立的实例
            for (ResourceHkPlayerView temp : viewResourceList) {
                ResourceViewInfo viewInfo = temp.getViewInfo();
                if (index == viewInfo.getIndex()) {
                    player = temp;
                    break;
                }
            }
            if (player == null) {
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                setJSONObject(ret, "status", false);
                setJSONObject(err, "msg", "index " + index + " Can't find");
                moduleContext.error(ret, err, true);
            } else {
                // The command goes through the player view to the SDK; the reply is sent from the
                // callbacks below, so this method returns before the result is known.
                player.sendPTZCtrlCommand(true, action, command, pointNum, new OnVMSNetSDKBusiness() {
                    @Override
                    public void onFailure() {
                        JSONObject ret = new JSONObject();
                        JSONObject err = new JSONObject();
                        setJSONObject(ret, "status", false);
                        // The failure text is the same one used for a failed login.
                        setJSONObject(err, "msg", "Landing failure");
                        moduleContext.error(ret, err, true);
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        JSONObject ret = new JSONObject();
                        setJSONObject(ret, "status", true);
                        moduleContext.success(ret, true);
                    }
                });
            }
        } else {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "msg", "action is null");
            moduleContext.error(ret, err, true);
        }
    }

    /**
     * 切换连接流
     *
     * @param moduleContext
     */
    public void jsmethod_switchStreamType(UZModuleContext moduleContext) {
        int index = moduleContext.optInt("index", 0);
        // streamType defaults to 0 and is handed to the view without checking its range.
        int streamType = moduleContext.optInt("streamType", 0);

        ResourceHkPlayerView player = null;
        // 找到已经建立的实例
        for (ResourceHkPlayerView temp : viewResourceList) {
            ResourceViewInfo viewInfo = temp.getViewInfo();
            if (index == viewInfo.getIndex()) {
                player = temp;
                break;
            }
        }
        if (player == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "msg", "index " + index + " Can't find");
            moduleContext.error(ret, err, true);
        } else {
            // Success is reported right after sendStreamType returns, without waiting for any
            // result from the stream.
            player.sendStreamType(streamType);
            JSONObject ret = new JSONObject();
            setJSONObject(ret, "status", true);
            moduleContext.success(ret, true);
        }
    }

    /**
     * 清除分屏
     *
     * @param moduleContext
     */
    public void jsmethod_cleanLivePlayer(UZModuleContext moduleContext) {
        // Players whose stopRealPlay returns false stay in the window, yet every entry is dropped
        // from the list afterwards, so none of them can be reached by index again; the live UI
        // player is not in this list and is not touched.
        for (ResourceHkPlayerView removePlayer : viewResourceList) {
            boolean succ = removePlayer.stopRealPlay();
            if (succ) {
                removeViewFromCurWindow(removePlayer);
            }
        }
        // Emptying the list also resets numbering, so the next jsmethod_openLive gets index 1
        // again.
        viewResourceList.clear();
        JSONObject ret = new JSONObject();
        setJSONObject(ret, "status", true);
        moduleContext.success(ret, true);
    }

    /**
     * 打开url方式的实时预览
     *
     * @param moduleContext
     */
    public void jsmethod_openPlayer(UZModuleContext moduleContext) {
        String url = moduleContext.optString("url");

        // url is the only required parameter; nothing is created when it is empty.
        if (TextUtils.isEmpty(url)) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "msg", "url is null");
            moduleContext.error(ret, err, true);
        } else {
            // 计算新的下标
            RelativeLayout.LayoutParams params = RectUtils.getRlpByContext(moduleContext);
            // fixed defaults to true and is used only when fixedOn is given.
            String fixedOn = moduleContext.optString("fixedOn");
            boolean fixed = moduleContext.optBoolean("fixed", true);
            // Counted in viewList, separately from the sysCode players, so url players and
            // openLive players each have their own numbering and both can hold an index 1; the two
            // kinds are reached only through their own methods.
            int index = viewList.size() + 1;
            ViewInfo viewInfo = new ViewInfo();
            viewInfo.setIndex(index);
            viewInfo.setPlayUrl(url);
            viewInfo.setFixedOn(fixedOn);
            viewInfo.setFixed(fixed);
            // Stored so the view can answer this call later through onSuccessUrl or onFailureUrl;
            // this method sends no reply on the success path.
            viewInfo.setOpenPlayerContext(moduleContext);
            // Built from context(), whereas the sysCode players are built from activity().
            NoLoginHkPlayerView player = new NoLoginHkPlayerView(context(), viewInfo, this);
            // Without fixedOn the view is inserted with the rect alone; otherwise fixedOn and
            // fixed decide where it is attached.
            if (TextUtils.isEmpty(fixedOn)) {
                insertViewToCurWindow(player, params);
            } else {
                insertViewToCurWindow(player, params, fixedOn, fixed);
            }
            // Added after the view is placed; the next index still counts this player.
            viewList.add(player);
        }
    }

    /**
     * Called by a NoLoginHkPlayerView when its url fails to open; answers the openPlayer call
     * stored in the view info, with the index in the message.
     */
    @Override
    public void onFailureUrl(ViewInfo viewInfo) {
        JSONObject ret = new JSONObject();
        JSONObject err = new JSONObject();
        setJSONObject(ret, "status", false);
        setJSONObject(err, "msg", "index " + viewInfo.getIndex() + " Open the failure");
        viewInfo.getOpenPlayerContext().error(ret, err, true);
    }

    /**
     * Answers the stored openPlayer call with status true and the index that JS needs for
     * closePlayer, openAudio and closeAudio.
     */
    @Override
    public void onSuccessUrl(ViewInfo viewInfo) {
        JSONObject ret = new JSONObject();
        setJSONObject(ret, "status", true);
        setJSONObject(ret, "index", viewInfo.getIndex());
        viewInfo.getOpenPlayerContext().success(ret, true);
    }

    /**
     * 关闭url方式的实时预览
     *
     * @param moduleContext
     */
    public void jsmethod_closePlayer(UZModuleContext moduleContext) {
        // Same lookup and stop-then-remove order as jsmethod_closeLive, but over viewList; the
        // entry also stays in the list after a successful close.
        int index = moduleContext.optInt("index", 0);
        NoLoginHkPlayerView removePlayer = null;
        // 找到已经建立的实例
        for (NoLoginHkPlayerView player : viewList) {
            ViewInfo viewInfo = player.getViewInfo();
            if (index == viewInfo.getIndex()) {
                removePlayer = player;
                break;
            }
        }
        if (removePlayer == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "msg", "index " + index + " Can't find");
            moduleContext.error(ret, err, true);
        } else {
            boolean succ = removePlayer.stopRealPlay();
            if (succ) {
                removeViewFromCurWindow(removePlayer);
                JSONObject ret = new JSONObject();
                setJSONObject(ret, "status", true);
                moduleContext.success(ret, true);
            } else {
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                setJSONObject(ret, "status", false);
                setJSONObject(err, "msg", "index " + index + " Already closed");
                moduleContext.error(ret, err, true);
            }
        }
    }

    /**
     * 清空url方式的实时预览
     *
     * @param moduleContext
     */
    public void jsmethod_cleanPlayer(UZModuleContext moduleContext) {
        // Same rule as jsmethod_cleanLivePlayer: only players whose stopRealPlay returns true
        // leave the window, and every entry is dropped from viewList.
        for (NoLoginHkPlayerView player : viewList) {
            boolean succ = player.stopRealPlay();
            if (succ) {
                removeViewFromCurWindow(player);
            }
        }
        viewList.clear();
        JSONObject ret = new JSONObject();
        setJSONObject(ret, "status", true);
        moduleContext.success(ret, true);
    }

    /**
     * url方式预览开启声音
     *
     * @param moduleContext
     */
    public void jsmethod_openAudio(UZModuleContext moduleContext) {
        // optInt is called without a default here; the loop below has no break, so it keeps the
        // last player with a matching index, which is the only one while indexes are unique.
        int index = moduleContext.optInt("index");
        NoLoginHkPlayerView player = null;
        // 找到已经建立的实例
        for (NoLoginHkPlayerView temp : viewList) {
            ViewInfo viewInfo = temp.getViewInfo();
            if (index == viewInfo.getIndex()) {
                player = temp;
            }
        }
        if (player == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "msg", "index " + index + " Can't find");
            moduleContext.error(ret, err, true);
        } else {
            // The result of openAudio is returned as status through success, as in
            // jsmethod_openLiveAudio.
            boolean succ = player.openAudio();
            JSONObject ret = new JSONObject();
            setJSONObject(ret, "status", succ);
            moduleContext.success(ret, true);
        }
    }

    /**
     * url方式预览关闭声音
     *
     * @param moduleContext
     */
    public void jsmethod_closeAudio(UZModuleContext moduleContext) {
        // Same last-match search as jsmethod_openAudio, over the url players only.
        int index = moduleContext.optInt("index");
        NoLoginHkPlayerView player = null;
        // 找到已经建立的实例
        for (NoLoginHkPlayerView temp : viewList) {
            ViewInfo viewInfo = temp.getViewInfo();
            if (index == viewInfo.getIndex()) {
                player = temp;
            }
        }
        if (player == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "msg", "index " + index + " Can't find");
            moduleContext.error(ret, err, true);
        } else {
            boolean succ = player.closeAudio();
            JSONObject ret = new JSONObject();
            setJSONObject(ret, "status", succ);
            moduleContext.success(ret, true);
        }
    }

    /**
     * Used for every reply in this module. A null object is skipped, an empty key gets an empty
     * string instead of the value, and a JSONException, for example from a NaN double, is printed
     * and swallowed, so the key is left out while the reply is still sent.
     */
    public void setJSONObject(JSONObject data, String key, Object value) {
        if (data != null) {
            try {
                if (TextUtils.isEmpty(key)) {
                    data.put(key, "");
                } else {
                    data.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取设备的mac地址
     *
     * @return
     */
    public String getMacAddress() {
        // Asks WifiManager for the current connection info and reads its MAC address.
        WifiManager wm = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wm.getConnectionInfo();
        String macAddress = connectionInfo.getMacAddress();
        // A null address becomes an empty string so the login call always receives a non-null
        // value.
        if (macAddress == null) {
            macAddress = "";
        }
        return macAddress;
    }

    /**
     * openLiveUI界面
     *
     * @param moduleContext
     */
    public void jsmethod_openLiveUI(UZModuleContext moduleContext) {
        // sysCode is required; title and the two display flags are optional.
        String sysCode = moduleContext.optString("sysCode");
        String title = moduleContext.optString("title");

        // 判断必传参数
        if (TextUtils.isEmpty(sysCode)) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "msg", "sysCode is null");
            moduleContext.error(ret, err, true);
        } else {
            // 记录上下文需要回调
            openLiveUIContext = moduleContext;
            // 已打开的界面先停止并移除
            if (liveUIPlayer != null) {
                // A previous live UI player is stopped and taken off the window before the new one
                // replaces it; the result of stopRealPlay is ignored here.
                liveUIPlayer.stopRealPlay();
                removeViewFromCurWindow(liveUIPlayer);
            }
            // 非必传参数
            boolean isShowControl = moduleContext.optBoolean("isShowControl", false);
            boolean isShowQxd = moduleContext.optBoolean("isShowQxd", false);

            // 下标固定为1
            ResourceViewInfo viewInfo = new ResourceViewInfo();
            // The index is fixed at 1 and the player is held only in liveUIPlayer, never in
            // viewResourceList, so index-based methods such as jsmethod_closeLive and
            // jsmethod_setLiveZoom do not reach it.
            viewInfo.setIndex(1);
            viewInfo.setSysCode(sysCode);
            viewInfo.setOpenLiveContext(moduleContext);
            viewInfo.setTitle(title);
            // enableFull true, together with the stored openLiveUIContext, makes onSuccessLive and
            // onFailureLive answer this call.
            viewInfo.setEnableFull(true);
            viewInfo.setShowControl(isShowControl);
            viewInfo.setShowQxd(isShowQxd);
            viewInfo.setInImmerseState(inImmerseState());
            liveUIPlayer = new ResourceHkPlayerView(activity(), viewInfo, this);
            // Same landscape and keep-screen-on requests as full-screen openLive; they are undone
            // by backBtnOnClick or jsmethod_closeLiveUI.
            execScript(null, null, "api.setScreenOrientation({ orientation: 'landscape_left' });");
            execScript(null, null, "api.setKeepScreenOn({ keepOn: true });");
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp.leftMargin = 0;
            rlp.topMargin = 0;
            // Placed at the top-left with wrap-content size; no rect parameters are read for the
            // live UI.
            insertViewToCurWindow(liveUIPlayer, rlp);
        }
    }

    /**
     * 在UI 的view 切换直播流
     *
     * @param moduleContext
     */
    public void jsmethod_switchLive(UZModuleContext moduleContext) {
        // 找到已经建立的实例
        ResourceHkPlayerView player = null;
        // Without an active live UI the target is looked up by index among the openLive players;
        // while the live UI is active the index is ignored and liveUIPlayer is used.
        if (openLiveUIContext == null) {
            int index = moduleContext.optInt("index", 0);
            for (ResourceHkPlayerView temp : viewResourceList) {
                ResourceViewInfo viewInfo = temp.getViewInfo();
                if (index == viewInfo.getIndex()) {
                    player = temp;
                    break;
                }
            }
            if (player == null) {
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                setJSONObject(ret, "status", false);
                setJSONObject(err, "msg", "index " + index + " Can't find");
                moduleContext.error(ret, err, true);
                return;
            }
        } else {
            player = liveUIPlayer;
            // Guards a live UI context with no player held.
            if (player == null) {
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                setJSONObject(ret, "status", false);
                setJSONObject(err, "msg", "openLiveUI no runing");
                moduleContext.error(ret, err, true);
                return;
            }
        }

        // The player is resolved before sysCode is checked, so an unknown index reports not found
        // even when sysCode is also missing.
        String sysCode = moduleContext.optString("sysCode");
        String title = moduleContext.optString("title");

        // 判断必传参数
        if (TextUtils.isEmpty(sysCode)) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "msg", "sysCode is null");
            moduleContext.error(ret, err, true);
        } else {
            // 非必传参数
            boolean isShowControl = moduleContext.optBoolean("isShowControl", false);
            boolean isShowQxd = moduleContext.optBoolean("isShowQxd", false);
            // Reuses the existing view and changes what it plays; success is reported as soon as
            // playSysCode returns, not after the new stream opens.
            player.playSysCode(title, sysCode, isShowControl, isShowQxd);
            JSONObject ret = new JSONObject();
            setJSONObject(ret, "status", true);
            moduleContext.success(ret, true);
        }
    }

    /**
     * UI事件监听器
     *
     * @param moduleContext
     */
    public void jsmethod_liveEventListener(UZModuleContext moduleContext) {
        // Replaces any earlier listener, so only one context receives events; no reply is sent
        // now, and the context is cleared when the live UI closes.
        liveEventListenerContext = moduleContext;
    }

    /**
     * 从控件返回触发的事件
     *
     * @param viewInfo
     */
    @Override
    public void backBtnOnClick(ResourceViewInfo viewInfo) {
        // Portrait orientation and the normal screen timeout are restored first, for either kind
        // of player.
        execScript(null, null, "api.setScreenOrientation({ orientation: 'portrait_up' });");
        execScript(null, null, "api.setKeepScreenOn({ keepOn: false });");
        // Without a live UI, the openLive player with the same index is stopped and taken off the
        // window, but it stays in viewResourceList. With a live UI, that player is released
        // together with all three live UI fields, including the event listener.
        if (liveUIPlayer == null) {
            for (ResourceHkPlayerView player : viewResourceList) {
                ResourceViewInfo temp = player.getViewInfo();
                if (temp.getIndex() == viewInfo.getIndex()) {
                    player.stopRealPlay();
                    removeViewFromCurWindow(player);
                    break;
                }
            }
        } else {
            liveUIPlayer.stopRealPlay();
            removeViewFromCurWindow(liveUIPlayer);
            liveUIPlayer = null;
            liveEventListenerContext = null;
            openLiveUIContext = null;
        }
    }


    /**
     * 关闭直播流
     *
     * @param moduleContext
     */
    public void jsmethod_closeLiveUI(UZModuleContext moduleContext) {
        // JS-side counterpart of the back button for the live UI; it fails when no live UI player
        // is held.
        if (liveUIPlayer == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "msg", "openLiveUI no runing");
            moduleContext.error(ret, err, true);
        } else {
            execScript(null, null, "api.setScreenOrientation({ orientation: 'portrait_up' });");
            execScript(null, null, "api.setKeepScreenOn({ keepOn: false });");
            // The order matches backBtnOnClick: restore orientation and screen, stop the stream,
            // remove the view, then clear state.
            liveUIPlayer.stopRealPlay();
            removeViewFromCurWindow(liveUIPlayer);
            liveUIPlayer = null;
            liveEventListenerContext = null;
            // Clearing all three fields ends live UI mode, so later open results, button events
            // and switchLive go back to index-based handling.
            openLiveUIContext = null;
            JSONObject ret = new JSONObject();
            setJSONObject(ret, "status", true);
            moduleContext.success(ret, true);
        }
    }


    /**
     * Forwards the click only when a listener is registered. In live UI mode the event has no
     * index because only one player exists; otherwise it carries the view's index so JS can tell
     * openLive players apart.
     */
    @Override
    public void preBtnOnClick(ResourceViewInfo viewInfo) {
        if (liveEventListenerContext != null) {
            JSONObject ret = new JSONObject();
            setJSONObject(ret, "evenType", "preBtnClick");
            if (openLiveUIContext != null) {
                liveEventListenerContext.success(ret, false);
            } else {
                setJSONObject(ret, "index", viewInfo.getIndex());
                liveEventListenerContext.success(ret, false);
            }
        }
    }


    /**
     * Same routing as preBtnOnClick, with nextBtnClick as the event type.
     */
    @Override
    public void nextBtnOnClick(ResourceViewInfo viewInfo) {
        if (liveEventListenerContext != null) {
            JSONObject ret = new JSONObject();
            setJSONObject(ret, "evenType", "nextBtnClick");
            if (openLiveUIContext != null) {
                liveEventListenerContext.success(ret, false);
            } else {
                setJSONObject(ret, "index", viewInfo.getIndex());
                liveEventListenerContext.success(ret, false);
            }
        }
    }


    /**
     * Forwards the saved image path to the listener with no index, in both live UI and openLive
     * mode; nothing is sent when no listener is registered.
     */
    @Override
    public void capturePhoto(String imagePath) {
        if (liveEventListenerContext != null) {
            JSONObject ret = new JSONObject();
            setJSONObject(ret, "evenType", "capturePhoto");
            setJSONObject(ret, "path", imagePath);
            liveEventListenerContext.success(ret, false);
        }
    }
}
