/*
 * Reports to the server that a pushed message was opened, and retries the report after network
 * errors. The request page is built once in the constructor and reused by every retry, so its
 * token and network type reflect construction time. retry() sends the page on the pool's executor
 * with an OpenMessageReportCallback. That callback's IOException path calls scheduleRetry, which
 * counts attempts in retryCount.
 */
package com.jd.push.request;

import android.content.Context;

import com.jd.push.JDPushManager;
import com.jd.push.common.constant.Constants;
import com.jd.push.common.util.LogUtils;
import com.jd.push.common.util.NetWorkUtil;
import com.jd.push.common.util.PushSPUtil;
import com.jd.push.common.util.SingleThreadPool;
import com.weltetia.jdpush_new.entity.MessagePage;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 上报打开消息<br>
 */
public final class OpenMessageReporter
{
    
    static final String TAG = "OpenMessageReporter";

    public final Context context;
    
    public final int channel;
    
    public final String flowId;
    
    public final String msgId;
    
    public final String echo;
    
    public final int msgType;
    
    public final MessagePage page;
    
    /**
     * Number of retries scheduled so far; only scheduleRetry changes it.
     */
    public int retryCount;
    
    public OpenMessageReporter(Context context, int channel, String flowId, String msgId,
            String echo, int msgType)
    {
        this.context = context;
        this.channel = channel;
        this.flowId = flowId;
        this.msgId = msgId;
        this.echo = echo;
        this.msgType = msgType;
        this.page = buildPage();
    }
    
    /**
     * Any error while building the JSON yields an empty MessagePage instead of throwing, so the
     * constructor itself does not fail.
     */
    public MessagePage buildPage()
    {
        try
        {
            JSONObject jdMsg = new JSONObject();
            jdMsg.put("appid", JDPushManager.getConfig().getAppId());
            jdMsg.put("appSecret", JDPushManager.getConfig().getAppSecret());
            jdMsg.put("msgId", msgId);
            jdMsg.put("echo", echo);
            jdMsg.put("networkType", NetWorkUtil.getNetworkTypeS(context));
            jdMsg.put("flowId", flowId);
            jdMsg.put("deviceToken",PushSPUtil.getToken(context, channel));
            jdMsg.put("deviceTokenSrc", channel);
            jdMsg.put("msgType", msgType);
            return new MessagePage(Constants.CMD_REPORT_OPEN, jdMsg.toString());
        }
        catch (Throwable e)
        {
            return new MessagePage();
        }
    }
    
    /**
     * Allows three retries with growing delays of retryCount*2-1 minutes, so counts 1, 2 and 3
     * wait 1, 3 and 5 minutes. The fourth call only logs that the limit is reached.
     */
    public void scheduleRetry()
    {
        retryCount++;
        
        if (retryCount <= 3)
        {
            int delay = retryCount * 2 - 1;
            LogUtils.getInstance().d(TAG, delay + "分钟后重试上报打开消息");
            SingleThreadPool.getInstance().schedule(new Runnable()
            {
                @Override
                public void run()
                {
                    LogUtils.getInstance().d(TAG, "重试上报打开消息");
                    retry();
                }
            }, delay, TimeUnit.MINUTES);
        }
        else
        {
            LogUtils.getInstance().d(TAG, "重试上报打开消息次数达到上限");
        }
    }
    
    /**
     * Hands the send to the pool's executor through ShortConnTask rather than connecting on the
     * scheduler's thread.
     */
    void retry()
    {
        try
        {
            ShortConnection shortConn = new ShortConnection(context, page,
                    new OpenMessageReportCallback(this));
        
            SingleThreadPool.getInstance().getExecutor().execute(new ShortConnTask(shortConn));
        }
        catch (Throwable e)
        {
            LogUtils.getInstance().e(TAG, e);
        }
    }
}
