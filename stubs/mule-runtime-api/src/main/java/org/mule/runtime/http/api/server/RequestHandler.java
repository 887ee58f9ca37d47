// Stand-in for outside code: org.mule.runtime.http.api.server.RequestHandler, with the members its callers use.
package org.mule.runtime.http.api.server;

import org.mule.runtime.http.api.domain.request.HttpRequestContext;
import org.mule.runtime.http.api.server.async.HttpResponseReadyCallback;

public interface RequestHandler {

  void handleRequest(HttpRequestContext requestContext, HttpResponseReadyCallback responseCallback);
}
