// Stand-in for outside code: org.mule.service.http.impl.service.JdkHttpService, with the members its callers use.
package org.mule.service.http.impl.service;

import org.mule.runtime.http.api.HttpService;
import org.mule.runtime.http.api.client.HttpClientFactory;
import org.mule.runtime.http.api.server.HttpServerFactory;

/** The runtime's HTTP service: clients and servers on the JDK's own HTTP support. */
public class JdkHttpService implements HttpService {

  @Override
  public HttpClientFactory getClientFactory() {
    return JdkHttpClient::new;
  }

  @Override
  public HttpServerFactory getServerFactory() {
    return JdkHttpServer::new;
  }
}
