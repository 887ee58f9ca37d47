package org.mule.extension.salesforce.internal.metadata.citizen;

import java.util.function.Predicate;

import org.mule.extension.salesforce.api.metadata.DescribeGlobalResult.DescribeGlobalSObjectResult;
import org.mule.extension.salesforce.internal.metadata.SObjectMetadataResolver;

/**
 * Resolves metadata for standard SOBJects. Provides a set of candidate object keys according to the SOBject creatable status and
 * resolves the entity metadata and output types for the key provided.
 */
public class SObjectCreatableMetadataResolver extends SObjectMetadataResolver {

  /**
   * The same value is returned by CreateSObjectMetadataResolver and
   * SimpleCreateResultOutputMetadataResolver. Changing it alone puts key and type resolvers in
   * different categories.
   */
  public static final String SOBJECT_METADATA_CATEGORY = "SObjectCreatableMetadataResolver";

  @Override
  public String getCategoryName() {
    return SOBJECT_METADATA_CATEGORY;
  }

  @Override
  protected Predicate<DescribeGlobalSObjectResult> filterSObjects() {
    // Only SObject types reported as creatable are offered as keys.
    return DescribeGlobalSObjectResult::isCreateable;
  }

  @Override
  public String getResolverName() {
    return this.getClass().getName();
  }
}
