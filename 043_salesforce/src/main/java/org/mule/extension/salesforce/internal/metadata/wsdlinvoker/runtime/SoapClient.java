/*
 * Sends one SOAP 1.1 request through a JAX-WS dispatch in message mode. A new service and port are
 * built on each invoke, from the service definition and the call's endpoint path. Timeouts and the
 * header builder are set beforehand through setters and apply to every later call. The response
 * body's first element is serialised back into a byte stream, and any failure, including a SOAP
 * fault, is wrapped in SoapCallException.
 */
package org.mule.extension.salesforce.internal.metadata.wsdlinvoker.runtime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Dispatch;
import javax.xml.ws.Service;
import javax.xml.ws.soap.SOAPBinding;

import org.mule.extension.salesforce.internal.error.exception.metadata.wsdlinvoker.SoapCallException;
import org.mule.extension.salesforce.internal.metadata.wsdlinvoker.runtime.header.HeaderBuilder;
import org.mule.extension.salesforce.internal.metadata.wsdlinvoker.runtime.request.DocumentBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Calls one operation of a SOAP service: the payload given as XML becomes the body of the request, the header
 * builder fills its header, and the first element of the response body comes back as XML.
 */
public class SoapClient {

  /**
   * Property names of the JAX-WS reference implementation; other implementations ignore them.
   */
  private static final String CONNECT_TIMEOUT = "com.sun.xml.ws.connect.timeout";
  private static final String REQUEST_TIMEOUT = "com.sun.xml.ws.request.timeout";

  private final ServiceDefinition serviceDefinition;
  private HeaderBuilder soapHeaderBuilder;
  /**
   * Boxed so that an unset timeout is left out of the request context and the runtime default
   * applies.
   */
  private Integer connectionTimeout;
  private Integer readTimeout;

  private SoapClient(ServiceDefinition serviceDefinition) {
    this.serviceDefinition = serviceDefinition;
  }

  public static SoapClient create(ServiceDefinition serviceDefinition) {
    return new SoapClient(serviceDefinition);
  }

  public void setSoapHeaderBuilder(HeaderBuilder soapHeaderBuilder) {
    this.soapHeaderBuilder = soapHeaderBuilder;
  }

  public void setConnectionTimeout(int connectionTimeout) {
    this.connectionTimeout = connectionTimeout;
  }

  public void setReadTimeout(int readTimeout) {
    this.readTimeout = readTimeout;
  }

  public InputStream invoke(CallDefinition callDefinition, InputStream payload) throws SoapCallException {
    try {
      QName serviceName = new QName(serviceDefinition.getNamespace(), serviceDefinition.getServiceName());
      QName portName = new QName(serviceDefinition.getNamespace(), serviceDefinition.getPortName());
      Service service = Service.create(serviceName);
      service.addPort(portName, SOAPBinding.SOAP11HTTP_BINDING,
                      serviceDefinition.getBaseEndpoint() + callDefinition.getEndpointPath());
      Dispatch<SOAPMessage> dispatch = service.createDispatch(portName, SOAPMessage.class, Service.Mode.MESSAGE);
      Map<String, Object> requestContext = dispatch.getRequestContext();
      // Sends a SOAPAction header with an empty value.
      requestContext.put(BindingProvider.SOAPACTION_USE_PROPERTY, Boolean.TRUE);
      requestContext.put(BindingProvider.SOAPACTION_URI_PROPERTY, "");
      if (connectionTimeout != null) {
        requestContext.put(CONNECT_TIMEOUT, connectionTimeout);
      }
      if (readTimeout != null) {
        requestContext.put(REQUEST_TIMEOUT, readTimeout);
      }

      SOAPMessage request = MessageFactory.newInstance().createMessage();
      if (soapHeaderBuilder != null) {
        // The header is filled before the body is added; with no builder the request has an empty
        // header.
        soapHeaderBuilder.build(request.getSOAPHeader(), serviceDefinition);
      }
      // The XML payload is parsed into a document and placed as the single content of the body.
      Document document = new DocumentBuilder(null, null).createDocument(payload);
      request.getSOAPBody().addDocument(document);
      // Brings the message's MIME headers in line with its content before it is sent.
      request.saveChanges();

      SOAPMessage response = dispatch.invoke(request);
      return toStream(response.getSOAPBody());
    } catch (Exception e) {
      throw new SoapCallException("Calling " + callDefinition.getOperationName() + " failed: " + e.getMessage(), e);
    }
  }

  private static InputStream toStream(SOAPBody body) throws Exception {
    // Text and comment nodes before the response element, such as whitespace, are skipped.
    Node content = body.getFirstChild();
    while (content != null && content.getNodeType() != Node.ELEMENT_NODE) {
      content = content.getNextSibling();
    }
    if (content == null) {
      // A response body with no element yields an empty stream, not an error.
      return new ByteArrayInputStream(new byte[0]);
    }
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    transformer.transform(new DOMSource(content), new StreamResult(out));
    return new ByteArrayInputStream(out.toByteArray());
  }
}
