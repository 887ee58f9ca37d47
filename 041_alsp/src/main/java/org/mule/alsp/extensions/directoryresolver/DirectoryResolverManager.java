/*
 * Loads every contribution to the directory-resolver extension point once and keeps them as a list
 * for callers such as a composing resolver. The first call to instance() builds the single
 * manager, and its constructor reads the Eclipse extension registry and instantiates each
 * contribution's class attribute. The list is filled only during construction, so contributions
 * that appear later are not seen.
 */
package org.mule.alsp.extensions.directoryresolver;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class DirectoryResolverManager implements IDirectoryResolverManager {

    private static final String FAILED_LOADING_CONTAINER_BEHAVIORS_EXTENSION_POINTS = "Failed loading directory resolver extension points";
    private static final String EXTENSION_ID_RESOURCE_FINDER_ID = "org.mule.alsp.directoryResolver";
    private static final String EXT_ATT_FINDER_ID = "class";
    /**
     * Set by the first instance() call that succeeds; if construction throws, this stays null and
     * the next call tries the whole load again.
     */
    private static DirectoryResolverManager instance;
    private List<IDirectoryResolver> directoryResolvers = new ArrayList<>();

    public static DirectoryResolverManager instance(){
        if(instance == null){
            instance = new DirectoryResolverManager();
        }
        return instance;
    }

    private DirectoryResolverManager() {
        initialize();
    }

    /**
     * This initialization loads the resource IDirectoryResolver implementation previously registered by extension point 'org.mule.alsp.directoryResolver'
     */
    private void initialize() {
        // A CoreException from any one contribution stops the whole load and leaves the
        // constructor, so a partly filled manager is never stored in the singleton field.
        try {
            IExtensionRegistry registry = Platform.getExtensionRegistry();
            // When no platform registry is running, the list stays empty.
            if(registry != null){
                IConfigurationElement[] configurationElements =
                        registry.getConfigurationElementsFor(EXTENSION_ID_RESOURCE_FINDER_ID);
                for (IConfigurationElement configurationElement : configurationElements) {
                    IDirectoryResolver behaviorImpl = instantiateBehavior(configurationElement);
                    this.directoryResolvers.add(behaviorImpl);
                }
            }
        } catch (CoreException e) {
            throw new DirectoryResolverException(FAILED_LOADING_CONTAINER_BEHAVIORS_EXTENSION_POINTS, e);
        }
    }

    protected static IDirectoryResolver instantiateBehavior(IConfigurationElement configurationElement) throws CoreException {
        // Class.cast throws a ClassCastException, which is not caught here, when the contributed
        // class does not implement IDirectoryResolver.
        return (IDirectoryResolver) IDirectoryResolver.class.cast(configurationElement.createExecutableExtension(EXT_ATT_FINDER_ID));
    }

    @Override
    public List<IDirectoryResolver> getDirectoryResolvers() {
        // Returns the field list itself, in registry order.
        return directoryResolvers;
    }
}
