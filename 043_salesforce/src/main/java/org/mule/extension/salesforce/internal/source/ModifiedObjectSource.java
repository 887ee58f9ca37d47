/*
 * Configures the shared object-polling source to report modified records. It queries with the
 * plain query command, uses SystemModstamp as the watermark, and adds an upper bound that keeps
 * each poll two seconds behind the current UTC time.
 */
package org.mule.extension.salesforce.internal.source;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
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
 * Returns objects that have been modified in Salesforce.
 */
@Alias(value = "modified-object-listener", description = "Listener for modified objects.")
@DisplayName("On Modified Object")
@MetadataScope(outputResolver = SObjectMetadataResolver.class, keysResolver = SObjectQueryableMetadataResolver.class)
@SampleData(ObjectSampleDataProvider.class)
public class ModifiedObjectSource extends AbstractObjectSource {

  /**
   * Adds "SystemModstamp < t", where t is now in UTC minus two seconds, cut to whole seconds. For
   * example, at ...T10:15:30.789Z the condition becomes "SystemModstamp < ...T10:15:28.000Z"; the
   * pattern prints ".000" for the milliseconds and "Z" for the UTC offset.
   */
  @Override
  public void addExtraConditions(List<String> whereConditions) {
    final String systemModstamp = "SystemModstamp";

    // The time is taken on each call, so every poll gets a fresh bound rather than one fixed at
    // startup.
    ZonedDateTime currentTime = ZonedDateTime.now(ZoneOffset.UTC);
    // Subtract 2 seconds from the current time
    ZonedDateTime timeMinusTwoSeconds = currentTime.minusSeconds(2);
    // Truncate to whole seconds
    ZonedDateTime truncatedTime = timeMinusTwoSeconds.truncatedTo(ChronoUnit.SECONDS);
    // Define a date-time formatter with milliseconds and offset
    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    // Format the modified time
    String formattedTime = truncatedTime.format(formatter);
    // Construct the query condition
    whereConditions.add(systemModstamp + " < " + formattedTime);
  }

  @Override
  public IQueryCmd getQueryCommand() {
    // Plain query, so deleted records are excluded from modification polling.
    return CoreService::query;
  }

  @Override
  public String getWatermarkField() {
    // Same watermark field as the condition above, so the bound and the watermark compare like
    // values.
    return "SystemModstamp";
  }
}
