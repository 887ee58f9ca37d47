/*
 * Extends the web-service connector configuration so that every HTTPS connection it creates uses
 * the socket factory of the SSL context passed in at construction, which is how the client
 * certificate reaches the server. The TLS context factory is only kept and handed back through its
 * getter; nothing here reads it.
 */
package org.mule.extension.salesforce.internal.connection.provider.mutualauthentication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.mule.runtime.api.tls.TlsContextFactory;

import com.sforce.ws.ConnectorConfig;

/**
 * Connector configuration whose connections present the client certificate of the mutual-TLS context.
 */
public class MutualAuthenticationConnectorConfig extends ConnectorConfig {

  private final SSLContext sslContext;
  private final TlsContextFactory tlsContextFactory;

  public MutualAuthenticationConnectorConfig(SSLContext sslContext, TlsContextFactory tlsContextFactory) {
    this.sslContext = sslContext;
    this.tlsContextFactory = tlsContextFactory;
  }

  public TlsContextFactory getTlsContextFactory() {
    return tlsContextFactory;
  }

  @Override
  public HttpURLConnection createConnection(URL url, HashMap<String, String> httpHeaders, boolean enableCompression)
      throws IOException {
    // The parent builds the connection with the headers and compression setting first, so only the
    // TLS layer is swapped afterwards.
    HttpURLConnection connection = super.createConnection(url, httpHeaders, enableCompression);
    // Plain HTTP connections, and a configuration built with a null context, keep the default
    // socket factory.
    if (connection instanceof HttpsURLConnection && sslContext != null) {
      ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
    }
    return connection;
  }
}
