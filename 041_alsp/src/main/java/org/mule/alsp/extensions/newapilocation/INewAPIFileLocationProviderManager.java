package org.mule.alsp.extensions.newapilocation;

/**
 * Obtains the location where to create a new API Definition by default based on
 * the currently selected project or container resource
 *
 */
public interface INewAPIFileLocationProviderManager {

    /**
     * Gets the initial location provider
     * 
     * @return the initial location provider
     */
    INewAPIFileLocationProvider getInitialLocationProvider();

}
