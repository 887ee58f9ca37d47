/*
 * Internal view of a domain configurer. The builder calls configure with a class-loader resolver,
 * deployment properties and Maven settings, and receives the configured FrameworkDomain.
 */
package org.mule.framework.internal.builder.domain;

import com.garletia.mule.framework.api.builder.FrameworkDomainConfigurer;

import java.util.Map;

import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.runtime.module.artifact.activation.api.classloader.ArtifactClassLoaderResolver;

/**
 * What the builder asks of a domain configurer: the configured domain.
 */
public interface InternalFrameworkDomainConfigurer extends FrameworkDomainConfigurer {

  FrameworkDomain configure(ArtifactClassLoaderResolver classLoaderResolver, Map<String, String> deploymentProperties,
                            MavenConfiguration mavenConfiguration);
}
