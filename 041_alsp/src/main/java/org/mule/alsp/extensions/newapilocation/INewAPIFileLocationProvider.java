package org.mule.alsp.extensions.newapilocation;

import java.util.Optional;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.IPath;

/**
 * Instances come from the 'locationProviderClass' attribute of 'org.mule.alsp.newApiFileWizard'
 * contributions. An empty Optional means no suggested location.
 */
public interface INewAPIFileLocationProvider {
    /**
     * Gives the initial location used for new API file wizard.
     * 
     * @return initial location for new API
     */
    public Optional<IPath> getInitialLocation();

    /**
     * Gives the initial location used for new API file wizard.
     * 
     * @param container The project container or container resource selected
     * 
     * @return initial location for new API
     */
    Optional<IPath> getInitialLocation(IContainer container);

}
