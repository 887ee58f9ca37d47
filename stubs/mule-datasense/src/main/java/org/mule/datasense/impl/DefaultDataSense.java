// Stand-in for outside code: org.mule.datasense.impl.DefaultDataSense, with the members its callers use.
package org.mule.datasense.impl;

import static java.util.stream.Collectors.toList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.mule.datasense.api.DataSense;
import org.mule.datasense.api.DataSenseComponentInfo;
import org.mule.datasense.api.DataSenseElementInfo;
import org.mule.datasense.api.DataSenseInfo;
import org.mule.datasense.api.DataSenseResolutionScope;
import org.mule.datasense.api.metadataprovider.ApplicationModel;
import org.mule.datasense.api.metadataprovider.DataSenseProvider;
import org.mule.datasense.api.notifications.DataSenseNotification;
import org.mule.datasense.api.notifications.DataSenseNotificationType;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.message.api.MessageMetadataTypeBuilder;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.i18n.I18nMessage;
import org.mule.runtime.api.meta.model.HasOutputModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.ast.api.ComponentParameterAst;

/**
 * A plain DataSense: the metadata of each component comes from the provider; along a flow, the event a component
 * receives is the one the component before it gave, and a component gives that event with the output type of its
 * operation or source as payload; a core set-payload of a fixed value gives it with a String payload (an expression
 * is not typed here: the stand-in has no DataWeave engine); any other component passes its event on. A component the
 * application's types enrich (by its doc:id) expects an event with the declared input payload and gives one with the
 * declared output payload. Failures of the metadata of a component with a model become error notifications.
 */
public class DefaultDataSense implements DataSense {

  private static final String CONFIG_REF = "config-ref";
  private static final String CORE_PREFIX = "mule";
  private static final MetadataType STRING = BaseTypeBuilder.create(MetadataFormat.JAVA).stringType().build();

  @Override
  public Optional<DataSenseInfo> resolve(DataSenseResolutionScope scope, ApplicationModel applicationModel,
                                         DataSenseProvider dataSenseProvider) {
    List<DataSenseNotification> notifications = new ArrayList<>();
    Map<Location, DataSenseElementInfo> elements = new LinkedHashMap<>();
    ApplicationTypes types = new ApplicationTypes(applicationModel.findTypesDataList());
    applicationModel.getMuleApplicationModel().topLevelComponentsStream().filter(flow -> inScope(scope, flow))
        .forEach(flow -> {
          MetadataType incoming = null;
          for (ComponentAst component : flow.directChildrenStream().collect(toList())) {
            MetadataType received = incoming;
            Optional<String> docId = Optional.ofNullable(component.getMetadata()).map(metadata -> metadata.getDocAttributes().get("id"));
            MetadataType expectedInput = docId.flatMap(types::inputPayload).map(payload -> withPayload(received, payload)).orElse(null);
            MetadataType expected = docId.flatMap(types::outputPayload).map(payload -> withPayload(received, payload)).orElse(null);
            MetadataType output = expected != null ? expected
                : outputOf(component, dataSenseProvider, notifications).map(payload -> withPayload(received, payload))
                    .orElseGet(() -> isFixedSetPayload(component) ? withPayload(received, STRING) : received);
            elements.put(location(component), DataSenseElementInfo.builder().withLocation(location(component))
                .withIncoming(incoming).withInput(incoming).withOutput(output).withResult(output)
                .withExpectedInput(expectedInput).withExpected(expected)
                .withMessages(new ArrayList<>()).build());
            incoming = output;
          }
        });
    return Optional.of(DataSenseInfo.builder().withLocation(scope.getLocation().orElse(null))
        .withComponentInfoByComponentPath(elements).withDataSenseNotifications(notifications)
        .withMessages(messages(notifications)).withGlobalBindings(new LinkedHashMap<>()).withFunctionBindings(new LinkedHashMap<>())
        .build());
  }

  @Override
  public Optional<DataSenseComponentInfo> resolveComponent(Location location, ApplicationModel applicationModel,
                                                          DataSenseProvider dataSenseProvider) {
    return applicationModel.getMuleApplicationModel().recursiveStream()
        .filter(component -> component.getLocation() != null && location.toString().equals(component.getLocation().getLocation()))
        .findFirst().map(component -> {
          List<DataSenseNotification> notifications = new ArrayList<>();
          OperationModel operationModel = operationOf(component, dataSenseProvider, notifications).orElse(null);
          SourceModel sourceModel = component.getModel(SourceModel.class)
              .flatMap(model -> resolved(dataSenseProvider.getSourceMetadata(component), component, notifications)).orElse(null);
          return DataSenseComponentInfo.builder().withOperationModel(operationModel).withSourceModel(sourceModel)
              .withMessages(messages(notifications)).withDataSenseNotifications(notifications).build();
        });
  }

  // The application's flows; the flow of a component; or the flows with a component that uses the configuration.
  private static boolean inScope(DataSenseResolutionScope scope, ComponentAst flow) {
    if (!scope.getLocation().isPresent()) {
      return true;
    }
    String name = scope.getLocation().get().getGlobalName();
    if (!scope.isConfig()) {
      return flow.getComponentId().map(name::equals).orElse(false);
    }
    return flow.recursiveStream().anyMatch(component -> component.getParameters().stream()
        .anyMatch(parameter -> isConfigRef(parameter) && name.equals(parameter.getRawValue())));
  }

  private static boolean isConfigRef(ComponentParameterAst parameter) {
    return parameter.getModel() != null && CONFIG_REF.equals(parameter.getModel().getName());
  }

  private static Optional<MetadataType> outputOf(ComponentAst component, DataSenseProvider dataSenseProvider,
                                                 List<DataSenseNotification> notifications) {
    Function<HasOutputModel, MetadataType> outputType = model -> model.getOutput() == null ? null : model.getOutput().getType();
    if (component.getModel(SourceModel.class).isPresent()) {
      return resolved(dataSenseProvider.getSourceMetadata(component), component, notifications).map(outputType);
    }
    return operationOf(component, dataSenseProvider, notifications).map(outputType);
  }

  // The operation of a component with an operation model; else, for a component of another namespace than the core's
  // and without a source model, the operation the runtime describes (a connector of its own), its failures dropped.
  private static Optional<OperationModel> operationOf(ComponentAst component, DataSenseProvider dataSenseProvider,
                                                      List<DataSenseNotification> notifications) {
    if (component.getModel(OperationModel.class).isPresent()) {
      return resolved(dataSenseProvider.getOperationMetadata(component), component, notifications);
    }
    return component.getModel(SourceModel.class).isPresent() || CORE_PREFIX.equals(component.getIdentifier().getNamespace())
        ? Optional.empty() : resolved(dataSenseProvider.getOperationMetadata(component), component, new ArrayList<>());
  }

  private static boolean isFixedSetPayload(ComponentAst component) {
    ComponentParameterAst value = component.getParameter("General", "value");
    return value != null && "set-payload".equals(component.getIdentifier().getName())
        && !value.getRawValue().trim().startsWith("#[");
  }

  // The event received (if any), its message's payload replaced, its attributes and variables kept.
  private static MetadataType withPayload(MetadataType event, MetadataType payload) {
    MuleEventMetadataTypeBuilder builder =
        event instanceof ObjectType ? MuleEventMetadataType.builder((ObjectType) event) : new MuleEventMetadataTypeBuilder();
    Optional<MetadataType> attributes = event instanceof ObjectType
        ? MuleEventMetadataType.builder((ObjectType) event).build().getMessageType().getAttributesType() : Optional.empty();
    return builder.message(new MessageMetadataTypeBuilder().payload(payload).attributes(attributes.orElse(null)).build()).build();
  }

  private static <T> Optional<T> resolved(MetadataResult<T> result, ComponentAst component,
                                          List<DataSenseNotification> notifications) {
    if (result.isSuccess()) {
      return Optional.ofNullable(result.get());
    }
    result.getFailures().forEach(failure -> notifications
        .add(new DataSenseNotification(DataSenseNotificationType.ERROR, failure.getFailingComponent(), null,
                                       failure.getFailureCode(), new I18nMessage(failure.getMessage()),
                                       new I18nMessage(failure.getReason()), component.getLocation())));
    return Optional.empty();
  }

  private static Location location(ComponentAst component) {
    return Location.builderFromStringRepresentation(component.getLocation().getLocation()).build();
  }

  private static List<String> messages(List<DataSenseNotification> notifications) {
    return notifications.stream().map(notification -> notification.getMessage().getMessage()).collect(toList());
  }
}
