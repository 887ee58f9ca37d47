// Stand-in for outside code: org.mule.datasense.api.DataSense, with the members its callers use.
package org.mule.datasense.api;

import java.util.Optional;

import org.mule.datasense.api.metadataprovider.ApplicationModel;
import org.mule.datasense.api.metadataprovider.DataSenseProvider;
import org.mule.runtime.api.component.location.Location;

/** Resolves the DataSense of an application: of a scope of it, or of one of its components. */
public interface DataSense {

  Optional<DataSenseInfo> resolve(DataSenseResolutionScope scope, ApplicationModel applicationModel,
                                  DataSenseProvider dataSenseProvider);

  Optional<DataSenseComponentInfo> resolveComponent(Location location, ApplicationModel applicationModel,
                                                    DataSenseProvider dataSenseProvider);
}
