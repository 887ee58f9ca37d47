// Stand-in for outside code: org.mule.runtime.deployment.model.internal.plugin.BundlePluginDependenciesResolver, with the members its callers use.
package org.mule.runtime.deployment.model.internal.plugin;

public class BundlePluginDependenciesResolver {
}
