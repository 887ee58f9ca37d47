/*
 * Converts metadata API SaveResult objects into client-facing MetadataResult objects, either
 * singly or as a list. Errors are converted by ResultMapperUtil's metadata overload.
 */
package org.mule.extension.salesforce.internal.mapper;

import com.sforce.soap.metadata.SaveResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.mule.extension.salesforce.api.metadata.MetadataResult;

public class SaveMetadataResultMapper {

  /**
   * CollectionUtils.isEmpty treats null and empty lists alike, and both give an empty result list.
   * Null elements are skipped, so the output can be shorter than the input: three inputs with one
   * null give two results.
   */
  public List<MetadataResult> map(List<SaveResult> saveResultsFromSalesforce) {
    List<MetadataResult> results = new ArrayList<>();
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
   * Returns null for a null input, whereas some other mappers return an empty object in that case.
   */
  public MetadataResult map(SaveResult saveResultFromSalesforce) {
    MetadataResult resultExposedToClient = null;
    if (saveResultFromSalesforce != null) {
      resultExposedToClient = new MetadataResult();
      resultExposedToClient.setSuccess(saveResultFromSalesforce.isSuccess());
      resultExposedToClient.setErrors(ResultMapperUtil.map(saveResultFromSalesforce.getErrors()));
      resultExposedToClient.setFullName(saveResultFromSalesforce.getFullName());
    }
    return resultExposedToClient;
  }
}
