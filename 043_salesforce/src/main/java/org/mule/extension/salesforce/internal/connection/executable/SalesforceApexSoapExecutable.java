package org.mule.extension.salesforce.internal.connection.executable;

import org.mule.extension.salesforce.internal.error.exception.metadata.wsdlinvoker.SoapCallException;
import org.mule.extension.salesforce.internal.service.apex.util.ApexClient;

/**
 * Work executed against an Apex client over SOAP.
 *
 * @param <T> the generic type to use.
 */
public interface SalesforceApexSoapExecutable<T> {

  /**
   * Like the REST variant, but a SoapCallException reaches whoever runs the work.
   */
  T execute(ApexClient client) throws SoapCallException;
}
