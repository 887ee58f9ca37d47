// Stand-in for outside code: org.mule.runtime.http.api.server.HttpServerFactory, with the members its callers use.
package org.mule.runtime.http.api.server;

import org.mule.runtime.api.connection.ConnectionException;

public interface HttpServerFactory {

  HttpServer create(HttpServerConfiguration configuration) throws ConnectionException;
}
