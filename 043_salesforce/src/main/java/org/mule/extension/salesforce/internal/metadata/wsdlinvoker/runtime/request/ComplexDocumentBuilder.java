/*
 * Parses a request payload into a DOM through the base builder, then adds type information to it.
 * When the type string splits on '-' into exactly two parts, each child of the root operation
 * element whose local name equals the configured element type gets an xsi:type attribute naming
 * the first part. The namespace for that type comes from the matching element's second child.
 */
package org.mule.extension.salesforce.internal.metadata.wsdlinvoker.runtime.request;

import java.io.InputStream;

import javax.xml.stream.XMLStreamException;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builder that generates a w3c document from a complex object payload
 */
public class ComplexDocumentBuilder extends DocumentBuilder {

  public ComplexDocumentBuilder(String type, String xmlElementType) {
    super(type, xmlElementType);
  }

  @Override
  public Document createDocument(InputStream payload) throws XMLStreamException {
    final Document document = super.createDocument(payload);
    return enrichPayload(document);
  }

  private Document enrichPayload(@Nullable Document input) {
    String[] split = StringUtils.split(getType(), '-');
    // A null type gives a null split, which passes this check but also skips the attribute block
    // below, so the document comes back unchanged; "A-B-C" yields three parts and returns at once.
    if (split != null && split.length != 2) {
      return input;
    }

    if (input == null) {
      return null;
    }

    // The root element is read as the operation, and its children are scanned as candidate object
    // elements.
    Node operation = input.getFirstChild();
    Node object = operation.getFirstChild();

    while (object != null) {
      if (object.getLocalName() != null && object.getLocalName().equals(getXmlElementType())) {
        Element elementObject = (Element) object;
        Node obj = elementObject.getFirstChild();
        Node secondChild = obj.getNextSibling();
        // The prefix concrNamespace is bound to this namespace on the matching element, so the
        // xsi:type value resolves there.
        String namespace = secondChild.getNamespaceURI();

        if (split != null && split.length == 2) {
          // For a type of "Account-Foo", the split is ["Account", "Foo"] and the attribute value
          // becomes "concrNamespace:Account".
          String concreteType = "concrNamespace:" + split[0];
          Element operationElement = (Element) operation;
          // The xsi prefix is declared on the operation element, which lets the xsi:type attribute
          // on its child resolve.
          operationElement.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsi",
                                          "http://www.w3.org/2001/XMLSchema-instance");
          elementObject.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:concrNamespace", namespace);
          elementObject.setAttribute("xsi:type", concreteType);
        }
      }
      object = object.getNextSibling();
    }
    return input;
  }
}
