/*
 * Exposes one Mule operation that sends a caller-supplied XML request to the time tracking SOAP
 * category and returns the response stream with its SOAP attributes. The constructor fixes the
 * service type and the operation method forwards its arguments to the inherited invoke, so the
 * superclass carries out the call. Metadata resolvers named in the annotations provide the
 * operation names and the body, header and output types for design tools.
 */
package com.garletia.connector.workday.extension.internal.operation;

import com.garletia.connector.workday.extension.api.SoapAttributes;
import com.garletia.connector.workday.extension.internal.config.WorkdayConfig;
import com.garletia.connector.workday.extension.internal.config.param.ResponseTimeoutParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connector.workday.extension.internal.metadata.TimeTrackingHeaderMetadataResolver;
import com.garletia.connector.workday.extension.internal.metadata.TimeTrackingMetadataResolver;
import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;

import java.io.InputStream;

import org.mule.runtime.extension.api.annotation.metadata.MetadataKeyId;
import org.mule.runtime.extension.api.annotation.metadata.OutputResolver;
import org.mule.runtime.extension.api.annotation.metadata.TypeResolver;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.runtime.operation.Result;

/**
 * Operations of Workday APIs - Time Tracking category
 *
 */
public class TimeTrackingOperations extends WorkdayOperation {

  /**
   * Hands the TIME_TRACKING constant to the superclass; every call through this instance targets
   * that category, and no other state is kept.
   */
  public TimeTrackingOperations() {
    super(ApiVersionServiceType.TIME_TRACKING);
  }

  /**
   * The key picked in operation types both content and the output through
   * TimeTrackingMetadataResolver. content is the primary payload, headers may be omitted, and the
   * response timeout settings arrive as one group.
   */
  @MediaType("application/xml")
  @OutputResolver(output = TimeTrackingMetadataResolver.class)
  @Summary("Operation to invoke Time Tracking Web Service. Operations for importing and exporting time and work schedule information.")
  public Result<InputStream, SoapAttributes> timeTracking(@Config WorkdayConfig config,
                                                          @Connection WorkdayConnection connection,
                                                          @MetadataKeyId(TimeTrackingMetadataResolver.class) String operation,
                                                          @Content(
                                                              primary = true) @TypeResolver(TimeTrackingMetadataResolver.class) InputStream content,
                                                          @Optional @Content @TypeResolver(TimeTrackingHeaderMetadataResolver.class) InputStream headers,
                                                          @ParameterGroup(
                                                              name = "Response Timeout Configuration") ResponseTimeoutParameterGroup responseTimeoutParameterGroup) {
    // headers goes ahead of content here, the reverse of the parameter list, and must stay in
    // invoke's order; the Result is returned unchanged.
    return invoke(config, connection, operation, headers, content, responseTimeoutParameterGroup);
  }
}
