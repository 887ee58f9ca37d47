package org.mule.extension.salesforce.internal.operation.core;

import java.util.Map;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.RequestHeaders;
import org.mule.extension.salesforce.api.core.LeadConvertRequest;
import org.mule.extension.salesforce.api.core.LeadConvertResult;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.error.provider.CoreOperationErrorTypeProvider;
import org.mule.extension.salesforce.internal.operation.util.OperationUtil;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * The Salesforce Convert Lead operation.
 */
public class ConvertLeadOperation {

    private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(ConvertLeadOperation.class);

    /**
     * Converts a Lead into an Account, Contact, or (optionally) an Opportunity.
     *
     * @param connection the java disposable {@link SalesforceConnection} Handles the session and allows doing inner federation with other operations.
     * @param leadConvertRequest Entity Lead with the info necessary for processing the Convert.
     * @param requestHeaders http headers that should be set in the request to Salesforce
     * @param readTimeout how long in milliseconds Mule will wait for a response from Salesforce Core endpoint
     * @return the result of the convert request
     */
    @Throws(CoreOperationErrorTypeProvider.class)
    public LeadConvertResult convertLead(@Connection SalesforceConnection connection,
                                         @Content(primary = true)
                                         LeadConvertRequest leadConvertRequest,
                                         @ParameterGroup(name = "Request Headers") RequestHeaders requestHeaders,
                                         @ParameterGroup(name = "Read timeout")
                                         @Summary("If defined, it overwrites values in configuration.")
                                         ReadTimeoutParams readTimeout) {
        // This map is built only for the trace entry. The service call below calls prepareHeaders
        // again, so the logged headers and the sent headers are two separate results of the same
        // conversion.
        Map<String, Object> headers = OperationUtil.prepareHeaders(requestHeaders);
        // The key/value map is built inside a lambda. The request is only turned into text if the
        // logger invokes the supplier for trace output.
        connectorLogger.trace(ConnectorLogger.TraceKeywords.ENTERING, "Convert Lead Operation",
                () -> ConnectorLoggerImpl.quickMap("leadConvertRequest", leadConvertRequest, "requestHeaders", headers, "readTimeout", readTimeout));

        // The typed LeadConvertResult from the core service is returned unchanged.
        return connection.getCoreService().convertLead(leadConvertRequest, OperationUtil.prepareHeaders(requestHeaders), readTimeout);
    }
}
