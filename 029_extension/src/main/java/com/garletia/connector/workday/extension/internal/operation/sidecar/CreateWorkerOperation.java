/*
 * Hires a worker through the Staffing service. It sends the caller's Hire_Employee body under that
 * fixed operation name, with the shared HEADER text from WorkdayOperation as the headers stream.
 */
package com.garletia.connector.workday.extension.internal.operation.sidecar;

import com.garletia.connector.workday.extension.api.SoapAttributes;
import com.garletia.connector.workday.extension.internal.config.WorkdayConfig;
import com.garletia.connector.workday.extension.internal.config.param.ResponseTimeoutParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;
import com.garletia.connector.workday.extension.internal.operation.WorkdayOperation;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.runtime.operation.Result;

/**
 * Hires a new worker from a Hire_Employee request.
 */
public class CreateWorkerOperation extends WorkdayOperation {

  /**
   * STAFFING is handed to the parent so that the inherited invoke works against that service type.
   */
  public CreateWorkerOperation() {
    super(ApiVersionServiceType.STAFFING);
  }

  /**
   * Only the body and the timeout are configurable. The operation name is fixed, so no metadata
   * key or type resolver is declared.
   */
  @MediaType("application/xml")
  @DisplayName("Create Worker")
  @Summary("Hires a new worker from a Hire_Employee request.")
  public Result<InputStream, SoapAttributes> createWorker(@Config WorkdayConfig config, @Connection WorkdayConnection connection,
                                                @Content(primary = true) InputStream content,
                                                @ParameterGroup(name = "Response Timeout Configuration") ResponseTimeoutParameterGroup responseTimeoutParameterGroup) {
    // A new stream is built over the HEADER bytes on every call because a stream is used up once
    // read. These bytes are UTF-8 whatever config.getEncoding() says, and they precede the content
    // in the argument list.
    return invoke(config, connection, "Hire_Employee", new ByteArrayInputStream(HEADER.getBytes(StandardCharsets.UTF_8)), content,
                  responseTimeoutParameterGroup);
  }
}
