// Stand-in for outside code: org.mule.runtime.http.api.server.async.ResponseStatusCallback, with the members its callers use.
package org.mule.runtime.http.api.server.async;

public interface ResponseStatusCallback {

  void responseSendFailure(Throwable throwable);

  void responseSendSuccessfully();
}
