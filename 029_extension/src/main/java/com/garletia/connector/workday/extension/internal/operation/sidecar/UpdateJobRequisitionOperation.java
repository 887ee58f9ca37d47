/*
 * Edits a job requisition through the Recruiting service. It forwards the caller's
 * Edit_Job_Requisition body, with the shared HEADER text as headers, to the inherited invoke under
 * a fixed operation name.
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
 * Changes a job requisition with an Edit_Job_Requisition request.
 */
public class UpdateJobRequisitionOperation extends WorkdayOperation {

  /**
   * RECRUITING on the parent sets the service type; only the operation name is fixed inside the
   * method.
   */
  public UpdateJobRequisitionOperation() {
    super(ApiVersionServiceType.RECRUITING);
  }

  /**
   * No metadata key or type resolver is declared, so the body is not typed for the caller and is
   * sent exactly as given.
   */
  @MediaType("application/xml")
  @DisplayName("Update Job Requisition")
  @Summary("Changes a job requisition with an Edit_Job_Requisition request.")
  public Result<InputStream, SoapAttributes> updateJobRequisition(@Config WorkdayConfig config, @Connection WorkdayConnection connection,
                                                @Content(primary = true) InputStream content,
                                                @ParameterGroup(name = "Response Timeout Configuration") ResponseTimeoutParameterGroup responseTimeoutParameterGroup) {
    // The header stream is rebuilt from HEADER as UTF-8 on each call, since a stream can be read
    // only once. It is passed before the content, which is the only input the caller supplies.
    return invoke(config, connection, "Edit_Job_Requisition", new ByteArrayInputStream(HEADER.getBytes(StandardCharsets.UTF_8)), content,
                  responseTimeoutParameterGroup);
  }
}
