/*
 * Lazily created singleton that scans every contribution to the containerEditPolicyFactory
 * extension point once. It instantiates each declared factory class and indexes it by its
 * editPolicyFactoryId, so callers can look a factory up by id. The scan runs in the private
 * constructor, so the first instance() call pays for it.
 */
package org.mule.tooling.messageflow.editpolicy;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class ContainerEditPolicyFactoryManager {

    private static ContainerEditPolicyFactoryManager instance;
    private Map<String, EditPolicyFactory> idToEditPolicyFactoryMap = Maps.newHashMap();

    public static ContainerEditPolicyFactoryManager instance() {
        if (instance == null) {
            instance = new ContainerEditPolicyFactoryManager();
        }

        return instance;
    }

    private ContainerEditPolicyFactoryManager() {
        initialize();
    }

    private void initialize() {
        try {
            IConfigurationElement[] configurationElements = Platform.getExtensionRegistry()
                    .getConfigurationElementsFor(
                            "org.mule.tooling.messageflow.containerEditPolicyFactory");
            for (IConfigurationElement configurationElement : configurationElements) {
                String editPolicyId = configurationElement.getAttribute("editPolicyFactoryId");
                EditPolicyFactory editPolicyFactory = instantiateEditPolicyFactory(configurationElement);
                // A later element with the same id replaces an earlier one. An element without the
                // attribute is stored under a null key.
                idToEditPolicyFactoryMap.put(editPolicyId, editPolicyFactory);
            }
        } catch (CoreException e) {
            // One factory that fails to load aborts the whole scan. The unchecked wrapper spares
            // callers of instance() a checked CoreException.
            throw new RuntimeException("Failed loading container edit policy extension point", e);
        }
    }

    public Optional<EditPolicyFactory> getEditPolicyFactory(String editPolicyFactoryId) {
        // Returns absent when no factory was registered under the id.
        return Optional.fromNullable(idToEditPolicyFactoryMap.get(editPolicyFactoryId));
    }

    protected EditPolicyFactory instantiateEditPolicyFactory(IConfigurationElement configurationElement)
            throws CoreException {
        // Instantiates the class named by the editPolicyFactoryClass attribute. The cast throws
        // ClassCastException if that class does not implement EditPolicyFactory.
        return EditPolicyFactory.class.cast(configurationElement
                .createExecutableExtension("editPolicyFactoryClass"));
    }
}
