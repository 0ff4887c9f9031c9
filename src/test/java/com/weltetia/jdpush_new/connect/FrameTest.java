/*
 * Robolectric tests of the push connection's framing and TLS host check. The first test writes a
 * MessagePage over a loopback socket pair, reads it back with Connection.readPage, and then feeds
 * readPage a frame whose declared length is too small. The second test reuses one ShortConnection
 * for three canned replies built by replying and records the callback each reply triggers, in
 * order. The third test builds a self-signed certificate for an unrelated name and expects
 * PushHostnameVerifier to reject the long-link host. Frames in replying are a 2-byte big-endian
 * length counting body bytes plus 4, then a 2-byte command, then the UTF-8 body.
 */
package com.weltetia.jdpush_new.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jd.push.JDPushConfig;
import com.jd.push.JDPushManager;
import com.jd.push.common.constant.Constants;
import com.jd.push.request.ResponseCallback;
import com.jd.push.request.ShortConnection;
import com.weltetia.jdpush_new.entity.MessagePage;
import com.weltetia.jdpush_new.ssl.PushHostnameVerifier;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.SSLSession;

/** The frame format: writing, reading, and replies that don't match the request; the host check after TLS. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {

    @Test
    public void framesRoundTripAndBadLengthsAreRejected() throws Exception {
        // Port 0 takes a free port and the backlog is 1. The client connects before accept is
        // called, and accept then returns the queued connection. All three sockets close at the
        // end of the block.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(server.getInetAddress(), server.getLocalPort());
             Socket peer = server.accept()) {
            // The body contains non-ASCII characters, whose UTF-8 form is longer than the string's
            // char count. The round trip therefore only passes if writer and reader agree on the
            // length in bytes.
            String body = "{\"title\":\"消息\"}";
            new PacketWriter(client).writePage(new MessagePage((short) 2005, body));
            DataInputStream in = new DataInputStream(peer.getInputStream());
            MessagePage page = Connection.readPage(in);
            assertEquals(2005, page.getCommand());
            assertEquals(body, page.getMsgBody());
        }
        // The first two bytes form the big-endian length 3, which is less than the 4 bytes that
        // length and command take. The test expects readPage to refuse the frame with an
        // IOException that names the length.
        byte[] tooShort = {0, 3, 7, (byte) 0xd5};
        try {
            Connection.readPage(new DataInputStream(new ByteArrayInputStream(tooShort)));
            fail("length 3 accepted");
        } catch (IOException expected) {
            // Only the word "length" in the message is checked, so changing that wording in
            // readPage breaks this test.
            assertTrue(expected.getMessage().contains("length"));
        }
    }

    @Test
    public void shortConnectionChecksTheReplyCommand() throws Exception {
        // Initialises the push manager with SSL turned off before the ShortConnection is built.
        JDPushManager.init(RuntimeEnvironment.getApplication(), new JDPushConfig(1, "x").setUseSSL(false), null);
        // Collects which callback fired, in call order, so the final assertion checks both the
        // kind of outcome and its sequence.
        List<String> outcome = new ArrayList<>();
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onFailure(int status, JSONObject data) {
                outcome.add("failure " + status);
            }

            @Override
            public void onSuccess(JSONObject data) {
                outcome.add("success");
            }

            @Override
            public void onException(Throwable ex) {
                outcome.add("exception");
            }
        };
        ShortConnection request = new ShortConnection(RuntimeEnvironment.getApplication(),
                new MessagePage((short) 1001, "{}"), callback);
        // The test treats 1002 as the reply command matching request 1001. A status of 0 should
        // give onSuccess, and any other status, here 3, should give onFailure with that status.
        request.readResponse(replying(1002, "{\"status\":0}"));
        request.readResponse(replying(1002, "{\"status\":3}"));
        // A reply carrying another command, 1008, must end in onException rather than onSuccess,
        // even though its status is 0.
        request.readResponse(replying(1008, "{\"status\":0}"));
        assertEquals(List.of("success", "failure 3", "exception"), outcome);
    }

    @Test
    public void aListedHostMustMatchTheServersCertificate() throws Exception {
        JDPushManager.init(RuntimeEnvironment.getApplication(), new JDPushConfig(1, "x"), null);
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X500Name other = new X500Name("CN=other.example");
        // The certificate is self-signed, with issuer and subject both CN=other.example. It is
        // valid from now for 86400000 ms, which is 24 hours.
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                other, BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L), other,
                keys.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        // Every method of this proxy returns the one-certificate array. Only methods declared to
        // return Certificate[], such as getPeerCertificates, give a usable answer; any other call
        // fails with ClassCastException.
        SSLSession session = (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SSLSession.class}, (proxy, method, args) -> new Certificate[] {certificate});

        // The certificate names a different host, so the verifier must return false for the listed
        // long-link host.
        assertFalse(new PushHostnameVerifier().verify(Constants.PUSH_HOST_LONG_LINK, session));
    }

    /** A socket whose peer has already sent one reply frame. */
    private static Socket replying(int command, String body) throws IOException {
        // Closing the server socket at the end of the block leaves the accepted peer and the
        // returned client open. The caller owns the returned client.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Socket client = new Socket(server.getInetAddress(), server.getLocalPort());
            Socket peer = server.accept();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            DataOutputStream out = new DataOutputStream(peer.getOutputStream());
            out.writeShort(bytes.length + 4);
            out.writeShort(command);
            out.write(bytes);
            // Closing the stream also closes the peer socket, so the client reads the one frame
            // and then end of stream.
            out.close();
            return client;
        }
    }
}
