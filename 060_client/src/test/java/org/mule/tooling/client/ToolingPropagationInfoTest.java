/*
 * Builds ToolingPropagationInfo objects through their builders and checks the flags they derive.
 * isFlow follows whether the component path is a root. hasErrors and hasErrorsOrWarnings follow
 * the types of the notifications.
 */
package org.mule.tooling.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.mule.tooling.client.api.ComponentDataSenseNotification;
import org.mule.tooling.client.api.PropagationInfo;
import org.mule.tooling.client.api.datasense.DataSenseNotificationType;
import org.mule.tooling.client.metadata.MetadataEvent;

/** What a component's propagation says: whether it is a flow, whether DataSense reported errors or warnings. */
class ToolingPropagationInfoTest {

  @Test
  void aPropagationIsAFlowsWhenItsPathIsTheFlowItself() {
    assertTrue(info("main", List.of()).isFlow());
    assertFalse(info("main/processors/0", List.of()).isFlow());
    // DEFAULT is not a flow, and its input is the shared UNKNOWN_EVENT instance, which is why
    // assertSame is used rather than assertEquals.
    assertFalse(ToolingPropagationInfo.PropagationInfoBuilder.DEFAULT.isFlow());
    assertSame(MetadataEvent.UNKNOWN_EVENT, ToolingPropagationInfo.PropagationInfoBuilder.DEFAULT.getInputMetadataType());
  }

  @Test
  void errorsAndWarningsAreToldApart() {
    // A warning notification sets hasErrorsOrWarnings but leaves hasErrors false.
    PropagationInfo warned = info("main", List.of(notification(DataSenseNotificationType.warningDataSenseNotificationType("WARNING"))));
    assertFalse(warned.hasErrors());
    assertTrue(warned.hasErrorsOrWarnings());

    // A fatal error counts as an error.
    PropagationInfo failed = info("main", List.of(notification(DataSenseNotificationType.fatalErrorDataSenseNotificationType("FATAL_ERROR"))));
    assertTrue(failed.hasErrors());
    // An info notification counts as neither an error nor a warning.
    assertFalse(info("main", List.of(notification(DataSenseNotificationType.infoDataSenseNotificationType("INFO"))))
        .hasErrorsOrWarnings());
  }

  /**
   * Sets only the location and the notifications; every other part of the propagation keeps the
   * builders' defaults.
   */
  private static PropagationInfo info(String path, List<ComponentDataSenseNotification> notifications) {
    return new ToolingPropagationInfo.PropagationInfoBuilder()
        .withPropagation(new ToolingPropagationComponentResult.PropagationComponentResultBuilder()
            .withLocation(ToolingComponentPath.from(path)).build())
        .withNotifications(notifications).build();
  }

  private static ComponentDataSenseNotification notification(DataSenseNotificationType type) {
    // The message and reason are fixed values; only the notification type affects the flags under
    // test.
    return new ToolingDataSenseNotification.DataSenseNotificationBuilder().withMessage("m").withReason("r")
        .withNotificationType(type).build();
  }
}
