/*
 * Provides one Mule operation that calls the Workforce Planning web service and returns the XML
 * response together with SOAP attributes. The constructor binds the instance to the
 * WORKFORCE_PLANNING service type. The operation sends the selected operation name, request body,
 * optional headers and response timeout settings through the inherited invoke helper, which runs
 * the request on the connection's service. The operation key also drives the metadata resolvers
 * that type the body, headers and output.
 */
package com.garletia.connector.workday.extension.internal.operation;

import com.garletia.connector.workday.extension.api.SoapAttributes;
import com.garletia.connector.workday.extension.internal.config.WorkdayConfig;
import com.garletia.connector.workday.extension.internal.config.param.ResponseTimeoutParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connector.workday.extension.internal.metadata.WorkforcePlanningHeaderMetadataResolver;
import com.garletia.connector.workday.extension.internal.metadata.WorkforcePlanningMetadataResolver;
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
 * This class is a container for operations, every public method in this class will be taken as an extension operation.
 */
public class WorkforcePlanningOperations extends WorkdayOperation {

  /**
   * Public no-argument constructor, so the extension runtime can instantiate the class; it sets no
   * state of its own.
   */
  public WorkforcePlanningOperations() {
    // Fixes the service name to the one of WORKFORCE_PLANNING; the parent passes it first on every
    // call from this instance.
    super(ApiVersionServiceType.WORKFORCE_PLANNING);
  }

  /**
   * Operation to invoke Workday service
   *
   * @param config                         configuration
   * @param connection                     connection
   * @param operation                      operation
   * @param content                        request body content
   * @param responseTimeoutParameterGroup response timeout configuration
   * @return Xml content
   */
  @MediaType("application/xml")
  @OutputResolver(output = WorkforcePlanningMetadataResolver.class)
  @Summary("Operation to invoke Workforce Planning Web Service. "
      + "The Workforce Planning Web Service operations expose Workforce Planning Business Services and data.")
  public Result<InputStream, SoapAttributes> workforcePlanning(@Config WorkdayConfig config, @Connection WorkdayConnection
      connection,
                                                               @MetadataKeyId(WorkforcePlanningMetadataResolver.class) String
                                                                   operation,
                                                               @Content(primary = true) @TypeResolver(WorkforcePlanningMetadataResolver.class) InputStream content,
                                                               @Optional @Content @TypeResolver(WorkforcePlanningHeaderMetadataResolver.class) InputStream headers,
                                                               @ParameterGroup(name = "Response Timeout Configuration") ResponseTimeoutParameterGroup responseTimeoutParameterGroup) {
    // Headers are passed before content because invoke declares them in that order; since both are
    // InputStream, a swap would still compile but would send the wrong stream as the body. A
    // missing optional headers stream arrives as null and is forwarded as is. The timeout value
    // and unit come from the parameter group, and the helper's result is returned directly.
    return invoke(config, connection, operation, headers, content, responseTimeoutParameterGroup);
  }
}
