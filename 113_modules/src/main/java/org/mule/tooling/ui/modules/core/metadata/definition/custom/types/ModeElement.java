/*
 * Declares what a selectable element exposes: a label, a folder, a message and a metadata type
 * whose building may throw.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.types;

import org.mule.metadata.api.model.MetadataType;

public interface ModeElement {

    String getLabel();

    String getFolder();

    String getMessage();

    MetadataType getMetadata() throws Exception;
}
