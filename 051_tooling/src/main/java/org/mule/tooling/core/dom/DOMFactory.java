/*
 * Creates IDocumentWrapper, IElementWrapper and IAttributeWrapper instances. dom4j objects go to
 * DOM4JFactory, and W3C documents go with a schema location lookup to W3CFactory. A W3C-backed
 * wrapper starts from an empty structured model loaded through the Eclipse model manager, and
 * getModel loads a model from given text the same way.
 */
package org.mule.tooling.core.dom;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.mule.tooling.core.dom.dom4j.impl.DOM4JFactory;
import org.mule.tooling.core.dom.w3c.impl.W3CFactory;
import org.mule.tooling.core.runtime.server.ISchemaLocationLookup;

public class DOMFactory {

  public static IDocumentWrapper newDOM4JDocumentWrapper() {
    return DOMFactory.from(DocumentHelper.createDocument());
  }

  public static IDocumentWrapper from(Document document) {
    return DOM4JFactory.wrapDocument(document);
  }

  public static IDocumentWrapper newW3CDocumentWrapper(ISchemaLocationLookup schemaLocationLookup) {
    try {
      // An empty stream yields an empty document. The id is a random UUID with hyphens removed
      // plus ".xml", so each call asks for a model under a new id.
      final InputStream is = new ByteArrayInputStream("".getBytes());
      final IDOMModel model = (IDOMModel) StructuredModelManager.getModelManager()
          .getModelForRead(UUID.randomUUID().toString().replaceAll("-", "") + ".xml", is, null);

      final IDOMDocument document = model.getDocument();
      return DOMFactory.from(document, schemaLocationLookup);
    } catch (Exception e) {
      // Any exception from loading the model is rethrown unchecked.
      throw new RuntimeException(e);
    }
  }

  public static IDocumentWrapper from(org.w3c.dom.Document document, ISchemaLocationLookup schemaLocationLookup) {
    return W3CFactory.wrapDocument(document, schemaLocationLookup);
  }

  public static IDOMModel getModel(String id, String content) throws UnsupportedEncodingException, IOException {
    // getBytes() with no argument encodes the content in the platform default charset.
    final InputStream is = new ByteArrayInputStream(content.getBytes());
    return (IDOMModel) StructuredModelManager.getModelManager().getModelForRead(id, is, null);
  }

  public static IElementWrapper from(Element element) {
    return DOM4JFactory.wrapElement(element);
  }

  public static IAttributeWrapper from(Attribute attribute) {
    return DOM4JFactory.wrapAttribute(attribute);
  }
}
