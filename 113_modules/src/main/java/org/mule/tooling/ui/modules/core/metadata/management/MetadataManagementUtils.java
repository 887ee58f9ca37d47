/*
 * Static helpers for metadata refresh, with no instances. One finds the refresh handler registered
 * through the extension point for an element id. The other tells whether a project's global
 * element has one of a fixed set of types whose whole element is refreshed.
 */
package org.mule.tooling.ui.modules.core.metadata.management;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.ui.modules.core.metadata.IRefreshMetadataHandler;

public final class MetadataManagementUtils {

    /**
     * Only global elements whose getType() equals one of these two strings count as whole-element
     * refresh types.
     */
    private static List<String> WHOLE_ELEMENT_REFRESH_TYPES = Arrays.asList(
            "http://www.garletia.org/schema/mule/http/request-config",
            "http://www.garletia.org/schema/mule/ws/consumer-config");

    private MetadataManagementUtils() {
    }

    /**
     * Scans every registered contribution and keeps the last handler created for a matching id. If
     * two match and the second fails to instantiate, the first handler is returned. It returns
     * null when nothing matches.
     */
    public static IRefreshMetadataHandler getMetadataHandlerFor(final String elementId) {
        IRefreshMetadataHandler handler = null;
        for (IConfigurationElement configurationElement : Platform.getExtensionRegistry()
                .getConfigurationElementsFor(MetadataManagementDefinitions.METADATA_REFRESH_HANDLER_EXTENSION_POINT_ID)) {
            String elementIdFromConfigElement = configurationElement.getAttribute("elementId");
            if (StringUtils.equals(elementId, elementIdFromConfigElement)) {
                try {
                    // Instantiates the class named by the contribution's "refreshClass" attribute.
                    handler = (IRefreshMetadataHandler) configurationElement.createExecutableExtension("refreshClass");
                } catch (CoreException e) {
                    // A failure is logged and not rethrown; handler keeps its previous value.
                    MuleCorePlugin.logError("Cannot initialize class for Refresh Hander for element " + elementId, e);
                }
            }
        }
        return handler;
    }

    /**
     * Finds the configuration that holds the element, then the global element itself; it returns
     * false when the element is not found.
     */
    public static boolean isWholeTypeRefreshNode(final IMuleProject muleProject, final String elementId) {
        boolean retVal = false;
        MuleConfiguration muleConfiguration = MetadataUtils.getMuleConfigurationFor(muleProject, elementId);
        GlobalElement retrievedGlobalElement = CoreUtils.retrieveGlobalElement(muleConfiguration, elementId);
        if (retrievedGlobalElement != null) {
            retVal = WHOLE_ELEMENT_REFRESH_TYPES.contains(retrievedGlobalElement.getType());
        }
        return retVal;
    }
}
