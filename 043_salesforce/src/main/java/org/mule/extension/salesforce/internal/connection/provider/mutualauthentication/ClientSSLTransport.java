package org.mule.extension.salesforce.internal.connection.provider.mutualauthentication;

import javax.net.ssl.SSLContext;

import org.mule.runtime.api.tls.TlsContextFactory;

import com.sforce.ws.ConnectorConfig;
import com.sforce.ws.transport.JdkHttpTransport;

/**
 * Web-service transport that opens its connections with the mutual-TLS context, set on the configuration when it has
 * none yet.
 */
public class ClientSSLTransport extends JdkHttpTransport {

  public ClientSSLTransport(SSLContext sslContext, TlsContextFactory tlsContextFactory, ConnectorConfig config) {
    super(config);
    if (config.getSslContext() == null) {
      config.setSslContext(sslContext);
    }
  }
}
