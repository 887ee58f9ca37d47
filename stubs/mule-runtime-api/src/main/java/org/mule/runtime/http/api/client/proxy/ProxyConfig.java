// Stand-in for outside code: org.mule.runtime.http.api.client.proxy.ProxyConfig, with the members its callers use.
package org.mule.runtime.http.api.client.proxy;

public interface ProxyConfig {

  String getHost();

  int getPort();

  String getUsername();

  String getPassword();

  String getNonProxyHosts();

  interface NtlmProxyConfig extends ProxyConfig {

    String getNtlmDomain();
  }
}
