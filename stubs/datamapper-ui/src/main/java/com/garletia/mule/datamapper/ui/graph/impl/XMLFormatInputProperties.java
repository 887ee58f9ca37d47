// Stand-in for outside code (the DataMapper plug-in, the studio host of 072): com.garletia.mule.datamapper.ui.graph.impl.XMLFormatInputProperties, with the members its callers use.
package com.garletia.mule.datamapper.ui.graph.impl;

import org.eclipse.core.resources.IProject;
import org.garletia.mule.metadata.IDataSenseService;

import com.garletia.mule.datamapper.ui.graph.IMappingFormat;
import com.garletia.mule.datamapper.ui.graph.IMappingFormatProperties;
import com.garletia.mule.datamapper.ui.graph.MappingFormat;
import com.garletia.mule.datamapper.ui.graph.MappingFormatManager;
import com.tordarel.gui.model.ETLGraph;

/** The input settings of an XML side of a mapping: its schema and its encoding. */
public class XMLFormatInputProperties implements IMappingFormatProperties {

  private final ETLGraph component;
  private final IDataSenseService dataSenseService;
  private final IProject muleProject;
  private String xmlSchema;
  private Encoding encoding;

  public XMLFormatInputProperties(ETLGraph component, IDataSenseService dataSenseService, IProject muleProject) {
    this.component = component;
    this.dataSenseService = dataSenseService;
    this.muleProject = muleProject;
  }

  public void setXmlSchema(String xmlSchema) {
    this.xmlSchema = xmlSchema;
  }

  public String getXmlSchema() {
    return xmlSchema;
  }

  public void setEncoding(Encoding encoding) {
    this.encoding = encoding;
  }

  public Encoding getEncoding() {
    return encoding;
  }

  @Override
  public IMappingFormat getMappingFormat() {
    return MappingFormatManager.getDefault().searchFormatById(MappingFormat.XML.name());
  }
}
