/*
 * Exposes a Mule operation that calls a REST method of an Apex class. The class and method chosen
 * through the metadata key are turned into an Apex class type. That type is passed to the
 * connection's Apex service together with the request map, the read timeout and the
 * configuration's send-null-values flag. ApexRestMetadataResolver supplies the metadata key,
 * request and output types. ApexOperationErrorTypeProvider declares the errors the operation may
 * raise.
 */
package org.mule.extension.salesforce.internal.operation.apex;

import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;

import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.ApexRestMetadataKey;
import org.mule.extension.salesforce.internal.config.SalesforceConfiguration;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.ApexOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.metadata.ApexRestMetadataResolver;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.util.SalesforceUtils;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.MetadataKeyId;
import org.mule.runtime.extension.api.annotation.metadata.OutputResolver;
import org.mule.runtime.extension.api.annotation.metadata.TypeResolver;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.runtime.operation.Result;

public class InvokeApexRestMethodOperation {

  /**
   * A single static logger shared by every invocation. Here it is used only for the entry trace.
   */
  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(InvokeApexRestMethodOperation.class);

  /**
   * A read timeout given here overrides the configured value. Whether null values are sent is not
   * a parameter; it comes only from the configuration's Apex parameters.
   */
  @OutputResolver(output = ApexRestMetadataResolver.class)
  @Throws(ApexOperationErrorTypeProvider.class)
  public Result<Map<String, Object>, Map<String, String>> invokeApexRestMethod(@Config SalesforceConfiguration configuration,
                                                                               @Connection SalesforceConnection connection,
                                                                               @MetadataKeyId(ApexRestMetadataResolver.class) @ParameterGroup(name = "Apex class definition") ApexRestMetadataKey classDescriptor,
                                                                               @Content @DisplayName("Request") @TypeResolver(ApexRestMetadataResolver.class) Map<String, Object> request,
                                                                               @ParameterGroup(
                                                                                   name = "Read timeout") @Summary("If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {
    // Traces the key, the request and the timeout on entry. The map is wrapped in a lambda, so it
    // is built only when the lambda is invoked, not at this point.
    connectorLogger.trace(TraceKeywords.ENTERING, "Invoke Apex REST Method Operation",
                          () -> quickMap("classDescriptor",
                                         classDescriptor,
                                         "request",
                                         request,
                                         "readTimeout",
                                         readTimeout));

    // Class and method names are joined into one "Class||method" string. XML entities in the whole
    // string are then unescaped, so "&lt;" becomes "<", before it is converted to the Apex class
    // type.
    return connection.getApexService()
        .invokeRestMethod(SalesforceUtils
                              .convertApexRestMetadataKeyIdToApexClassType(StringEscapeUtils.unescapeXml(classDescriptor
                                  .getClassName() + "||" + classDescriptor.getMethodName())),
                          request, readTimeout, configuration.getApexParameters().isSendNullValues());
  }

}
