package org.mule.tooling.ui.modules.core.metadata.management;

/**
 * Definitions used in the Metadata management flows.
 */
public interface MetadataManagementDefinitions {

    /**
     * Must equal the id under which the refresh-handler extension point is declared, or no
     * contributions are found.
     */
    public static final String METADATA_REFRESH_HANDLER_EXTENSION_POINT_ID = "org.mule.tooling.studio.metadataRefreshHandler";

}
