/*
 * Holds one lazily created instance that, when built, asks the extension registry for every
 * org.mule.alsp.resourceFinder element and creates each one's class attribute as an
 * IResourceFinder, in registry order. Callers get that list through getResourceFinders.
 */
package org.mule.alsp.extensions.resourcefinder;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.mule.alsp.extensions.directoryresolver.DirectoryResolverException;

public class ResourceFinderManager {

    private static final String FAILED_LOADING_RESOURCE_FINDER_EXTENSION_POINTS = "Failed loading resource finder extension points";
    private static final String EXTENSION_ID_RESOURCE_FINDER_ID = "org.mule.alsp.resourceFinder";
    private static final String EXT_ATT_FINDER_ID = "class";
    private static ResourceFinderManager instance;
    /**
     * Filled only by the constructor; getResourceFinders returns this list itself, not a copy.
     */
    private List<IResourceFinder> resourceFinders = new ArrayList<>();

    /**
     * Created lazily on first call; the registry is read only once.
     */
    public static ResourceFinderManager instance(){
        if(instance == null){
            instance = new ResourceFinderManager();
        }
        return instance;
    }

    private ResourceFinderManager() {
        try {
            IExtensionRegistry registry = Platform.getExtensionRegistry();
            // A null registry leaves the list empty instead of failing.
            if(registry != null){
                for (IConfigurationElement configurationElement : registry.getConfigurationElementsFor(EXTENSION_ID_RESOURCE_FINDER_ID)) {
                    // A class that cannot be loaded or created raises CoreException and aborts the
                    // whole constructor; a class that is not an IResourceFinder fails the cast
                    // with ClassCastException.
                    this.resourceFinders.add((IResourceFinder) configurationElement.createExecutableExtension(EXT_ATT_FINDER_ID));
                }
            }
        } catch (CoreException e) {
            // Because the constructor throws, instance() throws too and the static field stays
            // null, so a later call builds again.
            throw new DirectoryResolverException(FAILED_LOADING_RESOURCE_FINDER_EXTENSION_POINTS, e);
        }
    }

    public List<IResourceFinder> getResourceFinders() {
        return resourceFinders;
    }
}
