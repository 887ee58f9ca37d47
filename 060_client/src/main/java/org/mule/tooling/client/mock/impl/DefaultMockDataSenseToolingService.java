/*
 * Answers DataSense queries with fixed types rather than inspecting any component. Component
 * propagation builds one result keyed by the requested path, in which every stage event has a
 * String payload, Number attributes, MetadataFactory.ERROR_TYPE as error type and a variables
 * object with FirstVariable as String and SecondVariable as Number. Flow propagation turns the
 * flow name into a component path and reuses that method. Config and application propagation
 * return results built without any entries, and component DataSense returns null.
 */
package org.mule.tooling.client.mock.impl;

import java.util.HashMap;
import java.util.Map;

import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.message.api.MessageMetadataType;
import org.mule.metadata.message.api.MessageMetadataTypeBuilder;
import org.mule.tooling.client.ToolingComponentPath;
import org.mule.tooling.client.ToolingPropagationComponentResult;
import org.mule.tooling.client.ToolingPropagationResult;
import org.mule.tooling.client.api.ComponentDataSenseResult;
import org.mule.tooling.client.api.DataSenseToolingService;
import org.mule.tooling.client.api.IComponentPath;
import org.mule.tooling.client.api.PropagationComponentResult;
import org.mule.tooling.client.api.PropagationResult;
import org.mule.tooling.client.metadata.MetadataEvent;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.client.metadata.MetadataMessage;

public class DefaultMockDataSenseToolingService implements DataSenseToolingService {

    @Override
    public ComponentDataSenseResult resolveComponentDataSense(IComponentPath componentPath) {
        // Callers receive null here rather than a result object.
        return null;
    }

    @Override
    public PropagationResult resolveComponentPropagation(IComponentPath componentPath) {
        // The map ends up with exactly one entry keyed by the path passed in, so a lookup under
        // any other path finds nothing.
        Map<IComponentPath, PropagationComponentResult> result = new HashMap<>();
        MessageMetadataTypeBuilder messageMetadataBuilder = new MessageMetadataTypeBuilder();
        BaseTypeBuilder payloadBuilder = messageMetadataBuilder.payload();
        BaseTypeBuilder attributesBuilder = messageMetadataBuilder.attributes();
        // Payload is typed String and attributes Number; both are set on the message builder
        // before build, which is what lets the two Optional reads below be present.
        payloadBuilder.stringType();
        attributesBuilder.numberType();
        MessageMetadataType messageMetadataType = messageMetadataBuilder.build();
        MetadataType payloadMetadataType = messageMetadataType.getPayloadType().get();
        MetadataType attributesMetadataType = messageMetadataType.getAttributesType().get();

        // Variables are modelled as a JAVA-format object whose field keys are the variable names
        // and whose values are their types.
        BaseTypeBuilder variablesMetadataBuilder = BaseTypeBuilder.create( MetadataFormat.JAVA);
        ObjectTypeBuilder variablesObject = variablesMetadataBuilder.objectType();
        variablesObject.addField().key("FirstVariable").value().stringType();
        variablesObject.addField().key("SecondVariable").value().numberType();
        ObjectType variablesMetadataType = variablesObject.build();

        // Input, output, incoming, expected and result each get their own MetadataEvent, all built
        // from the same payload, attributes, error and variable types.
        PropagationComponentResult propagationComponentResult = new ToolingPropagationComponentResult.PropagationComponentResultBuilder()
                .withInput(new MetadataEvent(new MetadataMessage(payloadMetadataType, attributesMetadataType), MetadataFactory.ERROR_TYPE, variablesMetadataType))
                .withOutput(new MetadataEvent(new MetadataMessage(payloadMetadataType, attributesMetadataType), MetadataFactory.ERROR_TYPE, variablesMetadataType))
                .withIncoming(new MetadataEvent(new MetadataMessage(payloadMetadataType, attributesMetadataType), MetadataFactory.ERROR_TYPE, variablesMetadataType))
                .withExpected(new MetadataEvent(new MetadataMessage(payloadMetadataType, attributesMetadataType), MetadataFactory.ERROR_TYPE, variablesMetadataType))
                .withResult(new MetadataEvent(new MetadataMessage(payloadMetadataType, attributesMetadataType), MetadataFactory.ERROR_TYPE, variablesMetadataType))
                .build();
        result.put(componentPath,propagationComponentResult);
        return new ToolingPropagationResult.PropagationResultBuilder().withResult(result).build();
    }

    @Override
    public PropagationResult resolveFlowPropagation(String flowName) {
        // The result map is keyed by the path built from the flow name, not by a path of any
        // component inside the flow.
        return resolveComponentPropagation(ToolingComponentPath.from(flowName));
    }

    @Override
    public PropagationResult resolveConfigPropagation(String configId) {
        // Built without calling withResult, unlike component propagation.
        return new ToolingPropagationResult.PropagationResultBuilder().build();
    }

    @Override
    public PropagationResult resolveApplicationPropagation() {
        return new ToolingPropagationResult.PropagationResultBuilder().build();
    }
}
