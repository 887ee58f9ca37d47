/*
 * Reports installation information marking this installation as a release, never a nightly build.
 */
package org.mule.tooling.branding.release;

import org.mule.tooling.osgi.services.installation.InstallationInformationProviderService;

public class ReleaseInstallationService implements InstallationInformationProviderService
{
    @Override
    public boolean isNightlyBuild()
    {
        return false;
    }
}
