package org.mule.tooling.utils.extensionpoint.features;

import org.mule.tooling.utils.extensionpoint.DefaultExtensionContext;

/**
 * <p>
 * This context provides information about the current extension point reading. It's used in the read object of the
 * features to manipulate the object to be read on the fly.
 * 
 * <p>
 * Essentially this context provides the type to be read and its parent type, which can be null for a root type to read.
 *
 *
 */
public interface IExtensionReadingContext<T> {

    /**
     * The type of this reading context;
     * 
     * @return
     */
    Class<T> getBaseType();

    /**
     * Obtains the parent reading context, which can be <code>null</code>
     * 
     * @return
     */
    IExtensionReadingContext<?> getParentContext();

    /**
     * Provides the extension context used to create of the object being read, giving information about the address in
     * the plugin.xml and other important information used by extension point content readers.
     * 
     * @return
     */
    DefaultExtensionContext<T> getCurrentExtensionContext();

}
