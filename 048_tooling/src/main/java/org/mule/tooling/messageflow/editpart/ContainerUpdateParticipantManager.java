/*
 * Loads ContainerUpdateParticipant objects from the Eclipse extension point
 * "org.mule.tooling.messageflow.containerUpdateParticipant" once, then hands them out by id. The
 * first instance() call runs the constructor, which creates each element's class and stores it
 * under that element's updateParticipantId; later lookups only read the map.
 */
package org.mule.tooling.messageflow.editpart;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class ContainerUpdateParticipantManager {

    /**
     * Created lazily by instance() and reused by every later call.
     */
    private static ContainerUpdateParticipantManager instance;

    private Map<String, ContainerUpdateParticipant> idToUpdateParticipantMap = Maps.newHashMap();

    public static ContainerUpdateParticipantManager instance() {
        if (instance == null) {
            instance = new ContainerUpdateParticipantManager();
        }
        return instance;
    }

    private ContainerUpdateParticipantManager() {
        initialize();
    }

    private void initialize() {
        try {
            IExtensionRegistry extensionReg = Platform.getExtensionRegistry();

            IConfigurationElement[] configurationElements =
                    extensionReg.getConfigurationElementsFor("org.mule.tooling.messageflow.containerUpdateParticipant");
            for (IConfigurationElement configurationElement : configurationElements) {
                String updateParticipantId = configurationElement.getAttribute("updateParticipantId");
                ContainerUpdateParticipant updateParticipant = instantiateUpdateParticipant(configurationElement);
                // An element whose id repeats an earlier one replaces it in the map.
                idToUpdateParticipantMap.put(updateParticipantId, updateParticipant);
            }

        } catch (CoreException e) {
            // One failing element aborts the whole load, and instance stays null, so the next
            // instance() call tries again.
            throw new RuntimeException("Failed loading container updateParticipant extension point", e);
        }
    }

    public Optional<ContainerUpdateParticipant> getUpdateParticipant(String updateParticipantId) {
        // An unknown id gives Optional.absent() rather than null.
        return Optional.fromNullable(idToUpdateParticipantMap.get(updateParticipantId));
    }

    protected ContainerUpdateParticipant instantiateUpdateParticipant(IConfigurationElement configurationElement)
            throws CoreException {
        // A class not implementing ContainerUpdateParticipant fails here with ClassCastException.
        return ContainerUpdateParticipant.class.cast(configurationElement.createExecutableExtension("updateParticipantClass"));
    }

}
