/*
 * Exposes a contribution module's packaged jar as a compile-scope Maven dependency. The
 * constructor locates and opens the jar and hands it to a DefaultMavenJarfileInspector, which then
 * answers every coordinate and repository query; scope is fixed to COMPILE, and classifier, type,
 * system path and optional are always empty. Construction either yields a working inspector or
 * throws IllegalStateException, covering both a missing jar and an IOException while opening it.
 */
package org.mule.tooling.maven.dependency;

import java.util.Optional;

import org.mule.tooling.core.m2.dependency.MavenDependency;

import java.io.File;
import java.io.IOException;
import java.util.jar.JarFile;

import org.apache.maven.model.Model;
import org.apache.maven.model.Repository;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.maven.inspector.DefaultMavenJarfileInspector;

public class ExternalModuleMavenDependency implements MavenDependency {

  public static MavenDependency from(ExternalContributionMuleModule module) {
    return new ExternalModuleMavenDependency(module);
  }
  
  private DefaultMavenJarfileInspector inspector;

  private ExternalModuleMavenDependency(ExternalContributionMuleModule module) {
    try {
      final JarFile moduleJarFile = this.getModuleJarFile(module);
      inspector = new DefaultMavenJarfileInspector(moduleJarFile);
    } catch (IOException e) {
      // Wraps the checked IOException, so the static factory from declares no checked exception.
      throw new IllegalStateException("Problem reading the module's jar file",
                                      e);
    }
  }

  @Override
  public String getGroupId() {
    return inspector.getGroupId();
  }

  @Override
  public String getArtifactId() {
    return inspector.getArtifactId();
  }

  @Override
  public String getVersion() {
    return inspector.getVersion();
  }

  @Override
  public Repository getReleaseRepository() {
    return inspector.getReleaseRepository();
  }

  @Override
  public Repository getSnapshotsRepository() {
    return inspector.getSnapshotsRepository();
  }

  @Override
  public Scope getScope() {
    return Scope.COMPILE;
  }

  public Model getPomModel() {
    return inspector.getPomModel();
  }

  private JarFile getModuleJarFile(ExternalContributionMuleModule module)
      throws IOException {
    // The jar is looked up beside the libs directory, not inside it: with libs as a folder under
    // the module root, the contribution jar name resolves directly in that module root.
    final File moduleFile = new File(module.getLibs().getParentFile(),
                                     module.getContributionJar());
    if (!moduleFile.exists()) {
      throw new IllegalStateException("Module does not have a jar file");
    }
    return new JarFile(moduleFile);
  }
  
  @Override
  public Optional<String> getClassifier() {
    return Optional.empty();
  }
  
  @Override
  public Optional<String> getType() {
    return Optional.empty();
  }
  
  @Override
  public Optional<String> getSystemPath() {
    return Optional.empty();
  }
  
  @Override
  public Optional<Boolean> isOptional() {
    return Optional.empty();
  }
}
