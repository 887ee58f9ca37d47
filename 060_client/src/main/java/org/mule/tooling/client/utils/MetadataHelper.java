/*
 * Converts a tooling client MetadataEvent into a MuleEventMetadataType, unwrapping any proxied
 * types before they reach the builders; the class holds no state.
 */
package org.mule.tooling.client.utils;

import java.util.Collection;

import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.message.api.MessageMetadataTypeBuilder;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;
import org.mule.tooling.client.metadata.MetadataEvent;
import org.mule.tooling.client.metadata.MetadataTypeProxy;

public final class MetadataHelper {

  private MetadataHelper() {}

  public static MuleEventMetadataType toMetadataType(MetadataEvent event) {
    final var builder = new MuleEventMetadataTypeBuilder();
    final var messageBuilder = new MessageMetadataTypeBuilder();
    // Payload and attributes are unwrapped and built into the message type, which is set before
    // the error and the variables.
    messageBuilder.payload(MetadataTypeProxy.unwrapIfProxy(event.getPayload()));
    messageBuilder.attributes(MetadataTypeProxy.unwrapIfProxy(event.getAttributes()));
    builder.message(messageBuilder.build());
    var error = event.getError();
    var unwrappedError = MetadataTypeProxy.unwrapIfProxy(error);
    builder.error(unwrappedError);
    Collection<ObjectFieldType> variables = event.getVariables().getFields();
    for (ObjectFieldType variable : variables) {
      // Each variable is keyed by the local part of its field's qualified name, so any namespace
      // on the key is dropped.
      builder.addVariable(variable.getKey().getName().getLocalPart(),
          MetadataTypeProxy.unwrapIfProxy(variable.getValue()));
    }
    return builder.build();
  }

}
