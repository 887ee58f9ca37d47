/*
 * XStream converter for XmlArtifactDeserializationRequest that writes two child nodes: the source
 * stream read fully as UTF-8 text, and the plugin descriptors handed back to XStream as a list.
 * Unmarshalling finds the nodes by name and builds a new request whose source is an in-memory
 * stream over the saved text. The mapper is kept but not used by these methods.
 */
package org.mule.tooling.client.internal.serialization;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.mule.tooling.client.api.artifact.declaration.request.XmlArtifactDeserializationRequest;
import org.mule.tooling.client.api.descriptors.ArtifactDescriptor;

/**
 * Writes the request's source stream as its text, since a stream itself cannot be written; reading gives back a
 * request over that text.
 */
public class XmlArtifactDeserializationRequestConverter implements Converter {

  /**
   * These node names are shared by marshal and unmarshal, so changing one changes both the written
   * form and what is recognised on reading.
   */
  private static final String ARTIFACT_SOURCE = "artifactSource";
  private static final String PLUGIN_ARTIFACT_DESCRIPTORS = "pluginArtifactDescriptors";

  private final Mapper mapper;

  public XmlArtifactDeserializationRequestConverter(Mapper mapper) {
    this.mapper = mapper;
  }

  @Override
  public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
    XmlArtifactDeserializationRequest request = (XmlArtifactDeserializationRequest) source;
    writer.startNode(ARTIFACT_SOURCE);
    try {
      // The stream is read to its end here in UTF-8, and unmarshal decodes with the same charset
      // so the text comes back unchanged.
      writer.setValue(IOUtils.toString(request.getArtifactSource(), UTF_8));
    } catch (IOException e) {
      throw new UncheckedIOException("Error while reading the artifact source", e);
    }
    writer.endNode();
    // With no descriptors the node is left out entirely, and unmarshal then leaves the list null
    // instead of making it empty.
    if (request.getPluginArtifactDescriptors() != null) {
      writer.startNode(PLUGIN_ARTIFACT_DESCRIPTORS);
      // Copied into an ArrayList so the written element is a plain list, matching the ArrayList
      // type that unmarshal asks for.
      context.convertAnother(new ArrayList<>(request.getPluginArtifactDescriptors()));
      writer.endNode();
    }
  }

  @Override
  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
    String artifactSource = null;
    List<ArtifactDescriptor> pluginArtifactDescriptors = null;
    // Children are matched by name, so their order does not matter and any other node is skipped.
    while (reader.hasMoreChildren()) {
      reader.moveDown();
      if (ARTIFACT_SOURCE.equals(reader.getNodeName())) {
        artifactSource = reader.getValue();
      } else if (PLUGIN_ARTIFACT_DESCRIPTORS.equals(reader.getNodeName())) {
        pluginArtifactDescriptors = (List<ArtifactDescriptor>) context.convertAnother(null, ArrayList.class);
      }
      reader.moveUp();
    }
    // An absent source node gives a request with a null stream rather than an empty one.
    return new XmlArtifactDeserializationRequest(artifactSource == null ? null : new ByteArrayInputStream(artifactSource.getBytes(UTF_8)),
                                                 pluginArtifactDescriptors);
  }

  @Override
  public boolean canConvert(Class type) {
    // Matches the exact class only, so subclasses of the request are left to other converters.
    return XmlArtifactDeserializationRequest.class.equals(type);
  }
}
