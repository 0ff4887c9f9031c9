/*
 * Routes each incoming MessagePage by its command to a registered handler and runs that handler on
 * one shared background thread, so handlers run one at a time in arrival order. Commands without a
 * handler are only logged.
 */
package com.weltetia.jdpush_new.msghandler;

import com.jd.push.common.util.PushLog;
import com.weltetia.jdpush_new.entity.MessagePage;
import com.weltetia.jdpush_new.util.MessageHandler;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
  * 消息分发者
  */
public final class MessageDispatcher implements MessageHandler<MessagePage> {

    /** 消息处理的线程池.*/
    public final static ExecutorService executor = Executors.newSingleThreadExecutor();
    /** 命令-消息处理器.*/
    public final HashMap<Short, MessageHandler<MessagePage>> handlers = new HashMap<Short, MessageHandler<MessagePage>>();

    @Override
    public final void handle(final MessagePage p) {
        PushLog.e("<--- " + p.toString());
        final short c = p.getCommand();
        // The short command autoboxes to Short for the lookup, so keys must also be stored as
        // Short; a key stored as an Integer would never match.
        MessageHandler<MessagePage> h = handlers.get(c);
        if (h != null) {
            executor.execute(new DispatchTask(h, p));
        } else {
            PushLog.e("no handler for msg :" + p);
        }
    }
}
