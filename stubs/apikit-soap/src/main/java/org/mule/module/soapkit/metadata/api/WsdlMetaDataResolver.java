// Stand-in for outside code: APIkit for SOAP's org.mule.module.soapkit.metadata.api.WsdlMetaDataResolver.
package org.mule.module.soapkit.metadata.api;

import java.io.File;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.Types;
import javax.wsdl.extensions.schema.Schema;
import javax.xml.namespace.QName;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.builder.DefaultMetaDataBuilder;
import org.mule.common.metadata.builder.XmlMetaDataBuilder;
import org.mule.soapkit.common.utils.WsdlUtils;
import org.w3c.dom.Element;

/**
 * The metadata of a SOAP operation as the router sees it: the input is the XML of the request
 * message's body part, the output that of the response's, both typed by the WSDL's schemas. An
 * operation or message the WSDL lacks gives null.
 */
public class WsdlMetaDataResolver {

  private final String wsdlUrl;
  private final String serviceName;
  private final String portName;
  private final String operationName;

  WsdlMetaDataResolver(String wsdlUrl, String serviceName, String portName, String operationName) {
    this.wsdlUrl = wsdlUrl;
    this.serviceName = serviceName;
    this.portName = portName;
    this.operationName = operationName;
  }

  public MetaData getInputMetaData() {
    Definition definition = WsdlUtils.parseWSDL(wsdlUrl);
    Operation operation = operation(definition);
    return operation == null || operation.getInput() == null ? null : metaData(definition, operation.getInput().getMessage());
  }

  public MetaData getOutputMetaData() {
    Definition definition = WsdlUtils.parseWSDL(wsdlUrl);
    Operation operation = operation(definition);
    return operation == null || operation.getOutput() == null ? null : metaData(definition, operation.getOutput().getMessage());
  }

  private Operation operation(Definition definition) {
    Service service = WsdlUtils.getService(definition, serviceName);
    Port port = service != null ? service.getPort(portName) : null;
    if (port == null || port.getBinding() == null || port.getBinding().getPortType() == null) {
      return null;
    }
    return port.getBinding().getPortType().getOperation(operationName, null, null);
  }

  private MetaData metaData(Definition definition, Message message) {
    if (message == null || message.getParts().isEmpty()) {
      return null;
    }
    Part part = (Part) message.getOrderedParts(null).get(0);
    QName element = part.getElementName() != null ? part.getElementName() : new QName(part.getName());
    XmlMetaDataBuilder<?> builder = new DefaultMetaDataBuilder().createXmlObject(element);
    for (String schema : schemas(definition, new ArrayList<>())) {
      builder.addSchemaStringList(schema);
    }
    if (part.getElementName() == null && part.getTypeName() != null) {
      builder.setType(part.getTypeName());
    }
    builder.setEncoding(StandardCharsets.UTF_8);
    builder.setSourceUri(sourceUri());
    return new DefaultMetaData(builder.build());
  }

  /** The text of every schema in the definition's types and in those of the WSDLs it imports. */
  private List<String> schemas(Definition definition, List<Definition> seen) {
    List<String> schemas = new ArrayList<>();
    if (seen.contains(definition)) {
      return schemas;
    }
    seen.add(definition);
    Types types = definition.getTypes();
    if (types != null) {
      for (Object element : types.getExtensibilityElements()) {
        if (element instanceof Schema) {
          schemas.add(toText(((Schema) element).getElement(), definition));
        }
      }
    }
    for (Object imports : definition.getImports().values()) {
      for (Object anImport : (Collection<?>) imports) {
        Definition imported = ((Import) anImport).getDefinition();
        if (imported != null) {
          schemas.addAll(schemas(imported, seen));
        }
      }
    }
    return schemas;
  }

  /** The schema element as a document of its own, with the WSDL's namespace declarations it may lean on. */
  private String toText(Element schema, Definition definition) {
    Element copy = (Element) schema.cloneNode(true);
    for (Object entry : definition.getNamespaces().entrySet()) {
      Map.Entry<?, ?> namespace = (Map.Entry<?, ?>) entry;
      String prefix = (String) namespace.getKey();
      String attribute = prefix == null || prefix.isEmpty() ? "xmlns" : "xmlns:" + prefix;
      if (!copy.hasAttribute(attribute)) {
        copy.setAttributeNS("http://www.w3.org/2000/xmlns/", attribute, (String) namespace.getValue());
      }
    }
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      StringWriter text = new StringWriter();
      transformer.transform(new DOMSource(copy), new StreamResult(text));
      return text.toString();
    } catch (TransformerException e) {
      throw new IllegalStateException("Cannot write a schema of " + wsdlUrl, e);
    }
  }

  private URL sourceUri() {
    try {
      return wsdlUrl.contains("://") ? new URL(wsdlUrl) : new File(wsdlUrl).toURI().toURL();
    } catch (MalformedURLException e) {
      return null;
    }
  }
}
