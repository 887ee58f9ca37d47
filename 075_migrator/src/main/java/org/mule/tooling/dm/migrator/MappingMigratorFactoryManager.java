/*
 * Finds the factory contributed to an Eclipse extension point and creates an instance of it on
 * every call.
 */
package org.mule.tooling.dm.migrator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * 
 * Loads the mapping migrator factory from the extension registry.
 * 
 */
public class MappingMigratorFactoryManager {

    public static IMappingMigratorFactory getFactory() {

        IExtensionRegistry reg = Platform.getExtensionRegistry();
        // Only the first contribution is used: with none, conf[0] throws
        // ArrayIndexOutOfBoundsException.
        IConfigurationElement[] conf = reg.getConfigurationElementsFor("org.mule.tooling.dm.migrator.mappingMigratorFactory");

        try {
            return (IMappingMigratorFactory) conf[0].createExecutableExtension("class");
        } catch (CoreException e) {
            // A CoreException is wrapped unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
