// Stand-in for outside code: org.mule.service.http.impl.tls.KeyStoreTlsContextFactory, with the members its callers use.
package org.mule.service.http.impl.tls;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.mule.runtime.api.tls.TlsContextFactory;

/** A TLS context that trusts the certificates of one trust store (the runtime's tls:context with a trust-store). */
public class KeyStoreTlsContextFactory implements TlsContextFactory {

  private final String trustStorePath;
  private final String trustStorePassword;
  private final String trustStoreType;

  public KeyStoreTlsContextFactory(String trustStorePath, String trustStorePassword, String trustStoreType) {
    this.trustStorePath = trustStorePath;
    this.trustStorePassword = trustStorePassword;
    this.trustStoreType = trustStoreType;
  }

  @Override
  public SSLContext createSslContext() {
    try (InputStream in = Files.newInputStream(Paths.get(trustStorePath))) {
      KeyStore trustStore = KeyStore.getInstance(trustStoreType);
      trustStore.load(in, trustStorePassword.toCharArray());
      TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      trust.init(trustStore);
      SSLContext context = SSLContext.getInstance("TLS");
      // Only trust managers are set, so no client certificate is ever presented, unlike a runtime
      // tls:context that also has a key-store.
      context.init(null, trust.getTrustManagers(), null);
      return context;
    } catch (Exception e) {
      throw new IllegalStateException("Unable to read the trust store " + trustStorePath, e);
    }
  }
}
