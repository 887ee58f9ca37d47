/*
 * Adapts a dependency record from an Exchange schema to the ExchangeAsset interface, so a
 * dependency can be handled like a full asset. Identity fields are read straight from the wrapped
 * record. The classifier and API version come from the attributes info field. Labels, categories,
 * custom fields and attributes are always fresh empty lists.
 */
package org.mule.tooling.exchange.client.internal;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.exchange.ExchangeAsset;
import org.mule.tooling.exchange.ExchangeAssetAttributesInfo;

public class DefaultExchangeDependency implements ExchangeAsset {

  private final ExchangeSchema.dependency asset;
  /**
   * Source of the original format and API version read by getClassifier and getApiVersion.
   */
  private ExchangeAssetAttributesInfo exchangeAssetAttributesInfo;

  public DefaultExchangeDependency(ExchangeSchema.dependency asset) {
    this.asset = asset;
  }

  @Override
  public String getName() {
    return asset.getName();
  }

  @Override
  public String getDescription() {
    return asset.getDescription();
  }

  @Override
  public String getGroupId() {
    return asset.getGroupId();
  }

  @Override
  public String getArtifactId() {
    // The record's asset id serves as the artifact id.
    return asset.getAssetId();
  }

  @Override
  public String getVersion() {
    return asset.getVersion();
  }

  @Override
  public String getClassifier() {
    // Prefers the original-format attribute, and the type-based default applies only when that
    // attribute is absent; e.g. type raml-fragment with no original format gives raml-fragment.
    return exchangeAssetAttributesInfo.getOriginalFormat().orElse(getDefaultClassifier());
  }

  private String getDefaultClassifier() {
    // Any other type, including null, falls back to raml.
    if ("raml-fragment".equals(getType())) {
      return "raml-fragment";
    }
    return "raml";
  }

  @Override
  public String getOrganizationId() {
    return asset.getOrganizationId();
  }

  @Override
  public List<ExchangeAsset> getExtensionDependencies() {
    // A dependency exposes no extension dependencies of its own, and callers get null here, not an
    // empty list.
    return null;
  }

  @Override
  public String toString() {
    return "DefaultExchangeAsset [getName()=" + getName() + ", getVersion()=" + getVersion() + exchangeAssetAttributesInfo.toString() + "]";
  }

  @Override
  public String getStatus() {
    return asset.getStatus();
  }

  @Override
  public ExchangeAssetAttributesInfo getExchangeAssetAttributesInfo() {
    return exchangeAssetAttributesInfo;
  }

  @Override
  public String getType() {
    return asset.getType();
  }

  @Override
  public String getApiVersion() {
    return exchangeAssetAttributesInfo.getApiVersion().orElse(null);
  }

  @Override
  public List<String> getLabels() {
    return new ArrayList<>();
  }

  @Override
  public List<ExchangeSchema.Category> getCategories() {
    return new ArrayList<>();
  }

  @Override
  public List<ExchangeSchema.CustomFieldUnion> getCustomFields() {
    return new ArrayList<>();
  }

  @Override
  public List<ExchangeSchema.Attribute> getAttributes() {
    return new ArrayList<>();
  }
}
