package org.mule.extension.salesforce.internal.connection.provider.mutualauthentication;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts every server certificate; used only when the TLS configuration marks its trust store insecure.
 */
public class InsecureTrustManager implements X509TrustManager {

  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType) {
    // every client is trusted
  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType) {
    // every server is trusted
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {
    return new X509Certificate[0];
  }
}
