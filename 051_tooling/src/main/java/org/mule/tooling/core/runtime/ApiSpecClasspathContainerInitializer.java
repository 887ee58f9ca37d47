/*
 * Builds and fills classpath containers for API specification dependencies of a Mule project. The
 * base initializer calls resolveDependencies. It picks the declared API or AsyncAPI dependency
 * whose coordinates match the container path and resolves it. On success the base doInitialize
 * filters the resolved files through dependenciesFilter and calls createClassPathContainer. That
 * method names the container after the dependency's Exchange asset when the asset lookup has
 * already finished. Otherwise it returns a container without that name and asks for the container
 * to be rebuilt once the lookup completes.
 */
package org.mule.tooling.core.runtime;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.classloader.ProjectClasspathUtils;
import org.mule.tooling.core.m2.DependencyResolutionConfiguration;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependencyBuilder;
import org.mule.tooling.core.model.DependencyToAssetCache;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.runner.DependenciesCallback;
import org.mule.tooling.core.utils.EclipseContextHelper;
import org.mule.tooling.exchange.ExchangeAsset;
import org.mule.tooling.utils.eventbus.EventBus;

public class ApiSpecClasspathContainerInitializer extends BaseClassPathContainerInitializer {

  public ApiSpecClasspathContainerInitializer() {
    // Takes the configurer and the event bus from the Studio context; the empty runner passed
    // below makes the base class look up the resolving runner from the context each time it is
    // needed.
    this(EclipseContextHelper.getFromStudioContext(ClasspathContainerConfigurer.class));
  }

  public ApiSpecClasspathContainerInitializer(ClasspathContainerConfigurer classpathContainerConfigurer) {
    this(classpathContainerConfigurer, EclipseContextHelper.getFromStudioContext(EventBus.class));
  }

  public ApiSpecClasspathContainerInitializer(ClasspathContainerConfigurer classpathContainerConfigurer, EventBus eventBus) {
    super(classpathContainerConfigurer, eventBus, Optional.empty());
  }

  @Override
  public IClasspathContainer
      createClassPathContainer(List<MavenDependency> dependencies, IClasspathEntry[] entries, IJavaProject javaProject) {
    // Only the first dependency is used, so the list must hold at least one element.
    final MavenDependency dependency = dependencies.get(0);

    final CompletableFuture<DependencyToAssetCache.GraphServiceCallResult> assetFrom =
        DependencyToAssetCache.instance().getAssetFrom(dependency);

    IClasspathContainer classpathContainer = null;
    // A finished future lets buildClasspathContainerFromAsset call get() without blocking the
    // caller.
    if (assetFrom.isDone()) {
      classpathContainer = buildClasspathContainerFromAsset(entries, dependency, assetFrom);
    } else {
      // The lookup is still pending, so a container is returned now and rebuilt when the asset
      // arrives.
      classpathContainer = buildClasspathContainerUntilFutureIsDone(entries, javaProject, dependency, assetFrom);
    }
    return classpathContainer;
  }

  private IClasspathContainer buildClasspathContainerUntilFutureIsDone(IClasspathEntry[] entries, IJavaProject javaProject,
                                                                       final MavenDependency dependency,
                                                                       CompletableFuture<DependencyToAssetCache.GraphServiceCallResult> assetFrom) {
    // Built without an asset name because none is known yet.
    final ApiSpecClasspathContainer container = new ApiSpecClasspathContainer(dependency, entries);
    // thenAccept runs only on normal completion, so a failed lookup leaves this container in place
    // without a rebuild.
    assetFrom.thenAccept(asset -> {
      try {
        // Rebuilding the container at this path lets a later createClassPathContainer find the
        // future done and use the asset name.
        ProjectClasspathUtils.reinitializeClasspathContainer(javaProject, container.getPath());
      } catch (CoreException e) {
        MuleCorePlugin.logError("Failed to reinitialize classpath container", e);
      }
    });

    return container;
  }

  private IClasspathContainer buildClasspathContainerFromAsset(IClasspathEntry[] entries, final MavenDependency dependency,
                                                               CompletableFuture<DependencyToAssetCache.GraphServiceCallResult> assetFrom) {
    try {
      // The artifactId is the fallback name. For example, artifactId "orders-api" with an OK
      // result whose asset is named "Orders API" gives "Orders API". A result that is not OK, or
      // that has no asset, keeps "orders-api".
      String name = dependency.getArtifactId();
      DependencyToAssetCache.GraphServiceCallResult assetFromExchange = assetFrom.get();
      if (assetFromExchange.isOk()) {
        name = assetFromExchange.getExchangeAsset().map(ExchangeAsset::getName).orElse(name);
      }
      return new ApiSpecClasspathContainer(dependency, entries, name);
    } catch (InterruptedException | ExecutionException e) {
      // An interrupted or failed lookup falls back to the container without a name argument.
      return new ApiSpecClasspathContainer(dependency, entries);
    }
  }

  @Override
  public boolean dependenciesFilter(Map.Entry<MavenDependency, File> entry) {
    final MavenDependency dependency = entry.getKey();
    // RAML fragments pass here although resolveDependencies selects only API and AsyncAPI
    // dependencies, so fragment files found in the resolved result also reach the container.
    if (!isAPIDependency(dependency) && !isRAMLFragmentDependency(dependency) && !isAsyncAPIDependency(dependency)) {
      return false;
    }
    return true;
  }

  @Override
  public IClasspathContainer getFailureContainer(IPath containerPath, IJavaProject project) {
    // Marks the container as initializing on the configurer before handing back the base failure
    // container.
    getClassPathContainerConfigurer().containerInitializing(containerPath, project);
    return super.getFailureContainer(containerPath, project);
  }

  @Override
  public void resolveDependencies(
                                  IPath containerPath,
                                  IMuleProject muleProject,
                                  List<MavenDependency> declaredDependencies,
                                  Optional<DependencyResolutionConfiguration> configuration,
                                  Runnable callback) {
    // The segments after the container id are the groupId, artifactId and version of the spec
    final String[] segments = containerPath.removeFirstSegments(1).segments();
    // When the caller gives no configuration, test and provided scopes are included in the
    // resolution.
    DependencyResolutionConfiguration dependencyResolutionConfiguration =
        configuration.orElse(new DependencyResolutionConfiguration().includeTestScope().includeProvidedScope());

    // Each declared dependency is rebuilt from only its groupId, artifactId and version so it
    // compares like the one built from the path. For example, path segments
    // org.acme/orders-api/1.0.0 match a declared org.acme:orders-api:1.0.0.
    declaredDependencies.stream().filter(dep -> (isAPIDependency(dep) || isAsyncAPIDependency(dep))
        && createMavenDependency(dep.getGroupId(), dep.getArtifactId(),
                                 dep.getVersion())
                                     .equals(createMavenDependency(segments)))
        .forEach(dep -> {
          // Each matching dependency is resolved in its own run, with its own callbacks.
          List<MavenDependency> depToResolve = Arrays.asList(dep);
          getResolverRunner().runResolvingDependencies(muleProject, depToResolve,
                                                       DependenciesCallback.builder()
                                                           .onSuccess(resolvedArtifacts -> {
                                                             // The project may have closed while resolution ran;
                                                             // in that case neither the container nor the
                                                             // callback is updated.
                                                             if (muleProject.getProject().isAccessible()) {
                                                               doInitialize(resolvedArtifacts, containerPath, muleProject,
                                                                            depToResolve);
                                                               callback.run();
                                                             }
                                                           })
                                                           .onError(errorsMap -> handleDependencyResolutionProblems(muleProject
                                                               .getProject(),
                                                                                                                    errorsMap))
                                                           .build(),
                                                       dependencyResolutionConfiguration, new NullProgressMonitor());
        });
  }

  /**
   * Expects at least three segments, in the order groupId, artifactId, version; fewer makes the
   * index access throw.
   */
  private MavenDependency createMavenDependency(String... segments) {
    return PojoMavenDependencyBuilder.newInstance()
        .withGroupId(segments[0])
        .withArtifactId(segments[1])
        .withVersion(segments[2])
        .build();
  }

  @Override
  protected boolean isThisPathContainer(IPath path) {
    return ApiSpecClasspathContainer.isApiSpec(path);
  }
}
