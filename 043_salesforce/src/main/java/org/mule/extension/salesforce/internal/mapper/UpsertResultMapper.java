/*
 * Converts partner SOAP upsert results into the connector's UpsertResult objects, keeping input
 * order. Errors are converted by ResultMapperUtil, which yields an empty list when Salesforce sent
 * none.
 */
package org.mule.extension.salesforce.internal.mapper;

import com.sforce.soap.partner.UpsertResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class UpsertResultMapper {

  public List<org.mule.extension.salesforce.api.core.UpsertResult> map(List<UpsertResult> upsertResultsFromSalesforce) {
    List<org.mule.extension.salesforce.api.core.UpsertResult> upsertResults = new ArrayList<>();
    // CollectionUtils.isEmpty treats null and empty lists alike, so both return an empty list
    // rather than null.
    if (!CollectionUtils.isEmpty(upsertResultsFromSalesforce)) {
      for (UpsertResult upsertResultFromSalesforce : upsertResultsFromSalesforce) {
        org.mule.extension.salesforce.api.core.UpsertResult upsertResultExposedToClient =
            new org.mule.extension.salesforce.api.core.UpsertResult();
        upsertResultExposedToClient.setId(upsertResultFromSalesforce.getId());
        upsertResultExposedToClient.setSuccess(upsertResultFromSalesforce.isSuccess());
        // The created flag is read through getCreated on the partner type, whereas the metadata
        // mapper reads isCreated on its own UpsertResult type.
        upsertResultExposedToClient.setCreated(upsertResultFromSalesforce.getCreated());
        upsertResultExposedToClient.setErrors(ResultMapperUtil.map(upsertResultFromSalesforce.getErrors()));
        upsertResults.add(upsertResultExposedToClient);
      }
    }
    return upsertResults;
  }

}
