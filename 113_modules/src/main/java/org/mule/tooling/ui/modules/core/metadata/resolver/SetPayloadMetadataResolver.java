/*
 * Computes the metadata a Set Payload processor hands downstream. Its input is always reported as
 * unknown. Its output is built from the incoming metadata combined with a new payload model. That
 * model is inferred from the processor's "value" when the value is a script, and is unknown
 * otherwise.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.DefaultUnknownMetaDataModel;
import org.mule.common.metadata.MetaDataModel;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.ui.modules.core.metadata.ConnectorMetaData;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;
import org.mule.tooling.ui.modules.core.metadata.resolver.script.MetaDataModelScriptResolver;
import org.mule.tooling.ui.modules.core.metadata.resolver.script.ScriptUtils;

public class SetPayloadMetadataResolver extends VoidNodeMetadataResolver {

  @Override
  public ConnectorMetaData getInputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node,
                                            IMuleProject project) {
    // This is used as a marker to indicate the Set Payload does not care about its input
    // TODO review this behavior. Maybe it is ok just to take the same input?
    return ConnectorMetaDataFactory.createUnknownConnectorMetaData(node);
  }

  /**
   * The output is derived from the propagator's incoming metadata and this node's "value"
   * property, and is labelled "Set Payload" with the node's name.
   */
  @Override
  public ConnectorMetaData getOutputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node,
                                             IMuleProject project) {
    ConnectorMetaData inputMetadata = propagator.getIncomingMetadata(node, project);

    // When the incoming metadata is null, the incoming ConnectorMetaData is returned unchanged
    // rather than a Set Payload entry.
    if (inputMetadata.getMetadata() != null) {
      // The cast requires the node value to be an IMessageFlowNode; any other type throws
      // ClassCastException here.
      IMessageFlowNode setPayload = (IMessageFlowNode) node.getValue();
      IReadOnlyPropertyCollection properties = setPayload.getProperties();
      // This is the default result when there are no properties, no "value" property, or a literal
      // value.
      DefaultMetaData defaultMetaData = new DefaultMetaData(inputMetadata.getMetadata(), new DefaultUnknownMetaDataModel());
      if (properties != null) {
        IReadOnlyProperty valueProperty = properties.getProperty("value");
        // Only a script value is resolved; a plain literal keeps the unknown payload model.
        if (valueProperty != null && ScriptUtils.isScript(valueProperty.getValue())) {
          String script = ScriptUtils.getScriptContent(valueProperty.getValue());
          // The script is resolved against the incoming metadata with the project's context, so
          // the new payload model can depend on what arrives at this processor.
          MetaDataModel resolvedPayload = new MetaDataModelScriptResolver(project).resolve(inputMetadata.getMetadata(), script);
          defaultMetaData = new DefaultMetaData(inputMetadata.getMetadata(), resolvedPayload);
          return new ConnectorMetaData(defaultMetaData, setPayload.getName(), "Set Payload", "");
        }
      }
      // This covers the fallback with an unknown payload model over the incoming metadata.
      return new ConnectorMetaData(defaultMetaData, setPayload.getName(), "Set Payload", "");
    }
    return inputMetadata;
  }
}
