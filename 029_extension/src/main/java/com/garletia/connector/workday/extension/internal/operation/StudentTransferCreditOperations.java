/*
 * Exposes one operation for the Student Transfer Credit web service. It forwards a caller-named
 * operation, an XML body, optional headers and the timeout settings to the inherited invoke of
 * WorkdayOperation. The constructor fixes the service type that invoke works with.
 */
package com.garletia.connector.workday.extension.internal.operation;

import com.garletia.connector.workday.extension.api.SoapAttributes;
import com.garletia.connector.workday.extension.internal.config.WorkdayConfig;
import com.garletia.connector.workday.extension.internal.config.param.ResponseTimeoutParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connector.workday.extension.internal.metadata.StudentTransferCreditHeaderMetadataResolver;
import com.garletia.connector.workday.extension.internal.metadata.StudentTransferCreditMetadataResolver;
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
 * Operations of Workday APIs - Student Transfer Credit category
 */
public class StudentTransferCreditOperations extends WorkdayOperation {

  /**
   * STUDENT_TRANSFER_CREDIT given to the parent is what binds this otherwise generic pass-through
   * method to its service.
   */
  public StudentTransferCreditOperations() {
    super(ApiVersionServiceType.STUDENT_TRANSFER_CREDIT);
  }

  /**
   * StudentTransferCreditMetadataResolver provides the operation names as metadata keys and types
   * the primary body and the output for the chosen one. The optional headers stream gets its type
   * from the matching header resolver.
   */
  @MediaType("application/xml")
  @OutputResolver(output = StudentTransferCreditMetadataResolver.class)
  @Summary("Operation to invoke Student Transfer Credit Web Service.")
  public Result<InputStream, SoapAttributes> studentTransferCredit(@Config WorkdayConfig config,
                                                    @Connection WorkdayConnection connection,
                                                    @MetadataKeyId(StudentTransferCreditMetadataResolver.class) String operation,
                                                    @Content(primary = true) @TypeResolver(StudentTransferCreditMetadataResolver.class) InputStream content,
                                                    @Optional @Content @TypeResolver(StudentTransferCreditHeaderMetadataResolver.class) InputStream headers,
                                                    @ParameterGroup(name = "Response Timeout Configuration") ResponseTimeoutParameterGroup responseTimeoutParameterGroup) {
    // The call takes headers first and content second, reversed from the parameters; as both are
    // streams a swap would compile. Headers may be null and are passed on as they are.
    return invoke(config, connection, operation, headers, content, responseTimeoutParameterGroup);
  }
}
