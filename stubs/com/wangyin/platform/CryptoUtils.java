// Stand-in for the crypto SDK's CryptoUtils: PKCS#7 (CMS) enveloping, done by Bouncy Castle.
package com.wangyin.platform;

import android.content.Context;
import android.util.Base64;

import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class CryptoUtils {

    /** first byte of the 5-byte header; the other 4 carry the envelope's length (big-endian) */
    private static final byte FORMAT_P7 = 1;

    private CryptoUtils() {
    }

    public static CryptoUtils newInstance(Context context) {
        return new CryptoUtils();
    }

    /** header + DER enveloped-data: AES-128-CBC content, its key RSA-encrypted for the certificate */
    public byte[] p7Envelope(String base64Cert, byte[] data) throws Exception {
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.decode(base64Cert, Base64.DEFAULT)));
        CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
        generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(cert));
        byte[] envelope = generator.generate(new CMSProcessableByteArray(data),
                new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).build()).getEncoded();
        return ByteBuffer.allocate(5 + envelope.length).put(FORMAT_P7).putInt(envelope.length).put(envelope).array();
    }
}
