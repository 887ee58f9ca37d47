// Stand-in for outside code: APIkit for SOAP's org.mule.soapkit.common.utils.WsdlUtils, with the members its callers use.
package org.mule.soapkit.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

/**
 * Reads WSDL documents with wsdl4j and lists their services and ports.
 */
public final class WsdlUtils {

  private WsdlUtils() {}

  /**
   * Reads the WSDL at a file path or URL, with its imported documents.
   *
   * @throws IllegalArgumentException when the document cannot be read or is no WSDL
   */
  public static Definition parseWSDL(String wsdlLocation) {
    try {
      WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
      reader.setFeature("javax.wsdl.verbose", false);
      reader.setFeature("javax.wsdl.importDocuments", true);
      return reader.readWSDL(wsdlLocation);
    } catch (WSDLException e) {
      throw new IllegalArgumentException("Cannot read the WSDL at " + wsdlLocation + ": " + e.getMessage(), e);
    }
  }

  /** The local names of the definition's services, in the definition's order. */
  public static String[] getServiceNames(Definition definition) {
    List<String> names = new ArrayList<>();
    if (definition != null) {
      for (Object name : definition.getAllServices().keySet()) {
        names.add(((QName) name).getLocalPart());
      }
    }
    return names.toArray(new String[0]);
  }

  /** The service with that local name, in whatever namespace it is declared; null when there is none. */
  public static Service getService(Definition definition, String serviceName) {
    if (definition == null || serviceName == null) {
      return null;
    }
    for (Object entry : definition.getAllServices().entrySet()) {
      Map.Entry<?, ?> service = (Map.Entry<?, ?>) entry;
      if (serviceName.equals(((QName) service.getKey()).getLocalPart())) {
        return (Service) service.getValue();
      }
    }
    return null;
  }

  /** The names of the service's ports; none for a missing service. */
  public static String[] getPortNames(Service service) {
    List<String> names = new ArrayList<>();
    if (service != null) {
      for (Object port : service.getPorts().values()) {
        names.add(((Port) port).getName());
      }
    }
    return names.toArray(new String[0]);
  }
}
