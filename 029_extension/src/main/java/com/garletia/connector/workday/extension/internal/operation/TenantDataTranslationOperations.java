/*
 * Exposes one Mule operation for the tenant data translation SOAP category: it takes a
 * caller-built XML request, optional headers and timeout settings, and returns the response stream
 * with its SOAP attributes. The constructor binds the service type, and the operation method only
 * delegates to the inherited invoke, which holds all request and response logic. The metadata
 * resolvers in the annotations supply the selectable operation names and the input, header and
 * output types for each.
 */
package com.garletia.connector.workday.extension.internal.operation;

import com.garletia.connector.workday.extension.api.SoapAttributes;
import com.garletia.connector.workday.extension.internal.config.WorkdayConfig;
import com.garletia.connector.workday.extension.internal.config.param.ResponseTimeoutParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connector.workday.extension.internal.metadata.TenantDataTranslationHeaderMetadataResolver;
import com.garletia.connector.workday.extension.internal.metadata.TenantDataTranslationMetadataResolver;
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
 * Operations of Workday APIs - Tenant Data Translation category
 *
 */
public class TenantDataTranslationOperations extends WorkdayOperation {

  /**
   * Passes the TENANT_DATA_TRANSLATION constant to the superclass, fixing the category that every
   * call through this instance targets.
   */
  public TenantDataTranslationOperations() {
    super(ApiVersionServiceType.TENANT_DATA_TRANSLATION);
  }

  /**
   * operation serves as the metadata key, so picking a name there changes the types design tools
   * show for content and for the output. content is the primary payload, headers is optional, and
   * the timeout settings are grouped into one object.
   */
  @MediaType("application/xml")
  @OutputResolver(output = TenantDataTranslationMetadataResolver.class)
  @Summary("Operation to invoke Tenant Data Translation Web Service. Public Web Service to export and import translatable tenant data.")
  public Result<InputStream, SoapAttributes> tenantDataTranslation(@Config WorkdayConfig config,
                                                                   @Connection WorkdayConnection connection,
                                                                   @MetadataKeyId(TenantDataTranslationMetadataResolver.class) String operation,
                                                                   @Content(
                                                                       primary = true) @TypeResolver(TenantDataTranslationMetadataResolver.class) InputStream content,
                                                                   @Optional @Content @TypeResolver(TenantDataTranslationHeaderMetadataResolver.class) InputStream headers,
                                                                   @ParameterGroup(
                                                                       name = "Response Timeout Configuration") ResponseTimeoutParameterGroup responseTimeoutParameterGroup) {
    // In this call headers comes before content, opposite to the declared parameters, to match
    // invoke's order; the Result it builds is returned directly.
    return invoke(config, connection, operation, headers, content, responseTimeoutParameterGroup);
  }
}
