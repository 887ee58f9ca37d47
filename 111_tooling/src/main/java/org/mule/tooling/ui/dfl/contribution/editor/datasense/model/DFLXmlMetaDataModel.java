/*
 * An XML metadata model built on a structured model: the root element comes from an attached QName
 * property, callers fill in the example text through setExample, and no schemas are offered.
 */
package org.mule.tooling.ui.dfl.contribution.editor.datasense.model;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import org.mule.common.metadata.DefaultStructuredMetadataModel;
import org.mule.common.metadata.MetaDataFieldFactory;
import org.mule.common.metadata.MetaDataModelVisitor;
import org.mule.common.metadata.XmlMetaDataModel;
import org.mule.common.metadata.datatype.DataType;
import org.mule.common.metadata.property.QNameMetaDataProperty;

public class DFLXmlMetaDataModel extends DefaultStructuredMetadataModel implements XmlMetaDataModel {

  /**
   * Stays null until setExample is called; getExample hands it back unchanged.
   */
  private String example;

  public DFLXmlMetaDataModel(DataType dataType, MetaDataFieldFactory metaDataFieldFactory) {
    super(dataType, metaDataFieldFactory);
  }

  @Override
  public String getExample() {
    return example;
  }

  @Override
  public QName getRootElement() {
    final QNameMetaDataProperty property = getProperty(QNameMetaDataProperty.class);
    // Null when no QName property is attached, so callers must check before reading the root name.
    return property != null ? property.getName() : null;
  }

  @Override
  public void accept(MetaDataModelVisitor modelVisitor) {
    modelVisitor.visitXmlMetaDataModel(this);
  }

  @Override
  public List<InputStream> getSchemas() {
    // An immutable empty list, so there are no schema streams to read or close.
    return Collections.emptyList();
  }

  public void setExample(String example) {
    this.example = example;
  }

}
