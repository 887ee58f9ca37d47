package org.mule.framework.internal.builder.application;

import com.garletia.mule.framework.api.builder.FrameworkApplicationConfigurer;
import com.garletia.mule.framework.api.dependency.DependencyResolver;

import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import org.mule.framework.internal.InternalMuleFramework;
import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.runtime.module.artifact.activation.api.classloader.ArtifactClassLoaderResolver;

/**
 * What the builder asks of an application configurer: the configured application, and the domain
 * framework it belongs to, if any.
 */
public interface InternalFrameworkApplicationConfigurer extends FrameworkApplicationConfigurer {

  FrameworkApplication configure(ArtifactClassLoaderResolver classLoaderResolver,
                                 Supplier<DependencyResolver> dependencyResolver,
                                 Map<String, String> deploymentProperties, MavenConfiguration mavenConfiguration);

  Optional<InternalMuleFramework> getDomainFramework();
}
