// Stand-in for outside code: the tooling runtime client API.
package org.mule.tooling.client.api.configuration.ssl;

import javax.net.ssl.SSLContext;

/** The TLS settings used to reach the runtime's agent. */
public class SslConfiguration {

  private final SSLContext sslContext;

  public SslConfiguration(SSLContext sslContext) {
    this.sslContext = sslContext;
  }

  public SSLContext getSslContext() {
    return sslContext;
  }
}
