/*
 * Collects the settings for one framework instance through chained calls and then, in build, turns
 * them into a deployable artifact plus a framework object whose kind depends on the usage mode.
 * The application and domain entry points each install one configurer, and a second call of either
 * kind is rejected with IllegalStateException; fromBaseMuleFramework must come before them and
 * installs a refresh configurer derived from an existing framework. The dependency resolver, Maven
 * configuration, OCS settings, services, metadata storage and custom parameters sit in fields that
 * build reads later. build asks the configurer for the artifact, discovers or reuses extension
 * models, and then either wraps them directly, sets up static analysis, or creates or reuses a
 * Mule context, service manager and registry for a running framework. Any failure inside build
 * surfaces as a FrameworkBuildException.
 */
package org.mule.framework.internal.builder;

import static com.garletia.mule.framework.api.MuleFramework.UsageMode.EXECUTABLE;
import static java.nio.file.Paths.get;
import static java.util.Arrays.stream;
import static java.util.Collections.emptyList;
import static java.util.Collections.emptyMap;
import static java.util.Collections.unmodifiableMap;
import static java.util.Optional.empty;
import static java.util.Optional.of;
import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toMap;
import static org.mule.runtime.api.artifact.ArtifactType.APP;
import static org.mule.runtime.api.artifact.ArtifactType.DOMAIN;
import static org.mule.runtime.api.i18n.I18nMessageFactory.createStaticMessage;
import static org.mule.runtime.api.util.Preconditions.checkArgument;
import static org.mule.runtime.core.api.lifecycle.LifecycleUtils.disposeIfNeeded;
import static org.mule.runtime.module.artifact.activation.api.extension.discovery.ExtensionModelDiscoverer.defaultExtensionModelDiscoverer;
import static org.mule.runtime.module.artifact.activation.api.extension.discovery.ExtensionModelLoaderRepository.getExtensionModelLoaderManager;
import static org.mule.runtime.module.service.api.artifact.ServiceClassLoaderFactoryProvider.serviceClassLoaderFactory;

import com.garletia.mule.framework.api.MuleFramework;
import com.garletia.mule.framework.api.MuleFramework.BaseMuleFrameworkBuilder;
import com.garletia.mule.framework.api.MuleFramework.Builder;
import com.garletia.mule.framework.api.MuleFramework.UsageMode;
import com.garletia.mule.framework.api.ServiceConfigurer;
import com.garletia.mule.framework.api.builder.FrameworkApplicationConfigurer;
import com.garletia.mule.framework.api.builder.FrameworkDeployableArtifactConfigurer;
import com.garletia.mule.framework.api.builder.FrameworkDomainConfigurer;
import com.garletia.mule.framework.api.builder.FrameworkRefreshConfigurer;
import com.garletia.mule.framework.api.builder.PluginBuilder;
import com.garletia.mule.framework.api.connectivity.OCSConfigurer;
import com.garletia.mule.framework.api.dependency.DependencyResolver;
import com.garletia.mule.framework.api.exception.FrameworkBuildException;
import com.garletia.mule.framework.api.tooling.type.resolution.MetadataStorage;

import java.io.File;
import java.net.URL;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.inject.Inject;

import org.mule.framework.internal.DietMuleFramework;
import org.mule.framework.internal.DietMuleFrameworkConfigurations;
import org.mule.framework.internal.DietMuleFrameworkStaticAnalysis;
import org.mule.framework.internal.DietMuleFrameworkTooling;
import org.mule.framework.internal.DietMuleFrameworkWithExtensionModels;
import org.mule.framework.internal.InternalMuleFramework;
import org.mule.framework.internal.builder.application.AbstractFrameworkApplicationConfigurer;
import org.mule.framework.internal.builder.application.FrameworkApplication;
import org.mule.framework.internal.builder.application.FrameworkApplicationFromPackagedProjectConfigurer;
import org.mule.framework.internal.builder.application.FrameworkApplicationFromPluginsConfigurer;
import org.mule.framework.internal.builder.application.FrameworkApplicationFromProjectSourcesConfigurer;
import org.mule.framework.internal.builder.application.FrameworkApplicationRefreshConfigurer;
import org.mule.framework.internal.builder.application.InternalFrameworkApplicationConfigurer;
import org.mule.framework.internal.builder.artifact.DefaultFrameworkRefreshConfigurer;
import org.mule.framework.internal.builder.artifact.FrameworkDeployableArtifact;
import org.mule.framework.internal.builder.configurations.ConfigurationsRefreshHandler;
import org.mule.framework.internal.builder.domain.AbstractFrameworkDomainConfigurer;
import org.mule.framework.internal.builder.domain.FrameworkDomain;
import org.mule.framework.internal.builder.domain.FrameworkDomainFromPackagedProjectConfigurer;
import org.mule.framework.internal.builder.domain.FrameworkDomainFromProjectSourcesConfigurer;
import org.mule.framework.internal.builder.domain.FrameworkDomainRefreshConfigurer;
import org.mule.framework.internal.builder.domain.InternalFrameworkDomainConfigurer;
import org.mule.framework.internal.builder.service.MuleFrameworkServiceConfigurerBuilder;
import org.mule.framework.internal.context.MuleFrameworkContextFactory;
import org.mule.framework.internal.dependency.LocalDependencyResolver;
import org.mule.framework.internal.service.ConfigurationPropertiesDelegator;
import org.mule.framework.internal.tooling.type.resolution.NullMetadataStorage;
import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.runtime.api.artifact.ArtifactType;
import org.mule.runtime.api.artifact.Registry;
import org.mule.runtime.api.component.ConfigurationProperties;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.api.exception.MuleRuntimeException;
import org.mule.runtime.api.meta.MuleVersion;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.core.api.MuleContext;
import org.mule.runtime.core.api.lifecycle.LifecycleUtils;
import org.mule.runtime.module.artifact.activation.api.classloader.ArtifactClassLoaderResolver;
import org.mule.runtime.module.artifact.activation.api.extension.discovery.ExtensionDiscoveryRequest;
import org.mule.runtime.module.artifact.activation.api.extension.discovery.ExtensionModelDiscoverer;
import org.mule.runtime.module.artifact.activation.api.extension.discovery.ExtensionModelLoaderRepository;
import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;
import org.mule.runtime.module.artifact.api.classloader.MuleDeployableArtifactClassLoader;
import org.mule.runtime.module.artifact.api.classloader.RegionClassLoader;
import org.mule.runtime.module.artifact.api.descriptor.DeployableArtifactDescriptor;
import org.mule.runtime.module.extension.api.runtime.config.ExtensionDesignTimeResolversFactory;
import org.mule.runtime.module.service.api.manager.ServiceManager;
import org.mule.tools.api.classloader.AppClassLoaderModelJsonSerializer;
import org.mule.tools.api.classloader.model.AppClassLoaderModel;
import org.mule.tools.api.classloader.model.Artifact;
import org.mule.tools.api.classloader.model.ArtifactCoordinates;
import org.mule.tools.api.classloader.model.Plugin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builder for a Mule framework.
 */
public class DietMuleFrameworkBuilder implements Builder, BaseMuleFrameworkBuilder {

  /**
   * Passed to disposeIfNeeded when the dependency resolver and, on failure, the Mule context are
   * disposed.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(DietMuleFrameworkBuilder.class);

  /**
   * Custom parameter key that getExtensionDiscoveryRequest sets to false when the caller has not
   * supplied it.
   */
  private static final String ADD_ANNOTATIONS_TO_CONFIG_CLASS = "EXTENSION_LOADER_ADD_ANNOTATIONS_TO_CONFIG_CLASS";

  /**
   * Shared instance whose identity marks that no storage was chosen; getFullFledgedFramework
   * compares metadataCache to it by reference, so passing any other NullMetadataStorage instance
   * counts as an explicit choice.
   */
  private static final MetadataStorage DEFAULT_METADATA_CACHE = new NullMetadataStorage();
  /**
   * Also the value usageMode compares against to reject a second call, so explicitly setting
   * TOOLING still leaves the mode looking unset.
   */
  private static final UsageMode DEFAULT_USAGE_MODE = UsageMode.TOOLING;

  /**
   * Used only to create the services configurer builder, together with muleVersion and
   * muleServices.
   */
  private final ArtifactClassLoader containerClassLoader;
  /**
   * Handed to the application or domain configurer when build asks it to produce the artifact.
   */
  private final ArtifactClassLoaderResolver classLoaderResolver;
  private final MuleVersion muleVersion;
  private final List<URL> muleServices;
  /**
   * Read lazily by the default resolver below and passed to the configurer at build time;
   * withMavenConfiguration refuses to set it once a custom resolver exists.
   */
  private MavenConfiguration mavenConfiguration = null;
  /**
   * Computed on first get, so a Maven configuration set after construction is still seen; this
   * supplier's identity is also how withDependencyResolver and withMavenConfiguration tell that no
   * custom resolver has been installed.
   */
  private final Supplier<DependencyResolver> DEFAULT_DEPENDENCY_RESOLVER =
      new LazyValue<DependencyResolver>(() -> mavenConfiguration != null
          ? DependencyResolver.defaultDependencyResolver(mavenConfiguration)
          : DependencyResolver.defaultDependencyResolver());
  /**
   * Replaced by a plain lambda when a resolver is given, which build's cleanup distinguishes from
   * the lazy default with an instanceof LazyValue check.
   */
  private Supplier<DependencyResolver> dependencyResolver = DEFAULT_DEPENDENCY_RESOLVER;

  /**
   * Non-null means OCS is enabled: it supplies deployment properties and turns on the OCS flag of
   * the extension discovery request.
   */
  private OCSConfigurer ocsConfigurer;
  /**
   * Created either by withCustomServicesConfigurer or on demand in getServiceManager; never
   * consulted when building from a base framework.
   */
  private MuleFrameworkServiceConfigurerBuilder servicesConfigurerBuilder;
  private MetadataStorage metadataCache = DEFAULT_METADATA_CACHE;

  /**
   * Forwarded to the extension discovery request; addParameter keeps blank keys and null values
   * out, and a repeated key overwrites the earlier value.
   */
  private final Map<String, Object> customParameters = new HashMap<>();

  /**
   * At most one of this and the domain configurer is set, since configureApplication and
   * configureDomain each check both.
   */
  private InternalFrameworkApplicationConfigurer frameworkApplicationConfigurer;
  private InternalFrameworkDomainConfigurer frameworkDomainConfigurer;

  /**
   * Selects the framework class build returns; EXECUTABLE additionally tells createMuleContext to
   * build an executable context.
   */
  private UsageMode usageMode = DEFAULT_USAGE_MODE;

  /**
   * Set only by fromBaseMuleFramework; when present, build reuses its extension models, service
   * manager, Mule context and, by default, its metadata storage.
   */
  private InternalMuleFramework baseMuleFramework;

  /**
   * A null dependencyResolver keeps the lazy default that honours a later Maven configuration.
   */
  public DietMuleFrameworkBuilder(ArtifactClassLoader containerClassLoader,
                                  ArtifactClassLoaderResolver classLoaderResolver, MuleVersion muleVersion,
                                  List<URL> muleServices, DependencyResolver dependencyResolver) {
    this.containerClassLoader = containerClassLoader;
    this.classLoaderResolver = classLoaderResolver;
    this.muleVersion = muleVersion;
    this.muleServices = muleServices;
    if (dependencyResolver != null) {
      // Wrapping it means the field no longer equals the default supplier, so later
      // withDependencyResolver or withMavenConfiguration calls throw IllegalStateException.
      this.dependencyResolver = () -> dependencyResolver;
    }
  }

  @Override
  public Builder fromApplicationProject(Path applicationPath) throws IllegalStateException, IllegalArgumentException {
    // Delegates with a no-op consumer so the source-project configurer is installed with no extra
    // settings.
    return fromApplicationProject(applicationPath, applicationConfigurer -> {
    });
  }

  @Override
  public Builder fromApplicationProject(Path applicationPath,
                                        Consumer<FrameworkApplicationConfigurer> applicationConfigurerConsumer)
      throws IllegalStateException, IllegalArgumentException {
    if (applicationPath == null) {
      throw new IllegalArgumentException("'applicationPath' cannot be null");
    }
    // The configurer is installed before the consumer runs, so the consumer configures that same
    // instance.
    configureApplication(applicationConfigurerConsumer, new FrameworkApplicationFromProjectSourcesConfigurer(applicationPath));
    return this;
  }

  @Override
  public Builder fromPackagedApplication(Path packagedApplicationPath) throws IllegalStateException, IllegalArgumentException {
    // Same as the two-argument form with a no-op consumer and configuration parsing not forced.
    return fromPackagedApplication(packagedApplicationPath, applicationConfigurer -> {
    });
  }

  @Override
  public Builder fromPackagedApplication(Path packagedApplicationPath,
                                         Consumer<FrameworkApplicationConfigurer> applicationConfigurerConsumer)
      throws IllegalStateException, IllegalArgumentException {
    // forceConfigsParse defaults to false here.
    return fromPackagedApplication(packagedApplicationPath, applicationConfigurerConsumer, false);
  }

  @Override
  public Builder fromPackagedApplication(Path packagedApplicationPath, boolean forceConfigsParse)
      throws IllegalStateException, IllegalArgumentException {
    // A no-op consumer is used so only the parse flag differs from the simplest form.
    return fromPackagedApplication(packagedApplicationPath, applicationConfigurer -> {
    }, forceConfigsParse);
  }

  @Override
  public Builder fromPackagedApplication(Path packagedApplicationPath,
                                         Consumer<FrameworkApplicationConfigurer> applicationConfigurerConsumer,
                                         boolean forceConfigsParse)
      throws IllegalStateException, IllegalArgumentException {
    if (packagedApplicationPath == null) {
      throw new IllegalArgumentException("'packagedApplicationPath' cannot be null");
    }
    // The flag is handed to the packaged configurer, which decides what forcing the parse changes.
    configureApplication(applicationConfigurerConsumer,
                         new FrameworkApplicationFromPackagedProjectConfigurer(packagedApplicationPath, forceConfigsParse));
    return this;
  }

  @Override
  public Builder fromDomainProject(Path domainPath) throws IllegalStateException, IllegalArgumentException {
    // Delegates with a no-op consumer, installing the domain source configurer with no extra
    // settings.
    return fromDomainProject(domainPath, domainConfigurer -> {
    });
  }

  @Override
  public Builder fromDomainProject(Path domainPath, Consumer<FrameworkDomainConfigurer> domainConfigurerConsumer)
      throws IllegalStateException, IllegalArgumentException {
    if (domainPath == null) {
      throw new IllegalArgumentException("'domainPath' cannot be null");
    }
    // Fails with IllegalStateException if an application or domain configurer was already
    // installed.
    configureDomain(domainConfigurerConsumer, new FrameworkDomainFromProjectSourcesConfigurer(domainPath));
    return this;
  }

  @Override
  public Builder fromPackagedDomain(Path packagedDomainPath) throws IllegalStateException, IllegalArgumentException {
    // Same as the two-argument form with a no-op consumer and parsing not forced.
    return fromPackagedDomain(packagedDomainPath, domainConfigurer -> {
    });
  }

  @Override
  public Builder fromPackagedDomain(Path packagedDomainPath, Consumer<FrameworkDomainConfigurer> domainConfigurerConsumer)
      throws IllegalStateException, IllegalArgumentException {
    // forceConfigsParse defaults to false for packaged domains too.
    return fromPackagedDomain(packagedDomainPath, domainConfigurerConsumer, false);
  }

  @Override
  public Builder fromPackagedDomain(Path packagedDomainPath, boolean forceConfigsParse)
      throws IllegalStateException, IllegalArgumentException {
    return fromPackagedDomain(packagedDomainPath, domainConfigurer -> {
    }, forceConfigsParse);
  }

  @Override
  public Builder fromPackagedDomain(Path packagedDomainPath, Consumer<FrameworkDomainConfigurer> domainConfigurerConsumer,
                                    boolean forceConfigsParse)
      throws IllegalStateException, IllegalArgumentException {
    if (packagedDomainPath == null) {
      throw new IllegalArgumentException("'packagedDomainPath' cannot be null");
    }
    // Unlike the application path, the domain configurer is later configured without the
    // dependency resolver.
    configureDomain(domainConfigurerConsumer,
                    new FrameworkDomainFromPackagedProjectConfigurer(packagedDomainPath, forceConfigsParse));
    return this;
  }

  @Override
  public Builder fromPlugins(Consumer<FrameworkApplicationConfigurer> applicationConfigurerConsumer) {
    // Uses whatever resolver is already set, or the lazy default when none was given.
    configureApplication(applicationConfigurerConsumer, new FrameworkApplicationFromPluginsConfigurer());
    return this;
  }

  @Override
  public Builder fromPlugins(Consumer<FrameworkApplicationConfigurer> applicationConfigurerConsumer,
                             Path mavenRepositoryPath) {
    if (mavenRepositoryPath == null) {
      throw new IllegalArgumentException("'mavenRepositoryPath' cannot be null");
    }
    // The resolver is set before the configurer, so if a resolver or Maven configuration was
    // already given this throws and no application configurer is installed.
    withDependencyResolver(new LocalDependencyResolver(mavenRepositoryPath));
    configureApplication(applicationConfigurerConsumer, new FrameworkApplicationFromPluginsConfigurer());
    return this;
  }

  @Override
  public Builder fromMuleFrameworkApplication(Path muleFrameworkApplicationPath) {
    if (muleFrameworkApplicationPath == null) {
      throw new IllegalArgumentException("'muleFrameworkApplicationPath' cannot be null");
    }
    // Only the JSON file's existence is checked here; its content is read when the consumer is
    // created a few lines below.
    if (!getClassLoaderModelDescriptor(muleFrameworkApplicationPath.toFile()).exists()) {
      throw new IllegalArgumentException("'muleFrameworkApplicationPath' must point to a directory containing a 'classloader-model.json' file");
    }
    withDependencyResolver(new LocalDependencyResolver(muleFrameworkApplicationPath.resolve(get("repository"))));
    // The consumer is created, and the JSON deserialized, at this call rather than at build time.
    configureApplication(getMuleFrameworkApplicationConfigurerConsumer(muleFrameworkApplicationPath),
                         new FrameworkApplicationFromPluginsConfigurer());
    return this;
  }

  /**
   * Deserializes the class loader model and returns a consumer that turns each listed dependency
   * into a plugin on the application configurer, attaching that plugin's additional dependencies
   * and then any listed resources.
   */
  private Consumer<FrameworkApplicationConfigurer> getMuleFrameworkApplicationConfigurerConsumer(Path muleFrameworkApplicationPath) {
    AppClassLoaderModel appClassLoaderModel =
        AppClassLoaderModelJsonSerializer.deserialize(getClassLoaderModelDescriptor(muleFrameworkApplicationPath.toFile()));
    // Keys plugins by groupId:artifactId; Collectors.toMap throws IllegalStateException if two
    // plugin entries share that key, and a model without additional plugin dependencies yields an
    // empty map so no plugin gets extras.
    Map<String, List<ArtifactCoordinates>> additionalPluginDependencies =
        appClassLoaderModel.getAdditionalPluginDependencies()
            .map(plugins -> plugins.stream().collect(toMap(this::getPluginRepresentation,
                                                           this::artifactsToArtifactCoordinates)))
            .orElse(emptyMap());
    return builder -> {
      appClassLoaderModel.getDependencies().forEach(dependency -> {
        // Every dependency in the model becomes a plugin, using its exact group, artifact and
        // version.
        final PluginBuilder pluginBuilder = builder.withPlugin(dependency.getArtifactCoordinates().getGroupId(),
                                                               dependency.getArtifactCoordinates().getArtifactId(),
                                                               dependency.getArtifactCoordinates().getVersion());
        // The lookup key uses the same groupId:artifactId format as the map, so
        // org.example:my-connector at any version matches the entry built for
        // org.example:my-connector.
        additionalPluginDependencies.getOrDefault(getDependencyRepresentation(dependency), emptyList())
            .forEach(additionalPluginDependency -> pluginBuilder.withAdditionalDependency(additionalPluginDependency.getGroupId(),
                                                                                          additionalPluginDependency
                                                                                              .getArtifactId(),
                                                                                          additionalPluginDependency
                                                                                              .getVersion(),
                                                                                          additionalPluginDependency
                                                                                              .getClassifier()));
        // Built only after all additional dependencies are attached, so they become part of the
        // plugin.
        pluginBuilder.buildPlugin();
      });
      // Null and empty resource arrays are both skipped; each string becomes a Path as is, so
      // relative entries stay relative.
      if (appClassLoaderModel.getResources() != null && appClassLoaderModel.getResources().length > 0) {
        builder.withResources(stream(appClassLoaderModel.getResources()).map(resource -> get(resource)).collect(toList()));
      }
    };
  }

  private String getDependencyRepresentation(Artifact dependency) {
    // Must match getPluginRepresentation's format exactly, or additional dependencies would never
    // be found for a plugin.
    return dependency.getArtifactCoordinates().getGroupId() + ":" + dependency.getArtifactCoordinates().getArtifactId();
  }

  private List<ArtifactCoordinates> artifactsToArtifactCoordinates(Plugin plugin) {
    // Keeps only the coordinates of each additional dependency, in list order.
    return plugin.getAdditionalDependencies().stream().map(Artifact::getArtifactCoordinates).collect(toList());
  }

  private String getPluginRepresentation(Plugin plugin) {
    return plugin.getGroupId() + ":" + plugin.getArtifactId();
  }

  /**
   * Shared by the existence check and the deserialization so both look at the same file.
   */
  private static File getClassLoaderModelDescriptor(File artifactFile) {
    return new File(artifactFile, "classloader-model.json");
  }

  /**
   * Installs the configurer and then runs the caller's consumer on it; if the consumer throws, the
   * configurer stays installed and later application or domain calls on this builder are rejected.
   */
  private void configureApplication(Consumer<FrameworkApplicationConfigurer> applicationConfigurerConsumer,
                                    AbstractFrameworkApplicationConfigurer applicationConfigurer) {
    // Checked first so a null consumer never leaves a configurer installed.
    if (applicationConfigurerConsumer == null) {
      throw new IllegalArgumentException("'applicationConfigurerConsumer' cannot be null");
    }
    if (frameworkApplicationConfigurer != null) {
      throw new IllegalStateException("'applicationConfigurer' is already set");
    }
    if (frameworkDomainConfigurer != null) {
      throw new IllegalStateException("'domainConfigurer' is already set");
    }
    frameworkApplicationConfigurer = applicationConfigurer;
    applicationConfigurerConsumer.accept(frameworkApplicationConfigurer);
  }

  /**
   * Mirror of configureApplication for domains; the same two state checks keep the builder to one
   * artifact kind.
   */
  private void configureDomain(Consumer<FrameworkDomainConfigurer> domainConfigurerConsumer,
                               AbstractFrameworkDomainConfigurer domainConfigurer) {
    if (domainConfigurerConsumer == null) {
      throw new IllegalArgumentException("'domainConfigurerConsumer' cannot be null");
    }
    if (frameworkDomainConfigurer != null) {
      throw new IllegalStateException("'domainConfigurer' is already set");
    }
    if (frameworkApplicationConfigurer != null) {
      throw new IllegalStateException("'applicationConfigurer' is already set");
    }
    frameworkDomainConfigurer = domainConfigurer;
    domainConfigurerConsumer.accept(frameworkDomainConfigurer);
  }

  @Override
  public BaseMuleFrameworkBuilder fromBaseMuleFramework(MuleFramework baseMuleFramework,
                                                        Consumer<FrameworkRefreshConfigurer> refreshConfigurer)
      throws IllegalStateException, IllegalArgumentException {
    if (frameworkApplicationConfigurer != null) {
      throw new IllegalStateException("'applicationConfigurer' is already set, it must be called after fromBaseMuleFramework");
    }
    if (frameworkDomainConfigurer != null) {
      throw new IllegalStateException("'domainConfigurer' is already set, it must be called after fromBaseMuleFramework");
    }
    if (baseMuleFramework == null) {
      throw new IllegalArgumentException("'baseMuleFramework' cannot be null");
    }
    if (refreshConfigurer == null) {
      throw new IllegalArgumentException("'refreshConfigurer' cannot be null");
    }
    this.baseMuleFramework = (InternalMuleFramework) baseMuleFramework;
    DefaultFrameworkRefreshConfigurer frameworkRefreshConfigurer = new DefaultFrameworkRefreshConfigurer();
    // The refresh consumer runs before the refresh configurer is built from it, so its settings
    // are in place when that configurer is created.
    refreshConfigurer.accept(frameworkRefreshConfigurer);
    // The base artifact's type decides whether an application or a domain refresh configurer is
    // installed; for any other type neither is set and build falls back to a plugins-only
    // application.
    if (APP.equals(this.baseMuleFramework.getFrameworkDeployableArtifact().getArtifactType())) {
      if (this.baseMuleFramework.getFrameworkDeployableArtifact().isCreateConfigurations()) {
        // If the base created configurations, the refreshed artifact is told to create them too
        // via withConfigurations.
        configureApplication(FrameworkDeployableArtifactConfigurer::withConfigurations,
                             new FrameworkApplicationRefreshConfigurer(this.baseMuleFramework.getFrameworkDeployableArtifact(),
                                                                       frameworkRefreshConfigurer));
      } else {
        configureApplication(builder -> {
        }, new FrameworkApplicationRefreshConfigurer(this.baseMuleFramework.getFrameworkDeployableArtifact(),
                                                     frameworkRefreshConfigurer));
      }
    } else if (DOMAIN.equals(this.baseMuleFramework.getFrameworkDeployableArtifact().getArtifactType())) {
      if (this.baseMuleFramework.getFrameworkDeployableArtifact().isCreateConfigurations()) {
        configureDomain(FrameworkDeployableArtifactConfigurer::withConfigurations,
                        new FrameworkDomainRefreshConfigurer(this.baseMuleFramework.getFrameworkDeployableArtifact(),
                                                             frameworkRefreshConfigurer));
      } else {
        configureDomain(builder -> {
        }, new FrameworkDomainRefreshConfigurer(this.baseMuleFramework.getFrameworkDeployableArtifact(),
                                                frameworkRefreshConfigurer));
      }
    }
    return this;
  }

  /**
   * A resolver can be given once, and not after a Maven configuration, because both are
   * alternative ways of choosing how dependencies are resolved.
   */
  @Override
  public Builder withDependencyResolver(DependencyResolver dependencyResolver) {
    if (dependencyResolver == null) {
      throw new IllegalArgumentException("'dependencyResolver' cannot be null");
    }
    if (this.dependencyResolver != DEFAULT_DEPENDENCY_RESOLVER) {
      throw new IllegalStateException("'dependencyResolver' is already set");
    }
    if (mavenConfiguration != null) {
      throw new IllegalStateException("'mavenConfiguration' is already set");
    }
    this.dependencyResolver = () -> dependencyResolver;
    return this;
  }

  @Override
  public Builder withMavenConfiguration(MavenConfiguration mavenConfiguration) {
    if (mavenConfiguration == null) {
      throw new IllegalArgumentException("'mavenConfiguration' cannot be null");
    }
    if (this.mavenConfiguration != null) {
      throw new IllegalStateException("'mavenConfiguration' is already set");
    }
    if (dependencyResolver != DEFAULT_DEPENDENCY_RESOLVER) {
      throw new IllegalStateException("'dependencyResolver' is already set");
    }
    this.mavenConfiguration = mavenConfiguration;
    return this;
  }

  @Override
  public Builder enableOCS(Consumer<OCSConfigurer> configurer) {
    if (ocsConfigurer != null) {
      throw new IllegalStateException("OCS has already been configured");
    }
    ocsConfigurer = new OCSConfigurer();
    configurer.accept(ocsConfigurer);
    return this;
  }

  @Override
  public Builder usageMode(UsageMode usageMode) {
    if (this.usageMode != DEFAULT_USAGE_MODE) {
      throw new IllegalStateException("'usageMode' is already set");
    }
    this.usageMode = usageMode;
    return this;
  }

  @Override
  public Builder withCustomServicesConfigurer(Consumer<ServiceConfigurer> configurer) {
    if (servicesConfigurerBuilder != null) {
      throw new IllegalStateException("'customServicesConfigurerBuilder' is already set");
    }
    servicesConfigurerBuilder = new MuleFrameworkServiceConfigurerBuilder(serviceClassLoaderFactory(),
                                                                          containerClassLoader,
                                                                          muleVersion, muleServices);
    configurer.accept(servicesConfigurerBuilder);
    return this;
  }

  @Override
  public Builder withMetadataStorage(MetadataStorage metadataStorage) {
    // Replaces the null storage default; a base framework's storage is then no longer inherited.
    metadataCache = metadataStorage;
    return this;
  }

  @Override
  public Builder addParameter(String key, Object value) {
    // For example addParameter("a", 1) stores a to 1, while an empty key or a null value throws
    // IllegalArgumentException before anything is stored.
    checkArgument(key != null && key.length() > 0, "key cannot be blank");
    checkArgument(value != null, "value cannot be null");
    customParameters.put(key, value);
    return this;
  }

  @Override
  public Builder addParameters(Map<String, Object> parameters) {
    checkArgument(parameters != null, "cannot add null parameters");
    // Each entry goes through addParameter, so a blank key or null value fails partway and entries
    // processed before it stay added.
    parameters.forEach(this::addParameter);
    return this;
  }

  @Override
  public MuleFramework build() {
    try {
      if (frameworkDomainConfigurer != null) {
        return buildForDomain();
      }
      return buildForApp();
    } catch (Exception e) {
      throw new FrameworkBuildException(e.getMessage(), e);
    }
  }

  private MuleFramework buildForDomain() {
    // Domains are configured from the class loader resolver, OCS deployment properties and Maven
    // configuration only, without the dependency resolver.
    FrameworkDomain frameworkDomain =
        frameworkDomainConfigurer.configure(classLoaderResolver, getDeploymentPropertiesForArtifact(), mavenConfiguration);
    return buildForDeployableArtifact(frameworkDomain, () -> getExtensionModels(frameworkDomain.getClassLoader()));
  }

  private MuleFramework buildForApp() {
    // With no entry point called, a plugins-only application configurer is used so build always
    // has an artifact to produce.
    if (frameworkApplicationConfigurer == null) {
      frameworkApplicationConfigurer = new FrameworkApplicationFromPluginsConfigurer();
    }
    FrameworkApplication frameworkApplication =
        frameworkApplicationConfigurer.configure(classLoaderResolver, dependencyResolver, getDeploymentPropertiesForArtifact(),
                                                 mavenConfiguration);
    // Extension models are discovered lazily from the application's class loader, which exists
    // only after configure returns.
    return buildForDeployableArtifact(frameworkApplication, () -> getExtensionModels(frameworkApplication.getClassLoader()));
  }

  /**
   * Gathers extension models, picks the framework form from usageMode, and afterwards disposes the
   * dependency resolver whether the build succeeded or failed.
   */
  private MuleFramework buildForDeployableArtifact(FrameworkDeployableArtifact frameworkDeployableArtifact,
                                                   Supplier<Set<ExtensionModel>> extensionModelsSupplier) {
    try {
      Set<ExtensionModel> extensionModels = extensionModelsSupplier.get();

      if (frameworkApplicationConfigurer != null) {
        // Only application configurers can carry a domain framework; its extension models are
        // added to the same set so the framework sees both the application's and the domain's
        // extensions.
        frameworkApplicationConfigurer.getDomainFramework()
            .ifPresent(d -> d.getExtensionModels().forEach(extensionModels::add));
      }

      // EXTENSION_MODELS only wraps the models, ARTIFACT_AST also sets up the artifact for static
      // analysis, and TOOLING and EXECUTABLE create a running framework.
      switch (usageMode) {
        case EXTENSION_MODELS:
          return new DietMuleFrameworkWithExtensionModels(frameworkDeployableArtifact, extensionModels);
        case ARTIFACT_AST:
          return getStaticAnalysisFramework(frameworkDeployableArtifact, extensionModels);
        case TOOLING:
        case EXECUTABLE:
          // The domain framework is passed on for applications; domains get an empty Optional.
          return getFullFledgedFramework(frameworkDeployableArtifact, extensionModels,
                                         frameworkApplicationConfigurer != null ? frameworkApplicationConfigurer.getDomainFramework()
                                             : empty());
        default:
          throw new IllegalStateException("Unknown 'usageMode'");
      }
    } finally {
      // Only dispose the resolver if it was actually created
      if (!(dependencyResolver instanceof LazyValue) || ((LazyValue) dependencyResolver).isComputed()) {
        // Runs on every outcome of the try block, so the resolver is released before the framework
        // is returned or the failure propagates.
        disposeIfNeeded(dependencyResolver.get(), LOGGER);
      }
    }
  }

  /**
   * Sets up the artifact with extension models alone, without any Mule context, services or
   * registry.
   */
  private DietMuleFrameworkStaticAnalysis getStaticAnalysisFramework(FrameworkDeployableArtifact frameworkDeployableArtifact,
                                                                     Set<ExtensionModel> extensionModels) {
    frameworkDeployableArtifact.setUp(extensionModels);
    return new DietMuleFrameworkStaticAnalysis(frameworkDeployableArtifact, extensionModels);
  }

  /**
   * Creates or reuses a Mule context, connects it to the artifact and wraps everything in a
   * started framework; on a MuleException the service manager is stopped and the context disposed
   * before a MuleRuntimeException is thrown.
   */
  private InternalMuleFramework getFullFledgedFramework(FrameworkDeployableArtifact frameworkDeployableArtifact,
                                                        Set<ExtensionModel> extensionModels,
                                                        Optional<InternalMuleFramework> domainFwk) {
    ServiceManager serviceManager = getServiceManager();
    MuleContext muleContext = null;
    MuleDeployableArtifactClassLoader applicationClassLoader = frameworkDeployableArtifact.getClassLoader();

    try {
      // Started first because a new Mule context is created from the service manager's services.
      LifecycleUtils.startIfNeeded(serviceManager);
      boolean startMuleContext;
      // Refresh path: the base must already be started, its context is reused with its execution
      // class loader moved to the new artifact's parent class loader, and the base is marked
      // refreshed, which needs it to be a DietMuleFrameworkTooling.
      if (baseMuleFramework != null) {
        baseMuleFramework.assertStarted();
        muleContext = baseMuleFramework.getMuleContext();
        muleContext.setExecutionClassLoader(applicationClassLoader.getParent());
        ((DietMuleFrameworkTooling) baseMuleFramework).markAsRefreshed();
        // The reused context is already running, so the new framework must not start it again.
        startMuleContext = false;
      } else {
        // A new context gets the artifact's type, working directory, extension models and its
        // parent RegionClassLoader as execution class loader.
        muleContext = createMuleContext(frameworkDeployableArtifact.getArtifactType(), serviceManager,
                                        frameworkDeployableArtifact.getWorkingDirectory(),
                                        extensionModels,
                                        (RegionClassLoader) applicationClassLoader.getParent());
        startMuleContext = true;
      }
      // Obtained by injection so the registry matches the context in use, new or reused.
      Registry registry = getRegistry(muleContext);

      // lookup yields null rather than failing when either service is missing from the registry.
      ExpressionLanguageMetadataService expressionLanguageMetadataService =
          lookup(registry, ExpressionLanguageMetadataService.class);
      ExtensionDesignTimeResolversFactory extensionDesignTimeResolversFactory =
          lookup(registry, ExtensionDesignTimeResolversFactory.class);

      frameworkDeployableArtifact.setUp(muleContext, extensionDesignTimeResolversFactory, expressionLanguageMetadataService,
                                        extensionModels);
      // When the registry's ConfigurationProperties is the delegator, it is pointed at this
      // artifact's properties so lookups through the registry resolve against the new artifact.
      registry.lookupByType(ConfigurationProperties.class)
          .filter(ConfigurationPropertiesDelegator.class::isInstance)
          .map(ConfigurationPropertiesDelegator.class::cast)
          .ifPresent(cpd -> cpd.setDelegate(frameworkDeployableArtifact.getConfigurationProperties()));

      Optional<DietMuleFrameworkConfigurations> configsManager = empty();
      if (frameworkDeployableArtifact.isCreateConfigurations()) {
        // On refresh, the base framework's configurations are refreshed from its current
        // configuration AST before the new configurations manager is created.
        if (baseMuleFramework != null) {
          new ConfigurationsRefreshHandler(
              (DietMuleFrameworkConfigurations) ((DietMuleFrameworkTooling) baseMuleFramework).getConfigsManager().get(),
              () -> baseMuleFramework
                  .getConfigsAst(),
              frameworkDeployableArtifact)
                  .refreshConfigs();
        }
        configsManager = of(new DietMuleFrameworkConfigurations(frameworkDeployableArtifact));
      }
      // A storage set with withMetadataStorage always wins; otherwise a refreshed framework
      // inherits the base's storage, and a fresh one keeps the null storage.
      MetadataStorage metadataStorage =
          metadataCache == DEFAULT_METADATA_CACHE && baseMuleFramework != null ? baseMuleFramework.getMetadataStorage()
              : metadataCache;
      InternalMuleFramework mule;
      // Only EXECUTABLE yields DietMuleFramework; TOOLING is the only other mode that reaches this
      // method.
      if (usageMode == UsageMode.EXECUTABLE) {
        mule = new DietMuleFramework(muleContext, startMuleContext, registry, serviceManager, extensionModels,
                                     frameworkDeployableArtifact, domainFwk, expressionLanguageMetadataService,
                                     metadataStorage, configsManager);
      } else {
        mule = new DietMuleFrameworkTooling(muleContext, startMuleContext, registry, serviceManager, extensionModels,
                                            frameworkDeployableArtifact, domainFwk, expressionLanguageMetadataService,
                                            metadataStorage, configsManager);
      }
      // Started before returning, so callers receive a running framework; startMuleContext tells
      // it whether to start the context too.
      mule.start();

      return mule;
    } catch (MuleException e) {
      try {
        serviceManager.stop();
      } catch (MuleException e1) {
        // A failure to stop the services is thrown instead, carrying the original failure as
        // suppressed.
        e1.addSuppressed(e);

        throw new MuleRuntimeException(e1);
      } finally {
        // The context is disposed whether stopping the services succeeded or not.
        disposeIfNeeded(muleContext, LOGGER);
      }
      throw new MuleRuntimeException(e);
    }
  }

  /**
   * Reuses the base framework's service manager when refreshing; otherwise creates the services
   * builder if needed and builds a manager from it.
   */
  private ServiceManager getServiceManager() {
    if (baseMuleFramework == null) {
      if (servicesConfigurerBuilder == null) {
        servicesConfigurerBuilder =
            new MuleFrameworkServiceConfigurerBuilder(serviceClassLoaderFactory(), containerClassLoader,
                                                      muleVersion, muleServices);
      }
      // Tooling services are enabled only in TOOLING mode; EXECUTABLE builds a manager without
      // them.
      if (usageMode == UsageMode.TOOLING) {
        servicesConfigurerBuilder.enableToolingServices();
      }
      // Calling get computes the lazy default resolver, so build's cleanup will dispose it
      // afterwards.
      return servicesConfigurerBuilder.getServiceManager(dependencyResolver.get());
    }
    return baseMuleFramework.getServiceManager();
  }

  private Registry getRegistry(MuleContext muleContext)
      throws MuleException {
    // The holder's @Inject field is filled by the context's injector, which is how the registry is
    // obtained without a direct getter.
    MuleFrameworkRegistry muleFrameworkRegistry = new MuleFrameworkRegistry();
    muleContext.getInjector().inject(muleFrameworkRegistry);

    return muleFrameworkRegistry.getRegistry();
  }

  /**
   * Holder whose only purpose is to receive the Registry through field injection.
   */
  private static class MuleFrameworkRegistry {

    @Inject
    Registry registry;

    public Registry getRegistry() {
      return registry;
    }
  }

  /**
   * Reuses the base framework's extension models when refreshing; otherwise starts the loader
   * repository, discovers plugin extension models from the artifact's class loader and stops the
   * repository again.
   */
  private Set<ExtensionModel> getExtensionModels(MuleDeployableArtifactClassLoader applicationClassLoader) {
    if (baseMuleFramework != null) {
      return baseMuleFramework.getExtensionModels();
    }
    ExtensionModelLoaderRepository extensionModelLoaderRepository = getExtensionModelLoaderManager();
    try {
      try {
        LifecycleUtils.startIfNeeded(extensionModelLoaderRepository);
        ExtensionModelDiscoverer extensionModelDiscoverer =
            defaultExtensionModelDiscoverer(applicationClassLoader, extensionModelLoaderRepository);

        return extensionModelDiscoverer
            .discoverPluginsExtensionModels(getExtensionDiscoveryRequest(applicationClassLoader.getArtifactDescriptor()));
      } catch (MuleException e) {
        throw new MuleRuntimeException(e);
      }
    } finally {
      try {
        // Stop runs even when discovery fails; a MuleException here replaces whatever the try
        // block returned or threw.
        LifecycleUtils.stopIfNeeded(extensionModelLoaderRepository);
      } catch (MuleException e) {
        throw new MuleRuntimeException(e);
      }
    }
  }

  private MuleContext createMuleContext(ArtifactType artifactType, ServiceManager serviceManager,
                                        Optional<Path> workingDirectory,
                                        Set<ExtensionModel> extensionModels, RegionClassLoader executionClassLoader) {
    // Any MuleException from context creation is rethrown unchecked with a fixed message and the
    // cause attached.
    MuleFrameworkContextFactory factory = new MuleFrameworkContextFactory();
    try {
      // The last argument is true only in EXECUTABLE mode.
      return factory.createMuleContext(artifactType, serviceManager.getServices(), workingDirectory,
                                       extensionModels,
                                       executionClassLoader, usageMode == EXECUTABLE);
    } catch (MuleException e) {
      throw new MuleRuntimeException(createStaticMessage("Could not create framework mule context"), e);
    }
  }

  private <T> T lookup(Registry registry, Class<T> clazz) {
    // Returns null when no object of that type is registered.
    return registry.lookupByType(clazz).orElse(null);
  }

  private ExtensionDiscoveryRequest getExtensionDiscoveryRequest(DeployableArtifactDescriptor deployableArtifactDescriptor) {
    // Written into the shared parameters map, so the default stays there after build; a
    // caller-supplied value for the key is kept.
    customParameters.putIfAbsent(ADD_ANNOTATIONS_TO_CONFIG_CLASS, false);
    // Discovery always runs in parallel, OCS is enabled exactly when an OCS configurer exists, and
    // all custom parameters are forwarded unchanged.
    final ExtensionDiscoveryRequest.ExtensionDiscoveryRequestBuilder builder =
        ExtensionDiscoveryRequest.builder().setArtifactPlugins(deployableArtifactDescriptor
            .getPlugins())
            .setOCSEnabled(ocsConfigurer != null).setParallelDiscovery(true).addParameters(customParameters);

    // For example addParameter("extensionDiscoveryRequest.resolveMinMuleVersion", true) makes this
    // call setResolveMinMuleVersion(true); a non-Boolean value fails the cast with
    // ClassCastException.
    if (customParameters.containsKey("extensionDiscoveryRequest.resolveMinMuleVersion")) {
      builder
          .setResolveMinMuleVersion(((Boolean) customParameters.get("extensionDiscoveryRequest.resolveMinMuleVersion")));
    }

    return builder.build();
  }

  private Map<String, String> getDeploymentPropertiesForArtifact() {
    // Without OCS the configurers receive an empty map of deployment properties.
    return ocsConfigurer != null ? getOCSConfiguration(ocsConfigurer) : emptyMap();
  }

  /**
   * Auth URL, service URL, client id, client secret and org id are required and each null one
   * fails with IllegalArgumentException; the platform auth path and API version are optional, so a
   * full configuration yields seven entries and one without both optional values yields five, in
   * an unmodifiable map.
   */
  private Map<String, String> getOCSConfiguration(OCSConfigurer ocsConfigurer) {
    checkArgument(ocsConfigurer.getAuthUrl() != null, "The authUrl cannot be null in OCS configuration");
    checkArgument(ocsConfigurer.getServiceUrl() != null, "The serviceUrl cannot be null in OCS configuration");
    checkArgument(ocsConfigurer.getClientId() != null, "The clientId cannot be null in OCS configuration");
    checkArgument(ocsConfigurer.getClientSecret() != null, "The clientSecret cannot be null in OCS configuration");
    checkArgument(ocsConfigurer.getOrgId() != null, "The orgId cannot be null in OCS configuration");
    Map<String, String> configuration = new HashMap<>();
    configuration.put("ocs.service.url", ocsConfigurer.getServiceUrl());
    configuration.put("ocs.platform.authentication.url", ocsConfigurer.getAuthUrl());
    configuration.put("ocs.service.client.id", ocsConfigurer.getClientId());
    configuration.put("ocs.service.client.secret", ocsConfigurer.getClientSecret());
    configuration.put("csorganization.id", ocsConfigurer.getOrgId());
    if (ocsConfigurer.getPlatformAuthPath() != null) {
      configuration.put("ocs.platform.authentication.path", ocsConfigurer.getPlatformAuthPath());
    }
    if (ocsConfigurer.getApiVersion() != null) {
      configuration.put("ocs.api.version", ocsConfigurer.getApiVersion());
    }
    return unmodifiableMap(configuration);
  }
}
