/*
 * Converts a list of partner SOAP merge results into client-facing MergeResult objects, one per
 * input element and in the same order. It copies the same fields that MergeResultMapper copies for
 * a single result. A null list gives an empty list rather than null.
 */
package org.mule.extension.salesforce.internal.mapper;

import com.sforce.soap.partner.MergeResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MultipleMergeResultMapper {

  public List<org.mule.extension.salesforce.api.core.MergeResult> map(List<MergeResult> salesforceMergeResults) {
    List<org.mule.extension.salesforce.api.core.MergeResult> clientExposedMergeResults = new ArrayList<>();
    if (salesforceMergeResults != null) {
      for (MergeResult salesforceMergeResult : salesforceMergeResults) {
        org.mule.extension.salesforce.api.core.MergeResult clientExposedMergeResult =
            new org.mule.extension.salesforce.api.core.MergeResult();
        // The id arrays become fixed-size lists that share storage with the source arrays. Errors
        // are converted by ResultMapperUtil and become an empty list when there are none.
        clientExposedMergeResult.setMergedRecordIds(Arrays.asList(salesforceMergeResult.getMergedRecordIds()));
        clientExposedMergeResult.setUpdatedRelatedIds(Arrays.asList(salesforceMergeResult.getUpdatedRelatedIds()));
        clientExposedMergeResult.setId(salesforceMergeResult.getId());
        clientExposedMergeResult.setSuccess(salesforceMergeResult.isSuccess());
        clientExposedMergeResult.setErrors(ResultMapperUtil.map(salesforceMergeResult.getErrors()));
        clientExposedMergeResults.add(clientExposedMergeResult);
      }
    }
    return clientExposedMergeResults;
  }

}
