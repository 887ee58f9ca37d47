// Stand-in for outside code (the DataMapper plug-in): com.garletia.mule.datamapper.ui.graph.impl.BeanFormatProperties, with the members its callers use.
package com.garletia.mule.datamapper.ui.graph.impl;

import com.garletia.mule.datamapper.ui.graph.IMappingFormat;
import com.garletia.mule.datamapper.ui.graph.IMappingFormatProperties;
import com.garletia.mule.datamapper.ui.graph.MappingFormat;
import com.welvatec.tordarel.component.tree.bean.schema.model.SchemaObject;

/** The settings of a Java bean side of a mapping. */
public class BeanFormatProperties {

  /** The output of a bean mapping: the Java type it writes. */
  public static class BeanFormatOutputProperties implements IMappingFormatProperties {

    private final SchemaObject schemaObject;

    public BeanFormatOutputProperties(SchemaObject schemaObject) {
      this.schemaObject = schemaObject;
    }

    public SchemaObject getSchemaObject() {
      return schemaObject;
    }

    @Override
    public IMappingFormat getMappingFormat() {
      return MappingFormat.JAVA;
    }
  }
}
