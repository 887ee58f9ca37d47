/*
 * Resolves DataSense metadata through a data-sense service and converts the answers into this
 * plugin's result types. Each of the five public entry points builds a DataSenseRequest with one
 * scope: a component path, a flow name, a config id or the whole application. The
 * component-data-sense request goes through resolveComponentDataSense and
 * handleDataSenseComponentInfo, which turn operation or source parameters into proxied types. The
 * four propagation requests share resolvePropagation, handleDataSenseInfo,
 * handleDataSenseElementInfo and handleEvent, which split each component's event types into
 * payload, attributes, error and variables. Both paths map notifications with one shared
 * converter.
 */
package org.mule.tooling.client.agent.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.message.api.MessageMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.persistence.JsonMetadataTypeWriter;
import org.mule.tooling.client.Activator;
import org.mule.tooling.client.ToolingComponentDataSenseResult;
import org.mule.tooling.client.ToolingComponentPath;
import org.mule.tooling.client.ToolingDataSenseNotification;
import org.mule.tooling.client.ToolingPropagationComponentResult;
import org.mule.tooling.client.ToolingPropagationResult;
import org.mule.tooling.client.api.ComponentDataSenseNotification;
import org.mule.tooling.client.api.ComponentDataSenseResult;
import org.mule.tooling.client.api.DataSenseToolingService;
import org.mule.tooling.client.api.IComponentPath;
import org.mule.tooling.client.api.PropagationComponentResult;
import org.mule.tooling.client.api.PropagationResult;
import org.mule.tooling.client.api.component.location.ComponentLocation;
import org.mule.tooling.client.api.component.location.Location;
import org.mule.tooling.client.api.datasense.ApplicationResolutionScope;
import org.mule.tooling.client.api.datasense.ComponentResolutionScope;
import org.mule.tooling.client.api.datasense.ConfigResolutionScope;
import org.mule.tooling.client.api.datasense.DataSenseComponentInfo;
import org.mule.tooling.client.api.datasense.DataSenseElementInfo;
import org.mule.tooling.client.api.datasense.DataSenseInfo;
import org.mule.tooling.client.api.datasense.DataSenseNotification;
import org.mule.tooling.client.api.datasense.DataSenseRequest;
import org.mule.tooling.client.api.datasense.DataSenseService;
import org.mule.tooling.client.api.datasense.I18nMessage;
import org.mule.tooling.client.api.extension.model.operation.OperationModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterModel;
import org.mule.tooling.client.api.extension.model.source.SourceModel;
import org.mule.tooling.client.metadata.MetadataEvent;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.client.metadata.MetadataMessage;
import org.mule.tooling.client.metadata.MetadataTypeProxy;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.mule.parameters.ParametersUtils;

public class DefaultAgentDataSenseToolingService implements DataSenseToolingService {

    /**
     * Boolean.getBoolean returns true only when the system property is set to "true", ignoring
     * case. Both flags are read once when the class loads, so changing the property later has no
     * effect.
     */
    private static final boolean TOOLING_DATASENSE_LOG = Boolean.getBoolean("tooling.datasense.log");
    /**
     * When this flag is set, every propagated component's events are written as pretty-printed
     * JSON to the plugin log, without the debug-mode check used for messages.
     */
    private static final boolean TOOLING_DATASENSE_PROPAGATION_EVENT_WRITER = Boolean.getBoolean("tooling.datasense.propagation.event.writer");

    private DataSenseService dataSenseService;

    public DefaultAgentDataSenseToolingService(DataSenseService dataSenseService) {
        this.dataSenseService = dataSenseService;
    }

    @Override
    public ComponentDataSenseResult resolveComponentDataSense(IComponentPath componentPath) {
        DataSenseRequest request = new DataSenseRequest();
        // The component path is turned into its string form and parsed into a Location. This scope
        // takes an extra false argument that the propagation variant below leaves out.
        request.setDataSenseResolutionScope(new ComponentResolutionScope(Location.builderFromStringRepresentation(componentPath.toPath()).build(), false));
        return resolveComponentDataSense(request);
    }

    @Override
    public PropagationResult resolveComponentPropagation(IComponentPath componentPath) {
        DataSenseRequest request = new DataSenseRequest();
        request.setDataSenseResolutionScope(new ComponentResolutionScope(Location.builderFromStringRepresentation(componentPath.toPath()).build()));
        return resolvePropagation(request);
    }

    @Override
    public PropagationResult resolveFlowPropagation(String flowName) {
        DataSenseRequest request = new DataSenseRequest();
        // The flow name is parsed as a location string, so a flow resolves through the same
        // component scope as a single component path.
        request.setDataSenseResolutionScope(new ComponentResolutionScope(Location.builderFromStringRepresentation(flowName).build()));
        return resolvePropagation(request);
    }

    @Override
    public PropagationResult resolveConfigPropagation(String configId) {
        DataSenseRequest request = new DataSenseRequest();
        request.setDataSenseResolutionScope(new ConfigResolutionScope(configId));
        return resolvePropagation(request);
    }

    @Override
    public PropagationResult resolveApplicationPropagation() {
        DataSenseRequest request = new DataSenseRequest();
        request.setDataSenseResolutionScope(new ApplicationResolutionScope());
        return resolvePropagation(request);
    }

    /**
     * All four propagation entry points share this method. It times the service call, traces the
     * duration under the data-sense performance id, and converts any returned info. When the
     * service returns nothing, it falls back to the builder's EMPTY result.
     */
    private PropagationResult resolvePropagation(DataSenseRequest request) {
        long start = System.currentTimeMillis();
        Optional<DataSenseInfo> maybeDataSenseInfo = this.dataSenseService.resolveDataSense(request);
        Activator.debugTracer().trace(Activator.DATASENSE_PERF_ID, String.format("Task took [%s] ms", (System.currentTimeMillis() - start)));

        PropagationResult propagationResult = maybeDataSenseInfo.map(this::handleDataSenseInfo).orElse(ToolingPropagationResult.PropagationResultBuilder.EMPTY);
        // Messages are logged only when the plugin is in debug mode and the log flag is set; the
        // same result is returned either way.
        if (Activator.getInstance().isDebugging()) {
            if (TOOLING_DATASENSE_LOG) {
                MuleCorePlugin.logInfo("Messages from propagation response");
                for (String message : propagationResult.getMessages()) {
                    MuleCorePlugin.logInfo(message);
                }
                return propagationResult;
            }
        }
        return propagationResult;
    }

    /**
     * Follows the same steps as resolvePropagation but for a single component, falling back to the
     * builder's DEFAULT result when no component info comes back.
     */
    private ComponentDataSenseResult resolveComponentDataSense(DataSenseRequest request) {
        long start = System.currentTimeMillis();
        Optional<DataSenseComponentInfo> maybeDataSenseComponentInfo = this.dataSenseService.resolveComponentDataSense(request);
        Activator.debugTracer().trace(Activator.DATASENSE_PERF_ID, String.format("Task  took [%s] ms", (System.currentTimeMillis() - start)));

        ComponentDataSenseResult componentDataSenseResult = maybeDataSenseComponentInfo.map(this::handleDataSenseComponentInfo).orElse(ToolingComponentDataSenseResult.ComponentDataSenseResultBuilder.DEFAULT);
        if (Activator.getInstance().isDebugging()) {
            if (TOOLING_DATASENSE_LOG) {
                MuleCorePlugin.logInfo("Messages from component datasense response");
                for (String message : componentDataSenseResult.getMessages()) {
                    MuleCorePlugin.logInfo(message);
                }
                return componentDataSenseResult;
            }
        }
        return componentDataSenseResult;
    }

    private ComponentDataSenseResult handleDataSenseComponentInfo(DataSenseComponentInfo dataSenseComponentInfo) {
        long start = System.currentTimeMillis();
        Optional<OperationModel> maybeOperationModel = dataSenseComponentInfo.getOperationModel();
        Optional<SourceModel> maybeSourceModel = dataSenseComponentInfo.getSourceModel();

        // Each present model's parameters become a map keyed by group and parameter name; an
        // absent model gives an empty map.
        Map<String, MetadataType> metadataTypesFromOperationModel = maybeOperationModel.map(this::handleOperationModel).orElse(Collections.emptyMap());
        Map<String, MetadataType> metadataTypesFromSourceModel = maybeSourceModel.map(this::handleSourceModel).orElse(Collections.emptyMap());

        ComponentDataSenseResult result = new ToolingComponentDataSenseResult.ComponentDataSenseResultBuilder()
                .withAllowRetyping(maybeOperationModel.isPresent() || maybeSourceModel.isPresent())
                .withMetadataTypes(!metadataTypesFromOperationModel.isEmpty() ? metadataTypesFromOperationModel : metadataTypesFromSourceModel)
                .withMessages(dataSenseComponentInfo.getMessages())
                .withNotifications(dataSenseComponentInfo.getDataSenseNotifications().stream().map(this::handleDataSenseNotification).collect(Collectors.toList())).build();
        // This duration covers only the conversion, not the service call, which the caller traces
        // separately.
        Activator.debugTracer().trace(Activator.DATASENSE_PERF_ID, String.format("Task took [%s] ms", (System.currentTimeMillis() - start)));
        return result;
    }

    private Map<String, MetadataType> handleOperationModel(OperationModel operationModel) {
        return handleParameterGroupModel(operationModel.getParameterGroupModels());
    }

    private Map<String, MetadataType> handleSourceModel(SourceModel sourceModel) {
        return handleParameterGroupModel(sourceModel.getParameterGroupModels());
    }

    /**
     * Walks every group and every parameter in list order, wrapping each parameter's type in a
     * proxy with an empty map.
     */
    private Map<String, MetadataType> handleParameterGroupModel(List<ParameterGroupModel> parameterGroupModels) {
        Map<String, MetadataType> metadataTypes = new HashMap<>();
        for (ParameterGroupModel parameterGroupModel : parameterGroupModels) {
            String groupName = ParametersUtils.buildGroupName(parameterGroupModel);
            List<ParameterModel> parameterModels = parameterGroupModel.getParameterModels();
            for (ParameterModel parameterModel : parameterModels) {
                String parameterName = parameterModel.getName();
                MetadataType metadataType = parameterModel.getType();
                // The key is the group name from buildGroupName followed directly by the parameter
                // name, with no separator. If two pairs produce the same string, the later put
                // overwrites the earlier one.
                metadataTypes.put(groupName + parameterName, MetadataTypeProxy.proxying(metadataType, Collections.emptyMap()));
            }
        }
        return metadataTypes;
    }

    /**
     * Builds a map from component path to converted element info. When the service supplies no
     * per-component map, the result map stays empty, but messages, bindings and notifications are
     * still copied.
     */
    private PropagationResult handleDataSenseInfo(DataSenseInfo dataSenseInfo) {
        Map<IComponentPath, PropagationComponentResult> result = new HashMap<>();

        Optional<Map<Location, DataSenseElementInfo>> maybeDataSenseByComponentPath = dataSenseInfo.getComponentInfoByComponentPath();
        if (maybeDataSenseByComponentPath.isPresent()) {
            Map<Location, DataSenseElementInfo> dataSenseByComponentPath = maybeDataSenseByComponentPath.get();
            for (Map.Entry<Location, DataSenseElementInfo> entry : dataSenseByComponentPath.entrySet()) {
                // The key is parsed from the Location's string form, so two locations with the
                // same string end up as a single entry.
                result.put(ToolingComponentPath.from(entry.getKey().toString()), handleDataSenseElementInfo(entry.getValue()));
            }
        }
        return new ToolingPropagationResult.PropagationResultBuilder()
                .withResult(result)
                .withMessages(dataSenseInfo.getMessages())
                .withGlobalBindings(dataSenseInfo.getGlobalBindings())
                .withFunctionBindings(dataSenseInfo.getFunctionBindings())
                .withNotifications(dataSenseInfo.getDataSenseNotifications().stream().map(this::handleDataSenseNotification).collect(Collectors.toList()))
                .build();
    }


    /**
     * The reason falls back to the notification's own message when absent, so both fields can
     * carry the same text. The component path is null when the notification has no location.
     */
    private ComponentDataSenseNotification handleDataSenseNotification(DataSenseNotification dataSenseNotification) {
        return new ToolingDataSenseNotification.DataSenseNotificationBuilder()
                .withMessage(dataSenseNotification.getMessage().getMessage())
                .withReason(((I18nMessage) dataSenseNotification.getReason().orElse(dataSenseNotification.getMessage())).getMessage())
                .withComponentPath((IComponentPath) dataSenseNotification.getComponentLocation().map(ComponentLocation::getLocation).map(ToolingComponentPath::from).orElse(null))
                .withNotificationType(dataSenseNotification.getNotificationType())
                .build();
    }


    private PropagationComponentResult handleDataSenseElementInfo(DataSenseElementInfo dataSenseElementInfo) {
        // The result's path comes from the element's own location, not from the map key it was
        // stored under.
        IComponentPath componentPath = ToolingComponentPath.from(dataSenseElementInfo.getLocation().toString());

        Optional<MetadataType> maybeInput = dataSenseElementInfo.getInput();
        Optional<MetadataType> maybeOutput = dataSenseElementInfo.getOutput();
        Optional<MetadataType> maybeIncoming = dataSenseElementInfo.getIncoming();
        Optional<MetadataType> maybeExpected = dataSenseElementInfo.getExpected();
        Optional<MetadataType> maybeExpectedInput = dataSenseElementInfo.getExpectedInput();
        Optional<MetadataType> maybeResult = dataSenseElementInfo.getResult();

        // Each of the six types is converted on its own, and any absent type becomes UNKNOWN_EVENT
        // instead of null, so every slot of the result holds an event.
        MetadataEvent input = maybeInput.map(this::handleEvent).orElse(MetadataEvent.UNKNOWN_EVENT);
        MetadataEvent output = maybeOutput.map(this::handleEvent).orElse(MetadataEvent.UNKNOWN_EVENT);
        MetadataEvent incoming = maybeIncoming.map(this::handleEvent).orElse(MetadataEvent.UNKNOWN_EVENT);
        MetadataEvent expected = maybeExpected.map(this::handleEvent).orElse(MetadataEvent.UNKNOWN_EVENT);
        MetadataEvent expectedInput = maybeExpectedInput.map(this::handleEvent).orElse(MetadataEvent.UNKNOWN_EVENT);
        MetadataEvent result = maybeResult.map(this::handleEvent).orElse(MetadataEvent.UNKNOWN_EVENT);

        // Writes input, output, incoming, expected and result, each as payload, attributes and
        // variables in JSON; a new writer is created for each element.
        if (TOOLING_DATASENSE_PROPAGATION_EVENT_WRITER) {
            JsonMetadataTypeWriter writer = new JsonMetadataTypeWriter();
            writer.setPrettyPrint(true);
            MuleCorePlugin.logInfo("Propagation for: " + dataSenseElementInfo.getLocation());
            printEvent(writer, input, "Input");
            printEvent(writer, output, "Output");
            printEvent(writer, incoming, "Incoming");
            printEvent(writer, expected, "Expected");
            printEvent(writer, result, "Result");
        }
        return new ToolingPropagationComponentResult.PropagationComponentResultBuilder()
                .withLocation(componentPath)
                .withInput(input)
                .withOutput(output)
                .withIncoming(incoming)
                .withExpected(expected)
                .withExpectedInput(expectedInput)
                .withResult(result)
                .build();

    }

    /**
     * Expects the type to be an ObjectType describing a Mule event; any other MetadataType fails
     * with a ClassCastException at the cast. Missing payload, attributes or error types become the
     * undefined type, while variables are taken as given.
     */
    private MetadataEvent handleEvent(MetadataType event) {
        MuleEventMetadataType muleEventMetadataType = MuleEventMetadataType.builder((ObjectType) event).build();

        MessageMetadataType messageMetadataType = muleEventMetadataType.getMessageType();

        MetadataType payloadMetdataType = messageMetadataType.getPayloadType().orElse(MetadataFactory.undefined());
        MetadataType attributesMetdataType = messageMetadataType.getAttributesType().orElse(MetadataFactory.undefined());

        MetadataType errorMetadataType = muleEventMetadataType.getErrorType().orElse(MetadataFactory.undefined());
        ObjectType variablesMetadataType = muleEventMetadataType.getVariables();

        return new MetadataEvent(new MetadataMessage(payloadMetdataType, attributesMetdataType), errorMetadataType, variablesMetadataType);
    }

    /**
     * Logs a labelled header before each part, such as "Input-Payload" followed by its JSON; the
     * event's error type is not written.
     */
    private void printEvent(JsonMetadataTypeWriter writer, MetadataEvent event, String source) {
        MuleCorePlugin.logInfo(source + "-Payload");
        MuleCorePlugin.logInfo(writer.toString(event.getPayload()));
        MuleCorePlugin.logInfo(source + "-Attributes");
        MuleCorePlugin.logInfo(writer.toString(event.getAttributes()));

        MuleCorePlugin.logInfo(source + "-Variables");
        MuleCorePlugin.logInfo(writer.toString(event.getVariables()));
    }
}
