/*
 * Exposes a Mule operation that calls a SOAP method of an Apex class and returns the XML response
 * as a stream. Unlike the REST operation, the class and method names go to the connection's Apex
 * service separately and unescaped. The input stream, the optional Apex headers and the read
 * timeout are passed along with them. Metadata resolvers supply the types for the key, the input,
 * the headers and the output.
 */
package org.mule.extension.salesforce.internal.operation.apex;

import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;

import java.io.InputStream;
import java.util.Map;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.ApexSoapMetadataKey;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.ApexOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.metadata.ApexSoapMetadataResolver;
import org.mule.extension.salesforce.internal.metadata.headers.InvokeApexSoapMethodHeadersMetadataResolver;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.MetadataKeyId;
import org.mule.runtime.extension.api.annotation.metadata.OutputResolver;
import org.mule.runtime.extension.api.annotation.metadata.TypeResolver;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.NullSafe;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

public class InvokeApexSoapMethodOperation {

  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(InvokeApexSoapMethodOperation.class);

  @OutputResolver(output = ApexSoapMetadataResolver.class)
  @MediaType(MediaType.APPLICATION_XML)
  @Throws(ApexOperationErrorTypeProvider.class)
  public InputStream invokeApexSoapMethod(@Connection SalesforceConnection connection,
                                          @MetadataKeyId(ApexSoapMetadataResolver.class) @ParameterGroup(name = "Apex class definition") ApexSoapMetadataKey classDescriptor,
                                          @Content @TypeResolver(ApexSoapMetadataResolver.class) InputStream input,
                                          @Placement(tab = "Advanced") @TypeResolver(InvokeApexSoapMethodHeadersMetadataResolver.class) @Optional @NullSafe Map<String, Object> apexHeaders,
                                          @ParameterGroup(
                                              name = "Read timeout") @Summary("If defined, it overwrites values in configuration.") ReadTimeoutParams readTimeout) {

    // The trace logs a fixed placeholder instead of the input stream. Reading the stream here
    // would consume it, and the service would then get nothing to send.
    connectorLogger.trace(TraceKeywords.ENTERING, "Invoke Apex SOAP Method Operation",
                          () -> quickMap(new Object[][] {{"classDescriptor", classDescriptor},
                              {"input", "**input stream logging not performed**"},
                              {"apexHeaders", apexHeaders},
                              {"readTimeout", readTimeout}}));

    // The input stream is passed on without being read or closed here. The returned stream comes
    // directly from invokeSoapMethod.
    return connection.getApexService()
        .invokeSoapMethod(classDescriptor.getClassName(), classDescriptor.getMethodName(), input, apexHeaders, readTimeout);
  }

}
