/*
 * Exposes one Mule operation that posts a caller-supplied XML request to the student core SOAP
 * category and returns the response stream together with its SOAP attributes. All behaviour comes
 * from the superclass: the constructor fixes the service type and the method forwards every
 * argument to the inherited invoke. The annotations wire in the metadata resolvers that list
 * operation names and describe body, header and output types for design tools.
 */
package com.garletia.connector.workday.extension.internal.operation;

import com.garletia.connector.workday.extension.api.SoapAttributes;
import com.garletia.connector.workday.extension.internal.config.WorkdayConfig;
import com.garletia.connector.workday.extension.internal.config.param.ResponseTimeoutParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connector.workday.extension.internal.metadata.StudentCoreHeaderMetadataResolver;
import com.garletia.connector.workday.extension.internal.metadata.StudentCoreMetadataResolver;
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
 * Operations of Workday APIs - Student Core category
 *
 */
public class StudentCoreOperations extends WorkdayOperation {

  /**
   * Gives the superclass the STUDENT_CORE constant, which determines which category every call
   * through this instance targets.
   */
  public StudentCoreOperations() {
    super(ApiVersionServiceType.STUDENT_CORE);
  }

  /**
   * The string in operation is the metadata key used by both the content type resolver and the
   * output resolver. content is the primary input, headers may be left out, and the timeout fields
   * arrive bundled in one group object.
   */
  @MediaType("application/xml")
  @OutputResolver(output = StudentCoreMetadataResolver.class)
  @Summary("Operation to invoke Student Core Web Service.Web Service for creating, editing and retrieving objects related to students' personal information, such as Student Documents.")
  public Result<InputStream, SoapAttributes> studentCore(@Config WorkdayConfig config,
                                                         @Connection WorkdayConnection connection,
                                                         @MetadataKeyId(StudentCoreMetadataResolver.class) String operation,
                                                         @Content(
                                                             primary = true) @TypeResolver(StudentCoreMetadataResolver.class) InputStream content,
                                                         @Optional @Content @TypeResolver(StudentCoreHeaderMetadataResolver.class) InputStream headers,
                                                         @ParameterGroup(
                                                             name = "Response Timeout Configuration") ResponseTimeoutParameterGroup responseTimeoutParameterGroup) {
    // Passes headers ahead of content, unlike the parameter list, to match invoke's expected
    // order; the Result is returned without change.
    return invoke(config, connection, operation, headers, content, responseTimeoutParameterGroup);
  }
}
