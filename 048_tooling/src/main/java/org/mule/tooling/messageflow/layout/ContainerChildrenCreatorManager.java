/*
 * Loads NestedContainerChildrenCreator objects declared on the Eclipse containerChildrenCreator
 * extension point and maps them by id. The load runs once, in the private constructor, when the
 * shared instance is first requested. Callers look creators up by id and get an absent Optional
 * for ids no extension declared.
 */
package org.mule.tooling.messageflow.layout;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class ContainerChildrenCreatorManager {

    private static ContainerChildrenCreatorManager instance;
    private Map<String, NestedContainerChildrenCreator> idToChildrenCreatorManagerMap = Maps.newHashMap();

    /**
     * Creates the instance on the first call only, so the extension registry is read once and
     * later calls reuse the same map.
     */
    public static ContainerChildrenCreatorManager instance(){
        if (instance == null) {
            instance = new ContainerChildrenCreatorManager();
        }
        return instance;
    }

    private ContainerChildrenCreatorManager() {
        initialize();
    }

    private void initialize() {
        try {
            IConfigurationElement[] configurationElements = Platform.getExtensionRegistry().getConfigurationElementsFor("org.mule.tooling.messageflow.containerChildrenCreator");
            for (IConfigurationElement configurationElement : configurationElements) {
                String childrenCreatorId = configurationElement.getAttribute("childrenCreatorId");
                NestedContainerChildrenCreator childrenCreator = instantiateChildrenCreator(configurationElement);
                // A repeated id replaces the creator stored earlier, so the last element read
                // wins; a missing id attribute is stored under a null key.
                idToChildrenCreatorManagerMap.put(childrenCreatorId, childrenCreator);
            }
        } catch (CoreException e) {
            // The exception leaves the constructor, so instance stays null and the next instance()
            // call retries the whole load.
            throw new RuntimeException("Failed loading extension point", e);
        }
    }

    public Optional<NestedContainerChildrenCreator> getChildrenCreator(String childrenCreatorId){
        return Optional.fromNullable(idToChildrenCreatorManagerMap.get(childrenCreatorId));
    }

    protected NestedContainerChildrenCreator instantiateChildrenCreator(IConfigurationElement configurationElement) throws CoreException {
        return (NestedContainerChildrenCreator) NestedContainerChildrenCreator.class.cast(configurationElement.createExecutableExtension("childrenCreatorClass"));
    }
}
