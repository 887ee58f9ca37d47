// Stand-in for outside code: APIkit for SOAP's org.mule.module.soapkit.metadata.api.WsdlMetaDataResolverBuilder.
package org.mule.module.soapkit.metadata.api;

/**
 * Builds the resolver of one operation of a WSDL's service and port.
 */
public class WsdlMetaDataResolverBuilder {

  private String wsdlUrl;
  private String serviceName;
  private String portName;
  private String operationName;

  public WsdlMetaDataResolverBuilder setWsdlUrl(String wsdlUrl) {
    this.wsdlUrl = wsdlUrl;
    return this;
  }

  public WsdlMetaDataResolverBuilder setServiceName(String serviceName) {
    this.serviceName = serviceName;
    return this;
  }

  public WsdlMetaDataResolverBuilder setPortName(String portName) {
    this.portName = portName;
    return this;
  }

  public WsdlMetaDataResolverBuilder setOperationName(String operationName) {
    this.operationName = operationName;
    return this;
  }

  public WsdlMetaDataResolver build() {
    return new WsdlMetaDataResolver(wsdlUrl, serviceName, portName, operationName);
  }
}
