/*
 * Registers the device with the Heytap push service and turns its asynchronous answers into the
 * library's token and error events. init first sets up HeytapPushManager and checks support. It
 * then reads the app key and secret from manifest meta-data through OppoMetaDataUtils and
 * registers with the callback object held in service. The token later arrives in onRegister and is
 * handed to onGetDeviceToken. Any throwable in init is reported to RegisterStatusManager instead
 * of propagating, while unRegister and the badge methods do nothing.
 */
package com.jd.push.oppo;

import android.content.Context;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.jd.push.RegisterStatusManager;
import com.jd.push.channel.PushChannel;
import com.jd.push.common.util.CommonUtil;
import com.jd.push.common.util.LogUtils;
import com.jd.push.common.util.PushLog;
import com.jd.push.oppo.broadcast.OppoMetaDataUtils;

public class OppoChannel extends PushChannel {

    public static final String TAG = "OppoChannel";

    public OppoChannel() {
        super(9);
    }

    /**
     * Can be called before any instance exists; an exception from the SDK check counts as
     * unsupported, so the method returns false instead of throwing.
     */
    public static boolean isSupport(Context context) {
        try {
            return HeytapPushManager.isSupportPush(context);
        }catch (Exception e){
            PushLog.e("check support OppoChannel failed",e);
            return false;
        }
    }

    @Override
    public String getChannelVersion() {
        return "7.1.4";
    }


    @Override
    public String getPushEngineVersion() {
        // Looks up the installed version of the com.heytap.mcs package, using the context field
        // this class does not declare itself.
        return CommonUtil.getAppVersion(context,"com.heytap.mcs");
    }



    /**
     * Passed to register in init; the result of that call comes back through onRegister here.
     */
    private ICallBackResultService service = new ICallBackResultService() {
        @Override
        public void onRegister(int responseCode, String registerID, String packageName, String miniPackageName) {
            // Code 0 passes registerID on as the device token. Any other code goes to the status
            // manager as a decimal string, so 12 becomes "12".
            if(responseCode == 0){
                LogUtils.getInstance().e("注册成功", "registerId:"+ registerID);
                onGetDeviceToken(context, registerID);
            }else{
                LogUtils.getInstance().e("注册失败", "code=" + responseCode + ",msg=" + registerID);
                RegisterStatusManager.getInstance().onRomChannelErrorCode(responseCode+"");

            }

        }

        @Override
        public void onUnRegister(int responseCode, String packageName, String miniPackageName) {
            LogUtils.getInstance().e(responseCode == 0 ? "注销成功" : "注销失败", "code=" + responseCode);
        }

        @Override
        public void onGetPushStatus(int responseCode, int status) {
            LogUtils.getInstance().e("onGetPushStatus", "code=" + responseCode + " state = " + status);
        }

        @Override
        public void onGetNotificationStatus(int responseCode, int status) {
        }

        @Override
        public void onSetPushTime(int responseCode, String pushTime) {
        }

        @Override
        public void onError(int errorCode, String message, String packageName, String miniPackageName) {
            // Errors are only logged; unlike failed registrations they never reach
            // RegisterStatusManager.
            LogUtils.getInstance().e(TAG, "err code=%d,msg=%s", errorCode, message);
        }
    };

    @Override
    public void unRegister(Context context) {
    }

    @Override
    public void setBadgeNum(Context context, int num) {

    }

    @Override
    public void clearBadge(Context context) {

    }

    @Override
    public void init(Context context) {
        LogUtils.getInstance().e(TAG,"OPPO初始化sdk。。。");
        try{
            // Initialisation runs before the support check and register, so both work against an
            // already set-up SDK.
            HeytapPushManager.init(context, false);
            if (HeytapPushManager.isSupportPush(context)) {
                LogUtils.getInstance().v(TAG, "oppo support push,register Heytap");
                String appKey = OppoMetaDataUtils.getAppKey(context);
                String secret = OppoMetaDataUtils.getAppSecret(context);

                // The secret's value is never logged: only null or *** is printed.
                LogUtils.getInstance().d(TAG, "app key="+appKey + ",secret=" + (secret == null ? null : "***"));
                // Registration is asynchronous, so init returns before the token or error code
                // arrives in service.onRegister. A missing key or secret is still passed on as
                // null.
                HeytapPushManager.register(context, appKey, secret, service);
            }else{
                LogUtils.getInstance().e(TAG, "oppo not support push");
            }
        }catch (Throwable e){
            PushLog.e(e);
            RegisterStatusManager.getInstance().onRomChannelException(e);
        }

    }

    @Override
    public void clearNotifications(Context context) {
        LogUtils.getInstance().e(TAG, "OPPO通道清除通知");
        // Unlike init, this call has no try block, so an exception from the SDK reaches the
        // caller.
        HeytapPushManager.clearNotifications();
    }

}
