/*
 * Describes the message object for completion with a fixed table of message fields plus one
 * payloadAs method, served through the base class. Two fields are special-cased when descending.
 * The payload field resolves through MulePayloadFieldResolver, which reads payload metadata. The
 * vars field resolves through VariablesFieldResolver, which reads variable metadata. Any other
 * known field gets a ClassInstanceFieldResolver built from its declared type name.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel;

import java.util.HashMap;
import java.util.Map;

import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.FieldDefinition;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.FieldResolver;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.FunctionDefinition;

public class MuleMessageFieldResolver extends MuleExpressionFieldResolver {

  private Map<String, FieldDefinition> fields = new HashMap<String, FieldDefinition>();
  private Map<String, FunctionDefinition> methods = new HashMap<>();

  public MuleMessageFieldResolver(IObjectRef<EvaluatorExtensionConfiguration> configurationRef) {
    super(configurationRef);
  }

  @Override
  protected Map<String, FunctionDefinition> getMethodDefinitions() {
    // The map is built once, on the first call. payloadAs takes one Class argument and declares
    // Object as its return type. So getMethodResolver for payloadAs leads to a resolver for
    // java.lang.Object, whatever class is passed.
    if (methods.isEmpty()) {
      methods.put("payloadAs", new FunctionDefinition("payloadAs", new String[] {Class.class.getName()}, Object.class.getName(),
                                                      "Applies a mule transformer to the payload that converts it to the specified class."));
    }
    return methods;
  }

  @Override
  protected Map<String, FieldDefinition> getFieldDefinitions() {
    if (fields.isEmpty()) {
      fields.put("id", new FieldDefinition("id", "id", "ID of the Mule message (read-only)", String.class.getName()));
      fields.put("rootId", new FieldDefinition("rootId", "rootId", "Root ID of the Mule message (read-only)", String.class.getName()));
      fields.put("correlationId", new FieldDefinition("correlationId", "correlationId",
                                                      "Correlation ID of the Mule message (read-only)", String.class.getName()));
      fields.put("correlationSequence",
                 new FieldDefinition("correlationSequence", "correlationSequence", "(read-only)", String.class.getName()));
      fields.put("correlationGroupSize",
                 new FieldDefinition("correlationGroupSize", "correlationGroupSize", "(read-only)", String.class.getName()));
      fields.put("replyTo", new FieldDefinition("replyTo", "replyTo", "", String.class.getName()));
      fields.put("dataType", new FieldDefinition("dataType", "dataType", "(read-only)", String.class.getName()));
      // Payload has no static type name. It is still listed by getFields, but getFieldResolver
      // intercepts it before the base lookup, so the null type is never passed on from here.
      fields.put("payload", new FieldDefinition("payload", "payload", "", (String) null));
      fields.put("vars", new FieldDefinition("vars", "vars", "", Map.class.getName()));
      fields.put("inboundAttachments", new FieldDefinition("inboundAttachments", "inboundAttachments", "", Map.class.getName()));
      fields.put("outboundAttachments", new FieldDefinition("outboundAttachments", "outboundAttachments", "", Map.class.getName()));
      fields.put("exception",
                 new FieldDefinition("exception", "exception", "(read-only)", "org.mule.runtime.core.internal.message.DefaultExceptionPayload"));
    }

    return fields;
  }

  @Override
  public FieldResolver getFieldResolver(String fieldName) {
    // These names are checked before delegating to super so that they get metadata-driven
    // resolvers. A new resolver is constructed on every call, which resolves the metadata afresh
    // each time.
    if ("payload".equals(fieldName)) {
      return new MulePayloadFieldResolver(configurationRef);
    }
    if ("vars".equals(fieldName)) {
      return new VariablesFieldResolver(configurationRef);
    }
    return super.getFieldResolver(fieldName);
  }


}
