/*
 * Exposes one Mule operation for the Scheduling service of a Workday connection. The constructor
 * binds the inherited WorkdayOperation to that service type. The operation method forwards its
 * operation name, body, optional headers and timeout group to the inherited invoke helper,
 * returning an XML stream with SoapAttributes.
 */
package com.garletia.connector.workday.extension.internal.operation;

import com.garletia.connector.workday.extension.api.SoapAttributes;
import com.garletia.connector.workday.extension.internal.config.WorkdayConfig;
import com.garletia.connector.workday.extension.internal.config.param.ResponseTimeoutParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connector.workday.extension.internal.metadata.SchedulingHeaderMetadataResolver;
import com.garletia.connector.workday.extension.internal.metadata.SchedulingMetadataResolver;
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
 * Stateless subclass distinguished only by the service type passed to its superclass.
 */
public class SchedulingOperations extends WorkdayOperation {

  /**
   * Supplies ApiVersionServiceType.SCHEDULING to the superclass constructor.
   */
  public SchedulingOperations() {
    super(ApiVersionServiceType.SCHEDULING);
  }

  /**
   * SchedulingMetadataResolver provides the operation keys, the primary body type and the output
   * type. SchedulingHeaderMetadataResolver types the optional headers, and the timeout fields are
   * grouped under one display name.
   */
  @MediaType(value = MediaType.APPLICATION_XML)
  @OutputResolver(output = SchedulingMetadataResolver.class)
  @Summary("Operation to invoke Scheduling Web Service. The Workday Scheduling Web Service contains operations for importing and exporting scheduling data.")
  public Result<InputStream, SoapAttributes> scheduling(@Config WorkdayConfig config,
                                                        @Connection WorkdayConnection connection,
                                                        @MetadataKeyId(SchedulingMetadataResolver.class) String operation,
                                                        @Content(
                                                            primary = true) @TypeResolver(SchedulingMetadataResolver.class) InputStream content,
                                                        @Optional @Content @TypeResolver(SchedulingHeaderMetadataResolver.class) InputStream headers,
                                                        @ParameterGroup(
                                                            name = "Response Timeout Configuration") ResponseTimeoutParameterGroup responseTimeoutParameterGroup) {
    // invoke takes headers before content. Keep this order if invoke changes, and expect headers
    // to be absent when the caller omits it.
    return invoke(config, connection, operation, headers, content, responseTimeoutParameterGroup);
  }
}
