// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.module.tooling.api;

import org.mule.runtime.deployment.model.api.application.Application;
import org.mule.runtime.deployment.model.api.domain.Domain;
import org.mule.runtime.module.tooling.api.artifact.DeclarationSessionBuilder;
import org.mule.runtime.module.tooling.api.connectivity.ConnectivityTestingServiceBuilder;

import java.io.File;
import java.io.IOException;
import java.util.Optional;
import java.util.Properties;

public interface ToolingService {

  ConnectivityTestingServiceBuilder newConnectivityTestingServiceBuilder();

  Application createApplication(File applicationLocation, Optional<Properties> deploymentProperties) throws IOException;

  Application createApplication(byte[] applicationContent, Optional<Properties> deploymentProperties) throws IOException;

  Domain createDomain(File domainLocation) throws IOException;

  Domain createDomain(File domainLocation, Optional<Properties> deploymentProperties) throws IOException;

  Domain createDomain(byte[] domainContent) throws IOException;

  Domain createDomain(byte[] domainContent, Optional<Properties> deploymentProperties) throws IOException;

  DeclarationSessionBuilder newDeclarationSessionBuilder();
}
