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
}
