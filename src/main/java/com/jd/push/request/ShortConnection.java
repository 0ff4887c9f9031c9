/*
 * Sends one framed request to the push server over a fresh TCP or TLS socket, reads one framed
 * reply and reports the outcome through a ResponseCallback. sendRequest picks plain or TLS from
 * the config and connects with a 30-second timeout, then calls writeRequest and readResponse.
 * handleResponse turns the reply's status into onSuccess or onFailure. Frames are a two-byte total
 * length, a two-byte command and a body, and a reply is accepted only when its command is the
 * request's plus one.
 */
package com.jd.push.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jd.push.JDPushManager;
import com.jd.push.common.util.LogUtils;
import com.jd.push.common.util.PushLog;
import com.jd.push.common.util.SocketHelper;
import com.weltetia.jdpush_new.entity.MessagePage;
import com.weltetia.jdpush_new.ssl.PushHostnameVerifier;
import com.weltetia.jdpush_new.ssl.SslInitException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

/**
 * 短连接<br>
 */
public final class ShortConnection
{
    
    private static final String TAG = "ShortConnection";
    
    public final Context context;
    
    public final ResponseCallback callback;
    
    /**
     * The request being sent; its command is also used to match the reply.
     */
    public final MessagePage page;
    
    public ShortConnection(Context context, MessagePage msg, ResponseCallback callback)
    {
        this.context = context;
        page = msg;
        this.callback = callback;
    }
    
    /**
     * 短连接发送请求
     */
    public void sendRequest()
    {
        // With connecting turned off in the config, the method returns at once and the callback
        // hears nothing.
        if (!JDPushManager.getConfig().enableConnect)
        {
            PushLog.e("enableConnect=false");
            return;
        }
        Socket socket = null;
        try
        {
            InetSocketAddress address = SocketHelper.getInstance().getShortAddress(context);
            
            if (JDPushManager.getConfig().isUseSSL())
            {
                try {
                    SSLSocket sslSocket;
                    try {
                        // A null KeyStore makes the trust manager factory use the platform's
                        // default trusted certificates.
                        TrustManagerFactory tmf = TrustManagerFactory
                                .getInstance(TrustManagerFactory.getDefaultAlgorithm());
                        tmf.init((KeyStore) null);
                        SSLContext sslContext = SSLContext.getInstance("TLS");
                        sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());
                        SSLSocketFactory factory = sslContext.getSocketFactory();
                        // Setup failures here are rewrapped as SslInitException and handled by the
                        // catch below.
                        sslSocket = (SSLSocket) factory.createSocket();
                        sslSocket.setUseClientMode(true);
                    } catch (Throwable t) {
                        //创建SSLSocket失败
                        throw new SslInitException(t);
                    }
                    socket = sslSocket;

                    // The host name is taken from the address before connecting, so it can be
                    // checked against the certificate after the handshake.
                    String host = address.getHostName();

                    //与服务器建立tcp连接
                    socket.connect(address, 30000);
                    //ssl握手
                    sslSocket.startHandshake();
                    //hostname验证
                    PushHostnameVerifier hostnameVerifier = new PushHostnameVerifier();
                    if(!hostnameVerifier.verify(host, sslSocket.getSession())){
                        // SSLPeerUnverifiedException is an IOException, so a host name mismatch is
                        // rethrown to the outer catch and reaches the callback as a connection
                        // error.
                        throw new SSLPeerUnverifiedException("Hostname  not verified.");
                    }
                } catch (Exception e) {
                    // IOExceptions go to the outer catch, which logs the request and calls
                    // onException. Other errors are reported to the callback here.
                    if(e instanceof IOException){
                        throw  e;
                    }else{
                        e.printStackTrace();
                        if (callback != null)
                        {
                            callback.onException(e);
                        }
                    }
                }

				
            }
            else
            {
                socket = new Socket();
                socket.connect(address, 30000);
            }
            
            writeRequest(page, socket);
            
            readResponse(socket);
        }
        catch (Throwable t)
        {
            // The message body is logged with the app secret masked.
            LogUtils.getInstance().e(TAG,
                    "短连接发送请求失败" + t + " command：%s,data：%s", page.getCommand(),
                    hideSecret(page.getMsgBody()));
            if (callback != null)
            {
                callback.onException(t);
            }
        }
        finally
        {
            try
            {
                if (socket != null)
                {
                    // readResponse has usually closed the socket already, and closing a closed
                    // Socket again does nothing.
                    socket.close();
                }
            }
            catch (IOException ignored)
            {
            }
        }
    }
    
    /**
     * 日志输出前隐藏appSecret
     */
    static String hideSecret(String text)
    {
        String secret = JDPushManager.getConfig().getAppSecret();
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(secret))
        {
            return text;
        }
        // Every occurrence is masked; with secret "s3" the text "a=s3" becomes "a=***". An empty
        // text or an empty secret returns the text unchanged.
        return text.replace(secret, "***");
    }
    
    /**
     * Writes one frame: the total length, the command, then the body; for a 10-byte body the
     * length field is 14. The length counts encoded bytes, not characters, and writeShort keeps
     * only the low 16 bits of the total.
     */
    public static void writeRequest(MessagePage msg, Socket socket) throws IOException
    {
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        
        //拼接消息体
        String jsonString = msg.getMsgBody();
        // An empty or null body is sent as a bare 4-byte header.
        int msgLen = !TextUtils.isEmpty(jsonString) ? jsonString.getBytes().length : 0;
        //整个消息长度(2byte消息长度+2byte命令+body内容)
        out.writeShort(msgLen + 4);
        out.writeShort(msg.getCommand());
        
        if (!TextUtils.isEmpty(jsonString))
        {
            out.write(jsonString.getBytes());
        }
        out.flush();
        LogUtils.getInstance().e(TAG, "短连接发送请求 command：%s,data：%s", msg.getCommand(),
                hideSecret(jsonString));
    }
    
    /**
     * A reply without a "status" field reads as 0 through optInt and is reported as success. Any
     * other status goes to onFailure, and unparsable JSON goes to onException.
     */
    public void handleResponse(String responseMsgBody)
    {
        try
        {
            JSONObject jsonData = new JSONObject(responseMsgBody);
            int status = jsonData.optInt("status");
            if (status == 0)
            {
                //返回成功
                if (callback != null)
                {
                    callback.onSuccess(jsonData);
                }
            }
            else
            {
                if (callback != null)
                {
                    callback.onFailure(status, jsonData);
                }
            }
        }
        catch (Throwable e)
        {
            LogUtils.getInstance().e(TAG, Log.getStackTraceString(e));
            if (callback != null)
            {
                callback.onException(e);
            }
        }
    }
    
    /**
     * Reads one reply frame and always closes the socket afterwards. An IOException while reading
     * is only logged and does not reach the callback. Other errors, including a mismatched
     * command, do reach it.
     */
    public void readResponse(Socket socket)
    {
        
        try
        {
            DataInputStream readStream = new DataInputStream(socket.getInputStream());
            
            //1.读取消息长度2byte
            //msgLength是socket包长度(包括2byte消息长度,2byte命令字，包内容msgBody)
            short msgLength = readStream.readShort();
            
            short command = readStream.readShort();
            
            // The length field is read as a signed short, so totals above 32767 arrive negative. A
            // total below 4 gives a negative array size, whose exception goes to onException. For
            // a field of 14 the body is 10 bytes, read in full and decoded as UTF-8.
            byte[] msgBodyByte = new byte[msgLength - 4];
            readStream.readFully(msgBodyByte);
            String responseMsgBody = new String(msgBodyByte, "UTF-8");
            
            MessagePage msg = new MessagePage(command, responseMsgBody);
            
            LogUtils.getInstance().e(TAG, "短连接收到返回 command：%s,data：%s",
                    msg.getCommand(), msg.getMsgBody());
            
            // A reply answers with the request command plus one; a request with command 5 expects
            // 6.
            if (msg.getCommand() - page.getCommand() == 1)
            {
                //命令为请求命令+1，请求和响应的命令字符对应
                handleResponse(responseMsgBody);
            }
            else
            {
                //命令字符不一致
                String errorMsg = "发送的command=" + page.getCommand() + ",收到的command="
                        + msg.getCommand();
                LogUtils.getInstance().e(TAG, errorMsg);
                if (callback != null)
                {
                    callback.onException(new Exception(errorMsg));
                }
            }
            
        }
        catch (IOException e)
        {
            LogUtils.getInstance().e(TAG, e.toString());
        }
        catch (Throwable e)
        {
            LogUtils.getInstance().e(TAG, Log.getStackTraceString(e));
            if (callback != null)
            {
                callback.onException(e);
            }
        }
        finally
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                LogUtils.getInstance().e(TAG, e.toString());
            }
        }
        
    }
    
}
