/*
 * Rebuilds cached DataSense metadata for one web service consumer global element. It reads the
 * element's WSDL location, service and port properties and its name, and resolves the location to
 * a path in the project. It then invalidates the cached WSDL for that path and resets the cached
 * types for the element. Finally it runs RetrieveWsdlMetadataRunnable synchronously, on the
 * calling thread, once for each operation name already cached under the element's name.
 */
package org.mule.tooling.webservice.consumer.datasense;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.metadata.cache.IMetadataCache;
import org.mule.tooling.metadata.cache.IMetadataTypesCache;
import org.mule.tooling.metadata.cache.MetadataCacheManager;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.ui.modules.core.metadata.IRefreshMetadataHandler;
import org.mule.tooling.webservice.consumer.WSCConstants;
import org.mule.tooling.webservice.consumer.utils.WSCDefinitionCache;

public class ReloadWsdlMetadataHandler implements IRefreshMetadataHandler
{

    @Override
    public void refreshMetadataFor(final IMuleProject muleProject, final GlobalElement globalElement)
    {
        // A null project or element returns at once, with no logging and no cache change.
        if (muleProject != null && globalElement != null)
        {
            final String wsdlLocation = getWsdlLocation(globalElement);
            if (!StringUtils.isBlank(wsdlLocation))
            {
                // The resolved path is used both as the key for WSCDefinitionCache and as the file
                // that RetrieveWsdlMetadataRunnable wraps in a file URL.
                final String fileURI = CoreUtils.getPathFromResource(muleProject, wsdlLocation);

                final String wsdlService = getWsdlService(globalElement);
                final String wsdlPort = getWsdlPort(globalElement);
                final String ref = CoreUtils.getNameProperty(globalElement);

                // All four values must be non-blank; if, say, the port property is absent,
                // getWsdlPort returns null and no cache is touched.
                if (CoreUtils.areNotBlank(fileURI, wsdlService, wsdlPort, ref))
                {
                    // Invalidation happens before any runnable is built, so each runnable's
                    // getServiceDefinition call comes after it.
                    WSCDefinitionCache.getInstance().invalidateWSDL(fileURI);

                    final IMetadataCache cache = MetadataCacheManager.getCacheFor(muleProject);

                    // Operation names are read from the existing cache before the types are reset.
                    // Only operations already cached under this element are reloaded. If none are
                    // cached, the types are still reset but nothing is rebuilt.
                    final Collection<String> operationsName = cache.getOperationsName(ref);
                    final IMetadataTypesCache typesCache = MetadataCacheManager.getTypesCacheFor(muleProject);
                    typesCache.resetTypes(ref);
                    for (final String wsdlOperation : operationsName)
                    {
                        // The element's name is passed as configRef, so
                        // RetrieveWsdlMetadataRunnable stores results under the same key this
                        // cache lookup used.
                        final IRunnableWithProgress runnable = new RetrieveWsdlMetadataRunnable(muleProject, wsdlService,
                            fileURI, wsdlPort, wsdlOperation, ref);

                        try
                        {
                            // A NullProgressMonitor is never cancelled, so each runnable goes
                            // through every stage. A checked failure for one operation is logged
                            // and the loop moves on to the next.
                            runnable.run(new NullProgressMonitor());
                        }
                        catch (InvocationTargetException | InterruptedException e)
                        {
                            MuleCorePlugin.logError("Error reloading metadata", e);
                        }

                    }

                }
            }
        }
    }

    /**
     * Returns null when the element has no property collection or no wsdlLocation property; the
     * caller treats null as blank.
     */
    private String getWsdlLocation(GlobalElement globalElement)
    {
        final IReadOnlyPropertyCollection props = globalElement.getProperties();
        if (props != null)
        {
            final IReadOnlyProperty locationProperty = props.getProperty(WSCConstants.LOCATION_PROPERTY_ID);
            if (locationProperty != null)
            {
                return locationProperty.getValue();
            }
        }
        return null;
    }

    /**
     * Same lookup as getWsdlLocation but for the service property; null stops the refresh at the
     * areNotBlank check.
     */
    private String getWsdlService(GlobalElement globalElement)
    {
        final IReadOnlyPropertyCollection props = globalElement.getProperties();
        if (props != null)
        {
            final IReadOnlyProperty locationProperty = props.getProperty(WSCConstants.SERVICE_PROPERTY_ID);
            if (locationProperty != null)
            {
                return locationProperty.getValue();
            }
        }
        return null;
    }

    /**
     * Same lookup for the port property, with the same null handling.
     */
    private String getWsdlPort(GlobalElement globalElement)
    {
        final IReadOnlyPropertyCollection props = globalElement.getProperties();
        if (props != null)
        {
            final IReadOnlyProperty locationProperty = props.getProperty(WSCConstants.PORT_PROPERTY_ID);
            if (locationProperty != null)
            {
                return locationProperty.getValue();
            }
        }
        return null;
    }
}
