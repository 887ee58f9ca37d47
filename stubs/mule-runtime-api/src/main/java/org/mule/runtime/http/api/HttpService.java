// Stand-in for outside code: org.mule.runtime.http.api.HttpService, with the members its callers use.
package org.mule.runtime.http.api;

import org.mule.runtime.http.api.client.HttpClientFactory;
import org.mule.runtime.http.api.server.HttpServerFactory;

public interface HttpService {

  HttpClientFactory getClientFactory();

  HttpServerFactory getServerFactory();
}
