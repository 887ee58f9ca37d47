/*
 * Configures the shared object-polling source to report deleted records. It restricts the query to
 * rows with IsDeleted = true, runs it through queryAll, and tracks progress with SystemModstamp as
 * the watermark field.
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
 * Returns objects that have been deleted from Salesforce.
 */
@Alias(value = "deleted-object-listener", description = "Listener for deleted objects.")
@DisplayName("On Deleted Object")
@MetadataScope(outputResolver = SObjectMetadataResolver.class, keysResolver = SObjectQueryableMetadataResolver.class)
@SampleData(ObjectSampleDataProvider.class)
public class DeletedObjectSource extends AbstractObjectSource {

  @Override
  public void addExtraConditions(List<String> whereConditions) {
    // Only deleted rows match, so records that still exist are never emitted by this listener.
    whereConditions.add("IsDeleted = true");
  }

  @Override
  public IQueryCmd getQueryCommand() {
    // queryAll is used because a plain query in the Salesforce API does not return deleted
    // records, which would make this condition match nothing.
    return CoreService::queryAll;
  }

  @Override
  public String getWatermarkField() {
    // Deleted rows are ordered and tracked by their system modification stamp, not by creation
    // date.
    return "SystemModstamp";
  }

}
