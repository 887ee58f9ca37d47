/*
 * Describes an asset in Exchange through read-only accessors for its Maven coordinates, metadata,
 * categories, custom fields and attributes. Two things are derived from these by default: a Maven
 * dependency built from group, artifact, version, type and classifier, and whether the version is
 * a snapshot.
 */
package org.mule.tooling.exchange;

import java.util.List;

import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependencyBuilder;
import org.mule.tooling.exchange.client.internal.ExchangeSchema;

/**
 * Abstraction for an asset in Exchange
 */
public interface ExchangeAsset {

  public static final String SNAPSHOT_SUFFIX = "snapshot";

  String getName();

  String getDescription();

  String getGroupId();

  String getArtifactId();

  String getVersion();
  
  String getApiVersion();

  String getClassifier();

  String getOrganizationId();

  String getType();

  List<String> getLabels();

  List<ExchangeAsset> getExtensionDependencies();

  String getStatus();
  
  List<ExchangeSchema.Category> getCategories();
  
  List<ExchangeSchema.CustomFieldUnion> getCustomFields();
  
  List<ExchangeSchema.Attribute> getAttributes();
  
  ExchangeAssetAttributesInfo getExchangeAssetAttributesInfo();

  /**
   * Creates a {@link MavenDependency} for this asset.
   * 
   * @return A new {@link MavenDependency} representing this dependency.
   */
  default MavenDependency toDepenendency() {
    MavenDependency dependency = PojoMavenDependencyBuilder.newInstance()
        .withGroupId(this.getGroupId())
        .withArtifactId(this.getArtifactId())
        .withVersion(getVersion())
        .withType(this.getType())
        .withClassifier(getClassifier())
        .build();
    return dependency;
  }

  /**
   * Case-insensitive suffix check: "1.0.0-SNAPSHOT" lowercases to "1.0.0-snapshot" and matches,
   * while "1.0.0-SNAPSHOT-2" does not; getVersion must not return null.
   */
  default boolean isSnapshot() {
    return getVersion().toLowerCase().endsWith(SNAPSHOT_SUFFIX);
  }
}
