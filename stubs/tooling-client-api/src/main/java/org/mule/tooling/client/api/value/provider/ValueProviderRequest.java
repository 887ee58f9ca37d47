// Stand-in for outside code: org.mule.tooling.client.api.value.provider.ValueProviderRequest, with the members its callers use.
package org.mule.tooling.client.api.value.provider;

import java.io.Serializable;

/** Asks the values of the provider of that name on the component at that location ("flow/processors/0"). */
public class ValueProviderRequest implements Serializable {

  private String location;
  private String providerName;
  private long requestTimeout;

  public String getLocation() {
    return location;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public String getProviderName() {
    return providerName;
  }

  public void setProviderName(String providerName) {
    this.providerName = providerName;
  }

  public long getRequestTimeout() {
    return requestTimeout;
  }

  public void setRequestTimeout(long requestTimeout) {
    this.requestTimeout = requestTimeout;
  }
}
