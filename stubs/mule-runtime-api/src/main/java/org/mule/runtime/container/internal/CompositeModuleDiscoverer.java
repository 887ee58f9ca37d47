// Stand-in for outside code: org.mule.runtime.container.internal.CompositeModuleDiscoverer, with the members its callers use.
package org.mule.runtime.container.internal;

public class CompositeModuleDiscoverer {
}
