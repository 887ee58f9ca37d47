/*
 * Limits the SObject resolver to queryable objects by overriding filterSObjects, so both key
 * listing and query entity keys drop any SObject whose describe result reports isQueryable as
 * false. The category name is the same as the parent's.
 */
package org.mule.extension.salesforce.internal.metadata;

import java.util.function.Predicate;

import org.mule.extension.salesforce.api.metadata.DescribeGlobalResult;

/**
 * A metadata resolver for queryable SObjects
 */
public class SObjectQueryableMetadataResolver extends SObjectMetadataResolver {

  public static final String SOBJECT_METADATA_CATEGORY = "SObjectMetadataCategory";

  @Override
  public String getCategoryName() {
    return SOBJECT_METADATA_CATEGORY;
  }

  @Override
  protected Predicate<DescribeGlobalResult.DescribeGlobalSObjectResult> filterSObjects() {
    return DescribeGlobalResult.DescribeGlobalSObjectResult::isQueryable;
  }

  @Override
  public String getResolverName() {
    return this.getClass().getName();
  }
}
