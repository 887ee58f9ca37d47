/*
 * Exposes one Mule operation that sends a caller-built XML request to the settlement services SOAP
 * category and returns the response stream with its SOAP attributes. The constructor fixes the
 * service type, and the operation method only forwards its arguments to the inherited invoke, so
 * request building, sending and response handling all happen in the superclass. The metadata
 * resolvers named in the annotations give design tools the operation names and the input, header
 * and output types for each one.
 */
package com.garletia.connector.workday.extension.internal.operation;

import com.garletia.connector.workday.extension.api.SoapAttributes;
import com.garletia.connector.workday.extension.internal.config.WorkdayConfig;
import com.garletia.connector.workday.extension.internal.config.param.ResponseTimeoutParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connector.workday.extension.internal.metadata.SettlementServicesHeaderMetadataResolver;
import com.garletia.connector.workday.extension.internal.metadata.SettlementServicesMetadataResolver;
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
 * Operations of Workday APIs - Settlement Services category
 *
 */
public class SettlementServicesOperations extends WorkdayOperation {

  /**
   * Passes the SETTLEMENT_SERVICES constant to the superclass so that calls through this instance
   * target that category; the class keeps no state of its own.
   */
  public SettlementServicesOperations() {
    super(ApiVersionServiceType.SETTLEMENT_SERVICES);
  }

  /**
   * The key chosen in operation drives both the type resolver on content and the output resolver,
   * so a key the resolver does not know gets no design-time types. content is the primary payload,
   * headers may be omitted, and the timeout settings arrive as one grouped object.
   */
  @MediaType("application/xml")
  @OutputResolver(output = SettlementServicesMetadataResolver.class)
  @Summary("Operation to invoke Settlement Services Web Service. Web Service used for settlement management and services.")
  public Result<InputStream, SoapAttributes> settlementServices(@Config WorkdayConfig config,
                                                                @Connection WorkdayConnection connection,
                                                                @MetadataKeyId(SettlementServicesMetadataResolver.class) String operation,
                                                                @Content(
                                                                    primary = true) @TypeResolver(SettlementServicesMetadataResolver.class) InputStream content,
                                                                @Optional @Content @TypeResolver(SettlementServicesHeaderMetadataResolver.class) InputStream headers,
                                                                @ParameterGroup(
                                                                    name = "Response Timeout Configuration") ResponseTimeoutParameterGroup responseTimeoutParameterGroup) {
    // Headers are passed before content here, the reverse of the parameter list, so this order
    // must keep matching invoke's signature; the Result comes back unchanged.
    return invoke(config, connection, operation, headers, content, responseTimeoutParameterGroup);
  }

}
