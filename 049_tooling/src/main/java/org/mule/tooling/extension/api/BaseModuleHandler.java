/*
 * Builds and holds the single module that a module handler exposes. Subclasses gather a module's
 * name, namespace, schema location, error models, libraries and editor document, then call
 * buildModule. buildModule creates the ExternalContributionMuleModule, sets fixed contribution
 * paths and a version ceiling, initializes it against the artifact and editor document, and adds
 * required libraries. getModules and getUniqueIdentifier both read the protected muleModule field,
 * so they reflect the most recent buildModule call.
 */
package org.mule.tooling.extension.api;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependencyBuilder;
import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.contribution.ErrorModel;
import org.mule.tooling.core.module.contribution.ExternalLibraryModel;
import org.mule.tooling.core.module.internal.IModuleHandler;
import org.mule.tooling.model.module.NodeDefinition;
import org.w3c.dom.Document;

public abstract class BaseModuleHandler implements IModuleHandler<ExternalContributionMuleModule> {

  /**
   * Null until buildModule runs. Each later buildModule call replaces it with a new module.
   */
  protected ExternalContributionMuleModule muleModule;

  protected void buildModule(MavenDependency dependency, Artifact muleArtifact,
                             String name, String description, String namespace, String prefix,
                             String schemaLocation, String contributionJarName,
                             Set<ErrorModel> errorModels,
                             Set<ExternalLibraryModel> externalLibraryModels, String iconPath, Document editorDocument) {
    // A new module is created on every call, and any module built earlier is dropped.
    muleModule =
        new ExternalContributionMuleModule(dependency,
                                           new ExternalContributionMuleModule.ExternalModeOperationOverrideModuleLoaderHandler(this));
    muleModule.setDescription(description);
    muleModule.setContributionNamespace(namespace);
    muleModule.setContributionNamespacePrefix(prefix);
    muleModule.setContributionNamespaceFile(schemaLocation);
    // The separator is the platform's, so this is META-INF/mule-artifact/repository on Unix and
    // META-INF\mule-artifact\repository on Windows.
    muleModule.setContributionLibs("META-INF" + File.separatorChar + "mule-artifact"
        + File.separatorChar + "repository");
    muleModule.setContributionJar(contributionJarName);
    muleModule.setName(name);
    muleModule.setContributionLibPathInMule("/plugins");
    muleModule.setVersion(dependency.getVersion());
    muleModule.setMaximumVersion("10.0.0");
    muleModule.setIconPath(iconPath);
    muleModule.setErrorModels(errorModels);
    muleModule.initialize(muleArtifact, editorDocument);
    // The library set must be non-null because isEmpty is called on it; an empty set skips the
    // library pass entirely.
    if (!externalLibraryModels.isEmpty()) {
      configureRequiredLibraries(externalLibraryModels);
    }
  }

  protected void configureRequiredLibraries(Set<ExternalLibraryModel> externalLibraryModels) {
    // Only mandatory libraries that carry suggested coordinates become shared required libraries.
    // A suggestion is accepted only as groupId:artifactId:version. For example, "org.foo:bar:1.2"
    // gives group org.foo, artifact bar and version 1.2, while "org.foo:bar:jar:1.2" splits into
    // four parts and only produces a logged warning.
    externalLibraryModels.stream()
        .filter(x -> !x.isOptional() && x.getSuggestedCoordinates().isPresent())
        .forEach(dependency -> {
          String gav = dependency.getSuggestedCoordinates().get();
          String[] mavenCoords = gav.split(":");
          if (mavenCoords.length == 3) {
            muleModule.getRequiredLibraries()
                .add(PojoMavenDependencyBuilder.newInstance().withGroupId(mavenCoords[0]).withArtifactId(mavenCoords[1])
                    .withVersion(mavenCoords[2]).beingShared(true).build());
          } else {
            MuleCorePlugin.logWarning("Unexpected maven coordinates suggestion: " + gav);
          }
        });
  }

  @Override
  public void registerModeOperationOverride(NodeDefinition nodeDefinition, String operationName) {

  }

  @Override
  public List<ExternalContributionMuleModule> getModules() {
    List<ExternalContributionMuleModule> modules;
    // Arrays.asList returns a fixed-size one-element list and Collections.emptyList is immutable,
    // so callers cannot add to either result.
    if (muleModule != null) {
      modules = Arrays.asList(muleModule);
    } else {
      modules = Collections.emptyList();
    }
    return modules;
  }

  @Override
  public String getUniqueIdentifier() {
    return muleModule.getId();
  }

}
