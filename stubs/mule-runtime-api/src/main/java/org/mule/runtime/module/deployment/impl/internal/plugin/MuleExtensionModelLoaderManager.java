// Stand-in for outside code: org.mule.runtime.module.deployment.impl.internal.plugin.MuleExtensionModelLoaderManager, with the members its callers use.
package org.mule.runtime.module.deployment.impl.internal.plugin;

public class MuleExtensionModelLoaderManager {
}
