// Stand-in for outside code: org.mule.runtime.http.api.client.HttpClient, with the members its callers use.
package org.mule.runtime.http.api.client;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeoutException;

import org.mule.runtime.http.api.client.auth.HttpAuthentication;
import org.mule.runtime.http.api.domain.message.request.HttpRequest;
import org.mule.runtime.http.api.domain.message.response.HttpResponse;

public interface HttpClient {

  void start();

  void stop();

  default HttpResponse send(HttpRequest request) throws IOException, TimeoutException {
    return send(request, -1, false, null);
  }

  HttpResponse send(HttpRequest request, int responseTimeout, boolean followRedirects, HttpAuthentication authentication)
      throws IOException, TimeoutException;

  CompletableFuture<HttpResponse> sendAsync(HttpRequest request, int responseTimeout, boolean followRedirects,
                                            HttpAuthentication authentication);
}
