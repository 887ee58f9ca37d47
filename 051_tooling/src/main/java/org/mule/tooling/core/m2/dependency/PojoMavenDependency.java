/*
 * Holds a Maven dependency's coordinates and attributes in plain mutable fields, filled either by
 * constructors or by setters, the latter being how PojoMavenDependencyBuilderBase populates an
 * instance made with the no-argument constructor. Optional attributes are stored as nullable
 * fields and wrapped on read, so a field left null reads as an empty Optional.
 */
package org.mule.tooling.core.m2.dependency;

import java.util.Optional;

import org.apache.maven.model.Repository;

public class PojoMavenDependency implements MavenDependency {

  private String artifactId;
  private String groupId;
  private String version;
  /**
   * Defaults to COMPILE under every constructor; only the four-argument constructor or setScope
   * replace it, and either can set it to null.
   */
  private Scope scope = Scope.COMPILE;

  private Repository snapshotsRepository;
  private Repository releaseRepository;
  
  private String classifier;
  private Boolean optional;
  private String systemPath;
  private String type;

  /**
   * Leaves classifier null, so getClassifier returns an empty Optional, unlike the three-argument
   * constructor.
   */
  protected PojoMavenDependency() {
  }
  
  public PojoMavenDependency(String groupId, String artifactId, String version, Scope scope) {
    this(groupId, artifactId, version);
    // Assigned after the delegate call, so a null scope argument overwrites the COMPILE default.
    this.scope = scope;
  }

  protected PojoMavenDependency(String groupId, String artifactId, String version) {
    this.artifactId = artifactId;
    this.groupId = groupId;
    this.version = version;
    // An empty string rather than null, so getClassifier returns Optional.of("") instead of an
    // empty Optional.
    this.classifier = "";
  }

  @Override
  public String getGroupId() {
    return groupId;
  }

  @Override
  public String getArtifactId() {
    return artifactId;
  }

  @Override
  public String getVersion() {
    return version;
  }

  @Override
  public Scope getScope() {
    return scope;
  }
  
  @Override
  public Optional<String> getClassifier() {
    return Optional.ofNullable(classifier);
  }
  
  @Override
  public Optional<String> getType() {
    return Optional.ofNullable(type);
  }
  
  @Override
  public Optional<String> getSystemPath() {
    return Optional.ofNullable(systemPath);
  }
  
  @Override
  public Optional<Boolean> isOptional() {
    return Optional.ofNullable(optional);
  }
  
  @Override
  public Repository getReleaseRepository() {
    return releaseRepository;
  }

  @Override
  public Repository getSnapshotsRepository() {
    return snapshotsRepository;
  }

  public void setArtifactId(String artifactId) {
    this.artifactId = artifactId;
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public void setScope(Scope scope) {
    this.scope = scope;
  }

  public void setSnapshotsRepository(Repository snapshotsRepository) {
    this.snapshotsRepository = snapshotsRepository;
  }

  public void setReleaseRepository(Repository releaseRepository) {
    this.releaseRepository = releaseRepository;
  }

  public void setClassifier(String classifier) {
    this.classifier = classifier;
  }

  public void setOptional(Boolean optional) {
    this.optional = optional;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setSystemPath(String systemPath) {
    this.systemPath = systemPath;
  }

  private boolean sharedDependency;

  @Override
  public boolean isSharedDependency() {
    return sharedDependency;
  }

  public void setSharedDependency(boolean sharedDependency) {
    this.sharedDependency = sharedDependency;
  }

  /**
   * Starts as an empty list and getExclusions hands out the stored list itself, so changes made
   * through it change this dependency; setExclusions(null) makes getExclusions return null.
   */
  private java.util.List<String> exclusions = new java.util.ArrayList<>();

  @Override
  public java.util.List<String> getExclusions() {
    return exclusions;
  }

  public void setExclusions(java.util.List<String> exclusions) {
    this.exclusions = exclusions;
  }
}
