/*
 * Turns one partner SOAP MergeResult into the client-facing MergeResult, with errors converted by
 * ResultMapperUtil. A null input gives an empty result with no setters called.
 */
package org.mule.extension.salesforce.internal.mapper;

import java.util.Arrays;

import org.mule.extension.salesforce.api.core.MergeResult;

public class MergeResultMapper {

  public MergeResult map(com.sforce.soap.partner.MergeResult mergeResultFromSalesforce) {
    MergeResult mergeResultExposedToClient = new MergeResult();
    if (mergeResultFromSalesforce != null) {
      // Arrays.asList wraps the id arrays as fixed-size lists backed by those arrays, so the lists
      // share storage with the source arrays.
      mergeResultExposedToClient.setMergedRecordIds(Arrays.asList(mergeResultFromSalesforce.getMergedRecordIds()));
      mergeResultExposedToClient.setUpdatedRelatedIds(Arrays.asList(mergeResultFromSalesforce.getUpdatedRelatedIds()));
      mergeResultExposedToClient.setId(mergeResultFromSalesforce.getId());
      mergeResultExposedToClient.setSuccess(mergeResultFromSalesforce.isSuccess());
      mergeResultExposedToClient.setErrors(ResultMapperUtil.map(mergeResultFromSalesforce.getErrors()));
    }
    return mergeResultExposedToClient;
  }
}
