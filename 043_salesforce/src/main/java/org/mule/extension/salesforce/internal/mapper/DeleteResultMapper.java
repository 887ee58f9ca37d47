/*
 * Converts partner-API delete results into connector Result objects, one per input in the same
 * order, copying id and success flag and converting errors through ResultMapperUtil.
 */
package org.mule.extension.salesforce.internal.mapper;

import com.sforce.soap.partner.DeleteResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.mule.extension.salesforce.api.core.Result;

public class DeleteResultMapper {

  public List<Result> map(List<DeleteResult> deleteResultsFromSalesforce) {
    List<Result> results = new ArrayList<>();
    // A null or empty list returns an empty ArrayList rather than null or an exception.
    if (!CollectionUtils.isEmpty(deleteResultsFromSalesforce)) {
      for (DeleteResult deleteResultFromSalesforce : deleteResultsFromSalesforce) {
        Result resultExposedToClient = new Result();
        resultExposedToClient.setId(deleteResultFromSalesforce.getId());
        resultExposedToClient.setSuccess(deleteResultFromSalesforce.isSuccess());
        resultExposedToClient.setErrors(ResultMapperUtil.map(deleteResultFromSalesforce.getErrors()));
        results.add(resultExposedToClient);
      }
    }
    return results;
  }
}
