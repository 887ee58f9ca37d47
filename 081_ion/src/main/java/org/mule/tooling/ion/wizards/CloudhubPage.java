package org.mule.tooling.ion.wizards;

import org.mule.tooling.ion.CloudHubSettings;

/**
 * Contract for a wizard page that exposes its CloudHub settings.
 */
public interface CloudhubPage {


    /**
     * Gets the CloudHub settings presented in the page.
     * 
     * @return the CloudHub settings of the page
     */
    CloudHubSettings getCloudHubSettings();
}
