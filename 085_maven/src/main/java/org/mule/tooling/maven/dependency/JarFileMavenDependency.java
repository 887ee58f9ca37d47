/*
 * Presents an already opened JarFile as a compile-scope Maven dependency by delegating
 * coordinates, repositories and the embedded pom to a DefaultMavenJarfileInspector. Unlike
 * ExternalModuleMavenDependency, it neither opens nor checks a file itself, and its constructor
 * declares no checked exception. Scope is always COMPILE, and classifier, type, system path and
 * optional are always empty.
 */
package org.mule.tooling.maven.dependency;

import java.util.Optional;

import org.mule.tooling.core.m2.dependency.MavenDependency;

import java.io.InputStream;
import java.util.jar.JarFile;

import org.apache.maven.model.Repository;
import org.mule.tooling.maven.inspector.DefaultMavenJarfileInspector;

public class JarFileMavenDependency implements MavenDependency {

  public static JarFileMavenDependency from(JarFile jarFile) {
    return new JarFileMavenDependency(jarFile);
  }
  
  private DefaultMavenJarfileInspector inspector;

  private JarFileMavenDependency(JarFile jarFile) {
    inspector = new DefaultMavenJarfileInspector(jarFile);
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
  public Optional<String> getClassifier() {
    return Optional.empty();
  }
  
  @Override
  public Repository getReleaseRepository() {
    return inspector.getReleaseRepository();
  }

  @Override
  public Repository getSnapshotsRepository() {
    return inspector.getSnapshotsRepository();
  }

  /**
   * Reports through the inspector whether the jar holds a pom, the file that getPomFileAsStream
   * reads.
   */
  public boolean hasPomFile() {
    return inspector.hasPomFile();
  }

  public InputStream getPomFileAsStream() {
    return inspector.getPomFile();
  }

  @Override
  public Scope getScope() {
    return Scope.COMPILE;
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
