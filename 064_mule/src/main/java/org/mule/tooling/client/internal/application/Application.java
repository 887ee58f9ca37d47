package org.mule.tooling.client.internal.application;

import java.util.Optional;

import org.mule.runtime.module.artifact.api.descriptor.ApplicationDescriptor;

/**
 * An application artifact, whose calls that need the application deployed go to the runtime through
 * {@link RemoteApplicationInvoker}.
 */
public interface Application extends Artifact, RemoteApplicationInvoker {

  String getApplicationName();

  ApplicationDescriptor getDescriptor();

  /** The domain the application is deployed in, if it declares one. */
  Optional<Domain> getDomain();
}
