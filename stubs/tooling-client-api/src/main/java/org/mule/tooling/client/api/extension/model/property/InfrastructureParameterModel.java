// Stand-in for outside code: org.mule.tooling.client.api.extension.model.property.InfrastructureParameterModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.property;

/** A parameter the runtime adds to every component of its kind (reconnection, streaming...), at its place in the XML. */
public interface InfrastructureParameterModel {

  int getSequence();
}
