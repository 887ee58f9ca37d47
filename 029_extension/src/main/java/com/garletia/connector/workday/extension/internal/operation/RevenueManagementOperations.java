/*
 * Exposes one Mule operation for the Revenue Management service of a Workday connection. The
 * constructor fixes the service type on the inherited WorkdayOperation. The operation method
 * forwards the operation name, primary body, optional headers and timeout settings to the
 * inherited invoke helper and returns its XML stream with SoapAttributes.
 */
package com.garletia.connector.workday.extension.internal.operation;

import com.garletia.connector.workday.extension.api.SoapAttributes;
import com.garletia.connector.workday.extension.internal.config.WorkdayConfig;
import com.garletia.connector.workday.extension.internal.config.param.ResponseTimeoutParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connector.workday.extension.internal.metadata.RevenueManagementHeaderMetadataResolver;
import com.garletia.connector.workday.extension.internal.metadata.RevenueManagementMetadataResolver;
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
 * Holds no state. Its behaviour differs from sibling operation classes only by the service type
 * given to the superclass.
 */
public class RevenueManagementOperations extends WorkdayOperation {

  /**
   * Binds the superclass to ApiVersionServiceType.REVENUE_MANAGEMENT.
   */
  public RevenueManagementOperations() {
    super(ApiVersionServiceType.REVENUE_MANAGEMENT);
  }

  /**
   * RevenueManagementMetadataResolver resolves the operation name keys, the primary content type
   * and the output type. RevenueManagementHeaderMetadataResolver types the optional headers. The
   * output is declared as application/xml.
   */
  @MediaType(value = MediaType.APPLICATION_XML)
  @OutputResolver(output = RevenueManagementMetadataResolver.class)
  @Summary("Operation to invoke Revenue Management Web Service. The Revenue Management Web Service contains operations that expose Workday Financials Revenue Management data. It includes data relative to Customers, Customer Accounts, Prospect and Opportunities.")
  public Result<InputStream, SoapAttributes> revenueManagement(@Config WorkdayConfig config,
                                                               @Connection WorkdayConnection connection,
                                                               @MetadataKeyId(RevenueManagementMetadataResolver.class) String operation,
                                                               @Content(
                                                                   primary = true) @TypeResolver(RevenueManagementMetadataResolver.class) InputStream content,
                                                               @Optional @Content @TypeResolver(RevenueManagementHeaderMetadataResolver.class) InputStream headers,
                                                               @ParameterGroup(
                                                                   name = "Response Timeout Configuration") ResponseTimeoutParameterGroup responseTimeoutParameterGroup) {
    // Calls invoke with headers ahead of content. headers may be absent because the parameter is
    // optional.
    return invoke(config, connection, operation, headers, content, responseTimeoutParameterGroup);
  }
}
