/*
 * Exposes one Mule operation for the staffing SOAP category: the caller supplies an XML request
 * body, optional headers and timeout settings, and gets back the response stream with its SOAP
 * attributes. The constructor binds the service type, and the operation method does nothing but
 * forward to the inherited invoke, which does all the work of sending and reading the call.
 * StaffingMetadataResolver supplies the selectable operation names and the body and output types
 * per operation, while a separate resolver types the headers.
 */
package com.garletia.connector.workday.extension.internal.operation;

import com.garletia.connector.workday.extension.api.SoapAttributes;
import com.garletia.connector.workday.extension.internal.config.WorkdayConfig;
import com.garletia.connector.workday.extension.internal.config.param.ResponseTimeoutParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connector.workday.extension.internal.metadata.StaffingHeaderMetadataResolver;
import com.garletia.connector.workday.extension.internal.metadata.StaffingMetadataResolver;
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
 * Operations of Workday APIs - Staffing category
 *
 */
public class StaffingOperations extends WorkdayOperation {

  /**
   * Hands the STAFFING constant to the superclass; this is the only setting that sets this class
   * apart from the other operation classes of this shape.
   */
  public StaffingOperations() {
    super(ApiVersionServiceType.STAFFING);
  }

  /**
   * operation is a metadata key, so the types shown for content and for the output change with the
   * name chosen there. content is the primary payload, headers is optional, and the grouped
   * timeout parameters travel as one object.
   */
  @MediaType("application/xml")
  @OutputResolver(output = StaffingMetadataResolver.class)
  @Summary("Operation to invoke Staffing Web Service. The Staffing Web Service operations expose Workday Human Capital Management Business Services and data. These services pertain to staffing transactions for both employees and contingent workers, such as bringing employees and contingent workers on board.")
  public Result<InputStream, SoapAttributes> staffing(@Config WorkdayConfig config,
                                                      @Connection WorkdayConnection connection,
                                                      @MetadataKeyId(StaffingMetadataResolver.class) String operation,
                                                      @Content(
                                                          primary = true) @TypeResolver(StaffingMetadataResolver.class) InputStream content,
                                                      @Optional @Content @TypeResolver(StaffingHeaderMetadataResolver.class) InputStream headers,
                                                      @ParameterGroup(
                                                          name = "Response Timeout Configuration") ResponseTimeoutParameterGroup responseTimeoutParameterGroup) {
    // Argument order differs from the declared parameters, with headers ahead of content; it must
    // keep matching invoke, and the Result is returned as invoke built it.
    return invoke(config, connection, operation, headers, content, responseTimeoutParameterGroup);
  }

}
