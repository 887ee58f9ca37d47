/*
 * Interface whose single method returns a ToolingRuntimeClientBootstrap.
 */
package org.mule.tooling.client.test.junit4;

import org.mule.tooling.client.bootstrap.api.ToolingRuntimeClientBootstrap;

public interface ToolingRuntimeClientBootstrapProvider {

  ToolingRuntimeClientBootstrap getBootstrap();
}
