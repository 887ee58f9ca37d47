package org.mule.framework.internal;

import com.garletia.mule.framework.api.MuleFramework;
import com.garletia.mule.framework.api.tooling.type.resolution.MetadataStorage;

import java.nio.file.Path;
import java.util.List;

import org.mule.framework.internal.builder.artifact.FrameworkDeployableArtifact;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.core.api.MuleContext;
import org.mule.runtime.module.service.api.manager.ServiceManager;

/**
 * A framework with a context: what a refresh and a domain's applications reuse of it.
 */
public interface InternalMuleFramework extends MuleFramework {

  void start() throws MuleException;

  /**
   * Throws IllegalStateException unless the framework is started and still in use.
   */
  void assertStarted();

  MuleContext getMuleContext();

  ServiceManager getServiceManager();

  MetadataStorage getMetadataStorage();

  FrameworkDeployableArtifact getFrameworkDeployableArtifact();

  /**
   * The configuration files the framework was built from.
   */
  List<Path> getConfigsAst();
}
