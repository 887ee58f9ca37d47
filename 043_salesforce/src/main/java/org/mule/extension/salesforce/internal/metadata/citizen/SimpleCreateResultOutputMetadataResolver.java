package org.mule.extension.salesforce.internal.metadata.citizen;

/**
 * Resolves the metadata for the returned {@link org.mule.extension.salesforce.internal.operation.citizen.SimpleResult} with
 * createable SOBjects.
 *
 */
public class SimpleCreateResultOutputMetadataResolver extends SimpleResultOutputMetadataResolver {

  @Override
  public String getCategoryName() {
    // This literal must equal SObjectCreatableMetadataResolver.SOBJECT_METADATA_CATEGORY to share
    // its category.
    return "SObjectCreatableMetadataResolver";
  }

}
