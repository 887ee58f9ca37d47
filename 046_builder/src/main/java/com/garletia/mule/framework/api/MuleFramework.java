package com.garletia.mule.framework.api;

import com.garletia.mule.framework.api.builder.FrameworkApplicationConfigurer;
import com.garletia.mule.framework.api.builder.FrameworkDomainConfigurer;
import com.garletia.mule.framework.api.builder.FrameworkRefreshConfigurer;
import com.garletia.mule.framework.api.connectivity.OCSConfigurer;
import com.garletia.mule.framework.api.dependency.DependencyResolver;
import com.garletia.mule.framework.api.tooling.type.resolution.MetadataStorage;

import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.runtime.api.meta.model.ExtensionModel;

/**
 * An embedded runtime for one application or domain, built as far as its {@link UsageMode} asks.
 */
public interface MuleFramework {

  /**
   * The extension models of the artifact's plug-ins.
   */
  Set<ExtensionModel> getExtensionModels();

  /**
   * How far a framework is built: extension models only; also the artifact's configuration; a
   * context with the tooling services; or a context that runs the artifact.
   */
  enum UsageMode {
    EXTENSION_MODELS, ARTIFACT_AST, TOOLING, EXECUTABLE
  }

  /**
   * Builds a framework from one source (a project, a packaged artifact, plug-ins, or a framework
   * application folder) and options.
   */
  interface Builder {

    Builder fromApplicationProject(Path applicationPath);

    Builder fromApplicationProject(Path applicationPath, Consumer<FrameworkApplicationConfigurer> applicationConfigurerConsumer);

    Builder fromPackagedApplication(Path packagedApplicationPath);

    Builder fromPackagedApplication(Path packagedApplicationPath,
                                    Consumer<FrameworkApplicationConfigurer> applicationConfigurerConsumer);

    Builder fromPackagedApplication(Path packagedApplicationPath, boolean forceConfigsParse);

    Builder fromPackagedApplication(Path packagedApplicationPath,
                                    Consumer<FrameworkApplicationConfigurer> applicationConfigurerConsumer,
                                    boolean forceConfigsParse);

    Builder fromDomainProject(Path domainPath);

    Builder fromDomainProject(Path domainPath, Consumer<FrameworkDomainConfigurer> domainConfigurerConsumer);

    Builder fromPackagedDomain(Path packagedDomainPath);

    Builder fromPackagedDomain(Path packagedDomainPath, Consumer<FrameworkDomainConfigurer> domainConfigurerConsumer);

    Builder fromPackagedDomain(Path packagedDomainPath, boolean forceConfigsParse);

    Builder fromPackagedDomain(Path packagedDomainPath, Consumer<FrameworkDomainConfigurer> domainConfigurerConsumer,
                               boolean forceConfigsParse);

    Builder fromPlugins(Consumer<FrameworkApplicationConfigurer> applicationConfigurerConsumer);

    Builder fromPlugins(Consumer<FrameworkApplicationConfigurer> applicationConfigurerConsumer, Path mavenRepositoryPath);

    Builder fromMuleFrameworkApplication(Path muleFrameworkApplicationPath);

    BaseMuleFrameworkBuilder fromBaseMuleFramework(MuleFramework baseMuleFramework,
                                                   Consumer<FrameworkRefreshConfigurer> refreshConfigurer);

    Builder withDependencyResolver(DependencyResolver dependencyResolver);

    Builder withMavenConfiguration(MavenConfiguration mavenConfiguration);

    Builder enableOCS(Consumer<OCSConfigurer> configurer);

    Builder usageMode(UsageMode usageMode);

    Builder withCustomServicesConfigurer(Consumer<ServiceConfigurer> configurer);

    Builder withMetadataStorage(MetadataStorage metadataStorage);

    Builder addParameter(String key, Object value);

    Builder addParameters(Map<String, Object> parameters);

    MuleFramework build();
  }

  /**
   * Builds a framework that refreshes a base framework, reusing its context and services.
   */
  interface BaseMuleFrameworkBuilder {

    MuleFramework build();
  }
}
