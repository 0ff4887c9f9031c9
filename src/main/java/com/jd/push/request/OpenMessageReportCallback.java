/*
 * Handles the reply to an open-message report. Only an IOException reaches the retry path, by
 * asking the owning reporter to schedule another attempt. Other exceptions are logged, and server
 * success or failure replies are ignored.
 */
package com.jd.push.request;

import com.jd.push.common.util.LogUtils;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 打开消息上报回调<br>
 */
public final class OpenMessageReportCallback implements ResponseCallback
{
    
    public final OpenMessageReporter reporter;
    
    public OpenMessageReportCallback(OpenMessageReporter reporter)
    {
        this.reporter = reporter;
    }
    
    @Override
    public void onFailure(int status, JSONObject data)
    {
        
    }
    
    @Override
    public void onSuccess(JSONObject data)
    {
        
    }
    
    @Override
    public void onException(Throwable ex)
    {
        if (ex instanceof IOException)
        {
            LogUtils.getInstance().e(OpenMessageReporter.TAG, "上报打开消息IO异常", ex);
            // scheduleRetry caps the attempts, so this path ends after three retries.
            reporter.scheduleRetry();
        }
        else
        {
            LogUtils.getInstance().e(OpenMessageReporter.TAG, ex);
        }
    }
}
