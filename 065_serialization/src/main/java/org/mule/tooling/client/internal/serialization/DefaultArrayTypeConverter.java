/*
 * An XStream converter that writes a DefaultArrayType as three child elements, "type",
 * "metadata-format" and "annotations", and rebuilds it from them. Marshal reads the private
 * annotations map by reflection. Unmarshal first creates an empty DefaultArrayType, passes it as
 * the parent of each nested conversion, and only after all children are read sets the type, format
 * and annotations fields by reflection.
 */
package org.mule.tooling.client.internal.serialization;

import static org.codehaus.plexus.util.ReflectionUtils.getValueIncludingSuperclasses;
import static org.codehaus.plexus.util.ReflectionUtils.setVariableValueInObject;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.core.util.HierarchicalStreams;
import com.thoughtworks.xstream.io.ExtendedHierarchicalStreamWriterHelper;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.impl.DefaultArrayType;
import org.mule.tooling.client.internal.persistence.Reference;

public class DefaultArrayTypeConverter implements Converter {

  private final Mapper mapper;

  public DefaultArrayTypeConverter(Mapper mapper) {
    this.mapper = mapper;
  }

  @Override
  public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
    // The "type" element wraps a second element named by the mapper's name for the element type's
    // runtime class, so unmarshal can recover that class before converting it.
    DefaultArrayType defaultArrayType = (DefaultArrayType) source;
    writer.startNode("type");
    String typeName = mapper.serializedClass(defaultArrayType.getType().getClass());
    ExtendedHierarchicalStreamWriterHelper.startNode(writer, typeName, defaultArrayType.getType().getClass());
    context.convertAnother(defaultArrayType.getType());
    writer.endNode();
    writer.endNode();

    writer.startNode("metadata-format");
    context.convertAnother(defaultArrayType.getMetadataFormat());
    writer.endNode();

    writer.startNode("annotations");
    try {
      // Read by reflection because the field is private; copying it into a HashMap means a plain
      // standard map is written whatever map class the field holds.
      Map<Class<? extends TypeAnnotation>, TypeAnnotation> annotations =
          (Map<Class<? extends TypeAnnotation>, TypeAnnotation>) getValueIncludingSuperclasses("annotations", defaultArrayType);
      Map<Object, Object> annotationMap = new HashMap<>();
      annotationMap.putAll(annotations);
      context.convertAnother(annotationMap);
    } catch (IllegalAccessException e) {
      throw new RuntimeException("Error while getting attributes for defaultArrayType using reflection", e);
    }
    writer.endNode();
  }

  @Override
  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
    // Holds the element type once converted; the Reference lets the lambda stored below read it
    // later.
    Reference<MetadataType> typeReference = new Reference<>();
    // Any child missing from the XML leaves its value null, and null is then stored in the
    // matching field.
    MetadataFormat metadataFormat = null;
    Map<Class<? extends TypeAnnotation>, TypeAnnotation> typeAnnotations = null;
    // Built before the children are read so it can be given as the parent object to each
    // convertAnother call.
    DefaultArrayType current = new DefaultArrayType(null, null, Collections.emptyMap());
    // Children are matched by name in any order; an unrecognised child is skipped, but the moveUp
    // below still runs so the reader stays balanced.
    while (reader.hasMoreChildren()) {
      reader.moveDown();
      if ("metadata-format".equals(reader.getNodeName())) {
        metadataFormat = (MetadataFormat) context.convertAnother(current, MetadataFormat.class);
      } else if ("annotations".equals(reader.getNodeName())) {
        typeAnnotations = (Map<Class<? extends TypeAnnotation>, TypeAnnotation>) context.convertAnother(current, LinkedHashMap.class);
      } else if ("type".equals(reader.getNodeName())) {
        reader.moveDown();
        // Resolves the inner element's name, or its class attribute, back to a class through the
        // mapper.
        Class type = HierarchicalStreams.readClassType(reader, mapper);
        typeReference.set((MetadataType) context.convertAnother(current, type));
        reader.moveUp();
      }
      reader.moveUp();
    }
    try {
      // The type is stored as a Supplier that reads the Reference on each call, not as the
      // MetadataType itself.
      setVariableValueInObject(current, "type", (Supplier<MetadataType>) () -> typeReference.get());
      setVariableValueInObject(current, "metadataFormat", metadataFormat);
      setVariableValueInObject(current, "annotations", typeAnnotations);
      return current;
    } catch (IllegalAccessException e) {
      throw new RuntimeException("Error while setting attributes for defaultArrayType using reflection", e);
    }
  }

  @Override
  public boolean canConvert(Class type) {
    return DefaultArrayType.class.isAssignableFrom(type);
  }
}
