package org.mule.tooling.utils.extensionpoint.features;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.mule.tooling.utils.extensionpoint.DefaultExtensionContext;

/**
 * <p>
 * Orders the results of the extension point object provided that this implement the {@link Comparable} interface.
 * 
 * <p>
 * In order to be used, the annotation @ExtensionPoint(collectorFeatures = Sorted.class) must be used on the bundle fields
 * where the extensions are to be placed.
 * 
 * 
 */
public class Sorted implements ExtensionPointCollectorFeature {

    @Override
    public <T> List<T> collect(List<T> readObjects, IExtensionReadingContext<T> readingContext,
            List<DefaultExtensionContext<T>> rootContexts) {
        // Empty input returns a new empty list without touching rootContexts, which may then be
        // empty too.
        List<Comparable> result = new ArrayList<>(readObjects.size());
        if (!readObjects.isEmpty()) {
            // The check uses the declared type of the first root context, not each object's own
            // class.
            Class<?> baseType = rootContexts.get(0).getType();
            if (!Comparable.class.isAssignableFrom(baseType)) {
                throw new IllegalArgumentException("Extension points using the " + Sorted.class.getName()
                        + " feature must be " + Comparable.class.getName());
            }
            // Natural ordering. sorted() is stable on an ordered stream, so equal elements keep
            // their read order, and the input list is left unchanged.
            result = readObjects.stream().map(Comparable.class::cast).sorted().collect(Collectors.toList());
        }
        return (List<T>) result;
    }

}
