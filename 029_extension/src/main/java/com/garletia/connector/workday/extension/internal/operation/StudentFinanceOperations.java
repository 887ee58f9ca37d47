/*
 * Exposes one Mule operation for the student finance SOAP category, turning a caller-built XML
 * body, optional headers and timeout settings into a call whose response stream and SOAP
 * attributes are returned. The constructor sets the service type once, and the operation method
 * simply delegates to the inherited invoke, so the sending and parsing logic sits in the
 * superclass. Two metadata resolvers supply the operation names and the body, header and output
 * types that design tools show per operation.
 */
package com.garletia.connector.workday.extension.internal.operation;

import com.garletia.connector.workday.extension.api.SoapAttributes;
import com.garletia.connector.workday.extension.internal.config.WorkdayConfig;
import com.garletia.connector.workday.extension.internal.config.param.ResponseTimeoutParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connector.workday.extension.internal.metadata.StudentFinanceHeaderMetadataResolver;
import com.garletia.connector.workday.extension.internal.metadata.StudentFinanceMetadataResolver;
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
 * Operations of Workday APIs - Student Finance category
 *
 */
public class StudentFinanceOperations extends WorkdayOperation {

  /**
   * Passes the STUDENT_FINANCE constant to the superclass, tying calls through this instance to
   * that category; no other field is set here.
   */
  public StudentFinanceOperations() {
    super(ApiVersionServiceType.STUDENT_FINANCE);
  }

  /**
   * Choosing a name in operation selects the metadata key that both content and the output are
   * typed by. content is the primary payload, headers is optional, and the response timeout
   * settings come in as one parameter group.
   */
  @MediaType("application/xml")
  @OutputResolver(output = StudentFinanceMetadataResolver.class)
  @Summary("Operation to invoke Student Finance Web Service. Web service for creating, editing and retrieving objects related to Student Finance,  such as charges and payments for Students.")
  public Result<InputStream, SoapAttributes> studentFinance(@Config WorkdayConfig config,
                                                            @Connection WorkdayConnection connection,
                                                            @MetadataKeyId(StudentFinanceMetadataResolver.class) String operation,
                                                            @Content(
                                                                primary = true) @TypeResolver(StudentFinanceMetadataResolver.class) InputStream content,
                                                            @Optional @Content @TypeResolver(StudentFinanceHeaderMetadataResolver.class) InputStream headers,
                                                            @ParameterGroup(
                                                                name = "Response Timeout Configuration") ResponseTimeoutParameterGroup responseTimeoutParameterGroup) {
    // headers precedes content in this call, the reverse of the declared order, and must keep
    // matching invoke's signature; invoke's Result is handed back unchanged.
    return invoke(config, connection, operation, headers, content, responseTimeoutParameterGroup);
  }
}
