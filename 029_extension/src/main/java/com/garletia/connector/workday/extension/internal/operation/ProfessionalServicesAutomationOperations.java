/*
 * Exposes one Mule operation for the Professional Services Automation service of a Workday
 * connection. The constructor binds the inherited WorkdayOperation to that service type. The
 * operation method forwards the selected operation name, body, optional headers and response
 * timeout group to the inherited invoke helper. It returns invoke's result as an XML stream with
 * SoapAttributes.
 */
package com.garletia.connector.workday.extension.internal.operation;

import com.garletia.connector.workday.extension.api.SoapAttributes;
import com.garletia.connector.workday.extension.internal.config.WorkdayConfig;
import com.garletia.connector.workday.extension.internal.config.param.ResponseTimeoutParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connector.workday.extension.internal.metadata.ProfessionalServicesAutomationHeaderMetadataResolver;
import com.garletia.connector.workday.extension.internal.metadata.ProfessionalServicesAutomationMetadataResolver;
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
 * Adds no fields. The service type given to the superclass is the only thing that distinguishes
 * this class from its siblings.
 */
public class ProfessionalServicesAutomationOperations extends WorkdayOperation {

  /**
   * Binds the superclass to ApiVersionServiceType.PROFESSIONAL_SERVICES_AUTOMATION. The operation
   * below relies on that binding rather than taking a service parameter.
   */
  public ProfessionalServicesAutomationOperations() {
    super(ApiVersionServiceType.PROFESSIONAL_SERVICES_AUTOMATION);
  }

  /**
   * ProfessionalServicesAutomationMetadataResolver drives the operation key choices, the input
   * type of the primary content and the output type. The header stream has its own resolver and
   * may be left out by the caller. The timeout fields are grouped under a single display group.
   */
  @MediaType(value = MediaType.APPLICATION_XML)
  @OutputResolver(output = ProfessionalServicesAutomationMetadataResolver.class)
  @Summary("Operation to invoke Professional Services Web Service. The Professional Services Automation Web Service contains operations that expose Workday Financials Business Services data for integration with Professional Services Automation (PSA) systems.")
  public Result<InputStream, SoapAttributes> professionalServicesAutomation(@Config WorkdayConfig config,
                                                                            @Connection WorkdayConnection connection,
                                                                            @MetadataKeyId(ProfessionalServicesAutomationMetadataResolver.class) String operation,
                                                                            @Content(
                                                                                primary = true) @TypeResolver(ProfessionalServicesAutomationMetadataResolver.class) InputStream content,
                                                                            @Optional @Content @TypeResolver(ProfessionalServicesAutomationHeaderMetadataResolver.class) InputStream headers,
                                                                            @ParameterGroup(
                                                                                name = "Response Timeout Configuration") ResponseTimeoutParameterGroup responseTimeoutParameterGroup) {
    // The argument order passes headers before content. Any change to invoke must keep this call
    // matching.
    return invoke(config, connection, operation, headers, content, responseTimeoutParameterGroup);
  }
}
