// Stand-in for outside code: org.mule.runtime.api.tls.TlsContextTrustStoreConfiguration.
package org.mule.runtime.api.tls;

public interface TlsContextTrustStoreConfiguration {

  boolean isInsecure();

  String getPath();

  String getPassword();

  String getType();
}
