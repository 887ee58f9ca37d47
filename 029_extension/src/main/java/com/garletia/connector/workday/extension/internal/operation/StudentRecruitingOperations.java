/*
 * Exposes one Mule operation for the student recruiting SOAP category: a caller-supplied XML body,
 * optional headers and grouped timeout settings go in, and the response stream with its SOAP
 * attributes comes out. The constructor fixes the service type and the operation method does
 * nothing but forward to the inherited invoke, so sending and response handling belong to the
 * superclass. Metadata resolvers named in the annotations supply the operation names and the body,
 * header and output types per operation.
 */
package com.garletia.connector.workday.extension.internal.operation;

import com.garletia.connector.workday.extension.api.SoapAttributes;
import com.garletia.connector.workday.extension.internal.config.WorkdayConfig;
import com.garletia.connector.workday.extension.internal.config.param.ResponseTimeoutParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connector.workday.extension.internal.metadata.StudentRecruitingHeaderMetadataResolver;
import com.garletia.connector.workday.extension.internal.metadata.StudentRecruitingMetadataResolver;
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
 * Operations of Workday APIs - Student Recruiting category
 *
 */
public class StudentRecruitingOperations extends WorkdayOperation {

  /**
   * Hands the STUDENT_RECRUITING constant to the superclass so that every call through this
   * instance targets that category.
   */
  public StudentRecruitingOperations() {
    super(ApiVersionServiceType.STUDENT_RECRUITING);
  }

  /**
   * operation is the metadata key: the name picked there decides the types shown for content and
   * for the result. content is the primary payload, headers is optional, and the timeout settings
   * arrive as a single grouped object.
   */
  @MediaType("application/xml")
  @OutputResolver(output = StudentRecruitingMetadataResolver.class)
  @Summary("Operation to invoke Student Recruiting Web Service. "
      + "Web Service for creating, editing and retrieving objects related to Student Recruiting, such as "
      + "Student Recruiting Events, Campaigns, Cycles, Recruiters, and Prospects.")
  public Result<InputStream, SoapAttributes> studentRecruiting(@Config WorkdayConfig config,
                                                               @Connection WorkdayConnection connection,
                                                               @MetadataKeyId(StudentRecruitingMetadataResolver.class) String operation,
                                                               @Content(
                                                                   primary = true) @TypeResolver(StudentRecruitingMetadataResolver.class) InputStream content,
                                                               @Optional @Content @TypeResolver(StudentRecruitingHeaderMetadataResolver.class) InputStream headers,
                                                               @ParameterGroup(
                                                                   name = "Response Timeout Configuration") ResponseTimeoutParameterGroup responseTimeoutParameterGroup) {
    // Arguments go to invoke with headers ahead of content, the reverse of the declaration; this
    // order must keep matching invoke, and the Result is returned as is.
    return invoke(config, connection, operation, headers, content, responseTimeoutParameterGroup);
  }
}
