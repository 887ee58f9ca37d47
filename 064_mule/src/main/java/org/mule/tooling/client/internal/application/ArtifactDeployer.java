package org.mule.tooling.client.internal.application;

/**
 * Deploys an artifact to the runtime of the agent, given the id its parent (a domain) has there, or null, and answers the
 * id the artifact gets there.
 */
@FunctionalInterface
public interface ArtifactDeployer {

  String deploy(String parentRemoteArtifactId);
}
