/*
 * Bundles the inputs used while building metadata for one Apex class: the sObject name map, all
 * known Apex classes, the class being processed, the object builder that receives the result, and
 * the metadata service. The constructor stores each reference without copying it, and each getter
 * returns that same reference. Changes made through getResult's builder or through either map are
 * therefore seen by every holder.
 */
package org.mule.extension.salesforce.internal.metadata.util;

import java.util.Map;

import org.mule.extension.salesforce.internal.model.service.apex.ApexClass;
import org.mule.extension.salesforce.internal.service.MetadataService;
import org.mule.metadata.api.builder.ObjectTypeBuilder;

public class ApexInputParams {
  private Map<String, String> sObjectsMap;
  private Map<String, ApexClass> apexClasses;
  private String currentClassName;
  /**
   * The builder is shared rather than owned: fields added through it accumulate in the caller's
   * type.
   */
  private ObjectTypeBuilder result;
  private MetadataService metadataService;

  public ApexInputParams(Map<String, String> sObjectsMap, Map<String, ApexClass> apexClasses, String currentClassName,
                         ObjectTypeBuilder result,
                         MetadataService metadataService) {
    this.sObjectsMap = sObjectsMap;
    this.apexClasses = apexClasses;
    this.currentClassName = currentClassName;
    this.result = result;
    this.metadataService = metadataService;
  }

  public Map<String, String> getsObjectsMap() {
    return sObjectsMap;
  }

  public Map<String, ApexClass> getApexClasses() {
    return apexClasses;
  }

  public String getCurrentClassName() {
    return currentClassName;
  }

  public ObjectTypeBuilder getResult() {
    return result;
  }

  public MetadataService getMetadataService() {
    return metadataService;
  }
}
