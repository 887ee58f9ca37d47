/*
 * Converts partner SOAP SaveResult objects into client-facing Result objects carrying the id, the
 * success flag and the errors, for either a single result or a list.
 */
package org.mule.extension.salesforce.internal.mapper;

import com.sforce.soap.partner.SaveResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.mule.extension.salesforce.api.core.Result;

public class SaveResultMapper {

  /**
   * A null or empty input list gives an empty list. Null entries are dropped, so positions in the
   * output may not line up with positions in the input.
   */
  public List<Result> map(List<SaveResult> saveResultsFromSalesforce) {
    List<Result> results = new ArrayList<>();
    if (!CollectionUtils.isEmpty(saveResultsFromSalesforce)) {
      for (SaveResult saveResultFromSalesforce : saveResultsFromSalesforce) {
        if (saveResultFromSalesforce != null) {
          results.add(map(saveResultFromSalesforce));
        }
      }
    }

    return results;
  }

  /**
   * A null input returns null rather than an empty Result.
   */
  public Result map(SaveResult saveResultFromSalesforce) {
    Result resultExposedToClient = null;
    if (saveResultFromSalesforce != null) {
      resultExposedToClient = new Result();
      resultExposedToClient.setId(saveResultFromSalesforce.getId());
      resultExposedToClient.setSuccess(saveResultFromSalesforce.isSuccess());
      resultExposedToClient.setErrors(ResultMapperUtil.map(saveResultFromSalesforce.getErrors()));
    }
    return resultExposedToClient;
  }

}
