/*
 * Shared string constants for metadata tooling: a minimum server version, two reference attribute
 * names and a widget class name, in a holder that cannot be instantiated.
 */
package org.mule.tooling.metadata;

public final class MetadataConstants {

  public static final String MINIMUM_DATASENSE_SERVER_VERSION = "3.4.0";

  public static final String CLOUD_CONNECTOR_REF_ATTRIBUTE_NAME = "config-ref";

  public static final String MESSAGE_PROCESSOR_REF_ATTRIBUTE_NAME = "connector-ref";

  public static final String OPERATION = "org.mule.tooling.ui.modules.core.widgets.meta.ModeAttribute";

  private MetadataConstants() {}
}
