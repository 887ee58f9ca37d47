// Stand-in for outside code: the runtime host (only what its plug-ins call).
package org.mule.runtime.standin;

import org.mule.runtime.deployment.model.api.application.Application;
import org.mule.runtime.deployment.model.api.domain.Domain;
import org.mule.runtime.module.tooling.api.ToolingService;
import org.mule.runtime.module.tooling.api.artifact.DeclarationSessionBuilder;
import org.mule.runtime.module.tooling.api.connectivity.ConnectivityTestingServiceBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates the tooling applications and domains: artifacts apart from the deployed ones, each under a
 * name of its own, from a folder or jar or from a jar's content (kept in a temporary file). An
 * application's deployment property "_muleToolingDeploymentDomainNameRef" names its tooling domain.
 * The stand-in opens no connections and has no declaration sessions.
 */
public class StandInToolingService implements ToolingService {

  static final String DOMAIN_REFERENCE = "_muleToolingDeploymentDomainNameRef";

  private final AtomicInteger count = new AtomicInteger();
  private final Map<String, Domain> domains = new ConcurrentHashMap<>();

  @Override
  public Application createApplication(File applicationLocation, Optional<Properties> deploymentProperties) {
    Properties properties = deploymentProperties.orElseGet(Properties::new);
    String domainName = properties.getProperty(DOMAIN_REFERENCE);
    return new StandInArtifact("tooling-application-" + count.incrementAndGet(), applicationLocation,
                               domainName == null ? null : domains.get(domainName), properties);
  }

  @Override
  public Application createApplication(byte[] applicationContent, Optional<Properties> deploymentProperties)
      throws IOException {
    return createApplication(jar(applicationContent), deploymentProperties);
  }

  @Override
  public Domain createDomain(File domainLocation) {
    return createDomain(domainLocation, Optional.empty());
  }

  @Override
  public Domain createDomain(File domainLocation, Optional<Properties> deploymentProperties) {
    StandInArtifact domain = new StandInArtifact("tooling-domain-" + count.incrementAndGet(), domainLocation, null,
                                                 deploymentProperties.orElseGet(Properties::new));
    domains.put(domain.getArtifactName(), domain);
    return domain;
  }

  @Override
  public Domain createDomain(byte[] domainContent) throws IOException {
    return createDomain(jar(domainContent));
  }

  @Override
  public Domain createDomain(byte[] domainContent, Optional<Properties> deploymentProperties) throws IOException {
    return createDomain(jar(domainContent), deploymentProperties);
  }

  @Override
  public ConnectivityTestingServiceBuilder newConnectivityTestingServiceBuilder() {
    throw new UnsupportedOperationException("The runtime stand-in opens no connections");
  }

  @Override
  public DeclarationSessionBuilder newDeclarationSessionBuilder() {
    throw new UnsupportedOperationException("The runtime stand-in has no declaration sessions");
  }

  private static File jar(byte[] content) throws IOException {
    File jar = Files.createTempFile("tooling-", ".jar").toFile();
    jar.deleteOnExit();
    Files.write(jar.toPath(), content);
    return jar;
  }
}
