/*
 * Supplies the Salesforce WSC client with transports that use a given SSL context, so SOAP calls
 * can authenticate with a client certificate. The factory holds the SSL context, TLS factory and
 * connector config it was constructed with.
 */
package org.mule.extension.salesforce.internal.connection.provider.mutualauthentication;

import com.sforce.ws.ConnectorConfig;
import com.sforce.ws.transport.Transport;
import com.sforce.ws.transport.TransportFactory;

import javax.net.ssl.SSLContext;

import org.mule.runtime.api.tls.TlsContextFactory;

public class ClientSSLTransportFactory implements TransportFactory {

  private SSLContext sslContext;
  private ConnectorConfig config;
  private TlsContextFactory tlsContextFactory;

  public ClientSSLTransportFactory(SSLContext sslContext, TlsContextFactory tlsContextFactory, ConnectorConfig config) {
    this.sslContext = sslContext;
    this.tlsContextFactory = tlsContextFactory;
    this.config = config;
  }

  @Override
  public Transport createTransport() {
    // Each call creates a new transport, and every transport shares the same three references.
    return new ClientSSLTransport(sslContext, tlsContextFactory, config);
  }
}
