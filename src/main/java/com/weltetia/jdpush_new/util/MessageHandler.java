package com.weltetia.jdpush_new.util;

import com.weltetia.jdpush_new.entity.MessagePage;

/**
  * 消息处理者
  */
public interface MessageHandler<T> {

    /**
      * 处理接收到了命令
      * @param p 命令内容.
      */
    void handle(final MessagePage p);
}
