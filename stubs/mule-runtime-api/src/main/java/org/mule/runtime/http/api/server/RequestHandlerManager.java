// Stand-in for outside code: org.mule.runtime.http.api.server.RequestHandlerManager, with the members its callers use.
package org.mule.runtime.http.api.server;

public interface RequestHandlerManager {

  void stop();

  void start();

  void dispose();
}
