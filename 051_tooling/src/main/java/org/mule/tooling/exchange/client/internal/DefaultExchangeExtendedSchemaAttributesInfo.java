/*
 * Answers attribute queries about an extended asset schema by looking up its key/value attributes.
 * Each getter passes one fixed key to a shared lookup, which scans the schema's attribute list
 * again on every call.
 */
package org.mule.tooling.exchange.client.internal;

import java.util.Optional;

import org.mule.tooling.exchange.ExchangeAssetAttributesInfo;

public class DefaultExchangeExtendedSchemaAttributesInfo implements ExchangeAssetAttributesInfo {

  private ExchangeSchema.extendedAssetSchema asset;
  /**
   * Keys as they appear in the schema's attribute list; matching is exact and case-sensitive.
   */
  private static final String COMMIT_ID = "commit-id";
  private static final String BRANCH_ID = "branch-id";
  private static final String PROJECT_ID = "project-id";
  private static final String ORIGINAL_FORMAT = "original-format";
  private static final String API_VERSION_ID = "product-api-version";
  private static final String ORIGINAL_FORMAT_VERSION = "original-format-version";

  public DefaultExchangeExtendedSchemaAttributesInfo(ExchangeSchema.extendedAssetSchema asset) {
    this.asset = asset;
  }

  @Override
  public Optional<String> getDesignCenterProjectId() {
    return findAttributeWithId(PROJECT_ID);
  }

  private Optional<String> findAttributeWithId(String attributeKey) {
    // Returns the value of the first attribute whose key equals attributeKey, so any later
    // duplicates are ignored. If no attribute matches, the result is an empty Optional.
    return asset.getAttributes().stream()
        .filter(attribute -> attributeKey.equals(attribute.getKey()))
        .map(ExchangeSchema.Attribute::getValue)
        .findFirst();
  }

  @Override
  public Optional<String> getDesignCenterProjectBranch() {
    return findAttributeWithId(BRANCH_ID);
  }

  @Override
  public Optional<String> getDesignCenterCommitId() {
    return findAttributeWithId(COMMIT_ID);
  }

  @Override
  public Optional<String> getOriginalFormat() {
    return findAttributeWithId(ORIGINAL_FORMAT);
  }

  @Override
  public Optional<String> getApiVersion() {
    return findAttributeWithId(API_VERSION_ID);
  }

  @Override
  public Optional<String> getOriginalFormatVersion() {
    return findAttributeWithId(ORIGINAL_FORMAT_VERSION);
  }
}
