package com.garletia.mule.framework.api.builder;

import com.garletia.mule.framework.api.MuleFramework;

import java.nio.file.Path;
import java.util.List;

/**
 * Settings of an application: its plug-ins and resources.
 */
public interface FrameworkApplicationConfigurer extends FrameworkDeployableArtifactConfigurer {

  PluginBuilder withPlugin(String groupId, String artifactId, String version);

  FrameworkApplicationConfigurer withResources(List<Path> resources);

  /**
   * The application belongs to this domain's framework, and sees its classes.
   */
  FrameworkApplicationConfigurer withDomainFramework(MuleFramework domainFramework);
}
