// Stand-in for outside code: org.mule.runtime.container.internal.ModuleDiscoverer, with the members its callers use.
package org.mule.runtime.container.internal;

public interface ModuleDiscoverer {
}
