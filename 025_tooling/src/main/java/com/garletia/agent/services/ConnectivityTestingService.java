/*
 * Checks the connection of the global element named globalName in the artifact described by a
 * declaration, given its bundle dependencies, and returns the runtime's validation result.
 */
package com.garletia.agent.services;

import com.garletia.agent.domain.tooling.BundleDescriptor;
import java.util.List;
import org.mule.runtime.api.connection.ConnectionValidationResult;
import org.mule.runtime.app.declaration.api.ArtifactDeclaration;

/**
 * The contract of the agent service implemented by MuleAgentConnectivityTestingService.
 */
public interface ConnectivityTestingService {

  ConnectionValidationResult testConnection(List<BundleDescriptor> dependencies, ArtifactDeclaration artifactDeclaration, String globalName);
}
