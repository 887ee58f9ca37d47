/*
 * Resolves a Mule project's Maven dependencies into local files, using a Mule Maven client built
 * for each call from the project's configuration. Requested dependencies that are not mule-plugins
 * go into one temporary pom in the project folder, and that pom is resolved in a single call. Each
 * mule-plugin is resolved through its own temporary pom, and its non-plugin transitive
 * dependencies are added next to it. Provided-scope artifacts are looked up again to locate their
 * bundle. Each artifact becomes a result that is matched back to a requested dependency. Failures
 * become per-dependency error results, except wrapped resolution exceptions, which propagate; the
 * temporary pom is deleted in a finally block.
 */
package org.mule.tooling.core.m2.internal;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.xpath.XPathExpressionException;

import org.apache.maven.settings.Settings;
import org.eclipse.aether.DefaultRepositorySystemSession;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.SubMonitor;
import org.mule.maven.client.api.MavenClient;
import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.maven.client.internal.MuleMavenClient;
import org.mule.maven.pom.parser.api.model.BundleDependency;
import org.mule.maven.pom.parser.api.model.BundleDescriptor;
import org.mule.maven.pom.parser.api.model.BundleScope;
import org.mule.tooling.core.m2.DependencyResolutionConfiguration;
import org.mule.tooling.core.m2.DependencyResolutionException;
import org.mule.tooling.core.m2.IDependencyResolver;
import org.mule.tooling.core.m2.MavenModelHelper;
import org.mule.tooling.core.m2.MavenResourceUtils;
import org.mule.tooling.core.m2.XmlEditingHelper;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependencyBuilder;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.utils.MavenClientFactory;
import org.mule.tooling.utils.InMemoryFile;
import org.mule.tooling.utils.collection.ListView;

public class MuleMavenClientResolver implements IDependencyResolver {

  /**
   * Coordinates given to every temporary pom built by getPomFileToResolve; the requested
   * dependencies are added under this project identity.
   */
  private static final MavenDependency AUX_MAVEN_MODEL = MavenModelHelper.mavenDependency("com", "auxiliary", "1.0");
  /**
   * XPath to the pom's root element in the pom namespace, the anchor deleteRepositories edits
   * from.
   */
  private static final String ROOT_NODE_EXPRESSION = "/pom:project";
  private static final String REPOSITORIES_TAG_NAME = "repositories";
  /**
   * Total progress units; resolvePluginDependencies consumes half of them (50) in one split.
   */
  private static final int TASK_SIZE = 100;


  /**
   * settings and baseConfiguration are merged with each project's own settings in
   * getConfiguration; sessionConfigurator is passed to every client getMavenClient creates.
   */
  private final Settings settings;
  private final MavenConfiguration baseConfiguration;
  private final Consumer<DefaultRepositorySystemSession> sessionConfigurator;

  public MuleMavenClientResolver(Settings settings, MavenConfiguration configuration,
                                 Consumer<DefaultRepositorySystemSession> sessionConfigurator) {
    this.settings = settings;
    baseConfiguration = configuration;
    this.sessionConfigurator = sessionConfigurator;
  }

  /**
   * Sends all requested descriptors to the client in one plugin-resolution call and turns each
   * returned descriptor into a result, matched back to the request by group, artifact and type. If
   * the failure's cause is this package's DependencyResolutionException, it is rethrown. Any other
   * failure gives every requested dependency a result carrying that exception.
   */
  @Override
  public List<DependencyResolutionResult> resolvePluginDependencies(IMuleProject muleProject, Collection<MavenDependency> dependencies,
                                                                    IProgressMonitor monitor)
      throws DependencyResolutionException {
    SubMonitor submonitor = SubMonitor.convert(monitor, TASK_SIZE);
    int stepSize = TASK_SIZE / 2;

    MavenClient mavenClient = getMavenClient(muleProject);

    List<BundleDescriptor> requestDescriptors =
        dependencies.stream().map(MavenUtils::getBundleDescriptor).collect(Collectors.toList());

    // The catch block either throws or returns, so this empty value is never what gets mapped
    // below.
    List<BundleDependency> pluginDescriptorsResult = Collections.emptyList();
    try {
      pluginDescriptorsResult = mavenClient.resolvePluginBundleDescriptorsDependencies(requestDescriptors);
    } catch (Exception e) {
      if (e.getCause() instanceof DependencyResolutionException) {
        DependencyResolutionException exc = (DependencyResolutionException) e.getCause();
        throw exc;
      }
      return dependencies.stream().map(dep -> DependencyResolutionResult.builder().withDependency(dep).withException(e).build())
          .collect(Collectors.toList());
    } finally {
      // In finally, so progress advances by 50 of 100 whether the call succeeds or fails.
      submonitor.split(stepSize);
    }
    return pluginDescriptorsResult.stream().map(descriptor -> getResult(descriptor, dependencies))
        .collect(Collectors.toList());
  }

  /**
   * One client serves both passes. Non-plugin results come before plugin results in the list
   * joined by ListView.of.
   */
  @Override
  public List<DependencyResolutionResult> resolveDependencies(IMuleProject muleProject, Collection<MavenDependency> dependencies,
                                                              DependencyResolutionConfiguration configuration, IProgressMonitor monitor) throws DependencyResolutionException {
    MavenClient mavenClient = getMavenClient(muleProject);
    List<DependencyResolutionResult> dependenciesResults =
        doResolveDependencies(muleProject, dependencies, configuration, mavenClient);
    List<DependencyResolutionResult> mulePluginResults =
        doResolvePluginDependencies(muleProject, dependencies, configuration, mavenClient);
    return ListView.of(dependenciesResults, mulePluginResults);
  }

  /**
   * Each mule-plugin gets its own temporary pom and resolution call, so one failing plugin adds a
   * single error result and the loop goes on to the next. The exception is a failure whose cause
   * is this package's DependencyResolutionException, which aborts the whole loop.
   */
  private List<DependencyResolutionResult> doResolvePluginDependencies(IMuleProject muleProject,
                                                                       Collection<MavenDependency> dependencies,
                                                                       DependencyResolutionConfiguration configuration,
                                                                       MavenClient mavenClient)
      throws DependencyResolutionException {
    List<MavenDependency> mulePluginDependencies =
        dependencies.stream().filter(MavenUtils::isMulePlugin).collect(Collectors.toList());

    List<DependencyResolutionResult> results = new LinkedList<>();

    for (MavenDependency mulePluginDependency : mulePluginDependencies) {
      // Declared outside the try so the results step after the catch can read it; after a failure
      // it holds only what was collected before the throw, often nothing.
      List<BundleDependency> bundleDependencies = new LinkedList<>();
      IFile pomFile = null;
      try {
        pomFile = getPomFileToResolve(muleProject, Arrays.asList(mulePluginDependency));
        List<BundleDependency> resolveArtifactDependencies =
            mavenClient.resolveArtifactDependencies(pomFile.getLocation().toFile(), configuration.isWithTests(),
                                                    configuration.isWithProvided(), Optional.empty(), Optional.empty());

        // Only the artifact equal to the requested plugin is expanded: it is followed by its
        // transitive dependencies that lack the mule-plugin classifier. Every other artifact
        // passes through alone.
        resolveArtifactDependencies.stream().flatMap(bundleDependency -> {
          if (dependencyMatches(mulePluginDependency, bundleDependency)) {
            Stream<BundleDependency> original = Stream.of(bundleDependency);
            Stream<BundleDependency> noneMulePluginTransitiveDeps = getNoneMulePluginTransitiveDependencies(bundleDependency);
            return Stream.concat(original, noneMulePluginTransitiveDeps);
          }
          return Stream.of(bundleDependency);
        }).map(artifact -> resolveProvidedBundleDescriptor(mavenClient, artifact))
            .collect(Collectors.toCollection(() -> bundleDependencies));
      } catch (Exception e) {
        if (e.getCause() instanceof DependencyResolutionException) {
          DependencyResolutionException exc = (DependencyResolutionException) e.getCause();
          throw exc;
        }
        results.add(DependencyResolutionResult.builder().withDependency(mulePluginDependency).withException(e).build());
      } finally {
        safeDelete(pomFile);
      }

      // Results are matched against all requested plugins, not just the one in this iteration.
      bundleDependencies.stream().map(descriptor -> getResult(descriptor, mulePluginDependencies)).forEach(results::add);
    }
    return results;
  }

  /**
   * Keeps a transitive dependency unless its classifier is exactly "mule-plugin". With no
   * classifier, the Optional is empty, orElse gives false, the negation gives true, and the
   * dependency is kept.
   */
  private Stream<BundleDependency> getNoneMulePluginTransitiveDependencies(BundleDependency item) {
    return item.getTransitiveDependencies().stream()
        .filter(dep -> !dep.getDescriptor().getClassifier().map(classifierValue -> "mule-plugin".equals(classifierValue))
            .orElse(false));
  }

  /**
   * Compares only group id, artifact id and version by exact string equality; type and classifier
   * are ignored, so a version given as a range or property never matches.
   */
  private boolean dependencyMatches(MavenDependency mavenDependency, BundleDependency item) {
    BundleDescriptor descriptor = item.getDescriptor();
    if (descriptor.getArtifactId().equals(mavenDependency.getArtifactId())
        && descriptor.getGroupId().equals(mavenDependency.getGroupId())
        && descriptor.getVersion().equals(mavenDependency.getVersion()))
      return true;
    return false;
  }

  /**
   * Resolves every non-plugin dependency through one shared temporary pom. An empty request
   * returns an empty list before any file is created. Artifacts still lacking a bundle URI after
   * the provided-scope lookup are dropped rather than failing in getResult.
   */
  private List<DependencyResolutionResult> doResolveDependencies(IMuleProject muleProject,
                                                                 Collection<MavenDependency> dependencies,
                                                                 DependencyResolutionConfiguration configuration,
                                                                 MavenClient mavenClient)
      throws DependencyResolutionException {
    List<MavenDependency> notPluginDependencies =
        dependencies.stream().filter(
                                     dep -> !MavenUtils.isMulePlugin(dep))
            .collect(Collectors.toList());
    if (notPluginDependencies.isEmpty()) {
      return Collections.emptyList();
    }
    IFile pomFile = null;
    try {
      pomFile = getPomFileToResolve(muleProject, notPluginDependencies);
      List<BundleDependency> resolveArtifactDependencies =
          mavenClient.resolveArtifactDependencies(pomFile.getLocation().toFile(), configuration.isWithTests(),
                                                  configuration.isWithProvided(), Optional.empty(), Optional.empty());

      return resolveArtifactDependencies.stream()
          .map(artifact -> resolveProvidedBundleDescriptor(mavenClient, artifact))
          // Skip dependencies whose bundle could not be located
          .filter(descriptor -> descriptor.getBundleUri() != null)
          .map(descriptor -> getResult(descriptor, notPluginDependencies))
          .collect(Collectors.toList());
    } catch (CoreException | IOException e) {
      // Failures while building the pom become one shared IllegalStateException, attached to a
      // result for each requested dependency.
      String message =
          "Could not create a temporary pom.xml file to resolve dependencies for project " + muleProject.getName();
      Exception exception = new IllegalStateException(message, e);
      return notPluginDependencies.stream()
          .map(d -> DependencyResolutionResult.builder().withDependency(d).withException(exception).build())
          .collect(Collectors.toList());
    } catch (Exception e) {
      // Here the check is for Aether's resolution exception, which is rewrapped in this package's
      // type and thrown. Other failures fall through to the same per-dependency error results as
      // above.
      if (e.getCause() instanceof org.eclipse.aether.resolution.DependencyResolutionException) {
        org.eclipse.aether.resolution.DependencyResolutionException exc =
            (org.eclipse.aether.resolution.DependencyResolutionException) e.getCause();
        throw new DependencyResolutionException(exc.getMessage(), exc);
      }
      String message =
          "Could not create a temporary pom.xml file to resolve dependencies for project " + muleProject.getName();
      Exception exception = new IllegalStateException(message, e);
      return notPluginDependencies.stream()
          .map(d -> DependencyResolutionResult.builder().withDependency(d).withException(exception).build())
          .collect(Collectors.toList());
    } finally {
      safeDelete(pomFile);
    }
  }

  /**
   * pomFile is null when getPomFileToResolve threw before returning. SafeRunner handles any
   * exception from delete, so a cleanup failure does not replace the caller's result or exception.
   */
  private void safeDelete(IFile pomFile) {
    if (pomFile != null) {
      SafeRunner.run(() -> pomFile.delete(true, null));
    }
  }

  /**
   * Builds a fresh application pom for the project's server definition and writes it into a new
   * hidden file in the project folder. It then loads the pom, adds each requested dependency in
   * model form, strips repositories and saves. Contents must be set before loadPom and
   * writeChanges must come last. The caller owns the file and must delete it.
   */
  private IFile getPomFileToResolve(IMuleProject muleProject, Collection<MavenDependency> dependencies)
      throws CoreException, IOException {
    // Build an auxiliary application pom holding the requested dependencies, without repositories
    byte[] newPomFileContents =
        MavenResourceUtils.getNewPomFileContents(false, MuleProjectKind.APPLICATION, muleProject.getServerDefinition(), AUX_MAVEN_MODEL);
    IFile pomFileToResolve = InMemoryFile.createInMemoryFile(createTempPomFile(muleProject));
    pomFileToResolve.setContents(new ByteArrayInputStream(newPomFileContents), true, false, null);
    DefaultPomFileHandler pomFileHandler = new DefaultPomFileHandler(pomFileToResolve);
    pomFileHandler.loadPom();
    dependencies.stream().map(MavenCore::convert).forEach(dep -> pomFileHandler.addDependency(dep));
    deleteRepositories(pomFileHandler);
    pomFileHandler.writeChanges();
    return pomFileToResolve;
  }

  /**
   * Creates the file on disk in the project's location before it is wrapped as an IFile; the
   * random name keeps concurrent resolutions from sharing a file.
   */
  private File createTempPomFile(IMuleProject muleProject) throws IOException {
    File tempPomFile = new File(muleProject.getLocation().toFile(), getTempPomFileName());
    tempPomFile.createNewFile();
    return tempPomFile;
  }

  /**
   * getOrCreateElement makes the removal work whether or not the generated pom has a repositories
   * element. The XPath exception becomes unchecked because the expression is a constant.
   */
  private void deleteRepositories(DefaultPomFileHandler pomFileHandler) {
    try {
      XmlEditingHelper xmlEditingHelper = pomFileHandler.edit(ROOT_NODE_EXPRESSION);
      xmlEditingHelper.getOrCreateElement(REPOSITORIES_TAG_NAME).remove();
    } catch (XPathExpressionException e) {
      throw new RuntimeException("Unexpected xpath expression trying to remove repositories from temporary pom.xml file");
    }
  }

  private String getTempPomFileName() {
    // A leading dot plus a random UUID, giving a hidden name ending in ".pom".
    return "." + UUID.randomUUID() + ".pom";
  }

  /**
   * Only PROVIDED-scope artifacts are looked up again through the client, which supplies the
   * descriptor with its bundle located. Artifacts in any other scope are returned unchanged.
   */
  private BundleDependency resolveProvidedBundleDescriptor(MavenClient mavenClient, BundleDependency artifact) {
    if (artifact.getScope().equals(BundleScope.PROVIDED)) {
      BundleDependency resolved = mavenClient.resolveBundleDescriptor(artifact.getDescriptor());
      Optional<String> classifier = artifact.getDescriptor().getClassifier();
      if (classifier.isPresent() && classifier.get().equals("mule-domain")) {
        mavenClient.resolveBundleDescriptorDependencies(false, artifact.getDescriptor());
      }
      return resolved;
    }

    return artifact;
  }

  /**
   * Same as the four-argument overload, using DependencyResolutionConfiguration.createDefault().
   */
  @Override
  public List<DependencyResolutionResult> resolveDependencies(IMuleProject muleProject, Collection<MavenDependency> dependencies,
                                                              IProgressMonitor monitor)
      throws DependencyResolutionException {
    return resolveDependencies(muleProject, dependencies, DependencyResolutionConfiguration.createDefault(), monitor);
  }

  /**
   * Builds a new client on every call, so configuration changes for the project take effect on the
   * next resolution.
   */
  protected MavenClient getMavenClient(IMuleProject muleProject) {
    MavenConfiguration configuration = getConfiguration(muleProject);
    MuleMavenClient mavenClient = new MuleMavenClient(configuration);
    mavenClient.setSessionConfigurator(sessionConfigurator);
    return mavenClient;
  }

  /**
   * Pairs the matched or rebuilt dependency with the artifact's file. new File(URI) needs an
   * absolute file: URI, and a null URI fails here.
   */
  private DependencyResolutionResult getResult(BundleDependency result, Collection<MavenDependency> requestDependencies) {
    return DependencyResolutionResult.builder().withDependency(getDependency(result, requestDependencies))
        .withResult(new File(result.getBundleUri())).build();
  }

  /**
   * When no requested dependency has the same group:artifact:type, builds one from the descriptor.
   * It uses the base version when present, otherwise the version, and maps the scope by enum name,
   * so PROVIDED becomes MavenDependency.Scope.value("PROVIDED").
   */
  private MavenDependency getDependency(BundleDependency result, Collection<MavenDependency> originalDependencies) {
    BundleDescriptor descriptor = result.getDescriptor();
    return getMavenDependency(result, originalDependencies).orElseGet(() -> {
      PojoMavenDependencyBuilder builder = PojoMavenDependencyBuilder.newInstance().withGroupId(descriptor.getGroupId())
          .withArtifactId(descriptor.getArtifactId())
          .withVersion(Optional.ofNullable(descriptor.getBaseVersion()).orElse(descriptor.getVersion()))
          .withType(descriptor.getType())
          .withScope(MavenDependency.Scope.value(result.getScope().name()));
      descriptor.getClassifier().ifPresent(classifier -> builder.withClassifier(classifier));
      return builder.build();
    });
  }

  /**
   * Rebuilds the map on each call, keyed by MavenUtils.getGAT. Collectors.toMap throws if two
   * requested dependencies share a key. The lookup key is written as groupId:artifactId:type, for
   * example "org.foo:bar:jar", so it finds a match only when getGAT yields that same form.
   */
  private Optional<MavenDependency> getMavenDependency(BundleDependency result, Collection<MavenDependency> originalDependencies) {
    Map<String, MavenDependency> originalDependenciesMap =
        originalDependencies.stream().collect(Collectors.toMap(MavenUtils::getGAT, Function.identity()));
    return Optional.ofNullable(originalDependenciesMap
        .get(result.getDescriptor().getGroupId() + ":" + result.getDescriptor().getArtifactId()
            + ":" + result.getDescriptor().getType()));
  }

  private MavenConfiguration getConfiguration(IMuleProject muleProject) {
    return MavenClientFactory.getConfiguration(muleProject, baseConfiguration, settings);
  }

}
