/*
 * Opens CoreServiceImpl's request-header check to this package, so CitizenServiceImpl can validate
 * headers and build SObjects through a single helper built on the same connection.
 */
package org.mule.extension.salesforce.internal.service.citizen;

import java.util.Map;

import org.mule.extension.salesforce.internal.connection.ForceWSCConnection;
import org.mule.extension.salesforce.internal.service.CoreServiceImpl;

public class CoreServiceCitizenExtension extends CoreServiceImpl {

    public CoreServiceCitizenExtension(ForceWSCConnection connection) {
        super(connection);
    }

    void validateRequestHeadersPreconditions(Map<String, Object> requestHeaders) {
        super.checkRequestHeadersPreconditions(requestHeaders);
    }
}
