// Stand-in for outside code: org.mule.runtime.http.api.server.async.HttpResponseReadyCallback, with the members its callers use.
package org.mule.runtime.http.api.server.async;

import org.mule.runtime.http.api.domain.message.response.HttpResponse;

public interface HttpResponseReadyCallback {

  void responseReady(HttpResponse response, ResponseStatusCallback responseStatusCallback);
}
