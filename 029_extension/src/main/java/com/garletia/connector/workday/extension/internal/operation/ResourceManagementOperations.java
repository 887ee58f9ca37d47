/*
 * Exposes one Mule operation for the Resource Management service of a Workday connection. The
 * constructor binds the inherited WorkdayOperation to that service type. The operation method
 * passes the chosen operation name, primary body, optional headers and timeout group to the
 * inherited invoke helper. It returns the XML stream and SoapAttributes that invoke produces.
 */
package com.garletia.connector.workday.extension.internal.operation;

import com.garletia.connector.workday.extension.api.SoapAttributes;
import com.garletia.connector.workday.extension.internal.config.WorkdayConfig;
import com.garletia.connector.workday.extension.internal.config.param.ResponseTimeoutParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connector.workday.extension.internal.metadata.ResourceManagementHeaderMetadataResolver;
import com.garletia.connector.workday.extension.internal.metadata.ResourceManagementMetadataResolver;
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
 * Carries no fields of its own. The fixed service type is its only configuration.
 */
public class ResourceManagementOperations extends WorkdayOperation {

  /**
   * Passes ApiVersionServiceType.RESOURCE_MANAGEMENT to the superclass so that every call from
   * this class uses that service type.
   */
  public ResourceManagementOperations() {
    super(ApiVersionServiceType.RESOURCE_MANAGEMENT);
  }

  /**
   * ResourceManagementMetadataResolver provides the operation keys along with the content and
   * output types. A separate header resolver types the optional header stream, and the response
   * timeout fields form one parameter group. The output media type is application/xml.
   */
  @MediaType(value = MediaType.APPLICATION_XML)
  @OutputResolver(output = ResourceManagementMetadataResolver.class)
  @Summary("Operation to invoke Resource Management Web Service. The Resource Management Web Service contains operations that expose Workday Financials Resource Management data. It includes data relative to Suppliers, Supplier Accounts, Expenses, Business Assets and Projects.")
  public Result<InputStream, SoapAttributes> resourceManagement(@Config WorkdayConfig config,
                                                                @Connection WorkdayConnection connection,
                                                                @MetadataKeyId(ResourceManagementMetadataResolver.class) String operation,
                                                                @Content(
                                                                    primary = true) @TypeResolver(ResourceManagementMetadataResolver.class) InputStream content,
                                                                @Optional @Content @TypeResolver(ResourceManagementHeaderMetadataResolver.class) InputStream headers,
                                                                @ParameterGroup(
                                                                    name = "Response Timeout Configuration") ResponseTimeoutParameterGroup responseTimeoutParameterGroup) {
    // Headers are handed to invoke before content, not in the order they are declared. Keep the
    // call in step with invoke's signature.
    return invoke(config, connection, operation, headers, content, responseTimeoutParameterGroup);
  }

}
