/*
 * Serializes objects to XML and back with XStream, building a new XStream on every call from
 * XStreamFactory plus two converters. The only state shared between calls is a synchronized list
 * of annotation classes, which every annotation map converter it builds receives.
 */
package org.mule.tooling.client.internal.serialization;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.mule.tooling.client.internal.serialization.mapping.TypeAnnotationMapWriter;

public class XStreamClientSerializer implements Serializer {

  public static String NAME = "xStream";

  /**
   * Passed to each TypeAnnotationMapWriter; it is not used for reading.
   */
  private ClassLoader targetClassLoader;
  /**
   * Synchronized because concurrent serialize calls each build their own converter but share this
   * one list.
   */
  private List<Class> typeAnnotationsNotSupportedByToolingRuntimeClient;

  public XStreamClientSerializer(ClassLoader targetClassLoader) {
    this.targetClassLoader = targetClassLoader;
    this.typeAnnotationsNotSupportedByToolingRuntimeClient =
        Collections.synchronizedList(new ArrayList<>());
  }

  private static XStream createXStream(ClassLoader targetClassLoader,
                                       List<Class> typeAnnotationsNotSupportedByToolingRuntimeClient) {
    // The converters below are registered after the factory's defaults, on top of whatever it sets
    // up.
    XStream xStream = XStreamFactory.createXStream();

    // Type annotation maps are passed through TypeAnnotationMapWriter before being written
    xStream.registerConverter(
                              new TypeAnnotationsMapConverter(targetClassLoader,
                                                              typeAnnotationsNotSupportedByToolingRuntimeClient,
                                                              xStream.getMapper()));
    xStream.registerConverter(new XmlArtifactDeserializationRequestConverter(xStream.getMapper()));
    // XML elements with no matching field are skipped instead of failing deserialization.
    xStream.ignoreUnknownElements();
    return xStream;
  }

  @Override
  public String serialize(Object object) {
    return createXStream(targetClassLoader, typeAnnotationsNotSupportedByToolingRuntimeClient).toXML(object);
  }

  @Override
  public <T> T deserialize(String xml) {
    XStream xStream = createXStream(targetClassLoader, typeAnnotationsNotSupportedByToolingRuntimeClient);
    // Unchecked cast: a wrong type fails with ClassCastException where the caller uses the result.
    return (T) xStream.fromXML(xml);
  }


  /**
   * Only writing is changed; reading uses MapConverter's behaviour as it is.
   */
  private static class TypeAnnotationsMapConverter extends MapConverter {

    private TypeAnnotationMapWriter typeAnnotationMapWriter;

    public TypeAnnotationsMapConverter(ClassLoader targetClassLoader,
                                       List<Class> typeAnnotationsNotSupportedByToolingRuntimeClient, Mapper mapper) {
      super(mapper);
      typeAnnotationMapWriter = new TypeAnnotationMapWriter(targetClassLoader, typeAnnotationsNotSupportedByToolingRuntimeClient);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
      // The map returned by write is what gets written, not the source map.
      super.marshal(typeAnnotationMapWriter.write((Map) source), writer, context);
    }
  }
}
