/*
 * Converts DataSense results from the DataSense library's types into the tooling client's API
 * DTOs. The public entry points take Optional values and map an empty input to an empty output.
 * They rely on private helpers for element infos, notifications and notification types, and they
 * call into the location, metadata and extension-model factories for nested parts. Throughout the
 * conversion, absent Optional fields become null fields on the DTO.
 */
package org.mule.tooling.client.internal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.mule.datasense.api.DataSenseComponentInfo;
import org.mule.datasense.api.DataSenseInfo;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.i18n.I18nMessage;
import org.mule.tooling.client.api.datasense.DataSenseElementInfo;
import org.mule.tooling.client.api.metadata.FailureCode;
import org.mule.tooling.client.api.metadata.MetadataComponent;

public class DataSensePartsFactory {

    /**
     * Each of the four known types goes to its dedicated factory method, which receives the
     * constant's name; for example, WARNING becomes warningDataSenseNotificationType("WARNING").
     * Any other constant falls through to the plain constructor with its name. A null type reaches
     * type.name() and throws NullPointerException.
     */
    private static org.mule.tooling.client.api.datasense.DataSenseNotificationType toDataSenseNotificationTypeDTO(org.mule.datasense.api.notifications.DataSenseNotificationType type) {
        if (type == org.mule.datasense.api.notifications.DataSenseNotificationType.ERROR) {
            return org.mule.tooling.client.api.datasense.DataSenseNotificationType.errorDataSenseNotificationType(type.name());
        }
        if (type == org.mule.datasense.api.notifications.DataSenseNotificationType.FATAL_ERROR) {
            return org.mule.tooling.client.api.datasense.DataSenseNotificationType.fatalErrorDataSenseNotificationType(type.name());
        }
        if (type == org.mule.datasense.api.notifications.DataSenseNotificationType.INFO) {
            return org.mule.tooling.client.api.datasense.DataSenseNotificationType.infoDataSenseNotificationType(type.name());
        }
        if (type == org.mule.datasense.api.notifications.DataSenseNotificationType.WARNING) {
            return org.mule.tooling.client.api.datasense.DataSenseNotificationType.warningDataSenseNotificationType(type.name());
        }
        return new org.mule.tooling.client.api.datasense.DataSenseNotificationType(type.name());
    }

    private static org.mule.tooling.client.api.datasense.DataSenseNotification toDataSenseNotificationDTO(org.mule.datasense.api.notifications.DataSenseNotification notification) {
        // Optional parts of the notification are carried over as null when absent, because the DTO
        // constructor takes plain values.
        MetadataComponent metadataComponent = notification.getMetadataComponent().isPresent() ? MetadataPartsFactory.toMetadataComponentDTO(notification.getMetadataComponent().get()) : null;
        I18nMessage reason = notification.getReason().orElse(null);
        // Reason was unwrapped to null above, so it is dereferenced only in the branch where the
        // Optional is present.
        org.mule.tooling.client.api.datasense.I18nMessage reasonDTO =
                notification.getReason().isPresent() ? new org.mule.tooling.client.api.datasense.I18nMessage(reason.getMessage(), reason.getCode(), reason.getArgs()) : null;
        FailureCode failureCode = notification.getFailureCode().isPresent() ? new FailureCode(notification.getFailureCode().get().getName()) : null;

        org.mule.tooling.client.api.component.location.ComponentLocation componentLocationDTO =
                notification.getComponentLocation().map(ComponentLocationFactory::toComponentLocationDTO).orElse(null);

        // Arguments follow the constructor's order: type, component, failing element, failure
        // code, message, reason, location. The message is not an Optional and is dereferenced
        // three times, so a notification without a message throws NullPointerException here.
        return new org.mule.tooling.client.api.datasense.DataSenseNotification(toDataSenseNotificationTypeDTO(notification.getNotificationType()),
                metadataComponent,
                notification.getFailingElement().orElse(null),
                failureCode,
                new org.mule.tooling.client.api.datasense.I18nMessage(notification.getMessage().getMessage(), notification
                        .getMessage().getCode(), notification.getMessage().getArgs()),
                reasonDTO,
                componentLocationDTO);
    }

    /**
     * Produces one DTO per notification in the source order, and an empty source list gives an
     * empty list.
     */
    private static List<org.mule.tooling.client.api.datasense.DataSenseNotification> toDataSenseMNotificationsDTO(List<org.mule.datasense.api.notifications.DataSenseNotification> dataSenseNotifications) {
        return dataSenseNotifications.stream().map(dataSenseNotification -> toDataSenseNotificationDTO(dataSenseNotification)).collect(Collectors.toList());
    }

    /**
     * Every Optional field is unwrapped to null, while the location and the messages are passed
     * through the converters as they are.
     */
    private static DataSenseElementInfo toDataSenseElementInfoDTO(org.mule.datasense.api.DataSenseElementInfo elementInfo) {
        DataSenseElementInfo.Builder builder = DataSenseElementInfo.newBuilder()
                .withLocation(LocationFactory.toLocationDTO(elementInfo.getLocation()))
                .withExpected(elementInfo.getExpected().orElse(null))
                .withExpectedOutput(elementInfo.getExpectedOutput().orElse(null))
                .withActualOutput(elementInfo.getActualOutput().orElse(null)).withInput(elementInfo.getInput().orElse(null))
                .withOutput(elementInfo.getOutput().orElse(null)).withIncoming(elementInfo.getIncoming().orElse(null))
                .withResult(elementInfo.getResult().orElse(null)).withMessages(elementInfo.getMessages())
                .withExpectedInput(elementInfo.getExpectedInput().orElse(null))
                .withActualInput(elementInfo.getActualInput().orElse(null));

        return builder.build();
    }

    /**
     * Returns empty for an empty input; otherwise it builds the DTO from one snapshot of the
     * source info.
     */
    public static Optional<org.mule.tooling.client.api.datasense.DataSenseInfo> toDataSenseInfoDTO(Optional<DataSenseInfo> dataSenseInfo) {
        if (!dataSenseInfo.isPresent()) {
            return Optional.empty();
        }

        DataSenseInfo dataSenseInfo1 = dataSenseInfo.get();
        Map<org.mule.tooling.client.api.component.location.Location, DataSenseElementInfo> componentInfoByComponentPath =
                new HashMap<>();
        // When the component map is absent, the builder still receives the empty HashMap, never
        // null.
        if (dataSenseInfo1.getComponentInfoByComponentPath().isPresent()) {
            dataSenseInfo1.getComponentInfoByComponentPath().get().entrySet().stream().forEach(entry -> {
                // Keys are converted with LocationFactory. If two source keys convert to equal DTO
                // locations, the one visited later in the source map's iteration order replaces
                // the earlier one.
                DataSenseElementInfo previous = componentInfoByComponentPath
                        .put(LocationFactory.toLocationDTO(entry.getKey()), toDataSenseElementInfoDTO(entry.getValue()));
            });
        }
        // Optional fields map to null when absent. The operation and source models go through
        // ExtensionModelPartsFactory even when they are null.
        org.mule.tooling.client.api.datasense.DataSenseInfo.Builder builder = org.mule.tooling.client.api.datasense.DataSenseInfo
                .newBuilder()
                .withLocation(LocationFactory.toLocationDTO(dataSenseInfo1.getLocation()))
                .withActualInput(dataSenseInfo1.getActualInput().orElse(null))
                .withActualOutput(dataSenseInfo1.getActualOutput().orElse(null))
                .withExpected(dataSenseInfo1.getExpected().orElse(null))
                .withExpectedInput(dataSenseInfo1.getExpectedInput().orElse(null))
                .withExpectedOutput(dataSenseInfo1.getExpectedOutput().orElse(null))
                .withIncoming(dataSenseInfo1.getIncoming().orElse(null))
                .withInput(dataSenseInfo1.getInput().orElse(null))
                .withOutput(dataSenseInfo1.getOutput().orElse(null))
                .withResult(dataSenseInfo1.getResult().orElse(null))
                .withOperationModel(ExtensionModelPartsFactory.toOperationModelDTO(dataSenseInfo1.getOperationModel().orElse(null)))
                .withSourceModel(ExtensionModelPartsFactory.toSourceModelDTO(dataSenseInfo1.getSourceModel().orElse(null)))
                .withMessages(dataSenseInfo1.getMessages())
                .withComponentInfoByComponentPath(componentInfoByComponentPath)
                .withNotifications(toDataSenseMNotificationsDTO(dataSenseInfo1.getDataSenseNotifications()));

        Map<String, MetadataType> globalBindings = new HashMap<>();
        // Global bindings are a plain map rather than an Optional, hence the null check. Entries
        // are copied into a new map instead of handing over the source map.
        if (dataSenseInfo1.getGlobalBindings() != null) {
            dataSenseInfo1.getGlobalBindings().entrySet().stream().forEach(entry -> {
                MetadataType previous = globalBindings.put(entry.getKey(), entry.getValue());
            });
        }
        // An empty map, whether from a null source or an empty one, is never passed, so the
        // builder's bindings stay whatever it holds unless there is at least one entry.
        if (!globalBindings.isEmpty()) {
            builder.withGlobalBindings(globalBindings);
        }

        Map<String, MetadataType> functionBindings = new HashMap<>();
        if (dataSenseInfo1.getFunctionBindings() != null) {
            dataSenseInfo1.getFunctionBindings().entrySet().stream().forEach(entry -> {
                MetadataType previous = functionBindings.put(entry.getKey(), entry.getValue());
            });
        }

        // The same rule as for global bindings applies: function bindings are set only when at
        // least one entry was copied.
        if (!functionBindings.isEmpty()) {
            builder.withFunctionBindings(functionBindings);
        }

        return Optional.of(builder.build());

    }

    /**
     * Carries less than toDataSenseInfoDTO: only the operation and source models, the messages and
     * the converted notifications, with no location, types or bindings.
     */
    public static Optional<org.mule.tooling.client.api.datasense.DataSenseComponentInfo> toDataSenseComponentInfoDTO(Optional<DataSenseComponentInfo> dataSenseComponentInfo) {
        if (!dataSenseComponentInfo.isPresent()) {
            return Optional.empty();
        }
        DataSenseComponentInfo component = dataSenseComponentInfo.get();
        return Optional.of(
                new org.mule.tooling.client.api.datasense.DataSenseComponentInfo(
                        ExtensionModelPartsFactory.toOperationModelDTO(component.getOperationModel().orElse(null)),
                        ExtensionModelPartsFactory.toSourceModelDTO(component.getSourceModel().orElse(null)),
                        component.getMessages(),
                        toDataSenseMNotificationsDTO(component.getDataSenseNotifications())));
    }
}
