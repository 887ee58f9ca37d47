// Stand-in for outside code: org.mule.runtime.deployment.model.internal.tooling.ToolingPluginClassLoaderBuilder, with the members its callers use.
package org.mule.runtime.deployment.model.internal.tooling;

public class ToolingPluginClassLoaderBuilder {
}
