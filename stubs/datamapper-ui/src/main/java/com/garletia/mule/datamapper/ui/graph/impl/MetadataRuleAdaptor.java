// Stand-in for outside code (the DataMapper plug-in): com.garletia.mule.datamapper.ui.graph.impl.MetadataRuleAdaptor, with the members its callers use.
package com.garletia.mule.datamapper.ui.graph.impl;

import com.tordarel.gui.model.FieldMetadata;

/** Reads a rule field: a field whose value an XPath (relative to its record) selects. */
public class MetadataRuleAdaptor {

  public static final String XPATH_PROPERTY = "xpath";

  private final FieldMetadata field;

  public MetadataRuleAdaptor(FieldMetadata field) {
    this.field = field;
  }

  public String getXPath() {
    return field.getFieldProperties().getProperty(XPATH_PROPERTY);
  }
}
