/*
 * Wraps a DataWeave library for the dependencies table, built either from an Exchange search
 * result or from a resolved Maven dependency. It keeps the selected version apart from the version
 * it was created with. A map from version to description drives both getAvailableVersions and
 * getDescription, and getDependency turns the current state back into a jar MavenDependency.
 * Setting a version does not touch that map, so getDescription gives an empty string for a version
 * that was never added.
 */
package org.mule.tooling.maven.ui.properties;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.mule.tooling.core.auth.PlatformUrls;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependencyBuilder;
import org.mule.tooling.exchange.ExchangeAsset;
import org.mule.tooling.exchange.ExchangeAssetAttributesInfo;
import org.mule.tooling.ui.properties.IDependency;
import org.mule.tooling.ui.properties.IExchangeAsset;

public class DataWeaveDependency implements IDependency, IExchangeAsset {

  private String version;
  private String originalVersion;
  /**
   * Keys are the versions offered for selection, and values are their descriptions.
   */
  private Map<String, String> versions = new HashMap<>();
  /**
   * Empty when built from Maven, so getName falls back to the artifact id.
   */
  private Optional<String> name;
  private String organization;
  private Optional<String> classifier = Optional.empty();
  private Optional<ExchangeAssetAttributesInfo> exchangeAssetAttributesInfo = Optional.empty();
  private boolean snapshot;
  private String artifactId;
  private MavenDependency.Scope scope;

  public DataWeaveDependency(ExchangeAsset exchangeAsset) {
    artifactId = exchangeAsset.getArtifactId();
    name = Optional.ofNullable(exchangeAsset.getName());
    version = exchangeAsset.getVersion();
    originalVersion = version;
    organization = exchangeAsset.getGroupId();
    classifier = Optional.ofNullable(exchangeAsset.getClassifier());
    snapshot = exchangeAsset.isSnapshot();
    String description = exchangeAsset.getDescription();
    // A null description is stored as an empty string, so the initial version never maps to null.
    versions.put(version, description == null ? "" : description);
    exchangeAssetAttributesInfo = Optional.ofNullable(exchangeAsset.getExchangeAssetAttributesInfo());
  }

  /**
   * Adds no entry to the version map, so a Maven-sourced row starts with no available versions.
   */
  public DataWeaveDependency(MavenDependency maven) {
    artifactId = maven.getArtifactId();
    name = Optional.empty();
    version = maven.getVersion();
    originalVersion = version;
    organization = maven.getGroupId();
    classifier = maven.getClassifier();
    snapshot = maven.isSnapshot();
    // A missing scope defaults to COMPILE, while the Exchange constructor leaves scope null.
    scope = Optional.ofNullable(maven.getScope()).orElse(MavenDependency.Scope.COMPILE);
  }

  @Override
  public String getName() {
    return name.orElse(artifactId);
  }

  public String getDescription() {
    return versions.containsKey(version) ? versions.get(version) : "";
  }

  @Override
  public String getVersion() {
    return version;
  }

  @Override
  public Set<String> getAvailableVersions() {
    return versions.keySet();
  }

  @Override
  public void setVersion(String version) {
    this.version = version;
  }

  @Override
  public String toString() {
    return getName();
  }

  @Override
  public String getGroupId() {
    return organization;
  }

  @Override
  public String getArtifactId() {
    return artifactId;
  }

  public String getClassifier() {
    // Falls back to raml when no classifier was supplied.
    return classifier.orElse("raml");
  }

  public String getOrganizationId() {
    return organization;
  }

  /**
   * Scope is not passed to the builder, so the built dependency carries only coordinates,
   * classifier and type.
   */
  @Override
  public MavenDependency getDependency() {
    return PojoMavenDependencyBuilder.newInstance()
        .withGroupId(getGroupId())
        .withArtifactId(getArtifactId())
        .withVersion(getVersion())
        .withClassifier(getClassifier())
        .withType("jar").build();
  }

  public String getOriginalVersion() {
    return originalVersion;
  }

  @Override
  public void setOriginalVersion(String version) {
    originalVersion = version;
  }

  /**
   * A repeated version replaces its earlier description.
   */
  public void addAvailableVersion(String version, String description) {
    versions.put(version, description);
  }

  public String getLink() {
    // Uses the current, possibly edited, version, and a null version becomes an empty Optional.
    return PlatformUrls.getExchangeAssetUrl(getGroupId(), getArtifactId(), Optional.ofNullable(version));
  }

  public Optional<ExchangeAssetAttributesInfo> getExchangeAssetAttributesInfo() {
    return exchangeAssetAttributesInfo;
  }

  public void setExchangeAssetAttributesInfo(ExchangeAssetAttributesInfo exchangeAssetAttributesInfo) {
    this.exchangeAssetAttributesInfo = Optional.ofNullable(exchangeAssetAttributesInfo);
  }

  public void setName(String name) {
    // Optional.of throws NullPointerException for a null name.
    this.name = Optional.of(name);
  }

  public boolean isSnapshot() {
    return snapshot;
  }

  public MavenDependency.Scope getScope() {
    return scope;
  }
}
