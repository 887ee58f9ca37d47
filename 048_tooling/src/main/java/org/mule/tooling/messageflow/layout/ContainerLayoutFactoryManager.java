/*
 * Loads ContainerLayoutFactory objects declared on the containerLayoutFactory extension point and
 * keys them by their layoutFactoryId attribute. This happens once, in the private constructor that
 * runs on the first instance() call. getLayoutFactory then answers from that map, with an absent
 * Optional for unknown ids.
 */
package org.mule.tooling.messageflow.layout;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class ContainerLayoutFactoryManager {

    private static ContainerLayoutFactoryManager instance;
    private Map<String, ContainerLayoutFactory> idToLayoutFactoryMap = Maps.newHashMap();

    public static ContainerLayoutFactoryManager instance(){
        if (instance == null) {
            instance = new ContainerLayoutFactoryManager();
        }
        return instance;
    }

    private ContainerLayoutFactoryManager() {
        initialize();
    }

    private void initialize() {
        try {
            IConfigurationElement[] configurationElements = Platform.getExtensionRegistry().getConfigurationElementsFor("org.mule.tooling.messageflow.containerLayoutFactory");
            for (IConfigurationElement configurationElement : configurationElements) {
                String layoutFactoryId = configurationElement.getAttribute("layoutFactoryId");
                ContainerLayoutFactory layoutManager = instantiateLayoutManager(configurationElement);
                // When two elements share an id, the later one overwrites the earlier; an element
                // without the attribute is stored under a null key.
                idToLayoutFactoryMap.put(layoutFactoryId, layoutManager);
            }
        } catch (CoreException e) {
            // The checked CoreException becomes unchecked, so instance() fails, instance stays
            // null, and the next call tries the load again.
            throw new RuntimeException("Failed loading container layouts extension point", e);
        }
    }

    public Optional<ContainerLayoutFactory> getLayoutFactory(String layoutFactoryId){
        return Optional.fromNullable(idToLayoutFactoryMap.get(layoutFactoryId));
    }

    protected ContainerLayoutFactory instantiateLayoutManager(IConfigurationElement configurationElement) throws CoreException {
        return (ContainerLayoutFactory) ContainerLayoutFactory.class.cast(configurationElement.createExecutableExtension("layoutFactoryClass"));
    }
}
