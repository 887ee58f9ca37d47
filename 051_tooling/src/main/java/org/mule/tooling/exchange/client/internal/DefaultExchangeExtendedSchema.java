/*
 * Wraps an extended asset schema from an Exchange query as an ExchangeAsset, paired with an
 * attributes info object supplied by the caller. Most getters read the schema directly, while the
 * classifier and API version are derived from the attributes info. The list of extension
 * dependencies is built lazily from the schema's dependency records, each wrapped in a
 * DefaultExchangeDependency. That list is computed at most once per instance, even under
 * concurrent calls, through the lock object and a volatile field.
 */
package org.mule.tooling.exchange.client.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.mule.tooling.exchange.ExchangeAsset;
import org.mule.tooling.exchange.ExchangeAssetAttributesInfo;
import org.mule.tooling.exchange.client.GraphServiceClient;

public class DefaultExchangeExtendedSchema implements ExchangeAsset {

  private final ExchangeSchema.extendedAssetSchema asset;
  /**
   * Null until first requested; volatile so that a list stored inside the synchronized block is
   * fully visible to threads that read it without locking.
   */
  private volatile List<ExchangeAsset> extensionDependencies;
  private final Object lock = new Object();
  private ExchangeAssetAttributesInfo exchangeAssetAttributesInfo;

  public DefaultExchangeExtendedSchema(ExchangeSchema.extendedAssetSchema asset,
                                       ExchangeAssetAttributesInfo exchangeAssetAttributesInfo) {
    this.asset = asset;
    this.exchangeAssetAttributesInfo = exchangeAssetAttributesInfo;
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
    return asset.getAssetId();
  }

  @Override
  public String getVersion() {
    return asset.getVersion();
  }

  @Override
  public String getClassifier() {
    // Example: original format async-api becomes evented-api. With no original format, type
    // raml-fragment gives raml-fragment and any other type gives raml.
    String originalFormat = exchangeAssetAttributesInfo.getOriginalFormat().orElse(getDefaultClassifier());
    return originalFormat.equals("async-api") ? "evented-api" : originalFormat;
  }

  private String getDefaultClassifier() {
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
    // Double-checked locking: the unlocked read skips the lock once the list exists. The second
    // read inside the lock stops a waiting thread from rebuilding a list that another thread has
    // just stored.
    List<ExchangeAsset> result = extensionDependencies;
    if (result == null) {
      // Synchronized so the extension dependencies are only calculated once.
      synchronized (lock) {
        result = extensionDependencies;
        if (result == null) {
          List<ExchangeSchema.dependency> dependencies = asset.getDependencies();
          if (dependencies != null) {
            // Only dependencies whose type matches the extension asset type are kept, and a null
            // dependency list yields an empty immutable list.
            extensionDependencies = result =
                dependencies.stream()
                    .filter(dep -> GraphServiceClient.AssetType.EXTENSION.matches(dep.getType()))
                    .map(DefaultExchangeDependency::new)
                    .collect(Collectors.toList());
          } else {
            extensionDependencies = result = Collections.emptyList();
          }
        }
      }
    }
    return extensionDependencies;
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
    // Unlike categories and custom fields, labels and attributes are returned as the schema holds
    // them, without a null check.
    return asset.getLabels();
  }

  @Override
  public List<ExchangeSchema.Category> getCategories() {
    List<ExchangeSchema.Category> result = asset.getCategories();
    return result != null ? result : new ArrayList<>();
  }

  @Override
  public List<ExchangeSchema.CustomFieldUnion> getCustomFields() {
    List<ExchangeSchema.CustomFieldUnion> result = asset.getCustomFields();
    return result != null ? result : new ArrayList<>();
  }

  @Override
  public List<ExchangeSchema.Attribute> getAttributes() {
    return asset.getAttributes();
  }
}
