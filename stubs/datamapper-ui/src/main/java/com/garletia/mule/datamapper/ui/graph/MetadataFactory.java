// Stand-in for outside code (the DataMapper plug-in, the studio host of 072): the DataMapper's metadata factory, with the members its callers use.
package com.garletia.mule.datamapper.ui.graph;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaGlobalElement;
import org.apache.xmlbeans.SchemaParticle;
import org.apache.xmlbeans.SchemaProperty;
import org.apache.xmlbeans.SchemaType;
import org.eclipse.core.runtime.IProgressMonitor;

import com.tordarel.gui.model.FieldMetadata;
import com.tordarel.gui.model.GraphMetadata;

/** Makes the metadata of a mapping's side. */
public class MetadataFactory {

  /**
   * The metadata of an XML document whose root is the given element of the schema: one field a child element or
   * attribute, nested as the schema nests them. The name is the metadata's, the root element's when null.
   */
  public List<GraphMetadata> createXMLMetadata(SchemaGlobalElement[] globalElements, SchemaGlobalElement root, IProgressMonitor monitor,
                                               String name) {
    GraphMetadata metadata = new GraphMetadata(name != null ? name : root.getName().getLocalPart());
    metadata.getFields().addAll(fields(root.getType(), new ArrayList<>()));
    List<GraphMetadata> result = new ArrayList<>();
    result.add(metadata);
    return result;
  }

  private List<FieldMetadata> fields(SchemaType type, List<SchemaType> enclosing) {
    List<FieldMetadata> fields = new ArrayList<>();
    if (type == null || enclosing.contains(type)) {
      return fields;
    }
    enclosing.add(type);
    for (SchemaProperty attribute : type.getAttributeProperties()) {
      fields.add(new FieldMetadata("@" + attribute.getName().getLocalPart(), attribute.getType().getName() == null ? "string"
          : attribute.getType().getName().getLocalPart(), false, new ArrayList<>()));
    }
    for (SchemaProperty element : type.getElementProperties()) {
      QName typeName = element.getType().getName();
      fields.add(new FieldMetadata(element.getName().getLocalPart(), typeName == null ? "complex" : typeName.getLocalPart(),
                                   element.extendsJavaArray(), fields(element.getType(), enclosing)));
    }
    enclosing.remove(type);
    return fields;
  }
}
