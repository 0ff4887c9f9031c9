/*
 * Registers a push channel's device token with the push server over a short connection and handles
 * the reply. The constructor snapshots the app id, secret, notification state, versions and brand,
 * and register() sends them as a JSON register command. Success goes to handleRegisterResponse. It
 * saves a config fingerprint and the send time, resets the channel's retry counter, broadcasts the
 * token to the app and binds a stored pin. Failures go to retryRegister, which schedules another
 * attempt five seconds later until the channel's retry counter passes five.
 */
package com.jd.push.request;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.jd.push.JDPushManager;
import com.jd.push.JDPushManagerInner;
import com.jd.push.channel.ChannelClassChecker;
import com.jd.push.channel.PushChannel;
import com.jd.push.common.constant.Constants;
import com.jd.push.common.util.CommonUtil;
import com.jd.push.common.util.DeviceInfoUtil;
import com.jd.push.common.util.LogUtils;
import com.jd.push.common.util.NotificationUtil;
import com.jd.push.common.util.PushLog;
import com.jd.push.common.util.PushMessageUtil;
import com.jd.push.common.util.PushSPUtil;
import com.jd.push.common.util.RomUtil;
import com.jd.push.common.util.SingleThreadPool;
import com.weltetia.jdpush_new.entity.MessagePage;
import com.weltetia.sdk.baseinfo.BaseInfo;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 注册DT<br>
 */
public final class DtRegistrar
{
    
    private static final String TAG = "DtRegistrar";
    
    public final Context context;
    
    /**
     * Set only by the four-argument constructor. When non-empty it is sent as "oldToken", and
     * retries call register() again instead of makeSureRegisterDtStatus.
     */
    public String oldToken;
    
    public final int appId;
    
    public final String appSecret;
    
    public final int channel;

    public final String deviceToken;
    
    /**
     * 1 when notifications count as enabled, else 0. It is sent as "pushEnable" and is part of the
     * saved config string.
     */
    public final int pushEnabled;
    
    public final String appVersion;
    
    public final String osName;
    
    public final String romVersion;
    
    public final int realBrand;
    
    /**
     * Stays null when no channels are configured. org.json's put drops a key whose value is null,
     * so the request then carries no "engineVersion".
     */
    public String engineVersion;
    
    public DtRegistrar(Context context, int channel, String deviceToken, String oldToken)
    {
        this(context, channel, deviceToken);
        this.oldToken = oldToken;
    }
    
    public DtRegistrar(Context context, int channel, String deviceToken)
    {
        // Stores the application context rather than the one passed in, because this object is
        // kept by callbacks and scheduled retry tasks.
        if(context instanceof Application)
        {
            this.context = context;
        }
        else
        {
            this.context= context.getApplicationContext();
        }
        
        this.appId = JDPushManager.getConfig().getAppId();
        this.appSecret = JDPushManager.getConfig().getAppSecret();
        
        this.channel = channel;
        this.deviceToken = deviceToken;
        // For channel 7 the config can ask to report notifications as enabled regardless of the
        // system setting. Every other case asks NotificationUtil.
        if (channel == 7
                && JDPushManager.getConfig().isJdChannelIgnoreNotificationClosed())
        {
            this.pushEnabled = 1;
        }
        else
        {
            this.pushEnabled = NotificationUtil.isNotificationOpen(context) ? 1 : 0;
        }
        this.appVersion = CommonUtil.getAppVersionName(context);
        this.osName = BaseInfo.getOSName();
        // The ROM version comes from the first configured channel, not from the channel being
        // registered.
        this.romVersion = JDPushManager.getChannels().get(0).getChannelVersion();
        
        this.realBrand = DeviceInfoUtil.getRealBrand(BaseInfo.getDeviceBrand());
        
        if (JDPushManager.getChannels().size() > 0)
        {
            this.engineVersion = JDPushManager.getChannels().get(0).getPushEngineVersion();
        }
    }

    /**
     * Called from register()'s success path. The config string is saved before the reply is
     * inspected, so it is kept even if later steps throw. A reply without "deviceToken", or with a
     * different one, is still treated as success. The requested token, not the returned one, is
     * the one broadcast and bound.
     */
    public static void handleRegisterResponse(final DtRegistrar dtRegistrar, JSONObject data)
    {
        //存储注册信息，用于记录是否存在更新注册DT
        String dtConfig = String.format(Locale.getDefault(), "%d-%s-%s-%d-%s-%s-%d-%s",
            dtRegistrar.appId,
            dtRegistrar.appSecret,
            dtRegistrar.deviceToken,
            Build.VERSION.SDK_INT,
            CommonUtil.getPushSdkVersion(),
            dtRegistrar.appVersion,
            dtRegistrar.pushEnabled,
            dtRegistrar.osName);

        LogUtils.getInstance().i(TAG, "save dt config:" + ShortConnection.hideSecret(dtConfig));
        // Fields are joined with '-': app id, secret, token, SDK level, push SDK version, app
        // version, push flag, OS name. With app id 12 and push flag 1 the string starts "12-" and
        // has "-1-" just before the OS name.
        PushSPUtil.saveRegisteredDtConfig(dtRegistrar.context, dtRegistrar.channel, dtConfig);
        try
        {
            String dt = null;
            if (data.has("deviceToken"))
            {
                dt = data.getString("deviceToken");
                if (!TextUtils.equals(dtRegistrar.deviceToken, dt))
                {
                    LogUtils.getInstance().e(TAG,
                            "WARNING：注册DT时返回的DT与请求的DT不一致（目前按注册成功处理）");
                }
                    
            }
            else
            {
                LogUtils.getInstance().e(TAG,
                        "no deviceToken found in received msg");
            }
            //记录注册dt成功
            //此处不用后台返回的dt
            JDPushManager.getChannel(dtRegistrar.channel).setRetryRegisterDtTimes(0);
            PushSPUtil.saveRegisterDtTime(dtRegistrar.context,  dtRegistrar.channel,
                        System.currentTimeMillis());
            PushMessageUtil.sendMsgToAppBroadcast(dtRegistrar.context, 8,
                    dtRegistrar.channel, dtRegistrar.deviceToken);
        }
        catch (Exception e)
        {
            LogUtils.getInstance().e(TAG, "", e);
                
            // Only an exception inside this block triggers a retry, and the pin binding below
            // still runs afterwards.
            dtRegistrar.retryRegister();
        }
        
        //注册成功后，检查是否已经登录帐号，如果已经登录，绑定帐号与DT
        String pin = PushSPUtil.getPin(dtRegistrar.context);
        // Binding happens only when a pin is stored, and it uses the token that was requested.
        if (!TextUtils.isEmpty(pin))
        {
            JDPushManagerInner.bindPin(dtRegistrar.context, dtRegistrar.channel, pin,
                    dtRegistrar.deviceToken);
        }
    }
    
    /**
     * Builds the register JSON and sends it synchronously on the calling thread through
     * ShortConnection. Server failures and connection exceptions both lead to retryRegister. An
     * error while building the message is only logged and not retried.
     */
    public void register()
    {
        try
        {
            JSONObject jdMsg = new JSONObject();
            jdMsg.put("appid", appId);
            jdMsg.put("appSecret", appSecret);
            jdMsg.put("deviceToken", deviceToken);
            jdMsg.put("deviceTokenSrc", channel);
            jdMsg.put("pushEnable", pushEnabled);
            jdMsg.put("osVersion", CommonUtil.getAndroidSdkVersion());
            jdMsg.put("appVersion", appVersion);
            jdMsg.put("deviceType", 2);
            jdMsg.put("pkgName", CommonUtil.getPackageName(context));
            jdMsg.put("uuid", CommonUtil.getUuid(context));
            jdMsg.put("deviceCategory", RomUtil.getDeviceCategory());
            jdMsg.put("sdkVersion", "7.1.4");
            jdMsg.put("romSdkVersion", romVersion);
            jdMsg.put("deviceBrand", BaseInfo.getDeviceModel());
            jdMsg.put("deviceRom", osName);
            jdMsg.put("realBrand", realBrand);
            jdMsg.put("engineVersion", engineVersion);
            if (!TextUtils.isEmpty(oldToken))
            {
                jdMsg.put("oldToken", oldToken);
            }
            // The class check is added only for realBrand 10. It reports 1 when that class can be
            // found in the app, else 0.
            if(realBrand == 10){
                //上报是否支持荣耀推送
                jdMsg.put("supportHonorPush", ChannelClassChecker.hasClass(context,"com.jd.push.honor.HonorChannel")?1:0);
            }

            MessagePage jdMsgData = new MessagePage(Constants.CMD_REGISTER_DT,
                    jdMsg.toString());
            ShortConnection shortConn = new ShortConnection(context, jdMsgData,
                    new ResponseCallback()
                    {
                        @Override
                        public void onFailure(int status, JSONObject data)
                        {
                            LogUtils.getInstance().e(TAG, "注册DT失败" + data);
                            //添加失败后重试
                            retryRegister();
                        }
                        
                        @Override
                        public void onSuccess(JSONObject data)
                        {
                            handleRegisterResponse(DtRegistrar.this, data);
                        }
                        
                        @Override
                        public void onException(Throwable ex)
                        {
                            LogUtils.getInstance().e(TAG, "注册DT失败 - " + ex);
                            //添加失败后重试
                            retryRegister();
                        }
                    });

            shortConn.sendRequest();
        }
        catch (Throwable t)
        {
            LogUtils.getInstance().e(TAG, "注册DT失败", t);
        }
    }
    
    /**
     * Increments the channel's shared retry counter. While the returned count is at most 5, it
     * schedules a new attempt 5000 ms later on the single-thread pool. With an old token the
     * attempt repeats register() itself; without one it calls makeSureRegisterDtStatus for the
     * channel. Once the count passes 5, the counter is reset to 0 and nothing is scheduled, so the
     * next failure starts a new cycle.
     */
    public void retryRegister()
    {
        try
        {
            final PushChannel pushChannel = JDPushManager.getChannel(channel);
            int retryTimes = pushChannel.incRetryRegisterDtTimes();
            if (retryTimes > 5)
            {
                LogUtils.getInstance().e("DT", "重试注册DT次数达到上限");
                //执行完5次记录重置
                pushChannel.setRetryRegisterDtTimes(0);
            }
            else
            {
                if (!TextUtils.isEmpty(oldToken))
                {
                    SingleThreadPool.getInstance().schedule(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            LogUtils.getInstance().e("DT",
                                    "第" + pushChannel.getRetryRegisterDtTimes() + "次重试注册DT,model:"
                                            + channel);
                            register();
                        }
                    }, 5000, TimeUnit.MILLISECONDS);
                }
                else
                {
                    SingleThreadPool.getInstance().schedule(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            LogUtils.getInstance().e("DT",
                                    "第" + pushChannel.getRetryRegisterDtTimes() + "次重试注册DT,model:"
                                            + channel);
                            JDPushManagerInner.makeSureRegisterDtStatus(context,
                                    channel);
                        }

                    }, 5000, TimeUnit.MILLISECONDS);
                }
            }
            
        }
        catch (Exception e)
        {
            // Any error while looking up the channel or scheduling is only logged, so no retry
            // follows.
            PushLog.e(e);
        }
    }
}
