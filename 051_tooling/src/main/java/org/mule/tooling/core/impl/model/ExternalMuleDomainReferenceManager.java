/*
 * Resolves external domain artifacts through Maven and caches one reference per dependency for as
 * long as the singleton lives. syncCreate and asyncCreate run the same create logic with different
 * runners from ArtifactResolvingRunnerFactory. create checks the cache first and, on a miss, locks
 * and asks the runner to fetch the dependency with the "mule-domain" classifier. The success
 * callback reads the pom next to the artifact, then builds, caches and passes on a reference. An
 * error, or a missing file, produces an invalid reference that goes to the fail callback. Results
 * reach create through an ObjectHolder shared with those callbacks.
 */
package org.mule.tooling.core.impl.model;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.DependencyResolutionConfiguration;
import org.mule.tooling.core.m2.PomMuleProjectModel;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependencyBuilder;
import org.mule.tooling.core.model.IExternalDomain;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleDomain;
import org.mule.tooling.core.module.runner.ArtifactResolvingRunnerFactory;
import org.mule.tooling.core.module.runner.DependenciesCallback;
import org.mule.tooling.core.module.runner.IArtifactResolvingRunner;
import org.mule.tooling.utils.ObjectHolder;

public class ExternalMuleDomainReferenceManager {

  /**
   * Filled only by successful resolutions; invalid references are never stored, so a domain that
   * failed is resolved again on the next call.
   */
  private final Map<MavenDependency, ExternalMuleDomainReference> domainArtifacts;
  /**
   * Holder class, so the single instance is built on the first call to instance().
   */
  private static class Singleton {

    private static final ExternalMuleDomainReferenceManager instance = new ExternalMuleDomainReferenceManager();
  }

  private static ExternalMuleDomainReferenceManager instance() {
    return Singleton.instance;
  }

  /**
   * Guards the miss path of create; hits are read without it.
   */
  private final Object lock = new Object();

  private ExternalMuleDomainReferenceManager() {
    domainArtifacts = new HashMap<>();
  }

  public static IMuleDomain syncCreate(MavenDependency domainDependency, IMuleApplicationProject applicationProject,
                                       Consumer<IExternalDomain> onSuccessCallback, Consumer<IExternalDomain> onFailCallback,
                                       IProgressMonitor monitor) {
    return instance().create(domainDependency, applicationProject, onSuccessCallback, onFailCallback,
                             ArtifactResolvingRunnerFactory.syncInstance(), monitor);
  }

  public static void asyncCreate(MavenDependency domainDependency, IMuleApplicationProject applicationProject,
                                 Consumer<IExternalDomain> onSuccessCallback, Consumer<IExternalDomain> onFailCallback,
                                 IProgressMonitor monitor) {
    // The return value is dropped; the result reaches the caller only through the callbacks.
    instance().create(domainDependency, applicationProject, onSuccessCallback, onFailCallback,
                      ArtifactResolvingRunnerFactory.asyncInstance(), monitor);
  }

  public IMuleDomain create(MavenDependency domainDependency, IMuleApplicationProject applicationProject,
                            Consumer<IExternalDomain> onSuccessCallback, Consumer<IExternalDomain> onFailCallback,
                            IArtifactResolvingRunner artifactResolvingRunner, IProgressMonitor monitor) {
    // On a cache hit no resolution happens and success is reported at once.
    IExternalDomain domainReference = domainArtifacts.get(domainDependency);
    if (domainReference == null) {
      synchronized (lock) {
        // Checked again under the lock, so a caller that waited finds an entry stored meanwhile
        // instead of resolving again.
        domainReference = domainArtifacts.get(domainDependency);
        if (domainReference == null) {
          // Copy of the caller's coordinates with the classifier set to "mule-domain"; the
          // callbacks look up the file and cache the result under this copy.
          PojoMavenDependency toBeDownloaded = PojoMavenDependencyBuilder.copyFrom(domainDependency)
              .withClassifier("mule-domain").build();

          ObjectHolder<IExternalDomain> domainReferenceHolder = new ObjectHolder<>();

          artifactResolvingRunner.runResolvingDependencies(applicationProject, Arrays.asList(toBeDownloaded),
                                                           DependenciesCallback.builder()
                                                               .onSuccess(onSuccess(toBeDownloaded, domainReferenceHolder,
                                                                                    onSuccessCallback, onFailCallback))
                                                               .onError(onError(onFailCallback, domainReferenceHolder,
                                                                                toBeDownloaded))
                                                               .build(),
                                                           DependencyResolutionConfiguration.createDefault()
                                                               .includeProvidedScope(),
                                                           monitor);
          // Holds whatever the callbacks set before the runner returned. If they have not run yet,
          // or the pom could not be read, it can still be empty.
          domainReference = domainReferenceHolder.get();
        } else {
          // Another caller filled the cache while this one waited on the lock.
          onSuccessCallback.accept(domainReference);
        }
      }
    } else {
      onSuccessCallback.accept(domainReference);
    }
    return domainReference;
  }

  private Consumer<Map<MavenDependency, List<Exception>>> onError(Consumer<IExternalDomain> onFailCallback,
                                                                  ObjectHolder<IExternalDomain> domainReferenceHolder,
                                                                  PojoMavenDependency toBeDownloaded) {
    // The per-dependency exception map is not read; any error becomes an invalid reference.
    return dependencyExceptions -> {
      notifyInvalidExternalDomain(toBeDownloaded, domainReferenceHolder, onFailCallback);
    };
  }

  private Consumer<Map<MavenDependency, File>> onSuccess(MavenDependency toBeDownloaded,
                                                         ObjectHolder<IExternalDomain> holder,
                                                         Consumer<IExternalDomain> successCallback,
                                                         Consumer<IExternalDomain> onFailCallback) {
    return dependencyFiles -> {
      try {
        File artifactFile = dependencyFiles.get(toBeDownloaded);
        // A success report with no file for this key is handled as a failure.
        if (artifactFile == null) {
          notifyInvalidExternalDomain(toBeDownloaded, holder, onFailCallback);
          return;
        }

        // Example: artifactId "shared-domain" and version "1.0.0" give "shared-domain-1.0.0.pom",
        // read from the artifact's own directory.
        String pomFileName = toBeDownloaded.getArtifactId() + "-" + toBeDownloaded.getVersion() + ".pom";
        File pomFile = new File(artifactFile.getParentFile(), pomFileName);

        PomMuleProjectModel pomModel =
            PomMuleProjectModel.create(pomFile, ProjectInitializationData.EmptyData.instance());

        ExternalMuleDomainReference domainReference =
            new ExternalMuleDomainReference(toBeDownloaded, pomModel, artifactFile);

        // Cached before the holder and the success callback see the reference.
        domainArtifacts.put(toBeDownloaded, domainReference);
        holder.set(domainReference);

        successCallback.accept(domainReference);
      } catch (IOException e) {
        MuleCorePlugin.logError("Error while reading domain model", e);
      }
    };
  }

  /**
   * The invalid reference goes to the holder, so create can return it, and to the fail callback;
   * it is not cached.
   */
  private void notifyInvalidExternalDomain(MavenDependency toBeDownloaded, ObjectHolder<IExternalDomain> holder,
                                           Consumer<IExternalDomain> onFailCallback) {
    InvalidExternalMuleDomainReference invalidDomainReference = new InvalidExternalMuleDomainReference(toBeDownloaded);
    holder.set(invalidDomainReference);
    onFailCallback.accept(invalidDomainReference);
  }

}
