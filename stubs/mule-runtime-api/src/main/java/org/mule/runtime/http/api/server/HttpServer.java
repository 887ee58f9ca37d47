// Stand-in for outside code: org.mule.runtime.http.api.server.HttpServer, with the members its callers use.
package org.mule.runtime.http.api.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collection;

public interface HttpServer {

  HttpServer start() throws IOException;

  HttpServer stop();

  void dispose();

  InetSocketAddress getServerAddress();

  RequestHandlerManager addRequestHandler(Collection<String> methods, String path, RequestHandler requestHandler);
}
