// Stand-in for outside code: APIkit for SOAP's org.mule.soapkit.xml.generator.parsers.SoapkitMuleConfigParser.
package org.mule.soapkit.xml.generator.parsers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.mule.soapkit.xml.generator.model.buildables.SoapkitApiConfig;
import org.mule.soapkit.xml.generator.utils.NamespaceConstants;

/**
 * Reads the {@code apikit-soap:config} elements of a Mule configuration.
 */
public class SoapkitMuleConfigParser {

  private final List<SoapkitApiConfig> configs = new ArrayList<>();

  public SoapkitMuleConfigParser(InputStream muleConfig) throws IOException {
    try {
      Document document = new SAXBuilder().build(muleConfig);
      for (Element config : document.getRootElement().getChildren("config", NamespaceConstants.SOAPKIT.getNamespace())) {
        SoapkitApiConfig apiConfig = new SoapkitApiConfig(config.getAttributeValue("wsdlUrl"), config.getAttributeValue("serviceName"),
            config.getAttributeValue("portName"));
        if (config.getAttributeValue("name") != null) {
          apiConfig.setName(config.getAttributeValue("name"));
        }
        configs.add(apiConfig);
      }
    } catch (JDOMException e) {
      throw new IOException("The Mule configuration is not well-formed XML: " + e.getMessage(), e);
    }
  }

  public List<SoapkitApiConfig> soapkitConfigs() {
    return configs;
  }
}
