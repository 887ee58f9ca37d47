// Stand-in for outside code: org.mule.tooling.client.api.value.provider.ValueProviderDisposeRequest, with the members its callers use.
package org.mule.tooling.client.api.value.provider;

import java.io.Serializable;
import java.util.List;

import org.mule.tooling.client.api.component.location.Location;

/** Drops the values kept for these parameters of the component at that location. */
public class ValueProviderDisposeRequest implements Serializable {

  private Location location;
  private List<String> parameterNames;

  public Location getLocation() {
    return location;
  }

  public void setLocation(Location location) {
    this.location = location;
  }

  public List<String> getParameterNames() {
    return parameterNames;
  }

  public void setParameterNames(List<String> parameterNames) {
    this.parameterNames = parameterNames;
  }
}
