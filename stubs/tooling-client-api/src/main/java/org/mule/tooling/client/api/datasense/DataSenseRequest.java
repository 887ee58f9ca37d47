// Stand-in for outside code: org.mule.tooling.client.api.datasense.DataSenseRequest, with the members its callers use.
package org.mule.tooling.client.api.datasense;

import java.io.Serializable;

import org.mule.tooling.client.api.component.location.Location;

/** What DataSense is asked to resolve (its scope), the component it is asked for, and how long metadata may take. */
public class DataSenseRequest implements Serializable {

  private DataSenseResolutionScope dataSenseResolutionScope;
  private Location location;
  private long metadataTimeout;

  public DataSenseResolutionScope getDataSenseResolutionScope() {
    return dataSenseResolutionScope;
  }

  public void setDataSenseResolutionScope(DataSenseResolutionScope dataSenseResolutionScope) {
    this.dataSenseResolutionScope = dataSenseResolutionScope;
  }

  /** The component asked for: the one set, else the one a component resolution scope names. */
  public Location getLocation() {
    return location != null || !(dataSenseResolutionScope instanceof ComponentResolutionScope) ? location
        : ((ComponentResolutionScope) dataSenseResolutionScope).getLocation();
  }

  public void setLocation(Location location) {
    this.location = location;
  }

  public long getMetadataTimeout() {
    return metadataTimeout;
  }

  public void setMetadataTimeout(long metadataTimeout) {
    this.metadataTimeout = metadataTimeout;
  }
}
