package org.mule.extension.salesforce.internal.metadata.citizen;

/**
 * Resolves the metadata for the returned {@link org.mule.extension.salesforce.internal.operation.citizen.SimpleResult} with
 * updateable SOBjects.
 *
 */
public class SimpleUpdateResultOutputMetadataResolver extends SimpleResultOutputMetadataResolver {

  @Override
  public String getCategoryName() {
    // This literal, trailing "s" included, must equal
    // SObjectUpdatableMetadataResolver.SOBJECT_METADATA_CATEGORY.
    return "SObjectUpdatableMetadataResolvers";
  }

}
