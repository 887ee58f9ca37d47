// Stand-in for outside code: org.mule.runtime.api.tls.TlsContextFactory, with the members its callers use.
package org.mule.runtime.api.tls;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

public interface TlsContextFactory {

  SSLContext createSslContext() throws KeyManagementException, NoSuchAlgorithmException;

  /**
   * This stub answers false by default; the runtime declares it abstract.
   */
  default boolean isKeyStoreConfigured() {
    return false;
  }

  default boolean isTrustStoreConfigured() {
    return getTrustStoreConfiguration() != null;
  }

  default TlsContextTrustStoreConfiguration getTrustStoreConfiguration() {
    return null;
  }
}
