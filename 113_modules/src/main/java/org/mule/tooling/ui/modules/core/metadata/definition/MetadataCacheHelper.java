/*
 * Looks up a project's metadata types cache and reports whether any of its element types has
 * metadata keys.
 */
package org.mule.tooling.ui.modules.core.metadata.definition;

import java.util.Collection;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.cache.IMetadataTypesCache;
import org.mule.tooling.metadata.cache.MetadataCacheManager;

public class MetadataCacheHelper {

    public static IMetadataTypesCache getTypesCache(IMuleProject project) {
        return MetadataCacheManager.getTypesCacheFor(project);
    }

    public static boolean isCacheEmpty(IMuleProject project) {
        // Starts true, so a null cache counts as empty.
        boolean isEmpty = true;
        IMetadataTypesCache typesCache = getTypesCache(project);
        if (typesCache != null) {
            Collection<String> elements = typesCache.getElements();
            if (elements.isEmpty()) {
                return true;
            } else {
                for (String type : elements) {
                    // One type with keys makes the cache non-empty and ends the scan; a cache
                    // whose types all have empty key sets stays empty.
                    if (!typesCache.getMetadataKeys(type).isEmpty()) {
                        isEmpty = false;
                        break;
                    }
                }
            }
        }
        return isEmpty;
    }


}
