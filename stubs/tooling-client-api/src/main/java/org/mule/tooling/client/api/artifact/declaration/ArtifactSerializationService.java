// Stand-in for outside code: org.mule.tooling.client.api.artifact.declaration.ArtifactSerializationService, with the members its callers use.
package org.mule.tooling.client.api.artifact.declaration;

import org.mule.runtime.app.declaration.api.ArtifactDeclaration;
import org.mule.tooling.client.api.artifact.declaration.request.JsonArtifactDeserializationRequest;
import org.mule.tooling.client.api.artifact.declaration.request.JsonArtifactSerializationRequest;
import org.mule.tooling.client.api.artifact.declaration.request.XmlArtifactDeserializationRequest;
import org.mule.tooling.client.api.artifact.declaration.request.XmlArtifactSerializationRequest;

/** Converts artifact declarations to and from their XML and JSON forms. */
public interface ArtifactSerializationService {

  String toXml(XmlArtifactSerializationRequest request) throws ArtifactSerializationException;

  ArtifactDeclaration fromXml(XmlArtifactDeserializationRequest request) throws ArtifactSerializationException;

  String toJson(JsonArtifactSerializationRequest request) throws ArtifactSerializationException;

  ArtifactDeclaration fromJson(JsonArtifactDeserializationRequest request) throws ArtifactSerializationException;
}
