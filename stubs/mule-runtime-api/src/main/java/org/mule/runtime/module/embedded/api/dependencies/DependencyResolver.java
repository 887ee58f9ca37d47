// Stand-in for outside code: org.mule.runtime.module.embedded.api.dependencies.DependencyResolver, with the members its callers use.
package org.mule.runtime.module.embedded.api.dependencies;

import java.util.List;

import org.mule.maven.pom.parser.api.model.BundleDependency;
import org.mule.maven.pom.parser.api.model.BundleDescriptor;

/** Resolves the bundles a runtime is made of. */
public interface DependencyResolver {

  List<BundleDependency> resolveBundleDescriptorDependencies(BundleDescriptor descriptor);

  BundleDependency resolveBundleDescriptor(BundleDescriptor descriptor);
}
