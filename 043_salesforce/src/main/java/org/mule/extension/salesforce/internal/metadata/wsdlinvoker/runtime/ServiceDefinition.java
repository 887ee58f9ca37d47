package org.mule.extension.salesforce.internal.metadata.wsdlinvoker.runtime;

/**
 * A SOAP service: its namespace, service and port names, the base endpoint under which its operations are called and
 * the prefix of its header elements.
 */
public class ServiceDefinition {

  private final String namespace;
  private final String serviceName;
  private final String portName;
  private final String baseEndpoint;
  private final String headerPrefix;

  private ServiceDefinition(String namespace, String serviceName, String portName, String baseEndpoint,
                            String headerPrefix) {
    this.namespace = namespace;
    this.serviceName = serviceName;
    this.portName = portName;
    this.baseEndpoint = baseEndpoint;
    this.headerPrefix = headerPrefix;
  }

  public static ServiceDefinition create(String namespace, String serviceName, String portName, String baseEndpoint,
                                         String headerPrefix) {
    return new ServiceDefinition(namespace, serviceName, portName, baseEndpoint, headerPrefix);
  }

  public String getNamespace() {
    return namespace;
  }

  public String getServiceName() {
    return serviceName;
  }

  public String getPortName() {
    return portName;
  }

  public String getBaseEndpoint() {
    return baseEndpoint;
  }

  public String getHeaderPrefix() {
    return headerPrefix;
  }
}
