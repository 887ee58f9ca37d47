/*
 * Converts metadata-API delete results into connector MetadataResult objects, one per input in the
 * same order, copying the success flag and converting errors through ResultMapperUtil.
 */
package org.mule.extension.salesforce.internal.mapper;

import com.sforce.soap.metadata.DeleteResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.mule.extension.salesforce.api.metadata.MetadataResult;

public class DeleteMetadataResultMapper {

  public List<MetadataResult> map(List<DeleteResult> deleteResultsFromSalesforce) {
    List<MetadataResult> results = new ArrayList<>();
    // Null or empty input yields an empty ArrayList instead of an exception.
    if (!CollectionUtils.isEmpty(deleteResultsFromSalesforce)) {
      for (DeleteResult deleteResultFromSalesforce : deleteResultsFromSalesforce) {
        MetadataResult resultExposedToClient = new MetadataResult();
        resultExposedToClient.setSuccess(deleteResultFromSalesforce.isSuccess());
        resultExposedToClient.setErrors(ResultMapperUtil.map(deleteResultFromSalesforce.getErrors()));
        results.add(resultExposedToClient);
      }
    }
    return results;
  }
}
