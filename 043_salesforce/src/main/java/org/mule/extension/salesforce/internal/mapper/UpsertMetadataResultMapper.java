/*
 * Converts metadata API upsert results into client-facing UpsertMetadataResult objects, one per
 * input and in input order. It copies the success flag, the created flag and the full name. Errors
 * are converted by ResultMapperUtil's metadata overload.
 */
package org.mule.extension.salesforce.internal.mapper;

import com.sforce.soap.metadata.UpsertResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.mule.extension.salesforce.api.metadata.UpsertMetadataResult;

public class UpsertMetadataResultMapper {

  public List<UpsertMetadataResult> map(List<UpsertResult> upsertResultsFromSalesforce) {
    List<UpsertMetadataResult> upsertResults = new ArrayList<>();
    // A null or empty input list, as judged by CollectionUtils.isEmpty, gives an empty output list
    // rather than null.
    if (!CollectionUtils.isEmpty(upsertResultsFromSalesforce)) {
      for (UpsertResult upsertResultFromSalesforce : upsertResultsFromSalesforce) {
        UpsertMetadataResult upsertResultExposedToClient = new UpsertMetadataResult();
        upsertResultExposedToClient.setSuccess(upsertResultFromSalesforce.isSuccess());
        upsertResultExposedToClient.setCreated(upsertResultFromSalesforce.isCreated());
        upsertResultExposedToClient.setErrors(ResultMapperUtil.map(upsertResultFromSalesforce.getErrors()));
        upsertResultExposedToClient.setFullName(upsertResultFromSalesforce.getFullName());
        upsertResults.add(upsertResultExposedToClient);
      }
    }
    return upsertResults;
  }

}
