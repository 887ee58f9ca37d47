package org.mule.extension.salesforce.internal.metadata.wsdlinvoker.runtime;

import static org.mule.extension.salesforce.internal.metadata.wsdlinvoker.binding.BindingHelper.COMPOSED_KEY_SEPARATOR;

/**
 * One operation of a SOAP service: the path of the service under the SOAP base endpoint (for an Apex class, the
 * class name) and the operation name.
 */
public class CallDefinition {

  private final String endpointPath;
  private final String operationName;

  public CallDefinition(String endpointPath, String operationName) {
    this.endpointPath = endpointPath;
    this.operationName = operationName;
  }

  /** Reads a metadata key id "path||operation". */
  public static CallDefinition parseDatasenseKey(String key) {
    int separator = key.indexOf(COMPOSED_KEY_SEPARATOR);
    if (separator < 0) {
      throw new IllegalArgumentException("Invalid key " + key + ", expected path" + COMPOSED_KEY_SEPARATOR + "operation");
    }
    return new CallDefinition(key.substring(0, separator), key.substring(separator + COMPOSED_KEY_SEPARATOR.length()));
  }

  public String getEndpointPath() {
    return endpointPath;
  }

  public String getOperationName() {
    return operationName;
  }
}
