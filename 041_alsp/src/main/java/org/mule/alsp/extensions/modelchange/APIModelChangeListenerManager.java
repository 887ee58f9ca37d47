/*
 * Collects the listeners contributed to the API model extension point and passes model change
 * events on to them. instance() creates the single manager lazily, and the field initializer runs
 * the registry search during that construction, so listeners are loaded once and reused for every
 * notification. When a contribution cannot be created, it is logged and skipped, and the remaining
 * contributions still load.
 */
package org.mule.alsp.extensions.modelchange;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.mule.alsp.ALSPlugin;

/**
 * Gets the registered listeners from the extension points
 *
 */
public class APIModelChangeListenerManager {

    private static final String EXTENSION_PROPERTY_NAME = "class";
    private static final String API_MODEL_EXTENSION_ID = "org.mule.alsp.apiModel";
    private static final String LOADING_EXTENSION_POINT_CONTRIBUTION_ERROR = "Could not load the API model extension point contribution";
    private static APIModelChangeListenerManager instance;
    /**
     * Filled before the empty constructor body runs, because field initializers execute as part of
     * construction.
     */
    private List<IAPIModelChangeListener> apiModelChangeListener = searchListeners();

    public static APIModelChangeListenerManager instance() {
        if (instance == null)
            instance = new APIModelChangeListenerManager();
        return instance;
    }

    private APIModelChangeListenerManager() {
    }

    private List<IAPIModelChangeListener> searchListeners() {
        List<IAPIModelChangeListener> listeners = new ArrayList<>();
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        if (registry != null) {
            IConfigurationElement[] configurationElements = registry.getConfigurationElementsFor(API_MODEL_EXTENSION_ID);
            for (IConfigurationElement configurationElement : configurationElements) {
                // The try is inside the loop, so a CoreException from one contribution leaves the
                // other listeners in place.
                try {
                    IAPIModelChangeListener behaviorImpl = (IAPIModelChangeListener) IAPIModelChangeListener.class
                            .cast(configurationElement.createExecutableExtension(EXTENSION_PROPERTY_NAME));
                    listeners.add(behaviorImpl);
                } catch (CoreException e) {
                    ALSPlugin.logError(LOADING_EXTENSION_POINT_CONTRIBUTION_ERROR, e);
                }
            }
            // Both branches return the same list, which is empty when no registry is available or
            // no contribution loads.
            return listeners;
        } else
            return listeners;
    }

    /**
     * Notifies all the registered listeners about a model change
     */
    public void notifyModelChangesToRegisteredListeners(APIModelChangeEvent changeEvent) {
        // Listeners are called synchronously in registry order, and an exception from one of them
        // stops the later ones from being called.
        apiModelChangeListener.forEach(listener -> {
            listener.onModelChange(changeEvent);
        });

    }

}
