/*
 * Exposes one Mule operation that sends a request to the Workday Connect web service and returns
 * the XML response stream along with SOAP attributes. The constructor fixes the target service
 * through the WORKDAY_CONNECT value. The operation then forwards the chosen operation name,
 * request body, optional headers and timeout settings to the invoke helper inherited from
 * WorkdayOperation, which runs the call against the connection's service.
 */
package com.garletia.connector.workday.extension.internal.operation;

import com.garletia.connector.workday.extension.api.SoapAttributes;
import com.garletia.connector.workday.extension.internal.config.WorkdayConfig;
import com.garletia.connector.workday.extension.internal.config.param.ResponseTimeoutParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connector.workday.extension.internal.metadata.WorkdayConnectHeaderMetadataResolver;
import com.garletia.connector.workday.extension.internal.metadata.WorkdayConnectMetadataResolver;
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
public class WorkdayConnectOperations extends WorkdayOperation {

  /**
   * Public no-argument constructor, so the extension runtime can create the class; the only state
   * it sets is the service name kept by the parent.
   */
  public WorkdayConnectOperations() {
    // Every call made through this instance targets the WORKDAY_CONNECT service, because the
    // parent stores its name once and passes it first to each service call.
    super(ApiVersionServiceType.WORKDAY_CONNECT);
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
  @OutputResolver(output = WorkdayConnectMetadataResolver.class)
  @Summary("Operation to invoke Workday Connect Web Service. "
      + "Get and put web services used for communication capabilities across applications.")
  public Result<InputStream, SoapAttributes> workdayConnect(@Config WorkdayConfig config, @Connection WorkdayConnection connection,
                                                            @MetadataKeyId(WorkdayConnectMetadataResolver.class) String
                                                                operation,
                                                            @Content(primary = true) @TypeResolver(WorkdayConnectMetadataResolver.class) InputStream content,
                                                            @Optional @Content @TypeResolver(WorkdayConnectHeaderMetadataResolver.class) InputStream headers,
                                                            @ParameterGroup(name = "Response Timeout Configuration") ResponseTimeoutParameterGroup responseTimeoutParameterGroup) {
    // Arguments follow invoke's own order, with headers before content; swapping them would send
    // the header document as the request body. The optional headers stream is null when not set
    // and is forwarded as it is. The timeout value and unit come from the parameter group, the
    // encoding from the configuration, and the result is returned unchanged.
    return invoke(config, connection, operation, headers, content, responseTimeoutParameterGroup);
  }
}
