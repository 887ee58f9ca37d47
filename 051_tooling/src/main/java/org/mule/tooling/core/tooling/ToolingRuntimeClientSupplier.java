/*
 * Supplies a tooling runtime client for a Mule version, optionally resolving resources through a
 * given Maven configuration; ToolingClientHelper implements it.
 */
package org.mule.tooling.core.tooling;

import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.tooling.client.api.ToolingRuntimeClient;

public interface ToolingRuntimeClientSupplier {

  ToolingRuntimeClient getOrCreateToolingRuntimeClientFor(String muleVersion);

  ToolingRuntimeClient getOrCreateToolingRuntimeClientFor(String muleVersion, MavenConfiguration mavenConfigSrc);

}
