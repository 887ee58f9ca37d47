/*
 * Round-trips objects through the two client serializers and checks what each form must keep.
 * XStream must carry a request's source stream as text along with its plugin descriptors, and must
 * keep an array's item type separate from the array itself. Kryo, given a client class loader that
 * knows few metadata classes, must drop the annotation entries that loader cannot load and keep
 * the rest.
 */
package org.mule.tooling.client.internal.serialization;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;
import org.mule.metadata.api.annotation.DescriptionAnnotation;
import org.mule.metadata.api.annotation.TypeIdAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.impl.DefaultArrayType;
import org.mule.metadata.api.model.impl.DefaultSimpleType;
import org.mule.tooling.client.api.artifact.declaration.request.XmlArtifactDeserializationRequest;
import org.mule.tooling.client.api.descriptors.ArtifactDescriptor;

class ClientSerializersTest {

  /**
   * The test's own loader plays the API's class loader, so every metadata class used here can be
   * loaded through it.
   */
  private final ClassLoader apiClassLoader = getClass().getClassLoader();

  @Test
  void xStreamCarriesTheRequestSourceAsText() throws Exception {
    XStreamClientSerializer serializer = new XStreamClientSerializer(apiClassLoader);
    ArtifactDescriptor plugin = ArtifactDescriptor.newBuilder().withGroupId("org.a").withArtifactId("a").withVersion("1.0")
        .withClassifier("mule-plugin").build();
    XmlArtifactDeserializationRequest request =
        new XmlArtifactDeserializationRequest(new ByteArrayInputStream("<mule/>".getBytes(UTF_8)), Collections.singletonList(plugin));

    XmlArtifactDeserializationRequest read = serializer.deserialize(serializer.serialize(request));

    // The original stream is gone after serialising, so this text can only come from the
    // converter's saved copy.
    assertEquals("<mule/>", IOUtils.toString(read.getArtifactSource(), UTF_8));
    assertEquals("mule-plugin", read.getPluginArtifactDescriptors().get(0).getClassifier());
  }

  @Test
  void xStreamKeepsArrayItemTypes() {
    XStreamClientSerializer serializer = new XStreamClientSerializer(apiClassLoader);
    DefaultSimpleType item = new DefaultSimpleType(MetadataFormat.JSON, "string");
    // The item's format, JSON, differs from the array's, JAVA, so a serializer that mixed up the
    // two types would fail one of the assertions below.
    DefaultArrayType array = new DefaultArrayType(() -> item, MetadataFormat.JAVA, Collections.emptyMap());

    DefaultArrayType read = serializer.deserialize(serializer.serialize(array));

    assertEquals("java", read.getMetadataFormat().getId());
    assertEquals("string", ((DefaultSimpleType) read.getType()).getKind());
    assertEquals("json", read.getType().getMetadataFormat().getId());
  }

  @Test
  void annotationsTheClientDoesNotKnowAreLeftOut() {
    // a class loader that knows the JDK only, and of the metadata API only the type id annotation
    ClassLoader clientClassLoader = new ClassLoader(ClassLoader.getPlatformClassLoader()) {

      @Override
      protected Class<?> findClass(String name) throws ClassNotFoundException {
        // The platform parent is asked first, so findClass runs only for classes outside the JDK,
        // and only this one is handed back, as the same class object the API loader has.
        if (name.equals(TypeIdAnnotation.class.getName())) {
          return apiClassLoader.loadClass(name);
        }
        throw new ClassNotFoundException(name);
      }
    };
    Map<Object, Object> annotations = new LinkedHashMap<>();
    annotations.put(DescriptionAnnotation.class, new DescriptionAnnotation("a description"));
    annotations.put(TypeIdAnnotation.class, new TypeIdAnnotation("order"));
    // A key that is not a class is never looked up, so it passes through the filter whatever its
    // value.
    annotations.put("other", "kept");

    Serializer serializer = new KryoClientSerializer(apiClassLoader, clientClassLoader);
    Map<Object, Object> read = serializer.deserialize(serializer.serialize(annotations));

    // The client loader cannot find DescriptionAnnotation, so its entry is dropped when the map is
    // written, while TypeIdAnnotation loads and keeps its value.
    assertFalse(read.containsKey(DescriptionAnnotation.class));
    assertEquals("order", ((TypeIdAnnotation) read.get(TypeIdAnnotation.class)).getValue());
    assertTrue(read.containsKey("other"));
  }
}
