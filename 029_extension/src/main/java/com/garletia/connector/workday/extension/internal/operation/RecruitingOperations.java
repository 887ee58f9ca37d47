/*
 * Exposes one Mule operation for the Recruiting service of a Workday connection. The constructor
 * fixes the service type on the inherited WorkdayOperation, and the operation method hands its
 * inputs straight to the inherited invoke helper. The result is returned as an XML stream with
 * SoapAttributes.
 */
package com.garletia.connector.workday.extension.internal.operation;

import com.garletia.connector.workday.extension.api.SoapAttributes;
import com.garletia.connector.workday.extension.internal.config.WorkdayConfig;
import com.garletia.connector.workday.extension.internal.config.param.ResponseTimeoutParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connector.workday.extension.internal.metadata.RecruitingHeaderMetadataResolver;
import com.garletia.connector.workday.extension.internal.metadata.RecruitingMetadataResolver;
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
 * Stateless subclass. Only the service type it passes upward sets it apart.
 */
public class RecruitingOperations extends WorkdayOperation {

  /**
   * Supplies ApiVersionServiceType.RECRUITING to the superclass constructor.
   */
  public RecruitingOperations() {
    super(ApiVersionServiceType.RECRUITING);
  }

  /**
   * RecruitingMetadataResolver supplies the metadata keys for the operation name, the type of the
   * primary body and the output type. RecruitingHeaderMetadataResolver types the optional headers.
   * The output media type is application/xml.
   */
  @MediaType(value = MediaType.APPLICATION_XML)
  @OutputResolver(output = RecruitingMetadataResolver.class)
  @Summary("Operation to invoke Recruiting Web Service. The Recruiting Web Service contains operations that expose Workday Human Capital Management Business Services data for integration with Talent Management and Applicant Tracking systems.")
  public Result<InputStream, SoapAttributes> recruiting(@Config WorkdayConfig config,
                                                        @Connection WorkdayConnection connection,
                                                        @MetadataKeyId(RecruitingMetadataResolver.class) String operation,
                                                        @Content(
                                                            primary = true) @TypeResolver(RecruitingMetadataResolver.class) InputStream content,
                                                        @Optional @Content @TypeResolver(RecruitingHeaderMetadataResolver.class) InputStream headers,
                                                        @ParameterGroup(
                                                            name = "Response Timeout Configuration") ResponseTimeoutParameterGroup responseTimeoutParameterGroup) {
    // Delegates directly to invoke with headers placed before content. headers may be missing when
    // the caller does not set it.
    return invoke(config, connection, operation, headers, content, responseTimeoutParameterGroup);
  }
}
