/*
 * Exposes one Mule operation that calls the Drive web service with an XML SOAP body and returns
 * the XML response plus SoapAttributes. The constructor fixes DRIVE as the service type on the
 * WorkdayOperation base. The operation method forwards the config, the connection, the operation
 * key, the body, the optional headers and the timeout group unchanged to the inherited invoke.
 * DriveMetadataResolver lists the operation keys and types the body and output, and
 * DriveHeaderMetadataResolver types the optional headers.
 */
package com.garletia.connector.workday.extension.internal.operation;

import com.garletia.connector.workday.extension.api.SoapAttributes;
import com.garletia.connector.workday.extension.internal.config.WorkdayConfig;
import com.garletia.connector.workday.extension.internal.config.param.ResponseTimeoutParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connector.workday.extension.internal.metadata.DriveHeaderMetadataResolver;
import com.garletia.connector.workday.extension.internal.metadata.DriveMetadataResolver;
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
 * Operations of Workday APIs - Drive category
 */
public class DriveOperations extends WorkdayOperation {

  /**
   * Ties this class to DRIVE; because invoke below receives no service argument, this constructor
   * is where this class selects its service.
   */
  public DriveOperations() {
    super(ApiVersionServiceType.DRIVE);
  }

  /**
   * The key chosen through DriveMetadataResolver selects the SOAP call and the body and output
   * types; headers may be absent, and the timeout values arrive as a single group.
   */
  @MediaType("application/xml")
  @OutputResolver(output = DriveMetadataResolver.class)
  @Summary("Operation to invoke Drive Web Service.")
  public Result<InputStream, SoapAttributes> drive(@Config WorkdayConfig config,
                                                    @Connection WorkdayConnection connection,
                                                    @MetadataKeyId(DriveMetadataResolver.class) String operation,
                                                    @Content(primary = true) @TypeResolver(DriveMetadataResolver.class) InputStream content,
                                                    @Optional @Content @TypeResolver(DriveHeaderMetadataResolver.class) InputStream headers,
                                                    @ParameterGroup(name = "Response Timeout Configuration") ResponseTimeoutParameterGroup responseTimeoutParameterGroup) {
    // invoke takes headers before content, the opposite of this method's parameter order; keep
    // these two arguments in this order.
    return invoke(config, connection, operation, headers, content, responseTimeoutParameterGroup);
  }
}
