/*
 * Supplies JDT classpath containers for Mule library paths, recognised by a first segment of
 * MULE_LIB and at least four segments. initialize resolves the named extension and then its
 * dependencies through an asynchronous artifact runner, so the container is set from a callback
 * after initialize returns. Dependency entries are reused from a per-extension cache backed by a
 * studio-classloader-model.json file beside the extension's artifact in the editors cache. On a
 * miss, the resolved dependencies are filtered into library entries, cached and installed through
 * the configurer. requestClasspathContainerUpdate applies user edits by wrapping the current
 * container together with the suggested entries.
 */
package org.mule.tooling.core.runtime;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.DependencyResolutionConfiguration;
import org.mule.tooling.core.m2.MavenResourceUtils;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.runner.ArtifactResolvingRunnerFactory;
import org.mule.tooling.core.module.runner.DependenciesCallback;
import org.mule.tooling.core.module.runner.IArtifactResolvingRunner;
import org.mule.tooling.core.module.runner.SingleExtensionCallback;
import org.mule.tooling.core.runtime.internal.ClasspathContainerCache;
import org.mule.tooling.core.tooling.ToolingCachePathUtils;
import org.mule.tooling.core.utils.ClasspathEntryUtils;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.EclipseContextHelper;
import org.mule.tooling.core.utils.ExternalMuleUserLibraryClasspathContainer;
import org.mule.tooling.core.utils.MuleUserLibraryClasspathContainer;
import org.mule.tooling.core.utils.UpdatedMuleUserLibraryClasspathContainer;
import org.mule.tooling.model.project.MuleExtension;

/**
 * Initializes the Mule library classpath containers for external contributions.
 */
public class ExternalContributionClasspathContainerInitializer extends ClasspathContainerInitializer {

  private static final String CACHE_FILE_NAME = "studio-classloader-model.json";

  /**
   * Provides project lookup and the actual JDT container assignment. It is also told when a
   * failure container is handed out.
   */
  private ClasspathContainerConfigurer classpathContainerConfigurer;
  private IArtifactResolvingRunner artifactResolving;
  /**
   * Keyed by the extension's Maven dependency. getAssociatedFileFrom maps each key to the file
   * that persists its entries.
   */
  private final ClasspathContainerCache<MavenDependency> cache = new ClasspathContainerCache<>(this::getAssociatedFileFrom);

  @SuppressWarnings("restriction")
  public ExternalContributionClasspathContainerInitializer() {
    // The no-argument constructor takes the configurer from the Studio context and uses the
    // asynchronous resolving runner. The second constructor lets both be supplied directly.
    this(EclipseContextHelper.getFromStudioContext(ClasspathContainerConfigurer.class), ArtifactResolvingRunnerFactory.asyncInstance());
  }

  public ExternalContributionClasspathContainerInitializer(ClasspathContainerConfigurer classpathContainerConfigurer,
                                                           IArtifactResolvingRunner artifactResolving) {
    this.classpathContainerConfigurer = classpathContainerConfigurer;
    this.artifactResolving = artifactResolving;
  }

  @Override
  public IClasspathContainer getFailureContainer(IPath containerPath, IJavaProject project) {
    // Marks the path as initializing with the configurer before delegating. A later
    // isContainerInitializing query for this project and path then returns true until
    // containerInitialized removes it.
    if (isMuleLibraryContainer(containerPath)) {
      classpathContainerConfigurer.containerInitializing(containerPath, project);
    }
    return super.getFailureContainer(containerPath, project);

  }

  @Override
  public void initialize(IPath containerPath, IJavaProject project) throws CoreException {
    MuleCorePlugin.debugTracer().trace("/debug/classpath-container", containerPath.toString());
    if (isMuleLibraryContainer(containerPath)) {
      IMuleProject muleProject = getMuleProject(project);
      // No container is set for projects that are not Mule projects, or that are closed or
      // missing.
      if (muleProject == null || !project.getProject().isAccessible()) {
        return;
      }

      // Falls back to a new extension built from the coordinates alone when the project declares
      // none with a matching qualifier.
      MuleExtension muleExtension = getMuleExtensionFromPath(containerPath, muleProject);
      // Dependency resolution for the container skips test-scoped and provided-scoped artifacts.
      DependencyResolutionConfiguration includeProvidedScope = DependencyResolutionConfiguration.createDefault().excludeTestScope().excludeProvidedScope();
      MavenDependency extensionMavenInfo = MavenUtils.getDependency(muleExtension);

      // Runs asynchronously. On success the resolved module drives doInitializeClasspathContainer.
      // On error the failures are only logged, and no container is set here.
      artifactResolving.runResolvingExtension(muleProject,
                                              extensionMavenInfo,
                                              SingleExtensionCallback.builder()
                                                .onSuccess(externalModule ->
                                                  doInitializeClasspathContainer(containerPath,
                                                                                 project,
                                                                                 muleProject,
                                                                                 includeProvidedScope,
                                                                                 extensionMavenInfo,
                                                                                 externalModule))
                                                .onError(exceptions -> handleExceptions(containerPath, exceptions))
                                                .build(),
                                              new NullProgressMonitor()
      );
    }
  }

  private void doInitializeClasspathContainer(IPath containerPath,
                                              IJavaProject project,
                                              IMuleProject muleProject,
                                              DependencyResolutionConfiguration includeProvidedScope,
                                              MavenDependency extensionMavenInfo,
                                              ExternalContributionMuleModule externalModule) {

    // A cache hit installs the stored entries without running dependency resolution. A miss
    // resolves the extension's dependencies first.
    Optional<List<IClasspathEntry>> cachedEntries = this.cache.get(extensionMavenInfo);
    if (cachedEntries.isPresent()) {
      setClasspathContainer(containerPath, project, muleProject, externalModule, cachedEntries.get());
    } else {
      artifactResolving.runResolvingDependencies(muleProject,
                                                 Collections.singletonList(extensionMavenInfo),
                                                 DependenciesCallback.builder()
                                                   .onSuccess(dependencies -> {
                                                     List<IClasspathEntry> entries = collectClasspathEntries(dependencies);
                                                     ExternalMuleUserLibraryClasspathContainer extClasspathContainer =
                                                         new ExternalMuleUserLibraryClasspathContainer(externalModule, entries);
                                                     // The cache stores the entry list reported by the
                                                     // built container, not the raw filtered list. It is
                                                     // stored before the container is installed.
                                                     this.cache.storeEntries(extensionMavenInfo, Arrays.asList(extClasspathContainer.getClasspathEntries()));
                                                     setClasspathContainer(containerPath, project, muleProject, externalModule, entries);
                                                   })
                                                   .onError(exceptions -> handleExceptions(containerPath, exceptions))
                                                   .build(),
                                                 includeProvidedScope,
                                                 new NullProgressMonitor());
    }
  }

  /**
   * Matches the coordinates read from the container path against each declared extension's
   * qualifier, and the first match wins.
   */
  public static MuleExtension getMuleExtensionFromPath(IPath containerPath, IMuleProject muleProject) {
    String coordinates = MuleUserLibraryClasspathContainer.getCoordinatesFromPath(containerPath);
    return muleProject
        .getDeclaredExtensions()
        .stream()
        .filter(extension ->
            extension.getQualifier().equals(coordinates)
        )
        .findFirst()
        .orElseGet(() -> new MuleExtension(coordinates, coordinates));
  }

  private void setClasspathContainer(IPath containerPath,
                                     IJavaProject project,
                                     IMuleProject muleProject,
                                     ExternalContributionMuleModule externalModule,
                                     List<IClasspathEntry> entries) {
    ExternalMuleUserLibraryClasspathContainer extClasspathContainer =
        new ExternalMuleUserLibraryClasspathContainer(externalModule, entries);

    // Checked again because this runs in a resolution callback, possibly after the project was
    // closed. Any failure while configuring is logged as a warning instead of being propagated.
    if (muleProject.getProject().isAccessible()) {
      try {
        this.classpathContainerConfigurer.configureContainerInProjects(
                                                                       extClasspathContainer,
                                                                       Collections.singletonList(project),
                                                                       containerPath);
      } catch (Exception e) {
        MuleCorePlugin.logWarning(containerPath + " failed to initialize", e);
      }
    }
  }

  /**
   * Keeps only compile-scoped dependencies that are not of type pom and whose classifier, if any,
   * is not mule-plugin. For example, a compile jar without a classifier is kept. A compile
   * artifact classified mule-plugin or typed pom is dropped, and so is any runtime-scoped
   * artifact. Each kept file becomes a library entry at its absolute path with no source
   * attachment, in the map's iteration order.
   */
  private List<IClasspathEntry> collectClasspathEntries(Map<MavenDependency, File> dependencies) {
    Stream<Map.Entry<MavenDependency, File>> nonMulePlugins = dependencies.entrySet().stream().filter(entry -> {
      MavenDependency mavenInfo = entry.getKey();
      boolean isCompile = mavenInfo.getScope().equals(MavenDependency.Scope.COMPILE);
      if (isCompile) {
        if (mavenInfo.getType().isPresent() && mavenInfo.getType().get().equals("pom")) {
          return false;
        }
        Boolean isNotMulePlugin = mavenInfo.getClassifier().map(classifier -> !classifier.equals("mule-plugin")).orElse(true);
        return isNotMulePlugin;
      }
      return false;
    });
    return nonMulePlugins.map(entry -> {
      File file = entry.getValue();
      return ClasspathEntryUtils.newLibraryEntryWithNoSourceAttachment(new Path(file.getAbsolutePath()));
    }).collect(Collectors.toList());
  }

  /**
   * Logs a warning naming the container, then hands the per-dependency exceptions to the shared
   * logging consumer.
   */
  private void handleExceptions(IPath containerPath, Map<MavenDependency, List<Exception>> exceptions) {
    MuleCorePlugin.logWarning(containerPath + " failed to resolve");
    ArtifactResolvingRunnerFactory.ON_ERROR_LOG.accept(exceptions);
  }

  protected IMuleProject getMuleProject(IJavaProject project) {
    return classpathContainerConfigurer.getMuleProject(project);
  }

  @Override
  public boolean canUpdateClasspathContainer(IPath containerPath, IJavaProject project) {
    // Always true, so JDT routes every edit of these containers through
    // requestClasspathContainerUpdate.
    return true;
  }

  @Override
  public Object getComparisonID(IPath containerPath, IJavaProject project) {
    // Using the path itself gives the same comparison ID to every project that references the same
    // container path.
    return containerPath;
  }

  private ExternalContributionMuleModule resolveExtensionForProject(IPath containerPath, IJavaProject javaProject)
      throws CoreException {
    IMuleProject muleProject = getMuleProject(javaProject);
    if (muleProject != null) {
      List<ExternalContributionMuleModule> matchingModules =
          CoreUtils.getExternalModulesFromContainerIPath(containerPath, muleProject);
      // Returns the first module whose container path matches. Returns null when there is no match
      // or when the project is not a Mule project.
      return !matchingModules.isEmpty() ? matchingModules.get(0) : null;
    }
    return null;
  }

  public static boolean isMuleLibraryContainer(IPath path) {
    // For example, MULE_LIB/a/b/c has four segments and qualifies. MULE_LIB/a/b does not, nor does
    // any path starting with another segment, and null is rejected.
    if (path != null && path.segmentCount() >= 4 &&
        "MULE_LIB".equals(path.segment(0))) {
      return true;
    }
    return false;
  }

  @Override
  public void requestClasspathContainerUpdate(IPath containerPath, IJavaProject project,
                                              IClasspathContainer containerSuggestion) throws CoreException {
    if (isMuleLibraryContainer(containerPath)) {
      // The replacement combines the currently registered container with the entries from the
      // suggestion, and it is set for this one project only.
      ExternalContributionMuleModule externalContribution = resolveExtensionForProject(containerPath, project);
      if (externalContribution != null) {
        IClasspathContainer container = JavaCore.getClasspathContainer(containerPath, project);
        ExternalMuleUserLibraryClasspathContainer extClasspathContainer =
            new UpdatedMuleUserLibraryClasspathContainer(externalContribution, container,
                                                         containerSuggestion.getClasspathEntries());
        JavaCore.setClasspathContainer(containerPath, new IJavaProject[] {project},
                                       new IClasspathContainer[] {extClasspathContainer}, null);
      } else {
        // When no external module matches, only an informational status is logged and this method
        // leaves the classpath unchanged.
        MuleCorePlugin.getLog().log(new Status(IStatus.INFO, "org.mule.tooling.core.runtime",
                                               containerPath
                                                   + " dependency found in the classpath but not in mule-project.xml, removing from classpath"));
      }
    }
  }

  private java.nio.file.Path getAssociatedFileFrom(MavenDependency mavenDependency) {
    // The classloader model file sits in the parent directory of the dependency's repository path,
    // resolved under the editors cache and built with the platform file separator.
    String repositoryPath = MavenResourceUtils.getRepositoryPath(mavenDependency, File.separator);
    java.nio.file.Path jarLocation = ToolingCachePathUtils.getEditorsCachePath().toFile().toPath().resolve(repositoryPath);
    java.nio.file.Path classloaderFile = jarLocation.getParent().resolve(CACHE_FILE_NAME);
    return classloaderFile;
  }
}
