/*
 * Refreshes the cached metadata of every operation stored for one global RAML configuration. It
 * reads the RAML location from the element's API configuration properties and resolves it to a
 * URI. When that URI is non-blank, it clears the stored types for the config name and asks
 * RamlCache to reload that URI. It then re-fetches metadata on the calling thread for each cached
 * operation name of the form method:path.
 */
package org.mule.tooling.rest.consumer.datasense;

import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;

import org.mule.tooling.model.messageflow.IReadOnlyProperty;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.metadata.cache.IMetadataCache;
import org.mule.tooling.metadata.cache.IMetadataTypesCache;
import org.mule.tooling.metadata.cache.MetadataCacheManager;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.rest.consumer.utils.RamlCache;
import org.mule.tooling.ui.modules.core.metadata.IRefreshMetadataHandler;

public class ReloadRamlMetadataHandler implements IRefreshMetadataHandler {

	@Override
	public void refreshMetadataFor(IMuleProject muleProject, GlobalElement globalElement) {
		// A null global element makes the call a no-op.
		if (globalElement != null) {
			String ramlPath = retrieveRamlPath(globalElement);
			String configRef = CoreUtils.getNameProperty(globalElement);
			String pathFromResource = CoreUtils.getURIFromResource(muleProject, ramlPath);
			if (!StringUtils.isBlank(pathFromResource)) {
				IMetadataCache cache = MetadataCacheManager.getCacheFor(muleProject);
				//Remove types from cache for configRef
				IMetadataTypesCache typesCache = MetadataCacheManager.getTypesCacheFor(muleProject);
				typesCache.resetTypes(configRef);
				//Remove from RamlCache
				RamlCache.getInstance().forceReload(pathFromResource);
				//Force reload of metadata
				Collection<String> operationsName = cache.getOperationsName(configRef);
				for (String definitionId : operationsName) {
					// Splitting "GET:/users" gives verb "GET" and path "/users". A name with
					// another colon, such as "GET:/a:b", yields three parts and is skipped.
					String[] definitions = definitionId.split(":");
					if (definitions.length == 2) {
						String verb = definitions[0];
						String path = definitions[1];

						if (StringUtils.isNotBlank(verb) && StringUtils.isNotBlank(path)) {
							RetrieveRamlMetadataRunnable runnable = new RetrieveRamlMetadataRunnable(muleProject,
									pathFromResource, path, verb,
									CoreUtils.getNameProperty(globalElement));
							try {
								// Runs on the calling thread with a NullProgressMonitor; a failure
								// is logged and the loop moves on to the next operation.
								runnable.run(new NullProgressMonitor());
							} catch (InvocationTargetException|InterruptedException e) {
								MuleCorePlugin.logError("Error reloading metadata", e);
							}
						}
					}
				}
			}
		}
	}

	private String retrieveRamlPath(GlobalElement globalElement) {
		IReadOnlyPropertyCollection properties = globalElement.getProperties();
		// Expects the API configuration collection and its location property to exist; each result
		// is dereferenced without a null check.
		IReadOnlyPropertyCollection apiConfigCollection = properties
				.getPropertyCollection("@http://www.garletia.org/schema/mule/http/raml-api-configuration;0");
		IReadOnlyProperty property = apiConfigCollection.getProperty("location");
		String ramlPath = property.getValue();
		return ramlPath;
	}

}
