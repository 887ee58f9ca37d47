/*
 * Represents a Mule module row, built from a contributed module whose id is split on colons into
 * group and artifact. It keeps the selected version apart from the original one and stores
 * descriptions per version. It also holds a separate set of selectable versions that only
 * addAvailableVersion fills. getDependency rebuilds a jar MavenDependency with the mule-plugin
 * classifier and the scope given at construction, and isSnapshot is derived from the current
 * version text.
 */
package org.mule.tooling.maven.ui.properties;

import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.mule.tooling.core.auth.PlatformUrls;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependencyBuilder;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.exchange.ExchangeAssetAttributesInfo;
import org.mule.tooling.ui.properties.IDependency;
import org.mule.tooling.ui.properties.IExchangeAsset;

public class ModuleDependency implements IDependency, IExchangeAsset {

  private String version;
  private Set<String> versions = Sets.newHashSet();
  private String name;
  private String organization;
  private Optional<String> classifier;
  private Map<String, String> versionsToDescriptionMap = new HashMap<>();
  private String artifactId;
  private String originalVersion;
  private MavenDependency.Scope scope;

  public ModuleDependency(ExternalContributionMuleModule module, MavenDependency.Scope scope) {
    // The id must hold at least two colon-separated parts: com.example:my-module:1.0.0 gives group
    // com.example and artifact my-module, and an id with fewer parts throws
    // ArrayIndexOutOfBoundsException.
    String[] gav = module.getId().split(":");
    name = module.getName();
    version = module.getVersion();
    originalVersion = version;
    organization = gav[0];
    artifactId = gav[1];
    classifier = Optional.ofNullable("mule-plugin");
    // The constructor's version gets a description but is not put into the versions set; only
    // addAvailableVersion adds there.
    versionsToDescriptionMap.put(version, module.getDescription());
    this.scope = scope;
  }

  public void addAvailableVersion(ExternalContributionMuleModule module) {
    addAvailableVersion(module.getVersion(), module.getDescription());
  }

  /**
   * Keeps the map and the set in step, and a repeated version overwrites its description while
   * leaving the set unchanged.
   */
  public void addAvailableVersion(String version, String description) {
    versionsToDescriptionMap.put(version, description);
    versions.add(version);
  }

  @Override
  public String getName() {
    return name;
  }

  public String getDescription() {
    // Returns null when the selected version has no recorded description.
    return versionsToDescriptionMap.get(version);
  }

  @Override
  public String getVersion() {
    return version;
  }

  @Override
  public Set<String> getAvailableVersions() {
    return versions;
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

  /**
   * The constructor always sets a non-empty value, so this yields mule-plugin.
   */
  public String getClassifier() {
    return classifier.get();
  }

  public String getOrganizationId() {
    return organization;
  }

  @Override
  public MavenDependency getDependency() {
    return PojoMavenDependencyBuilder.newInstance()
        .withGroupId(getGroupId())
        .withArtifactId(getArtifactId())
        .withVersion(getVersion())
        .withClassifier(getClassifier())
        .withType("jar")
        .withScope(getScope())
        .build();
  }

  public String getOriginalVersion() {
    return originalVersion;
  }

  @Override
  public void setOriginalVersion(String version) {
    originalVersion = version;
  }

  public String getLink() {
    return PlatformUrls.getExchangeAssetUrl(getGroupId(), getArtifactId(), Optional.ofNullable(getVersion()));
  }

  /**
   * Module rows carry no Exchange attributes, and the setter below discards its argument.
   */
  public Optional<ExchangeAssetAttributesInfo> getExchangeAssetAttributesInfo() {
    return Optional.empty();
  }

  public void setExchangeAssetAttributesInfo(ExchangeAssetAttributesInfo exchangeAssetAttributesInfo) {
    // Nothing to do
  }

  public void setName(String name) {
    this.name = name;
  }

  public boolean isSnapshot() {
    // Case-insensitive, so 2.0.0-SNAPSHOT and 2.0.0-snapshot both count as snapshots.
    return version.toLowerCase().endsWith("-snapshot");
  }

  public MavenDependency.Scope getScope() {
    return scope;
  }

}
