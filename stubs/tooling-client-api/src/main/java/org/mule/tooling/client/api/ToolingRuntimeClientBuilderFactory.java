// Stand-in for outside code: org.mule.tooling.client.api.ToolingRuntimeClientBuilderFactory, with the members its callers use.
package org.mule.tooling.client.api;

/** Creates builders of tooling runtime clients. */
public interface ToolingRuntimeClientBuilderFactory {

  ToolingRuntimeClient.Builder create();
}
