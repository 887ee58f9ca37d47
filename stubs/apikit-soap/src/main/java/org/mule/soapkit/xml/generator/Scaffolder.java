// Stand-in for outside code: APIkit for SOAP's org.mule.soapkit.xml.generator.Scaffolder, with the members its callers use.
package org.mule.soapkit.xml.generator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.mule.soapkit.common.utils.WsdlUtils;
import org.mule.soapkit.xml.generator.model.buildables.SoapkitApiConfig;
import org.mule.soapkit.xml.generator.utils.NamespaceConstants;

/**
 * Writes the SOAP router of a WSDL's service and port into a Mule configuration: an HTTP listener
 * configuration (or the one the domain declares), the {@code apikit-soap:config}, a main flow that
 * listens on {@code /<service>/<port>} and hands each message to the router, and one flow per
 * operation of the port, named {@code <operation>:<config name>}, that answers a fault until it is
 * implemented.
 */
public class Scaffolder {

  private static final Scaffolder INSTANCE = new Scaffolder();
  static final String LISTENER_CONFIG_NAME = "api-httpListenerConfig";
  static final String MAIN_FLOW_NAME = "api-main";

  private static final Namespace MULE = NamespaceConstants.MULE.getNamespace();
  private static final Namespace HTTP = NamespaceConstants.HTTP.getNamespace();
  private static final Namespace SOAPKIT = NamespaceConstants.SOAPKIT.getNamespace();

  public static Scaffolder getInstance() {
    return INSTANCE;
  }

  /**
   * A new configuration routing the service and port of the WSDL read from {@code wsdlLocation};
   * its config names the WSDL {@code wsdlAttribute}.
   */
  public Element scaffold(String wsdlLocation, String wsdlAttribute, String service, String port, String domainConfigPath) {
    Element mule = newMuleElement();
    SoapkitApiConfig config = new SoapkitApiConfig(wsdlAttribute, service, port);
    addRouter(mule, config, operations(wsdlLocation, service, port), domainConfigPath);
    return mule;
  }

  /**
   * The existing configuration with what routing the config's service and port still lacks: the
   * config, the main flow and the flows of the operations that have none. Existing flows are kept.
   */
  public Element scaffold(File muleConfig, String wsdlLocation, SoapkitApiConfig config, String domainConfigPath) {
    Element mule;
    try {
      mule = new SAXBuilder().build(muleConfig).getRootElement().detach();
    } catch (JDOMException | IOException e) {
      throw new IllegalArgumentException("Cannot read the Mule configuration " + muleConfig + ": " + e.getMessage(), e);
    }
    addNamespaces(mule);
    addRouter(mule, config, operations(wsdlLocation, config.getService(), config.getPort()), domainConfigPath);
    return mule;
  }

  private void addRouter(Element mule, SoapkitApiConfig config, List<String> operations, String domainConfigPath) {
    if (findConfig(mule, config.getName()) == null) {
      mule.addContent(config.build());
    }
    if (findMainFlow(mule, config.getName()) == null) {
      String listenerConfig = domainListenerConfig(domainConfigPath);
      if (listenerConfig == null) {
        listenerConfig = LISTENER_CONFIG_NAME;
        if (findNamed(mule, "listener-config", HTTP, listenerConfig) == null) {
          Element httpConfig = new Element("listener-config", HTTP);
          httpConfig.setAttribute("name", listenerConfig);
          httpConfig.setAttribute("host", "0.0.0.0");
          httpConfig.setAttribute("port", "8081");
          mule.addContent(0, httpConfig);
        }
      }
      Element flow = flow(MAIN_FLOW_NAME.equals(config.getName()) ? MAIN_FLOW_NAME : mainFlowName(mule, config));
      Element listener = new Element("listener", HTTP);
      listener.setAttribute("config-ref", listenerConfig);
      listener.setAttribute("path", "/" + config.getService() + "/" + config.getPort());
      Element router = new Element("router", SOAPKIT);
      router.setAttribute("config-ref", config.getName());
      flow.addContent(listener);
      flow.addContent(router);
      mule.addContent(flow);
    }
    for (String operation : operations) {
      String flowName = operation + ":" + config.getName();
      if (findNamed(mule, "flow", MULE, flowName) == null) {
        Element flow = flow(flowName);
        Element fault = new Element("fault", SOAPKIT);
        fault.setAttribute("errorCode", "soap:Server");
        fault.setAttribute("reason", "Operation [" + flowName + "] not implemented");
        fault.setAttribute("config-ref", config.getName());
        flow.addContent(fault);
        mule.addContent(flow);
      }
    }
  }

  private String mainFlowName(Element mule, SoapkitApiConfig config) {
    return findNamed(mule, "flow", MULE, MAIN_FLOW_NAME) == null ? MAIN_FLOW_NAME : config.getName() + "-main";
  }

  private List<String> operations(String wsdlLocation, String serviceName, String portName) {
    Definition definition = WsdlUtils.parseWSDL(wsdlLocation);
    Service service = WsdlUtils.getService(definition, serviceName);
    if (service == null) {
      throw new IllegalArgumentException("The WSDL declares no service " + serviceName);
    }
    Port port = service.getPort(portName);
    if (port == null) {
      throw new IllegalArgumentException("The service " + serviceName + " has no port " + portName);
    }
    List<String> operations = new ArrayList<>();
    for (Object operation : port.getBinding().getBindingOperations()) {
      operations.add(((BindingOperation) operation).getName());
    }
    return operations;
  }

  /** The name of the HTTP listener configuration that the domain's configuration declares, if any. */
  private String domainListenerConfig(String domainConfigPath) {
    if (domainConfigPath == null || domainConfigPath.isEmpty() || !new File(domainConfigPath).isFile()) {
      return null;
    }
    try {
      Document domain = new SAXBuilder().build(new File(domainConfigPath));
      Element listenerConfig = domain.getRootElement().getChild("listener-config", HTTP);
      return listenerConfig != null ? listenerConfig.getAttributeValue("name") : null;
    } catch (JDOMException | IOException e) {
      return null;
    }
  }

  private Element findConfig(Element mule, String name) {
    return findNamed(mule, "config", SOAPKIT, name);
  }

  private Element findMainFlow(Element mule, String configName) {
    for (Element flow : mule.getChildren("flow", MULE)) {
      for (Element router : flow.getChildren("router", SOAPKIT)) {
        if (configName.equals(router.getAttributeValue("config-ref"))) {
          return flow;
        }
      }
    }
    return null;
  }

  private Element findNamed(Element mule, String localName, Namespace namespace, String name) {
    for (Element child : mule.getChildren(localName, namespace)) {
      if (name.equals(child.getAttributeValue("name"))) {
        return child;
      }
    }
    return null;
  }

  private Element flow(String name) {
    Element flow = new Element("flow", MULE);
    flow.setAttribute("name", name);
    return flow;
  }

  private Element newMuleElement() {
    Element mule = new Element("mule", MULE);
    addNamespaces(mule);
    return mule;
  }

  /** Declares the HTTP and SOAP router namespaces and their schema locations on the root. */
  private void addNamespaces(Element mule) {
    Namespace xsi = NamespaceConstants.XSI.getNamespace();
    StringBuilder locations = new StringBuilder();
    String current = mule.getAttributeValue("schemaLocation", xsi);
    if (current != null) {
      locations.append(current.trim());
    }
    for (NamespaceConstants constant : NamespaceConstants.values()) {
      if (constant.getSchemaLocation() == null) {
        continue;
      }
      Namespace namespace = constant.getNamespace();
      if (!namespace.getPrefix().isEmpty()) {
        mule.addNamespaceDeclaration(namespace);
      }
      if (locations.indexOf(namespace.getURI() + " ") < 0) {
        locations.append(locations.length() > 0 ? " " : "").append(namespace.getURI()).append(' ').append(constant.getSchemaLocation());
      }
    }
    mule.setAttribute("schemaLocation", locations.toString(), xsi);
  }
}
