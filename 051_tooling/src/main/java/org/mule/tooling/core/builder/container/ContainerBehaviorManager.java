/*
 * Loads container behavior implementations once from the Eclipse extension registry and hands them
 * out by id. instance() builds the single manager on first use. Its constructor scans every
 * element of the containerBehavior extension point, instantiates the class named by the element's
 * behaviorClass attribute, and maps that object under the element's behaviorId. After that,
 * getContainerBehavior is a plain map read.
 */
package org.mule.tooling.core.builder.container;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Class that manages ContainerBehavior implementations.
 *
 */
public class ContainerBehaviorManager {

    /**
     * @return returns the singleton instance of this class.
     */
    public static ContainerBehaviorManager instance() {
        if (instance == null) {
            instance = new ContainerBehaviorManager();
        }
        return instance;
    }

    private static ContainerBehaviorManager instance;

    private Map<String, ContainerBehavior> idToBehaviorMap = new HashMap<String, ContainerBehavior>();

    private ContainerBehaviorManager() {
        initialize();

    }

    private void initialize() {
        try {
            // A CoreException from any element aborts the whole scan; because the constructor then
            // throws, instance stays null and the next instance() call scans the registry again.
            IConfigurationElement[] configurationElements = Platform.getExtensionRegistry().getConfigurationElementsFor("org.mule.tooling.core.containerBehavior");
            for (IConfigurationElement configurationElement : configurationElements) {
                String behaviorId = configurationElement.getAttribute(ContainerConstants.EXT_ATT_BEHAVIOR_ID);
                ContainerBehavior behaviorImpl = instantiateBehavior(configurationElement);
                // If two extensions declare the same behaviorId, the one read later replaces the
                // earlier one.
                idToBehaviorMap.put(behaviorId, behaviorImpl);
            }
        } catch (CoreException e) {
            throw new RuntimeException("Failed loading container behaviors extension points", e);
        }
    }

    /**
     * Obtains the Container Behavior per its id defined on a module's container
     * definition.
     *
     * @param containerBehaviorId
     *            the container Id.
     */
    public ContainerBehavior getContainerBehavior(String containerBehaviorId) {
        // Returns null for an id that no extension declared.
        return idToBehaviorMap.get(containerBehaviorId);
    }

    protected ContainerBehavior instantiateBehavior(IConfigurationElement configurationElement) throws CoreException {
        return ContainerBehavior.class.cast(configurationElement.createExecutableExtension(ContainerConstants.EXT_ATT_BEHAVIOR_CLASS));
    }
}
