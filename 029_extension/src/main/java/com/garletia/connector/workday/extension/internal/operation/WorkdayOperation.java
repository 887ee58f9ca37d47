/*
 * Base class shared by the Workday operation groups. Each subclass passes an
 * ApiVersionServiceType, whose service name is stored once and sent first on every service call.
 * Two helpers build a call through the inherited execution builder. Each names a WorkdayService
 * method and supplies its arguments in a fixed order: service name, operation, content, headers,
 * timeout value, timeout unit and encoding, plus an expression in the transforming variant.
 */
package com.garletia.connector.workday.extension.internal.operation;

import com.garletia.connector.workday.extension.api.SoapAttributes;
import com.garletia.connector.workday.extension.internal.config.WorkdayConfig;
import com.garletia.connector.workday.extension.internal.config.param.ResponseTimeoutParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connector.workday.extension.internal.error.WorkdayErrorType;
import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;
import com.garletia.connector.workday.extension.internal.service.WorkdayService;
import com.garletia.connector.workday.extension.internal.service.WorkdayServiceImpl;
import com.garletia.connectors.commons.template.operation.BlockingConnectorOperation;

import java.io.InputStream;

import org.mule.runtime.extension.api.runtime.operation.Result;

public class WorkdayOperation
    extends BlockingConnectorOperation<WorkdayConfig, WorkdayConnection, WorkdayService> {

  /**
   * Set only in the constructor and never reassigned, so one instance always targets one service.
   */
  private final String serviceName;

  /**
   * A fixed XML headers document whose Workday_Common_Header requests that reference descriptors
   * be included in the response.
   */
  protected static final String HEADER = "<?xml version='1.0' encoding='UTF-8'?><headers>"
      + "<ns0:Workday_Common_Header xmlns:ns0=\"urn:com.workday/bsvc\">"
      + "<ns0:Include_Reference_Descriptors_In_Response>true</ns0:Include_Reference_Descriptors_In_Response>"
      + "</ns0:Workday_Common_Header></headers>";

  protected WorkdayOperation(ApiVersionServiceType apiVersionServiceType) {
    // Hands the base class a factory that creates WorkdayServiceImpl instances, together with the
    // CONNECTIVITY error type.
    super(WorkdayServiceImpl::new, WorkdayErrorType.CONNECTIVITY);
    this.serviceName = apiVersionServiceType.getServiceName();
  }

  /**
   * Takes headers before content, while the builder passes content before headers, so callers must
   * follow this parameter order.
   */
  protected Result<InputStream, SoapAttributes> invoke(WorkdayConfig config, WorkdayConnection connection, String operation,
                                                       InputStream headers, InputStream content,
                                                       ResponseTimeoutParameterGroup responseTimeoutParameterGroup) {
    // The withParam order must match WorkdayService.invoke's parameters. The timeout and encoding
    // are read from their sources each time a call is built.
    return newExecutionBuilder(config, connection)
        .execute(WorkdayService::invoke)
        .withParam(serviceName)
        .withParam(operation)
        .withParam(content)
        .withParam(headers)
        .withParam(responseTimeoutParameterGroup.getResponseTimeout())
        .withParam(responseTimeoutParameterGroup.getResponseTimeoutUnit())
        .withParam(config.getEncoding());
  }

  /**
   * Takes content before headers, the opposite of invoke, and returns a Result without attributes.
   * The expression is passed as the last argument.
   */
  protected Result<InputStream, Void> invokeAndTransform(WorkdayConfig config, WorkdayConnection connection, String operation,
                                                         InputStream content, InputStream headers,
                                                         ResponseTimeoutParameterGroup responseTimeoutParameterGroup,
                                                         String expression) {
    return newExecutionBuilder(config, connection)
        .execute(WorkdayService::invokeAndTransform)
        .withParam(serviceName)
        .withParam(operation)
        .withParam(content)
        .withParam(headers)
        .withParam(responseTimeoutParameterGroup.getResponseTimeout())
        .withParam(responseTimeoutParameterGroup.getResponseTimeoutUnit())
        .withParam(config.getEncoding())
        .withParam(expression);
  }
}
