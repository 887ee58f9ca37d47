/*
 * Holds one ForceWSCConnection and gives subclasses a uniform way to run a callback against one of
 * its clients, each method forwarding the callback unchanged to the connection. Partner, bulk and
 * metadata calls also forward custom headers and a read timeout, while the Apex REST and SOAP
 * variants take only the callback.
 */
package org.mule.extension.salesforce.internal.service;

import java.util.Map;

import org.mule.extension.salesforce.internal.connection.ForceWSCConnection;
import org.mule.extension.salesforce.internal.connection.executable.SalesforceApexRestExecutable;
import org.mule.extension.salesforce.internal.connection.executable.SalesforceApexSoapExecutable;
import org.mule.extension.salesforce.internal.connection.executable.SalesforceBulkExecutable;
import org.mule.extension.salesforce.internal.connection.executable.SalesforceMetadataExecutable;
import org.mule.extension.salesforce.internal.connection.executable.SalesforcePartnerExecutable;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;

public class ForceWSCService {

  /**
   * Set once in the constructor and shared by every executeOver method and, through getConnection,
   * by subclasses.
   */
  private final ForceWSCConnection connection;

  public ForceWSCService(ForceWSCConnection connection) {
    this.connection = connection;
  }

  public <T> T executeOverPartnerClient(SalesforcePartnerExecutable<T> salesforcePartnerClientExecutable,
                                        Map<String, Object> headers, ReadTimeoutParams readTimeout) {
    return connection.executeOverPartnerClient(salesforcePartnerClientExecutable, headers, readTimeout);
  }

  /**
   * No headers or timeout are forwarded here, so callers such as invokeRestMethod pass the timeout
   * to the client call inside the callback.
   */
  public <T> T executeOverApexRestClient(SalesforceApexRestExecutable<T> salesforceExecutable) {
    return connection.executeOverApexRestClient(salesforceExecutable);
  }

  public <T> T executeOverApexSoapClient(SalesforceApexSoapExecutable<T> salesforceExecutable) {
    return connection.executeOverApexSoapClient(salesforceExecutable);
  }

  public <T> T executeOverBulkClient(SalesforceBulkExecutable<T> salesforceWscExecutable, Map<String, Object> headers,
                                     ReadTimeoutParams readTimeout) {
    return connection.executeOverBulkClient(salesforceWscExecutable, headers, readTimeout);
  }

  public <T> T executeOverMetadataClient(SalesforceMetadataExecutable<T> salesforceExecutable, Map<String, Object> headers,
                                         ReadTimeoutParams readTimeout) {
    return connection.executeOverMetadataClient(salesforceExecutable, headers, readTimeout);
  }

  /**
   * Exposed so subclasses can hand the connection to client calls that take it directly, as the
   * Apex REST invocation and the WSDL downloader do.
   */
  public ForceWSCConnection getConnection() {
    return connection;
  }
}
