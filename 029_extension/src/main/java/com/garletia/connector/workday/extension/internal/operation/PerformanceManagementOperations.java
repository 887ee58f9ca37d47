/*
 * Exposes one Mule operation for the Performance Management service of a Workday connection. The
 * constructor binds the inherited WorkdayOperation to that service type. The operation method
 * forwards the caller's operation name, request body, optional headers and timeout settings to the
 * inherited invoke helper. It returns invoke's XML stream along with SoapAttributes.
 */
package com.garletia.connector.workday.extension.internal.operation;

import com.garletia.connector.workday.extension.api.SoapAttributes;
import com.garletia.connector.workday.extension.internal.config.WorkdayConfig;
import com.garletia.connector.workday.extension.internal.config.param.ResponseTimeoutParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connector.workday.extension.internal.metadata.PerformanceManagementHeaderMetadataResolver;
import com.garletia.connector.workday.extension.internal.metadata.PerformanceManagementMetadataResolver;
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
 * Holds no state of its own. All behaviour beyond the fixed service type comes from
 * WorkdayOperation.
 */
public class PerformanceManagementOperations extends WorkdayOperation {

  /**
   * No-argument constructor that passes ApiVersionServiceType.PERFORMANCE_MANAGEMENT to the
   * superclass.
   */
  public PerformanceManagementOperations() {
    super(ApiVersionServiceType.PERFORMANCE_MANAGEMENT);
  }

  /**
   * The operation name is a metadata key. Its allowed values, the body type and the output type
   * all come from PerformanceManagementMetadataResolver, while the optional headers stream is
   * typed by the separate header resolver. The body is the primary content, and the result is
   * declared as application/xml.
   */
  @MediaType(value = MediaType.APPLICATION_XML)
  @OutputResolver(output = PerformanceManagementMetadataResolver.class)
  @Summary("Operation to invoke Performance Management Web Service. The Performance Management Web Service contains operations that expose Workday Employee Performance Management Business Services data. This Web Service can be used for integration with other employee performance management systems.")
  public Result<InputStream, SoapAttributes> performanceManagement(@Config WorkdayConfig config,
                                                                   @Connection WorkdayConnection connection,
                                                                   @MetadataKeyId(PerformanceManagementMetadataResolver.class) String operation,
                                                                   @Content(
                                                                       primary = true) @TypeResolver(PerformanceManagementMetadataResolver.class) InputStream content,
                                                                   @Optional @Content @TypeResolver(PerformanceManagementHeaderMetadataResolver.class) InputStream headers,
                                                                   @ParameterGroup(
                                                                       name = "Response Timeout Configuration") ResponseTimeoutParameterGroup responseTimeoutParameterGroup) {
    // invoke receives headers ahead of content, which is not the parameter order. Keep that order
    // if invoke's signature changes. headers may be absent because it is optional.
    return invoke(config, connection, operation, headers, content, responseTimeoutParameterGroup);
  }

}
