package com.jd.push.request;

import org.json.JSONObject;

/**
 * 短连接回调<br>
 */
public interface ResponseCallback
{
    /**
     * status!=0请求失败
     * @param status 异常code
     * @param errorMessage 异常描述
     */
    void onFailure(int status, JSONObject errorMessage);
    
    /**
     * status=0,请求成功
     * @param data 返回数据
     */
    void onSuccess(JSONObject data);
    
    /**
     * 异常
     * @param ex throwable
     */
    void onException(Throwable ex);
}
