// Stand-in for outside code: org.mule.tooling.client.api.datasense.DataSenseService, with the members its callers use.
package org.mule.tooling.client.api.datasense;

import java.util.Optional;

/** Resolves the DataSense information of an artifact, or of one of its components. */
public interface DataSenseService {

  Optional<DataSenseInfo> resolveDataSense(DataSenseRequest dataSenseRequest);

  Optional<DataSenseComponentInfo> resolveComponentDataSense(DataSenseRequest dataSenseRequest);
}
