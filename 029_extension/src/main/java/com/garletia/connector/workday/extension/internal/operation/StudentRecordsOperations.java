/*
 * Exposes one Mule operation that sends a caller-built XML request to the student records SOAP
 * category and returns the response stream with its SOAP attributes. The constructor binds the
 * service type, and the operation method only forwards its arguments to the inherited invoke,
 * which performs the actual call. The metadata resolvers referenced in the annotations provide the
 * list of operation names and the input, header and output types for the selected operation.
 */
package com.garletia.connector.workday.extension.internal.operation;

import com.garletia.connector.workday.extension.api.SoapAttributes;
import com.garletia.connector.workday.extension.internal.config.WorkdayConfig;
import com.garletia.connector.workday.extension.internal.config.param.ResponseTimeoutParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connector.workday.extension.internal.metadata.StudentRecordsHeaderMetadataResolver;
import com.garletia.connector.workday.extension.internal.metadata.StudentRecordsMetadataResolver;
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
 * Operations of Workday APIs - Student Records category
 *
 */
public class StudentRecordsOperations extends WorkdayOperation {

  /**
   * Supplies the STUDENT_RECORDS constant to the superclass, which is the only thing
   * distinguishing this class's calls from other categories.
   */
  public StudentRecordsOperations() {
    super(ApiVersionServiceType.STUDENT_RECORDS);
  }

  /**
   * The two concatenated summary strings join with no space between "objects" and "related".
   * operation is the metadata key that types both content and the output. content is the primary
   * payload, and headers may be omitted.
   */
  @MediaType("application/xml")
  @OutputResolver(output = StudentRecordsMetadataResolver.class)
  @Summary("Operation to invoke Student Records Web Service. Web Service for creating, editing and retrieving objects"
      + "related to Student Records, such as Student Courses, Sections etc.")
  public Result<InputStream, SoapAttributes> studentRecords(@Config WorkdayConfig config,
                                                            @Connection WorkdayConnection connection,
                                                            @MetadataKeyId(StudentRecordsMetadataResolver.class) String operation,
                                                            @Content(
                                                                primary = true) @TypeResolver(StudentRecordsMetadataResolver.class) InputStream content,
                                                            @Optional @Content @TypeResolver(StudentRecordsHeaderMetadataResolver.class) InputStream headers,
                                                            @ParameterGroup(
                                                                name = "Response Timeout Configuration") ResponseTimeoutParameterGroup responseTimeoutParameterGroup) {
    // The call lists headers before content, unlike the parameter list, to match invoke's order;
    // the Result it returns is passed straight back.
    return invoke(config, connection, operation, headers, content, responseTimeoutParameterGroup);
  }
}
