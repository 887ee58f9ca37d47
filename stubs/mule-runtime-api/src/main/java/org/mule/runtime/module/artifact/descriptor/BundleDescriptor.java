// Stand-in for outside code: org.mule.runtime.module.artifact.descriptor.BundleDescriptor, with the members its callers use.
package org.mule.runtime.module.artifact.descriptor;

public interface BundleDescriptor {
}
