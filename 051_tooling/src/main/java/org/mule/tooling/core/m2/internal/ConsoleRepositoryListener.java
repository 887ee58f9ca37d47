/*
 * Writes one debug line for each repository event overridden here: resolved and installed
 * artifacts, invalid metadata, and invalid or missing artifact descriptors. Other events fall
 * through to the no-op base class, and nothing prints unless the debug system property read by
 * MavenCoreLog.debug is true.
 */
package org.mule.tooling.core.m2.internal;

import org.eclipse.aether.AbstractRepositoryListener;
import org.eclipse.aether.RepositoryEvent;

/**
 * Reports the resolution and installation of artifacts of a session on the console (when Maven debugging is on).
 */
class ConsoleRepositoryListener extends AbstractRepositoryListener {

  @Override
  public void artifactResolved(RepositoryEvent event) {
    MavenCoreLog.debug("Resolved artifact " + event.getArtifact() + " from " + event.getRepository());
  }

  @Override
  public void artifactInstalled(RepositoryEvent event) {
    MavenCoreLog.debug("Installed " + event.getArtifact() + " to " + event.getFile());
  }

  @Override
  public void metadataInvalid(RepositoryEvent event) {
    MavenCoreLog.debug("Invalid metadata " + event.getMetadata());
  }

  @Override
  public void artifactDescriptorInvalid(RepositoryEvent event) {
    // The exception is concatenated through its toString, so only its class and message reach the
    // line, not its stack trace.
    MavenCoreLog.debug("Invalid artifact descriptor for " + event.getArtifact() + ": " + event.getException());
  }

  @Override
  public void artifactDescriptorMissing(RepositoryEvent event) {
    MavenCoreLog.debug("Missing artifact descriptor for " + event.getArtifact());
  }
}
