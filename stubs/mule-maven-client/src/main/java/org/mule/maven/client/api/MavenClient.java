// Stand-in for outside code: org.mule.maven.client.api.MavenClient, with the members its callers use.
package org.mule.maven.client.api;

import java.util.List;

import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.maven.pom.parser.api.model.BundleDependency;
import org.mule.maven.pom.parser.api.model.BundleDescriptor;

/** Resolves artifacts from the repositories of a Maven configuration. */
public interface MavenClient {

  MavenConfiguration getMavenConfiguration();

  BundleDependency resolveBundleDescriptor(BundleDescriptor bundleDescriptor);

  List<BundleDependency> resolveBundleDescriptorDependencies(boolean includeTestDependencies, BundleDescriptor bundleDescriptor);

  VersionRangeResult resolveVersionRange(BundleDescriptor bundleDescriptor);

  /** Each plug-in and then its dependencies, in request order. */
  default List<BundleDependency> resolvePluginBundleDescriptorsDependencies(List<BundleDescriptor> pluginDescriptors) {
    List<BundleDependency> result = new java.util.ArrayList<>();
    for (BundleDescriptor descriptor : pluginDescriptors) {
      result.add(resolveBundleDescriptor(descriptor));
      result.addAll(resolveBundleDescriptorDependencies(false, descriptor));
    }
    return result;
  }

  /** The dependencies a pom declares, resolved with their own; test and provided ones only when asked. */
  default List<BundleDependency> resolveArtifactDependencies(java.io.File pomFile, boolean includeTestDependencies,
                                                             boolean includeProvidedDependencies,
                                                             java.util.Optional<java.io.File> localRepositoryFolder,
                                                             java.util.Optional<java.io.File> temporaryFolder) {
    throw new UnsupportedOperationException("This client does not read poms");
  }
}
