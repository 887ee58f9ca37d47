/*
 * Provides the artifact serialization service by forwarding each call across the class loader
 * boundary through a `Dispatcher`. Each method turns its request into a string with the
 * `Serializer` and sends it, with the request's class name, to the remote method of the same name,
 * waiting without a timeout. It then deserializes the string the remote side returns. Only strings
 * cross the boundary, so neither side handles the other's class instances.
 */
package org.mule.tooling.client.bootstrap.internal.wrapper;

import com.google.common.collect.ImmutableList;

import java.util.Objects;

import org.mule.runtime.app.declaration.api.ArtifactDeclaration;
import org.mule.tooling.client.api.artifact.declaration.ArtifactSerializationException;
import org.mule.tooling.client.api.artifact.declaration.ArtifactSerializationService;
import org.mule.tooling.client.api.artifact.declaration.request.JsonArtifactDeserializationRequest;
import org.mule.tooling.client.api.artifact.declaration.request.JsonArtifactSerializationRequest;
import org.mule.tooling.client.api.artifact.declaration.request.XmlArtifactDeserializationRequest;
import org.mule.tooling.client.api.artifact.declaration.request.XmlArtifactSerializationRequest;
import org.mule.tooling.client.bootstrap.internal.reflection.Dispatcher;
import org.mule.tooling.client.internal.serialization.Serializer;

public class ArtifactSerializationServiceWrapper implements ArtifactSerializationService {


  /**
   * Its target is the remote service object, so method names here must match that object's
   * operations.
   */
  private Dispatcher dispatcher;
  private Serializer serializer;

  public ArtifactSerializationServiceWrapper(Dispatcher dispatcher, Serializer serializer) {
    Objects.requireNonNull(dispatcher, "dispatcher cannot be null");
    Objects.requireNonNull(serializer, "serializer cannot be null");
    this.dispatcher = dispatcher;
    this.serializer = serializer;
  }

  @Override
  public String toXml(XmlArtifactSerializationRequest request) throws ArtifactSerializationException {
    // -1 means wait without a timeout. The single class name tells the remote side which type to
    // rebuild the single serialized argument as.
    String result = (String) dispatcher.dispatchRemoteMethod("toXml", -1, ImmutableList.of(XmlArtifactSerializationRequest.class),
                                                             ImmutableList.of(serializer.serialize(request)));
    // The remote result comes back in serialized form, so even the plain XML string is passed
    // through `deserialize` before returning.
    return serializer.deserialize(result);
  }

  @Override
  public ArtifactDeclaration fromXml(XmlArtifactDeserializationRequest request) throws ArtifactSerializationException {
    // Same round trip. The remote string is deserialized into an `ArtifactDeclaration`, and the
    // cast assumes the remote side returned a `String`.
    return serializer.deserialize((String) dispatcher.dispatchRemoteMethod("fromXml", -1,
                                                                           ImmutableList.of(XmlArtifactDeserializationRequest.class),
                                                                           ImmutableList.of(serializer
                                                                               .serialize(request))));
  }

  @Override
  public String toJson(JsonArtifactSerializationRequest request) throws ArtifactSerializationException {
    // JSON counterpart of `toXml`, with the same serialize, dispatch and deserialize steps.
    String result = (String) dispatcher.dispatchRemoteMethod("toJson", -1, ImmutableList.of(JsonArtifactSerializationRequest.class),
                                                             ImmutableList.of(serializer.serialize(request)));
    return serializer.deserialize(result);
  }

  @Override
  public ArtifactDeclaration fromJson(JsonArtifactDeserializationRequest request) throws ArtifactSerializationException {
    // JSON counterpart of `fromXml`, rebuilding the declaration from the remote serialized reply.
    return serializer.deserialize((String) dispatcher.dispatchRemoteMethod("fromJson", -1,
                                                                           ImmutableList.of(JsonArtifactDeserializationRequest.class),
                                                                           ImmutableList.of(serializer
                                                                               .serialize(request))));
  }
}
