// Stand-in for outside code: org.mule.runtime.module.artifact.api.descriptor.ArtifactDescriptor, with the members its callers use.
package org.mule.runtime.module.artifact.api.descriptor;

/** What describes an artifact: its coordinates and what its class loader is made of. */
public interface ArtifactDescriptor {

  BundleDescriptor getBundleDescriptor();

  ClassLoaderConfiguration getClassLoaderConfiguration();
}
