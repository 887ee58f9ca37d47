package org.mule.extension.salesforce.internal.metadata.citizen;

import java.util.function.Predicate;

import org.mule.extension.salesforce.api.metadata.DescribeGlobalResult.DescribeGlobalSObjectResult;
import org.mule.extension.salesforce.internal.metadata.SObjectMetadataResolver;

/**
 * Resolves metadata for standard SOBJects. Provides a set of candidate object keys according to the SOBject update status
 * (updatable), the entity metadata and output types for the key provided.
 */
public class SObjectUpdatableMetadataResolver extends SObjectMetadataResolver {

  /**
   * The trailing "s" is part of the name. SObjectWithRequiredIdMetadataResolver reuses this
   * constant, and SimpleUpdateResultOutputMetadataResolver repeats it as a literal.
   */
  public static final String SOBJECT_METADATA_CATEGORY = "SObjectUpdatableMetadataResolvers";

  @Override
  public String getCategoryName() {
    return SOBJECT_METADATA_CATEGORY;
  }

  @Override
  protected Predicate<DescribeGlobalSObjectResult> filterSObjects() {
    // Only SObject types reported as updatable are offered as keys.
    return DescribeGlobalSObjectResult::isUpdateable;
  }

  @Override
  public String getResolverName() {
    return this.getClass().getName();
  }
}
