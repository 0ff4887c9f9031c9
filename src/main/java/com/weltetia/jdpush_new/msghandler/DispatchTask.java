/*
 * Wraps one handler call on one MessagePage as a Runnable for an executor; any Throwable from the
 * handler is logged and swallowed here, so it never propagates to the thread that runs the task.
 */
package com.weltetia.jdpush_new.msghandler;

import com.jd.push.common.util.PushLog;
import com.weltetia.jdpush_new.entity.MessagePage;
import com.weltetia.jdpush_new.util.MessageHandler;

/**
  * 分发任务
  */
public final class DispatchTask implements Runnable {

    /** 处理器*/
    public final MessageHandler handler;
    /** 消息体*/
    public final MessagePage p;

    /**
      * 构造方法
      * @param handler 处理器
      * @param p 消息体
      */
    public DispatchTask(final MessageHandler handler, final MessagePage p) {
        this.handler = handler;
        this.p = p;
    }

    @Override
    public final void run() {
        try {
            this.handler.handle(p);
        } catch (Throwable e) {
            PushLog.e(e);
        }
    }
}
