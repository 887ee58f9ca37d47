// Stand-in for outside code: org.mule.runtime.http.api.client.HttpClientFactory, with the members its callers use.
package org.mule.runtime.http.api.client;

public interface HttpClientFactory {

  HttpClient create(HttpClientConfiguration configuration);
}
