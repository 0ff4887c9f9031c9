/*
 * Runnable wrapper that lets an executor perform a ShortConnection's blocking request on its own
 * thread.
 */
package com.jd.push.request;

/**
 * 短连接异步任务<br>
 */
public final class ShortConnTask implements Runnable
{
    
    public final ShortConnection connection;
    
    public ShortConnTask(ShortConnection connection)
    {
        this.connection = connection;
    }
    
    @Override
    public void run()
    {
        connection.sendRequest();
    }
}
