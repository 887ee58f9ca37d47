/*
 * Contract for fetching sample data for a component location inside a deployed application,
 * returned as the runtime's SampleDataResult.
 */
package org.mule.tooling.api.service.artifact;

import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.sampledata.SampleDataResult;
import org.mule.runtime.deployment.model.api.application.Application;

public interface DeployableArtifactAgentService {

  SampleDataResult getSampleData(Application application, Location location);

}
