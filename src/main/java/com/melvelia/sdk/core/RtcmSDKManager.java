/*
 * Exposes the RTCM SDK as a process-wide singleton that forwards each public call to a native
 * layer through JNIWrapper, on one dedicated worker thread. A posting method checks its arguments,
 * packs them into a Message (obj, arg1 or a Bundle) and hands it to invokeNativeMethodSync. That
 * method blocks the caller until RtcmService.handleMessage runs the native call and stores its
 * return code in the RtcmLock for that call kind, or until 30 seconds pass. init must start the
 * worker before posted calls work; before that, and after a successful cleanup, they return -4,
 * while bad arguments return -2.
 */
package com.melvelia.sdk.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.melvelia.sdk.configs.AccountInfo;
import com.melvelia.sdk.configs.OssConfig;
import com.melvelia.sdk.configs.SDKConfig;
import com.melvelia.sdk.configs.ServerInfo;
import com.melvelia.sdk.core.wrapper.RtcmSDKActivateCallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKApplyAECallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKAuditDSKCallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKCallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKDevStateCallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKEncConfigCallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKFileUploadCallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKGetCoordSysCallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKGetDevCallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKGetOnlineCapInfoCallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKQueryResPackCallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKSetCoordCallback;
import com.melvelia.sdk.core.wrapper.RtcmSDKStarXConfigCallback;
import com.melvelia.sdk.types.BdsFormat;
import com.melvelia.sdk.util.LogUtil;
import com.melvelia.sdk.util.RuntimeUtil;

import java.util.Arrays;
import java.util.List;

/**
 * RTCM SDK实现类
 */
public class RtcmSDKManager implements IRtcmSDKManager {

    /**
     * Created lazily by getInstance and never reset by this class; cleanup stops the worker thread
     * but keeps this instance.
     */
    private static RtcmSDKManager sRtcmSDKManager;

    /**
     * One RtcmLock per call kind. The caller waits on it, the worker stores the native return code
     * in its ret field and notifies it, and its calls member queues callers of the same kind.
     * Sharing one lock between kinds would let a caller read the result of another kind's call.
     */
    private final RtcmLock initLock = new RtcmLock("init");
    private final RtcmLock authLock = new RtcmLock("auth");
    private final RtcmLock startLock = new RtcmLock("start");
    private final RtcmLock stopLock = new RtcmLock("stop");
    private final RtcmLock sendGgaLock = new RtcmLock("sendGga");
    private final RtcmLock cleanupLock = new RtcmLock("cleanup");
    private final RtcmLock activateLock = new RtcmLock("activate");
    private final RtcmLock setCoordLock = new RtcmLock("setcoord");
    private final RtcmLock getCoordLock = new RtcmLock("getcoord");
    private final RtcmLock auditDSKLock = new RtcmLock("auditDSK");
    private final RtcmLock encConfigLock = new RtcmLock("encConfig");
    private final RtcmLock uploadFileLock = new RtcmLock("fileUpload");
    private final RtcmLock startWithParamsLock = new RtcmLock("startWithParams");
    private final RtcmLock uploadGGALock = new RtcmLock("uploadGGA");
    private final RtcmLock resPackLock = new RtcmLock("resPack");
    private final RtcmLock starXCfgLock = new RtcmLock("starXCfg");
    private final RtcmLock decStarXCfgLock = new RtcmLock("decStarXCfg");
    private final RtcmLock registerDCLock = new RtcmLock("registerDC");
    private final RtcmLock applyAELock = new RtcmLock("applyAE");
    private final RtcmLock uploadOBSLock = new RtcmLock("uploadOBS");
    private final RtcmLock uploadResStatusLock = new RtcmLock("uploadResStatus");
    private final RtcmLock updateCapsCfgLock = new RtcmLock("updateCapsCfg");
    private final RtcmLock getOnlineCapInfoLock = new RtcmLock("getOnlineCapInfo");

    /**
     * Created by the first init that gets past the native settings, and quit by a successful
     * cleanup. Every native call posted through rtcmService runs on this one thread, so posted
     * calls never overlap each other.
     */
    private HandlerThread workerThread;
    /**
     * Null means not initialised: each posting method tests it and returns -4, and getAccount puts
     * -4 into the Account it returns.
     */
    private Handler rtcmService;
    /**
     * Built in init from the config's looper and passed into every callback wrapper; it is
     * replaced only when init runs while rtcmService is null.
     */
    private Handler mCallbackHandler;

    /**
     * Message.what codes; each one matches exactly one case in RtcmService.handleMessage and
     * exactly one lock field.
     */
    private static final int MSG_INIT = 0;
    private static final int MSG_AUTH = 1;
    private static final int MSG_START = 2;
    private static final int MSG_STOP = 3;
    private static final int MSG_SEND_GGA = 4;
    private static final int MSG_CLEAN_UP = 5;
    private static final int MSG_ACTIVATE = 6;
    private static final int MSG_SET_COORD = 7;
    private static final int MSG_GET_COORD = 8;
    private static final int MSG_AUDIT_DSK = 10;
    private static final int MSG_ENC_CONFIG = 11;
    private static final int MSG_UPLOAD_FILE = 12;
    private static final int MSG_START_PARAMS = 13;
    private static final int MSG_UPLOAD_GGA_CAP_ID = 14;
    private static final int MSG_RES_PACK = 15;
    private static final int MSG_STAR_X_CFG = 16;
    private static final int MSG_DEC_STAR_X_CFG = 17;
    private static final int MSG_REGISTER_DC = 18;
    private static final int MSG_APPLY_AE = 19;
    private static final int MSG_UPLOAD_OBS = 20;
    private static final int MSG_UPLOAD_RES_STATUS = 21;
    private static final int MSG_UPDATE_CAPS_CFG = 22;
    private static final int MSG_GET_ONLINE_CAP_INFO = 23;

    /**
     * Bundle keys shared by a posting method and its handler case; if the names differed, the
     * handler would read 0 or null. The other keys are written as literals in both places and must
     * match the same way.
     */
    private static final String KEY_CONFIG = "config";
    private static final String KEY_CAP_ID = "capId";

    /**
     * Bundle keys used only by decryptStarXConfig and the MSG_DEC_STAR_X_CFG case.
     */
    private static final String DEC_BUFFER = "decBuffer";
    private static final String RANDOM_SEED = "randomSeed";


    /**
     * Private, so instances come only from getInstance; it turns on debug logging for the whole
     * SDK.
     */
    private RtcmSDKManager() {
        LogUtil.setDebugable(true);
    }

    /**
     * Synchronized so two threads cannot both see a null instance and create two managers. The
     * context goes to RuntimeUtil on every call, not only the first, and a null context throws
     * instead of returning an error code.
     */
    public static synchronized RtcmSDKManager getInstance(Context context) {
        if (context == null) {
            throw new RuntimeException("context must be not NULL");
        }
        RuntimeUtil.setContext(context);
        if (sRtcmSDKManager == null) {
            sRtcmSDKManager = new RtcmSDKManager();
        }
        return sRtcmSDKManager;
    }

    // 将调用投递到工作线程执行，并同步等待结果（最多30秒）
    private int invokeNativeMethodSync(final Message msg, RtcmLock lock) {
        // Each kind of call has its own lock, and the send happens while holding it. The worker must take
        // the same monitor before it can set ret and notify, so the notify can never come before
        // this thread's wait. Sending outside the block could lose the wakeup and stall the caller
        // for the full timeout. Callers of one kind take turns, so that none reads another's ret.
        synchronized (lock.calls) {
            synchronized (lock) {
                rtcmService.sendMessage(msg);
                try {
                    // wait releases lock but keeps lock.calls, so a second caller of the same kind
                    // stays blocked at the outer synchronized until this one returns. The timeout
                    // is 30 * 1000 = 30000 ms.
                    lock.wait(30 * 1000); // msec
                } catch (InterruptedException ex) {
                    LogUtil.e("Error on waiting init, e:" + ex);
                    // An interrupt yields -1, and the interrupt flag is set again so code further
                    // up the stack can still see it.
                    lock.ret = -1;
                    Thread.currentThread().interrupt();
                }
                return lock.ret;
            }
        }
    }

    /**
     * Configures the native layer once, starts the worker thread, then registers the callback and
     * runs MSG_INIT on the worker. If rtcmService already exists, the server, OSS and BDS settings
     * and the looper in this config are ignored; only its callback and account are used. Each of
     * serverInfo, ossConfig and bdsFormat is optional and skipped when null.
     */
    @Override
    public final int init(SDKConfig sdkConfig) {
        LogUtil.i("invoke init");
        if (sdkConfig == null) {
            throw new RuntimeException("SDK config can not be null.");
        }
        if (rtcmService == null) {
            ServerInfo serverInfo = sdkConfig.getServerInfo();
            OssConfig ossConfig = sdkConfig.getOssConfig();
            BdsFormat bdsFormat = sdkConfig.getBdsFormat();
            // Built before the native settings are applied; if a setting fails, rtcmService stays
            // null, so the next init builds another handler.
            mCallbackHandler = new Handler(sdkConfig.getLooper());

            if (serverInfo != null) {
                LogUtil.i("server info, open api host:" + serverInfo.getOpenApiHost()
                    + ",port:" + serverInfo.getOpenApiPort()
                    + ";oss host:" + serverInfo.getOssHost()
                    + ",port:" + serverInfo.getOssPort());
                // 设置服务器信息
                int ret = JNIWrapper.setServerConfig(serverInfo.getOpenApiHost(),
                    serverInfo.getOpenApiPort(), serverInfo.getOssHost(), serverInfo.getOssPort());
                // A negative native result ends init before the worker thread exists, so
                // rtcmService stays null and the next init repeats the whole setup.
                if (ret < 0) {
                    return ret;
                }
            }

            if (ossConfig != null) {
                LogUtil.i("oss config, heart interval:" + ossConfig.getHeartbeatInterval()
                    + ",retry interval:" + ossConfig.getRetryInterval());

                // 设置oss上传配置
                int ret = JNIWrapper.setOssConfig(ossConfig.getHeartbeatInterval(), ossConfig.getRetryInterval());
                if (ret < 0) {
                    return ret;
                }
            }

            if (bdsFormat != null ) {
                LogUtil.i("bds config:" + bdsFormat.getValue());

                // 设置bds服务配置
                int ret = JNIWrapper.setBdsFormat(bdsFormat.getValue());
                if (ret < 0) {
                    return ret;
                }
            }

            // Started last, after every native setting has succeeded; once rtcmService is set
            // here, all other methods accept calls.
            workerThread = new HandlerThread("rtcm_service");
            workerThread.start();
            // RtcmService is an inner class, so its handler works on the lock fields and
            // mCallbackHandler of this instance.
            rtcmService = new RtcmService(workerThread.getLooper());
        }

        // 注册回调接口
        JNIWrapper.registerCallback(new RtcmSDKCallback(mCallbackHandler, sdkConfig.getRtcmSDKCallback()));

        // 初始化
        AccountInfo accountInfo = sdkConfig.getAccountInfo();
        // The MSG_INIT handler dereferences the account, so a config without one is refused here.
        if (accountInfo == null) {
            // By this point the callback is registered and the worker is running, so a later init
            // with an account goes straight to MSG_INIT.
            return -2;
        }
        LogUtil.i("account info, key type:" + accountInfo.getKeyType().getValue() + ",key:" + accountInfo.getKey()
            + ",dev id" + accountInfo.getDeviceId() + ",dev type" + accountInfo.getDeviceType());
        return invokeNativeMethodSync(rtcmService.obtainMessage(MSG_INIT, accountInfo), initLock);
    }

    /**
     * Runs the native auth step on the worker and returns its code, or -4 before init.
     */
    @Override
    public int auth() {
        LogUtil.i("invoke auth");
        if (rtcmService == null) {
            return -4;
        }
        // 鉴权
        return invokeNativeMethodSync(rtcmService.obtainMessage(MSG_AUTH), authLock);
    }

    /**
     * Both arguments are checked before the init check, so a null argument gives -2 even before
     * init. The caps array travels in the Bundle under "caps" and the callback in msg.obj; the
     * handler wraps the callback with mCallbackHandler before the native call.
     */
    @Override
    public int activate(int[] caps, IRtcmSDKActivateCallback callback) {
        LogUtil.i("invoke activate");
        if (caps == null || callback == null) {
            return -2;
        }
        LogUtil.i("caps:" + Arrays.toString(caps));

        if (rtcmService == null) {
            return -4;
        }

        // 激活
        Message msg = rtcmService.obtainMessage(MSG_ACTIVATE, callback);
        Bundle bundle = new Bundle();
        bundle.putIntArray("caps", caps);
        msg.setData(bundle);
        return invokeNativeMethodSync(msg, activateLock);
    }

    /**
     * The coordinate code goes into arg1 unchanged; no range check is made here, so any int
     * reaches the native call.
     */
    @Override
    public int setCoordSys(int coordSys, IRtcmSDKSetCoordCallback callback) {
        LogUtil.i("invoke setCoordSys:" + coordSys);
        if (callback == null) {
            return -2;
        }

        if (rtcmService == null) {
            return -4;
        }

        // 设置坐标系统
        Message msg = rtcmService.obtainMessage(MSG_SET_COORD);
        msg.arg1 = coordSys;
        msg.obj = callback;
        return invokeNativeMethodSync(msg, setCoordLock);
    }

    /**
     * Returns only the native call's int code; the callback goes to the native layer wrapped with
     * mCallbackHandler.
     */
    @Override
    public int getCoordSys(IRtcmSDKGetCoordSysCallback callback) {
        LogUtil.i("invoke getCoordSys");
        if (callback == null) {
            return -2;
        }

        if (rtcmService == null) {
            return -4;
        }

        // 获取坐标系统
        Message msg = rtcmService.obtainMessage(MSG_GET_COORD);
        msg.obj = callback;
        return invokeNativeMethodSync(msg, getCoordLock);
    }

    /**
     * capId is boxed into msg.obj as an Integer and unboxed by the MSG_START case.
     */
    @Override
    public int start(int capId) {
        LogUtil.i("invoke start, cap id:" + capId);
        if (rtcmService == null) {
            return -4;
        }

        // 开始服务
        return invokeNativeMethodSync(rtcmService.obtainMessage(MSG_START, capId), startLock);
    }

    /**
     * Has its own lock, separate from start, so a stop does not queue behind a pending start in
     * the caller; both still run one after the other on the worker.
     */
    @Override
    public int stop(int capId) {
        LogUtil.i("invoke stop, cap id:" + capId);
        if (rtcmService == null) {
            return -4;
        }

        // 停止服务
        return invokeNativeMethodSync(rtcmService.obtainMessage(MSG_STOP, capId), stopLock);
    }

    @Override
    public int sendGga(String gga) {
        LogUtil.i("invoke sendGga");
        if (rtcmService == null) {
            return -4;
        }
        // The init check comes first, so a null or empty sentence before init yields -4, not -202.
        if (TextUtils.isEmpty(gga)) {
            return -202;
        }

        // 上传GGA消息
        return invokeNativeMethodSync(rtcmService.obtainMessage(MSG_SEND_GGA, gga), sendGgaLock);
    }

    /**
     * Tears down only when the native cleanup returns 0: it drops pending messages, quits the
     * looper and nulls both fields. Later calls then return -4 until init creates a new thread. On
     * a non-zero code everything stays in place, so cleanup can be called again, and
     * mCallbackHandler is kept either way.
     */
    @Override
    public int cleanup() {
        LogUtil.i("invoke cleanup");
        if (rtcmService == null) {
            return -4;
        }

        // 清理资源
        int ret = invokeNativeMethodSync(rtcmService.obtainMessage(MSG_CLEAN_UP), cleanupLock);
        if (ret == 0) {
            // A null token removes all of this handler's queued callbacks and messages, including
            // any posted behind MSG_CLEAN_UP.
            rtcmService.removeCallbacksAndMessages(null);
            workerThread.quit();
            rtcmService = null;
            workerThread = null;
        }
        return ret;
    }

    /**
     * An empty name or id gives -2 here; the byte-length limits are checked later, on the worker
     * thread.
     */
    @Override
    public int auditDSK(final String name, String id, IRtcmSDKAuditDSKCallback callback) {
        LogUtil.i("invoke auditDSK, name:" + name + ",id:" + id);
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id) || callback == null) {
            return -2;
        }

        if (rtcmService == null) {
            return -4;
        }

        Message msg = rtcmService.obtainMessage(MSG_AUDIT_DSK, callback);
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("id", id);
        msg.setData(bundle);
        return invokeNativeMethodSync(msg, auditDSKLock);
    }

    /**
     * Calls the native layer directly on the caller's thread, with no init check and no lock, so
     * it can run while a posted call is in progress.
     */
    @Override
    public List<CapInfo> getCapsInfo() {
        LogUtil.i("invoke getCapsInfo");
        return JNIWrapper.getCapsInfo();
    }

    /**
     * data may be null; it is only left out of the log and is passed to the native call as is.
     * type is not range checked.
     */
    @Override
    public int sendCmd(int type, byte[] data, IRtcmSDKEncConfigCallback callback) {
        StringBuilder stringBuilder = new StringBuilder("invoke sendCmd,type:" + type);
        if (data != null) {
            stringBuilder.append(",data len:");
            stringBuilder.append(data.length);
        }
        LogUtil.i(stringBuilder.toString());
        if (callback == null) {
            return -2;
        }

        if (rtcmService == null) {
            return -4;
        }

        Message msg = rtcmService.obtainMessage(MSG_ENC_CONFIG, callback);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putByteArray("data", data);
        msg.setData(bundle);
        return invokeNativeMethodSync(msg, encConfigLock);
    }

    /**
     * The config travels as a Parcelable under KEY_CONFIG, and the handler unpacks it field by
     * field into the native call.
     */
    @Override
    public int uploadFile(FileConfig config, IRtcmSDKFileUploadCallback callback) {
        if (config == null || callback == null) {
            return -2;
        }

        LogUtil.i("invoke uploadFile, config:" + config.toString());

        if (rtcmService == null) {
            return -4;
        }

        Message msg = rtcmService.obtainMessage(MSG_UPLOAD_FILE, callback);
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_CONFIG, config);
        msg.setData(bundle);
        return invokeNativeMethodSync(msg, uploadFileLock);
    }

    /**
     * Reads the account from the native layer on the caller's thread. Before init it returns a new
     * Account whose error code is -4.
     */
    @Override
    public Account getAccount() {
        LogUtil.i("invoke getAccount");
        if (rtcmService == null) {
            Account account = new Account();
            account.setErrorCode(-4);
            return account;
        }
        return JNIWrapper.getAccount();
    }

    /**
     * param is not null-checked and travels in msg.obj; capId goes into the Bundle under
     * KEY_CAP_ID.
     */
    @Override
    public int startWithParams(int capId, StartCapParam param) {
        LogUtil.i("invoke startWithParams");
        if (rtcmService == null) {
            return -4;
        }

        Message msg = rtcmService.obtainMessage(MSG_START_PARAMS, param);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CAP_ID, capId);
        msg.setData(bundle);
        return invokeNativeMethodSync(msg, startWithParamsLock);
    }

    /**
     * Unlike sendGga, an empty sentence gives -2 here and is checked before the init check.
     */
    @Override
    public int uploadGGAByCapId(int capId, String gga) {
        if (TextUtils.isEmpty(gga)) {
            return -2;
        }
        LogUtil.i("invoke uploadGGAByCapId");
        if (rtcmService == null) {
            return -4;
        }

        Message msg = rtcmService.obtainMessage(MSG_UPLOAD_GGA_CAP_ID, gga);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CAP_ID, capId);
        msg.setData(bundle);
        return invokeNativeMethodSync(msg, uploadGGALock);
    }

    /**
     * goodCode may be empty but not null, while serCode must be non-empty; pageNum is not checked.
     * For example, a 129-character serCode returns -2 before anything is logged.
     */
    @Override
    public int queryResPackRequest(String serCode, String goodCode, int pageNum, IRtcmSDKQueryResPackCallback callback) {
        // serCode is limited to 128 chars and goodCode to 100; these are char counts, not byte
        // counts.
        if (TextUtils.isEmpty(serCode) || serCode.length() > 128
                || goodCode == null || goodCode.length() > 100 || callback == null) {
            return -2;
        }

        LogUtil.i("invoke queryResPackRequest");

        if (rtcmService == null) {
            return -4;
        }

        Message message = rtcmService.obtainMessage(MSG_RES_PACK, callback);
        Bundle data = new Bundle();
        data.putString("ser_code", serCode);
        data.putString("goods_code", goodCode);
        data.putInt("page_num", pageNum);
        message.setData(data);
        return invokeNativeMethodSync(message, resPackLock);
    }

    /**
     * capId travels under KEY_CAP_ID and the callback in msg.obj, where the handler wraps it.
     */
    @Override
    public int getStarXConfig(int capId, IRtcmSDKStarXConfigCallback callback) {
        if (callback == null) {
            return -2;
        }
        LogUtil.i("invoke getStarXConfig");

        if (rtcmService == null) {
            return -4;
        }

        Message msg = rtcmService.obtainMessage(MSG_STAR_X_CFG, callback);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CAP_ID, capId);
        msg.setData(bundle);
        return invokeNativeMethodSync(msg, starXCfgLock);
    }

    /**
     * The buffer must hold at least 2 * 1024 = 2048 bytes: a 1024-byte array returns -2 with an
     * error log, and a 4096-byte array passes. The seed goes under RANDOM_SEED and the buffer
     * under DEC_BUFFER.
     */
    @Override
    public int decryptStarXConfig(String encryptData, long randomSeed, byte[] buffer) {
        if (TextUtils.isEmpty(encryptData) || buffer == null) {
            return -2;
        }
        if (buffer.length < 2 * 1024) {
            LogUtil.e("buffer is not enough, make sure buffer length >= 2048.");
            return -2;
        }
        LogUtil.i("invoke decryptStarXConfig, buffer length:" + buffer.length);
        if (rtcmService == null) {
            return -4;
        }

        Message msg = rtcmService.obtainMessage(MSG_DEC_STAR_X_CFG, encryptData);
        Bundle bundle = new Bundle();
        bundle.putLong(RANDOM_SEED, randomSeed);
        bundle.putByteArray(DEC_BUFFER, buffer);
        msg.setData(bundle);
        return invokeNativeMethodSync(msg, decStarXCfgLock);
    }

    /**
     * Both listeners are wrapped here, on the caller's thread, not in the handler as other
     * callbacks are, and then carried together in one RegisterDCCallbackInfo.
     */
    @Override
    public int registerDcCallback(IRtcmSDKGetDevCallback getDevCallback, IRtcmSDKDevStateCallback devStateCallback) {
        if (getDevCallback == null || devStateCallback == null) {
            return -2;
        }
        LogUtil.i("invoke registerDcCallback");

        if (rtcmService == null) {
            return -4;
        }

        RegisterDCCallbackInfo callbackInfo = new RegisterDCCallbackInfo(
                new RtcmSDKGetDevCallback(mCallbackHandler, getDevCallback),
                new RtcmSDKDevStateCallback(mCallbackHandler, devStateCallback));

        Message msg = rtcmService.obtainMessage(MSG_REGISTER_DC, callbackInfo);
        return invokeNativeMethodSync(msg, registerDCLock);
    }

    /**
     * Only the callback is posted; the handler wraps it with mCallbackHandler.
     */
    @Override
    public int applyAccuracyEnhancement(IRtcmSDKApplyAECallback callback) {
        if (callback == null) {
            return -2;
        }
        LogUtil.i("invoke applyAccuracyEnhancement");

        if (rtcmService == null) {
            return -4;
        }

        Message msg = rtcmService.obtainMessage(MSG_APPLY_AE, callback);
        return invokeNativeMethodSync(msg, applyAELock);
    }

    /**
     * The object goes to the native layer as it is; none of its fields are checked here.
     */
    @Override
    public int uploadObservation(ObservationInfo observationInfo) {
        if (observationInfo == null) {
            return -2;
        }
        LogUtil.i("invoke uploadObservation");

        if (rtcmService == null) {
            return -4;
        }

        Message msg = rtcmService.obtainMessage(MSG_UPLOAD_OBS, observationInfo);
        return invokeNativeMethodSync(msg, uploadOBSLock);
    }

    /**
     * Like uploadObservation, only a null object is rejected; its contents go to the native layer
     * unchecked.
     */
    @Override
    public int uploadResolveStatus(ResolveStatusInfo resolveStatusInfo) {
        if (resolveStatusInfo == null) {
            return -2;
        }
        LogUtil.i("invoke uploadResolveStatus");

        if (rtcmService == null) {
            return -4;
        }

        Message msg = rtcmService.obtainMessage(MSG_UPLOAD_RES_STATUS, resolveStatusInfo);
        return invokeNativeMethodSync(msg, uploadResStatusLock);
    }

    /**
     * Takes no input, but it is still posted, so it never overlaps another posted native call.
     */
    @Override
    public int updateCapsConfig() {
        LogUtil.i("invoke updateCapsConfig");

        if (rtcmService == null) {
            return -4;
        }

        Message msg = rtcmService.obtainMessage(MSG_UPDATE_CAPS_CFG);
        return invokeNativeMethodSync(msg, updateCapsCfgLock);
    }

    /**
     * The callback is the only input, and the handler wraps it with mCallbackHandler.
     */
    @Override
    public int getOnlineCapInfo(IRtcmSDKGetOnlineCapInfoCallback callback) {
        if (callback == null) {
            return -2;
        }
        LogUtil.i("invoke getOnlineCapInfo");

        if (rtcmService == null) {
            return -4;
        }

        Message msg = rtcmService.obtainMessage(MSG_GET_ONLINE_CAP_INFO, callback);
        return invokeNativeMethodSync(msg, getOnlineCapInfoLock);
    }

    /**
     * Returns a constant without touching the native layer, so it works before init.
     */
    @Override
    public final String getSDKVersion() {
        return "1.5.1";
    }

    /**
     * Runs on workerThread. Every case reads its inputs, calls JNIWrapper, stores the code in that
     * kind's ret and notifies, all inside that lock's monitor, so the value is set before the
     * waiting caller can wake. An unknown what value is ignored and notifies no lock.
     */
    private class RtcmService extends Handler {

        RtcmService(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT:
                    // init posts this only after checking that the account is non-null.
                    AccountInfo accountInfo = (AccountInfo) msg.obj;
                    synchronized (initLock) {
                        initLock.ret = JNIWrapper.initSDK(
                                accountInfo.getKeyType().getValue(),
                                accountInfo.getKey(),
                                accountInfo.getSecret(),
                                accountInfo.getDeviceId(),
                                accountInfo.getDeviceType());
                        initLock.notify();
                    }
                    break;
                case MSG_AUTH:
                    synchronized (authLock) {
                        authLock.ret = JNIWrapper.auth();
                        authLock.notify();
                    }
                    break;
                case MSG_START:
                    // The cast unboxes the Integer that start put into msg.obj.
                    final int startCapId = (int) msg.obj;
                    synchronized (startLock) {
                        startLock.ret = JNIWrapper.start(startCapId);
                        startLock.notify();
                    }
                    break;
                case MSG_STOP:
                    final int stopCapId = (int) msg.obj;
                    synchronized (stopLock) {
                        stopLock.ret = JNIWrapper.stop(stopCapId);
                        stopLock.notify();
                    }
                    break;
                case MSG_SEND_GGA:
                    final String gga = (String) msg.obj;
                    synchronized (sendGgaLock) {
                        sendGgaLock.ret = JNIWrapper.sendGga(gga);
                        sendGgaLock.notify();
                    }
                    break;
                case MSG_CLEAN_UP:
                    synchronized (cleanupLock) {
                        cleanupLock.ret = JNIWrapper.cleanUpSDK();
                        cleanupLock.notify();
                    }
                    break;
                case MSG_ACTIVATE:
                    synchronized (activateLock) {
                        // Reads the array that activate stored under "caps".
                        int[] capIds = msg.getData().getIntArray("caps");
                        activateLock.ret = JNIWrapper.activate(capIds,
                                new RtcmSDKActivateCallback(mCallbackHandler, (IRtcmSDKActivateCallback) msg.obj));
                        activateLock.notify();
                    }
                    break;
                case MSG_SET_COORD:
                    synchronized (setCoordLock) {
                        setCoordLock.ret = JNIWrapper.setCoordSys(msg.arg1,
                                new RtcmSDKSetCoordCallback(mCallbackHandler, (IRtcmSDKSetCoordCallback) msg.obj));
                        setCoordLock.notify();
                    }
                    break;
                case MSG_GET_COORD:
                    synchronized (getCoordLock) {
                        getCoordLock.ret = JNIWrapper.getCoordSys(
                                new RtcmSDKGetCoordSysCallback(mCallbackHandler, (IRtcmSDKGetCoordSysCallback) msg.obj));
                        getCoordLock.notify();
                    }
                    break;
                case MSG_AUDIT_DSK:

                    synchronized (auditDSKLock) {
                        String name = msg.getData().getString("name");
                        String id = msg.getData().getString("id");

                        // Limits count bytes in the platform default charset, which is UTF-8 on
                        // Android. An 86-character Chinese name is 86 * 3 = 258 bytes and fails
                        // the 255 limit, while an 18-digit id is 18 bytes and passes. A failed
                        // limit sets -2 without calling the native layer.
                        if (name.getBytes().length > 255 ||
                            id.getBytes().length > 18) {
                            auditDSKLock.ret = -2;
                        } else {
                            // The strings are encoded again for the call, giving arrays of the
                            // same length as those just checked.
                            auditDSKLock.ret = JNIWrapper.auditDSK(name.getBytes(), id.getBytes(),
                                    new RtcmSDKAuditDSKCallback(mCallbackHandler, (IRtcmSDKAuditDSKCallback) msg.obj));
                        }
                        auditDSKLock.notify();
                    }
                    break;
                case MSG_ENC_CONFIG:

                    synchronized (encConfigLock) {
                        int type = msg.getData().getInt("type");
                        byte[] data = msg.getData().getByteArray("data");
                        encConfigLock.ret = JNIWrapper.sendCmd(type, data,
                                new RtcmSDKEncConfigCallback(mCallbackHandler, (IRtcmSDKEncConfigCallback) msg.obj));
                        encConfigLock.notify();
                    }
                    break;
                case MSG_UPLOAD_FILE:
                    synchronized (uploadFileLock) {
                        // Returns the FileConfig that uploadFile stored under KEY_CONFIG after
                        // checking that it is non-null.
                        FileConfig fileConfig = msg.getData().getParcelable(KEY_CONFIG);
                        uploadFileLock.ret = JNIWrapper.uploadFile(fileConfig.getName(),
                                fileConfig.getSize(), fileConfig.getType(),
                                fileConfig.getBeginTime(), fileConfig.getEndTime(),
                                fileConfig.getFlag(), fileConfig.getFileKey(),
                                new RtcmSDKFileUploadCallback(mCallbackHandler, (IRtcmSDKFileUploadCallback) msg.obj));
                        uploadFileLock.notify();
                    }
                    break;
                case MSG_START_PARAMS:
                    synchronized (startWithParamsLock) {
                        // A missing KEY_CAP_ID would read as 0; startWithParams always writes it.
                        int capId = msg.getData().getInt(KEY_CAP_ID);
                        startWithParamsLock.ret = JNIWrapper.startWithParams(capId, (StartCapParam) msg.obj);
                        startWithParamsLock.notify();
                    }
                    break;
                case MSG_UPLOAD_GGA_CAP_ID:
                    synchronized (uploadGGALock) {
                        int capId = msg.getData().getInt(KEY_CAP_ID);
                        uploadGGALock.ret = JNIWrapper.uploadGGAByCapId(capId, (String) msg.obj);
                        uploadGGALock.notify();
                    }
                    break;
                case MSG_RES_PACK:
                    synchronized (resPackLock) {
                        String serCode = msg.getData().getString("ser_code");
                        String goodsCode = msg.getData().getString("goods_code");
                        int pageNum = msg.getData().getInt("page_num");

                        // The keys "ser_code", "goods_code" and "page_num" must match those
                        // written by queryResPackRequest.
                        resPackLock.ret = JNIWrapper.queryResPackRequest(serCode, goodsCode, pageNum,
                                new RtcmSDKQueryResPackCallback(mCallbackHandler, (IRtcmSDKQueryResPackCallback) msg.obj));
                        resPackLock.notify();
                    }
                    break;
                case MSG_STAR_X_CFG:
                    synchronized (starXCfgLock) {
                        int capId = msg.getData().getInt(KEY_CAP_ID);
                        starXCfgLock.ret = JNIWrapper.getStarXConfig(capId,
                                new RtcmSDKStarXConfigCallback(mCallbackHandler, (IRtcmSDKStarXConfigCallback) msg.obj));
                        starXCfgLock.notify();
                    }
                    break;
                case MSG_DEC_STAR_X_CFG:
                    synchronized (decStarXCfgLock) {
                        long randomSeed = msg.getData().getLong(RANDOM_SEED);
                        byte[] buffer = msg.getData().getByteArray(DEC_BUFFER);
                        // The full array length goes along with the buffer; decryptStarXConfig
                        // already ensured it is at least 2048.
                        decStarXCfgLock.ret = JNIWrapper.decryptStarXConfig((String) msg.obj,
                                randomSeed, buffer, buffer.length);
                        decStarXCfgLock.notify();
                    }
                    break;
                case MSG_REGISTER_DC:
                    synchronized (registerDCLock) {
                        // The wrappers were built in registerDcCallback, so this case only unpacks
                        // them.
                        RegisterDCCallbackInfo callbackInfo = (RegisterDCCallbackInfo) msg.obj;
                        registerDCLock.ret = JNIWrapper.registerDcCallback(callbackInfo.getDevCallBack(),
                                callbackInfo.getDevStateCallback());
                        registerDCLock.notify();
                    }
                    break;
                case MSG_APPLY_AE:
                    synchronized (applyAELock) {
                        applyAELock.ret = JNIWrapper.applyAccuracyEnhancement(
                                new RtcmSDKApplyAECallback(mCallbackHandler, (IRtcmSDKApplyAECallback) msg.obj));
                        applyAELock.notify();
                    }
                    break;
                case MSG_UPLOAD_OBS:
                    synchronized (uploadOBSLock) {
                        uploadOBSLock.ret = JNIWrapper.uploadObservation((ObservationInfo) msg.obj);
                        uploadOBSLock.notify();
                    }
                    break;
                case MSG_UPLOAD_RES_STATUS:
                    synchronized (uploadResStatusLock) {
                        uploadResStatusLock.ret = JNIWrapper.uploadResolveStatus((ResolveStatusInfo) msg.obj);
                        uploadResStatusLock.notify();
                    }
                    break;
                case MSG_UPDATE_CAPS_CFG:
                    synchronized (updateCapsCfgLock) {
                        updateCapsCfgLock.ret = JNIWrapper.updateCapsConfig();
                        updateCapsCfgLock.notify();
                    }
                    break;
                case MSG_GET_ONLINE_CAP_INFO:
                    synchronized (getOnlineCapInfoLock) {
                        getOnlineCapInfoLock.ret = JNIWrapper.getOnlineCapInfo(
                                new RtcmSDKGetOnlineCapInfoCallback(mCallbackHandler, (IRtcmSDKGetOnlineCapInfoCallback) msg.obj));
                        getOnlineCapInfoLock.notify();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
