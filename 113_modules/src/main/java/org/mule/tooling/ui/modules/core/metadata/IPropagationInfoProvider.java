/*
 * Defines the contract for supplying and reloading propagation info, and one shared placeholder
 * for metadata that has not been resolved. The static helpers test for that placeholder by object
 * identity, so only the exact shared constants count as unresolved. isPropagationAvailable builds
 * on this test.
 */
package org.mule.tooling.ui.modules.core.metadata;

import static org.mule.tooling.client.metadata.MetadataFactory.ATTRIBUTES_TYPE;
import static org.mule.tooling.client.metadata.MetadataFactory.ERROR_TYPE;
import static org.mule.tooling.client.metadata.MetadataFactory.PAYLOAD_TYPE;
import static org.mule.tooling.client.metadata.MetadataFactory.VARIABLES_TYPE;

import org.mule.tooling.client.ToolingPropagationComponentResult.PropagationComponentResultBuilder;
import org.mule.tooling.client.ToolingPropagationInfo.PropagationInfoBuilder;
import org.mule.tooling.client.api.PropagationInfo;
import org.mule.tooling.client.metadata.MetadataEvent;
import org.mule.tooling.client.metadata.MetadataMessage;

public interface IPropagationInfoProvider {

  /**
   * One event instance, built from the generic payload, attributes, error and variables types,
   * fills all six slots of the placeholder propagation below.
   */
  public static final MetadataEvent WEAVE_UNRESOLVED_METADATA_EVENT = new MetadataEvent(new MetadataMessage(PAYLOAD_TYPE, ATTRIBUTES_TYPE), ERROR_TYPE, VARIABLES_TYPE);
  public static final PropagationInfo WEAVE_UNRESOLVED_METADATA = new PropagationInfoBuilder()
      .withPropagation(new PropagationComponentResultBuilder()
          .withExpected(WEAVE_UNRESOLVED_METADATA_EVENT)
          .withExpectedInput(WEAVE_UNRESOLVED_METADATA_EVENT)
          .withIncoming(WEAVE_UNRESOLVED_METADATA_EVENT)
          .withInput(WEAVE_UNRESOLVED_METADATA_EVENT)
          .withOutput(WEAVE_UNRESOLVED_METADATA_EVENT)
          .withResult(WEAVE_UNRESOLVED_METADATA_EVENT)
          .build())
      .build();
  public static final String WEAVE_UNRESOLVED_METADATA_EVENT_NODE_ID = "WEAVE_UNRESOLVED_METADATA_EVENT";

  /**
   * Returns the shared instance itself; callers must use it so that the identity test in
   * isUnresolvedMetadata recognises it.
   */
  static PropagationInfo getUnresolvedMetadata() {
    return WEAVE_UNRESOLVED_METADATA;
  }

  static MetadataEvent getUnresolvedMetadataEvent() {
    return WEAVE_UNRESOLVED_METADATA_EVENT;
  }

  static String getUnresolvedMetadataNodeId() {
    return WEAVE_UNRESOLVED_METADATA_EVENT_NODE_ID;
  }

  static boolean isUnresolvedMetadata(PropagationInfo propagationInfo) {
    // Uses == and not equals, so an equal but separately built PropagationInfo is treated as
    // resolved.
    if (WEAVE_UNRESOLVED_METADATA == propagationInfo) {
      return true;
    }
    return false;
  }

  static boolean isUnresolvedMetadataEvent(MetadataEvent metadataEvent) {
    // Same identity rule as above, for the shared placeholder event.
    if (WEAVE_UNRESOLVED_METADATA_EVENT == metadataEvent) {
      return true;
    }
    return false;
  }

  PropagationInfo getPropagationInfo();

  void reloadComponentDataSense();

  void reloadPropagation();

  /**
   * True as soon as the current info is anything other than the shared placeholder instance.
   */
  default boolean isPropagationAvailable() {
    return !isUnresolvedMetadata(getPropagationInfo());
  }

}
