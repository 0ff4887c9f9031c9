package com.weltetia.jdpush_new.ssl;

import android.text.TextUtils;

import com.jd.push.JDPushManager;
import com.jd.push.common.constant.Constants;

import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 自定义的PushHostnameVerifier验证
 */
public final class PushHostnameVerifier implements HostnameVerifier {

	/** 白名单*/
	public final String[] hosts = new String[] {Constants.PUSH_HOST_LONG_LINK, "cloudreport.example",
			JDPushManager.getConfig().getLongConnHost(),  JDPushManager.getConfig().getShortConnHost()};

	/**
	 * 验证
	 * @param hostName
	 * @param session
	 * @return {@link Boolean}
	 */
	@Override
	public final boolean verify(final String hostName, final SSLSession session) {
		// An empty host name is always rejected.
		if (TextUtils.isEmpty(hostName)) {
			return false;
		}
		// Listed hosts (an exact, case-sensitive match) are still checked against the session's
		// certificate by the platform's default verifier, as any other name is.
		if (Arrays.asList(hosts).contains(hostName)) {//命中白名单
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, session);
		} else {//不命中走默认验证规则
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, session);
		}
	}

}
