// Stand-in for outside code: org.mule.tooling.client.api.sampledata.request.SampleDataRequest, with the members its callers use.
package org.mule.tooling.client.api.sampledata.request;

import java.io.Serializable;

/** Asks for sample data of the component at a location of an application, within a timeout. */
public class SampleDataRequest implements Serializable {

  private String location;
  private long requestTimeout;

  public String getLocation() {
    return location;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public long getRequestTimeout() {
    return requestTimeout;
  }

  public void setRequestTimeout(long requestTimeout) {
    this.requestTimeout = requestTimeout;
  }
}
