// Stand-in for outside code: APIkit for SOAP's org.mule.soapkit.xml.generator.model.buildables.SoapkitApiConfig.
package org.mule.soapkit.xml.generator.model.buildables;

import org.jdom2.Element;
import org.mule.soapkit.xml.generator.utils.NamespaceConstants;

/**
 * An {@code apikit-soap:config} element: the WSDL it routes for, its service and its port.
 */
public class SoapkitApiConfig {

  public static final String DEFAULT_NAME = "api-config";

  private final String wsdlPath;
  private final String service;
  private final String port;
  private String name = DEFAULT_NAME;

  public SoapkitApiConfig(String wsdlPath, String service, String port) {
    this.wsdlPath = wsdlPath;
    this.service = service;
    this.port = port;
  }

  public String getService() {
    return service;
  }

  public String getPort() {
    return port;
  }

  /** The WSDL as the config's {@code wsdlUrl} names it. */
  public String getFilePath() {
    return wsdlPath;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Element build() {
    Element config = new Element("config", NamespaceConstants.SOAPKIT.getNamespace());
    config.setAttribute("name", getName());
    config.setAttribute("wsdlUrl", getFilePath());
    config.setAttribute("serviceName", getService());
    config.setAttribute("portName", getPort());
    return config;
  }
}
