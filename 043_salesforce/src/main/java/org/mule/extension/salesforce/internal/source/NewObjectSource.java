/*
 * Configures the shared object-polling source to report newly created records. It adds no filter
 * of its own, uses the plain query command, and relies on CreatedDate as the watermark field.
 */
package org.mule.extension.salesforce.internal.source;

import java.util.List;

import org.mule.extension.salesforce.internal.metadata.SObjectMetadataResolver;
import org.mule.extension.salesforce.internal.metadata.SObjectQueryableMetadataResolver;
import org.mule.extension.salesforce.internal.operation.util.cmd.query.IQueryCmd;
import org.mule.extension.salesforce.internal.sampledata.ObjectSampleDataProvider;
import org.mule.extension.salesforce.internal.service.CoreService;
import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.metadata.MetadataScope;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.sdk.api.annotation.data.sample.SampleData;

/**
 * Returns objects that have been created in Salesforce.
 */
@Alias(value = "new-object-listener", description = "Listener for new objects.")
@DisplayName("On New Object")
@MetadataScope(outputResolver = SObjectMetadataResolver.class, keysResolver = SObjectQueryableMetadataResolver.class)
@SampleData(ObjectSampleDataProvider.class)
public class NewObjectSource extends AbstractObjectSource {

  /**
   * Left empty: new records are picked out only by the CreatedDate watermark, with no extra WHERE
   * clause.
   */
  @Override
  public void addExtraConditions(List<String> whereConditions) {

  }

  @Override
  public IQueryCmd getQueryCommand() {
    // Plain query, so deleted records are not returned.
    return CoreService::query;
  }

  @Override
  public String getWatermarkField() {
    // CreatedDate does not change when a record is edited, so an updated record is not reported
    // again as new.
    return "CreatedDate";
  }

}
