package org.mule.extension.salesforce.internal.metadata.citizen;

/**
 * Resolves the metadata for the returned {@link org.mule.extension.salesforce.internal.operation.citizen.SimpleResult} with
 * Available SOBjects.
 *
 */
public class SimpleDeleteResultOutputMetadataResolver extends SimpleResultOutputMetadataResolver {

  @Override
  public String getCategoryName() {
    // Resolvers of one operation must all report this same category name.
    return "SObjectMetadataCategory";
  }

}
