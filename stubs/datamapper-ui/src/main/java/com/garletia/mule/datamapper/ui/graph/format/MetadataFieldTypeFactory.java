// Stand-in for outside code (the DataMapper plug-in): com.garletia.mule.datamapper.ui.graph.format.MetadataFieldTypeFactory, with the members its callers use.
package com.garletia.mule.datamapper.ui.graph.format;

import com.garletia.mule.datamapper.ui.graph.ElementMetadataType;
import com.garletia.mule.datamapper.ui.graph.IMetadataType;
import com.garletia.mule.datamapper.ui.graph.ListMetadataType;
import com.garletia.mule.datamapper.ui.graph.SimpleMetadataFieldType;
import com.tordarel.gui.model.FieldMetadata;

/** The type of a field: a list when it repeats, an element when it has fields, else the simple type its type name gives. */
public class MetadataFieldTypeFactory {

  public static IMetadataType createMetadataFieldType(FieldMetadata field) {
    IMetadataType itemType = field.getFields() != null && !field.getFields().isEmpty() ? new ElementMetadataType()
        : SimpleMetadataFieldType.fromTypeName(field.getType());
    return field.isRepeated() ? new ListMetadataType(itemType) : itemType;
  }
}
