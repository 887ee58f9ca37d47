package org.mule.tooling.utils.extensionpoint.features;

import java.util.List;

import org.mule.tooling.utils.extensionpoint.DefaultExtensionContext;

/**
 * <p>
 * Contract used for reporting extension points that must be treated given their entire context and not one by one or
 * give special behavior for collecting the extension point contributions (i.e. join error handlers).
 * 
 * 
 */
public interface ExtensionPointCollectorFeature {

    /**
     * Given the information about the object types read and the resulting list, selects or discards the specific
     * features of the final list.
     * 
     * @param readObjects
     * @param readingContext
     * @param rootContexts
     * @return
     */
    <T> List<T> collect(List<T> readObjects, IExtensionReadingContext<T> readingContext,
            List<DefaultExtensionContext<T>> rootContexts);

}
