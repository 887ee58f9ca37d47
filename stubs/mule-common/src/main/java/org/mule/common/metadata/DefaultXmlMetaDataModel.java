// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.xml.namespace.QName;

import org.mule.common.metadata.datatype.DataType;
import org.mule.common.metadata.property.TextBasedExampleMetaDataModelProperty;

/** An XML document described by its schemas (as text) and its root element. */
public class DefaultXmlMetaDataModel extends AbstractMetaDataModel implements XmlMetaDataModel {

  private final List<String> schemas;
  private final URL sourceUri;
  private final QName rootElement;
  private final Charset encoding;

  public DefaultXmlMetaDataModel(List<String> schemas, QName rootElement, Charset encoding,
                                 MetaDataModelProperty[] properties) {
    this(schemas, null, rootElement, encoding, new XmlMetaDataNamespaceManager(), properties);
  }

  public DefaultXmlMetaDataModel(List<String> schemas, URL sourceUri, QName rootElement, Charset encoding,
                                 XmlMetaDataNamespaceManager namespaceManager, MetaDataModelProperty[] properties) {
    super(DataType.XML);
    this.schemas = new ArrayList<>(schemas);
    this.sourceUri = sourceUri;
    this.rootElement = rootElement;
    this.encoding = encoding;
    getProperties().addAll(Arrays.asList(properties));
  }

  public QName getRootElement() {
    return rootElement;
  }

  public void setExample(String example) {
    getProperties().removeIf(property -> property instanceof TextBasedExampleMetaDataModelProperty);
    addProperty(new TextBasedExampleMetaDataModelProperty(example));
  }

  @Override
  public boolean equals(Object other) {
    return super.equals(other) && Objects.equals(rootElement, ((DefaultXmlMetaDataModel) other).rootElement)
        && schemas.equals(((DefaultXmlMetaDataModel) other).schemas)
        && Objects.equals(sourceUri, ((DefaultXmlMetaDataModel) other).sourceUri)
        && Objects.equals(encoding, ((DefaultXmlMetaDataModel) other).encoding);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), rootElement, schemas);
  }
}
