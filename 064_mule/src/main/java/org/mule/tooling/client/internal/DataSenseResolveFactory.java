package org.mule.tooling.client.internal;

import static org.mule.tooling.client.internal.LocationFactory.fromLocationDTO;

import org.mule.datasense.api.DataSenseResolutionScope;
import org.mule.tooling.client.api.datasense.ComponentResolutionScope;
import org.mule.tooling.client.api.datasense.ConfigResolutionScope;

/**
 * Converts the scope of a DataSense request to DataSense's own: a configuration is named by its global element, a
 * component by its location; any other scope is the whole application.
 */
public final class DataSenseResolveFactory {

  private DataSenseResolveFactory() {}

  public static DataSenseResolutionScope fromDataSenseResolutionScopeDTO(org.mule.tooling.client.api.datasense.DataSenseResolutionScope scope) {
    if (scope instanceof ConfigResolutionScope) {
      return DataSenseResolutionScope.config(org.mule.runtime.api.component.location.Location.builder()
          .globalName(((ConfigResolutionScope) scope).getConfigName()).build());
    }
    if (scope instanceof ComponentResolutionScope) {
      return DataSenseResolutionScope.component(fromLocationDTO(((ComponentResolutionScope) scope).getLocation()));
    }
    return DataSenseResolutionScope.application();
  }
}
