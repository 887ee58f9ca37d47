// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata.builder;

import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.mule.common.metadata.DefaultXmlMetaDataModel;
import org.mule.common.metadata.MetaDataModelProperty;
import org.mule.common.metadata.XmlMetaDataModel;
import org.mule.common.metadata.XmlMetaDataNamespaceManager;

/**
 * An XML document of a root element described by schemas given as text. An element declared by a type (setType)
 * gets its root named "{type namespace}element".
 */
public class XmlMetaDataBuilder<P> implements MetaDataBuilder<XmlMetaDataModel> {

  private final QName rootElement;
  private final List<String> schemas = new ArrayList<>();
  private Charset encoding = Charset.defaultCharset();
  private URL sourceUri;
  private QName type;

  XmlMetaDataBuilder(P parent, QName rootElement) {
    this.rootElement = rootElement;
  }

  public XmlMetaDataBuilder<P> addSchemaStringList(String schema) {
    schemas.add(schema);
    return this;
  }

  public XmlMetaDataBuilder<P> setEncoding(Charset encoding) {
    this.encoding = encoding;
    return this;
  }

  public XmlMetaDataBuilder<P> setSourceUri(URL sourceUri) {
    this.sourceUri = sourceUri;
    return this;
  }

  public XmlMetaDataBuilder<P> setType(QName type) {
    this.type = type;
    return this;
  }

  public XmlMetaDataModel build() {
    QName root = type == null || !rootElement.getNamespaceURI().isEmpty() ? rootElement
        : new QName(type.getNamespaceURI(), rootElement.getLocalPart());
    return new DefaultXmlMetaDataModel(schemas, sourceUri, root, encoding, new XmlMetaDataNamespaceManager(),
                                       new MetaDataModelProperty[0]);
  }
}
