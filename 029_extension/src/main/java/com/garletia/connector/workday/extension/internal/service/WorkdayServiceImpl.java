/*
 * Implements WorkdayService by forwarding each call to the WorkdayConnection held by
 * DefaultConnectorService. It keeps no state beyond the configuration and connection given to the
 * constructor and adds no retries or caching.
 */
package com.garletia.connector.workday.extension.internal.service;

import com.garletia.connector.workday.extension.api.SoapAttributes;
import com.garletia.connector.workday.extension.internal.config.WorkdayConfig;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connectors.commons.template.service.DefaultConnectorService;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.extension.api.runtime.operation.Result;

public class WorkdayServiceImpl extends DefaultConnectorService<WorkdayConfig, WorkdayConnection>
    implements WorkdayService {

  public WorkdayServiceImpl(WorkdayConfig configurationInstance, WorkdayConnection connection) {
    super(configurationInstance, connection);
  }

  @Override
  public Result<InputStream, SoapAttributes> invoke(String webServiceName, String operation, InputStream request,
                                                    InputStream response, int responseTimeout,
                                                    TimeUnit responseTimeoutUnit, String encoding) {
    // Passes every argument through unchanged, so timeout, encoding and error behaviour are those
    // of WorkdayConnection.invoke.
    return getConnection().invoke(webServiceName, operation, request, response,
                                  responseTimeout, responseTimeoutUnit, encoding);
  }

  @Override
  public Result<InputStream, Void> invokeAndTransform(String webServiceName, String operation, InputStream request,
                                                      InputStream response, int responseTimeout,
                                                      TimeUnit responseTimeoutUnit, String encoding,
                                                      String expression)
      throws ConnectionException {
    // Works in two steps on the connection. invoke first obtains the reply, and its output, cast
    // to InputStream, is handed with the expression to transformResult. That transformed stream
    // becomes the sole output, and the reply's SoapAttributes are dropped.
    return Result.<InputStream, Void>builder()
        .output(getConnection()
            .transformResult(expression,
                             (InputStream) getConnection().invoke(webServiceName, operation, request, response, responseTimeout,
                                                                  responseTimeoutUnit, encoding)
                                     .getOutput()))
        .build();
  }
}
