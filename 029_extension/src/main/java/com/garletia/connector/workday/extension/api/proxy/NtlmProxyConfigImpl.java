/*
 * Adds a required NTLM domain to the plain proxy settings, so the same host, port and credential
 * parameters serve an NTLM proxy chosen through its own element alias.
 */
package com.garletia.connector.workday.extension.api.proxy;

import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.http.api.client.proxy.ProxyConfig;

/**
 * A proxy that authenticates with NTLM in the given domain.
 */
@Alias("ntlm-proxy")
public class NtlmProxyConfigImpl extends DefaultHttpProxyConfig implements ProxyConfig.NtlmProxyConfig {

  @Parameter
  private String ntlmDomain;

  @Override
  public String getNtlmDomain() {
    return ntlmDomain;
  }
}
